package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Fragment;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.android.internal.view.menu.MenuBuilder;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.FragmentActivity;
import br.com.pelnovel.krondroid.activities.MenuActivity;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import static br.com.pelnovel.krondroid.AuxTeste.mensagem;
import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: the grid cell that opens a screen, its action-bar
 * items, the dialogs that end each step and the files the exports write.
 */
final class AuxTelaTeste {

	private AuxTelaTeste() {
	}

	/** Connects (the meter must be filled) and opens grid cell `celula` (1 to 15). */
	static FragmentActivity abrirCelula(int celula) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MenuActivity menu = AuxTeste.conectar();
		// Cells are numbered from 1 and grid positions from 0: cell 11 is position 10.
		shadowOf((GridView) menu.findViewById(R.id.gridView1)).performItemClick(celula - 1);
		return AuxTeste.abrirIniciada(menu, FragmentActivity.class);
	}

	static Fragment telaAtual(FragmentActivity tela) {
		return tela.getFragmentManager().findFragmentById(R.id.frame_layout);
	}

	/**
	 * An item of the action bar's menu. FragmentActivity's onCreateOptionsMenu does not call
	 * Activity's, so Robolectric's getOptionsMenu() stays null: the menu is the window's panel.
	 */
	static MenuItem item(FragmentActivity tela, int id) {
		// Reached by reflection, so this depends on the window's private getPanelState method and
		// menu field.
		Object painel = ReflectionHelpers.callInstanceMethod(tela.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, true));
		return ((Menu) ReflectionHelpers.getField(painel, "menu")).findItem(id);
	}

	/** Touches an action-bar item as the user does: it must be shown and enabled. */
	static void tocar(FragmentActivity tela, int id) {
		MenuItem item = item(tela, id);
		// A hidden or disabled item fails the test instead of being selected.
		assertTrue(item.getTitle() + " habilitado", item.isVisible() && item.isEnabled());
		tela.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		// Runs the posted work that the selection started before the test goes on.
		AuxTeste.rodarLooper();
	}

	/** The screen's action-bar menu built once, as the window builds it, to read and touch its items. */
	static Menu menuDaTela(FragmentActivity tela) {
		Menu opcoes = new MenuBuilder(tela);
		// Call this once per screen and keep the menu: the tests read enable changes from this
		// instance, and a second call builds a separate one.
		tela.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, opcoes);
		return opcoes;
	}

	/** Touches an item of `opcoes` (menuDaTela) as the user does: it must be enabled. */
	static void tocar(FragmentActivity tela, Menu opcoes, int id) {
		MenuItem item = opcoes.findItem(id);
		// Only enabled is checked here, not visible.
		assertTrue(String.valueOf(item.getTitle()), item.isEnabled());
		tela.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		AuxTeste.rodarLooper();
	}

	/** Waits for the "read done, name the file" prompt; returns the highest progress of `barra` seen. */
	static int esperarFim(ProgressBar barra) {
		// The value is held in an array so the lambda can update it.
		int[] maximo = { 0 };
		AuxTeste.esperarCadaMensagem("o fim da leitura", 10, () -> {
			// The maximum is kept, so a bar reset at the end still reports how far the read got.
			maximo[0] = Math.max(maximo[0], barra.getProgress());
			return ultimoDialogo() != null
					&& mensagem(ultimoDialogo()).startsWith(AuxTeste.texto(R.string.ler_sucesso));
		});
		return maximo[0];
	}

	/** Waits, letting the polls run, for a shown dialog whose message starts with `texto`. */
	static void esperarDialogo(String texto) {
		try {
			AuxTeste.esperar("o diálogo " + texto, 50, () -> ultimoDialogo() != null
					&& ultimoDialogo().isShowing() && mensagem(ultimoDialogo()).startsWith(texto));
		} catch (AssertionError e) {
			// Adds the last dialog's message, to show what appeared instead.
			throw new AssertionError(e.getMessage() + ", último: " + (ultimoDialogo() == null ? null : mensagem(ultimoDialogo())));
		}
	}

	/**
	 * A mass-memory record of `bytes` bytes as the meter packs it: the clock (second, minute,
	 * hour, day, month, year, each written as the two hex digits it shows) in 5 bytes, then each
	 * value in 3 bytes, the upper three bytes of the float, least significant first.
	 */
	static byte[] registroMM(int bytes, int dia, int mes, int ano, int hora, int minuto, int segundo,
			float... valores) {
		byte[] r = new byte[bytes];
		r[0] = (byte) segundo;
		// Bit 5 of the hour goes to bit 7 of byte 1, so the minute must fit in 7 bits.
		r[1] = (byte) (minuto | (hora & 0x20) << 2);
		r[2] = (byte) ((hora & 0x1F) | (dia & 0x38) << 2);
		// Example: dia 0x15 puts 0x40 in byte 2 and 5 in byte 3, and mes 0x03 adds 0x18, so byte 3
		// is 0x1D.
		r[3] = (byte) ((dia & 0x07) | mes << 3);
		r[4] = (byte) ano;
		for (int i = 0; i < valores.length; i++) {
			int bits = Float.floatToIntBits(valores[i]);
			for (int b = 0; b < 3; b++)
				r[5 + 3 * i + b] = (byte) (bits >> (8 * (b + 1)));
		}
		return r;
	}

	/** The one file in `pasta` whose name starts with `prefixo`, as text. */
	static String lerArquivo(String pasta, String prefixo, String charset) throws Exception {
		File[] arquivos = new File(pasta).listFiles((d, nome) -> nome.startsWith(prefixo));
		// A missing folder lists as null and counts as zero files.
		assertEquals(prefixo + " em " + pasta, 1, arquivos == null ? 0 : arquivos.length);
		return new String(Files.readAllBytes(arquivos[0].toPath()), Charset.forName(charset));
	}
}
