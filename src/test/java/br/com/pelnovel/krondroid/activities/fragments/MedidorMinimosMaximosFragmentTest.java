/*
 * Tests the min/max screen reached from the meter screen's menu. The first test fills the min and
 * max blocks, checks that saving is disabled until a read succeeds, and reads the values as rows
 * with decimal points. It then resets after a confirmation, which writes coil 53, reads again, and
 * exports a .txt under a typed name and a .csv under the default name, both in UTF-16. The second
 * test reads from a meter whose blocks were not filled and expects the progress dialog to close
 * and a failure message to appear. item reaches the options panel's menu by reflection, and
 * esperarDialogo waits for a message.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.FragmentActivity;
import br.com.pelnovel.krondroid.activities.MenuActivity;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;
import br.com.pelnovel.krondroid.util.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static br.com.pelnovel.krondroid.AuxTeste.clicar;
import static br.com.pelnovel.krondroid.AuxTeste.mensagem;
import static br.com.pelnovel.krondroid.AuxTeste.texto;
import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: the Medidor menu's min/max screen reads, resets and exports the instantaneous minimums and
 * maximums.
 */
@RunWith(RobolectricTestRunner.class)
public class MedidorMinimosMaximosFragmentTest {

	/** Connects, opens Medidor (grid 1) and its menu's min/max screen. */
	private static FragmentActivity abrirMinMax(MedidorSimulado medidor) {
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 40, 1, 0);
		AuxTeste.preencherEntrada(medidor, 30003, 74, 0);
		AuxTeste.preencherEntrada(medidor, 33001, 12, 0);
		MenuActivity menu = AuxTeste.conectar();
		shadowOf((GridView) menu.findViewById(R.id.gridView1)).performItemClick(0);
		FragmentActivity tela = AuxTeste.abrirIniciada(menu, FragmentActivity.class);
		shadowOf(tela).clickMenuItem(R.id.medidor_minimos_maximos);
		// Runs the looper so the min/max screen is showing when the helper returns.
		AuxTeste.rodarLooper();
		return tela;
	}

	/** An item of the action bar's menu (the window's options panel), as the user sees it. */
	private static MenuItem item(FragmentActivity tela, int id) {
		// Calls the window's getPanelState for the options panel and reads its "menu" field by
		// name, so a change to those members under Robolectric breaks this helper.
		Object painel = ReflectionHelpers.callInstanceMethod(tela.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, true));
		return ((Menu) ReflectionHelpers.getField(painel, "menu")).findItem(id);
	}

	/** Waits for the dialog whose message is `resultado`. */
	private static void esperarDialogo(int resultado) {
		// Passes only once a dialog exists and its message equals the resource text.
		AuxTeste.esperar(texto(resultado), 250, () -> ultimoDialogo() != null
				&& texto(resultado).equals(mensagem(ultimoDialogo())));
	}

	/** The rows of the list as "name|min|max". */
	private static List<String> linhas(FragmentActivity tela) {
		ListView lv = (ListView) tela.findViewById(R.id.lv_minimos_maximos);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			View v = lv.getAdapter().getView(i, null, lv);
			r.add(((TextView) v.findViewById(R.id.NAME)).getText() + "|" + ((TextView) v.findViewById(R.id.MIN)).getText()
					+ "|" + ((TextView) v.findViewById(R.id.MAX)).getText());
		}
		return r;
	}

	@Test
	public void leZeraEExportaMinimosEMaximos() throws Exception {
		// Marks external storage as mounted so the export can write its files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		AuxTeste.preencherEntrada(medidor, 31003, 74, 0);
		AuxTeste.preencherEntrada(medidor, 32003, 74, 0);
		AuxTeste.preencherEntrada(medidor, 33201, 12, 0);
		AuxTeste.preencherEntrada(medidor, 33401, 12, 0);
		// The test expects the value at 31021 in the min column and the value at 32021 in the max
		// column for Ia.
		medidor.setFloatEntrada(31021, 4.25f);   // Ia
		medidor.setFloatEntrada(32021, 7.5f);
		medidor.setRegistroEntrada(33201, 123);  // THD Va, in hundredths
		medidor.setRegistroEntrada(33401, 456);
		// Coil 53 starts false, so finding it true later shows that the reset wrote it.
		medidor.setBobina(53, false);
		FragmentActivity tela = abrirMinMax(medidor);

		assertFalse(item(tela, R.id.medidor_minimos_maximos_salvar).isEnabled());
		shadowOf(tela).clickMenuItem(R.id.medidor_minimos_maximos_ler);
		esperarDialogo(R.string.ler_sucesso);
		assertTrue(item(tela, R.id.medidor_minimos_maximos_salvar).isEnabled());
		assertTrue(linhas(tela).contains("Ia: |4.250 A|7.500 A"));
		// The hundredths 123 and 456 show as "1.23%" and "4.56%", with decimal points unlike the
		// meter screen.
		assertTrue(linhas(tela).contains("Va: |1.23%|4.56%"));

		shadowOf(tela).clickMenuItem(R.id.medidor_minimos_maximos_reset);
		assertEquals(texto(R.string.zerar_min_max_dialog), mensagem(ultimoDialogo()));
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		esperarDialogo(R.string.zerar_sucesso);
		assertTrue(medidor.getBobina(53));
		// The min register is changed after the reset so the read triggered by the neutral button
		// must show the new 6.000.
		medidor.setFloatEntrada(31021, 6f);
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);
		esperarDialogo(R.string.ler_sucesso);
		assertTrue(linhas(tela).contains("Ia: |6.000 A|7.500 A"));

		// The .txt gets the typed name, the .csv the default shown in the field.
		for (int formato = 0; formato < 2; formato++) {
			shadowOf(tela).clickMenuItem(R.id.medidor_minimos_maximos_salvar);
			// Only the .txt round types a name, and the .csv keeps the default in the field.
			if (formato == 0)
				((EditText) shadowOf(ultimoDialogo()).getView()).setText("minmax_ver_txt");
			clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
			// List item 0 picks the .txt format and item 1 the .csv, matching the loop's index.
			shadowOf(ultimoDialogo()).clickOnItem(formato);
			esperarDialogo(R.string.salvar_sucesso);
			// Closes the success dialog so the next round's dialogs are the latest ones.
			clicar(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);
		}
		String pasta = Storage.getKrondroidPath("Medidor");
		String txt = AuxTelaTeste.lerArquivo(pasta, "minmax_ver_txt.txt", "UTF-16");
		assertTrue(txt, txt.contains("Ia: 6.000 A") && txt.contains("Ia: 7.500 A") && txt.contains("Va: 4.56%"));
		// The .csv is found by its name prefix: the serial followed by "_MedidorMinMax_".
		String csv = AuxTelaTeste.lerArquivo(pasta, Medidor.serieString + "_MedidorMinMax_", "UTF-16");
		// The first line declares ";" as separator, and the values sit between separators.
		assertTrue(csv, csv.startsWith("sep=;\n") && csv.contains("\nIa: 6.000 A;") && csv.contains(";Ia: 7.500 A;"));
	}

	@Test
	public void leituraQueFalhaFechaOAvisoEDizQueFalhou() {
		// The meter is installed but its min and max blocks are not filled, so the read fails.
		FragmentActivity tela = abrirMinMax(AuxTeste.instalarMedidor());

		shadowOf(tela).clickMenuItem(R.id.medidor_minimos_maximos_ler);
		// Right after the click, the latest dialog is the progress dialog, taken before the
		// failure dialog replaces it.
		ProgressDialog carregando = (ProgressDialog) ShadowDialog.getLatestDialog();
		AuxTeste.esperar("o aviso de carregando fechar", 250, () -> !carregando.isShowing());
		assertEquals(texto(R.string.ler_falha), mensagem(ultimoDialogo()));
	}
}
