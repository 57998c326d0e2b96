/*
 * Tests the meter values screen, opened from the first cell of the menu grid. The first test sends
 * a chosen quantity to panel 1, saves the layout by name, is refused a second name that differs
 * only in case, loads the saved layout over a changed one and deletes it with a long press and a
 * confirmation. The second test drags a table between panels and onto the trash bar, using touch
 * events dispatched through the window. It checks that the menu item for a quantity is hidden
 * while its table is on screen and shown again once the table is removed. painel reads the text of
 * the first cell in rows 1 to 3 of a panel's table.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.FragmentActivity;
import br.com.pelnovel.krondroid.activities.MenuActivity;
import br.com.pelnovel.krondroid.components.CustomTable;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static br.com.pelnovel.krondroid.AuxTeste.clicar;
import static br.com.pelnovel.krondroid.AuxTeste.mensagem;
import static br.com.pelnovel.krondroid.AuxTeste.texto;
import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7: the Medidor panels show the meter's values; named layouts are saved, loaded and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class MedidorFragmentTest {

	/** The three value rows of the table in a panel, joined by "|", or "" for an empty panel. */
	public static String painel(FragmentActivity tela, int id) {
		ViewGroup p = (ViewGroup) tela.findViewById(id);
		// An empty panel gives "", which is how the tests tell that a table was taken out.
		if (p.getChildCount() == 0)
			return "";
		CustomTable t = (CustomTable) p.getChildAt(0);
		StringBuilder s = new StringBuilder();
		// Row 0 is skipped and only the first cell of rows 1 to 3 is read.
		for (int i = 1; i <= 3; i++)
			s.append(i > 1 ? "|" : "").append(((TextView) ((TableRow) t.getChildAt(i)).getChildAt(0)).getText());
		return s.toString();
	}

	@Test
	public void painelMostraOMedidorELayoutSalvoCarregaEApaga() {
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 40, 1, 0);
		AuxTeste.preencherEntrada(medidor, 30003, 74, 0);
		AuxTeste.preencherEntrada(medidor, 33001, 12, 0);
		medidor.setFloatEntrada(30021, 5.5f);     // Ia, Ib, Ic
		medidor.setFloatEntrada(30023, 12.25f);
		medidor.setFloatEntrada(30025, 1500f);
		medidor.setRegistroEntrada(33001, 123);   // THD of Va, in hundredths
		MenuActivity menu = AuxTeste.conectar();
		shadowOf((GridView) menu.findViewById(R.id.gridView1)).performItemClick(0);
		FragmentActivity tela = AuxTeste.abrirIniciada(menu, FragmentActivity.class);

		shadowOf(tela).clickMenuItem(R.id.medidor_corrente);
		// 5.5, 12.25 and 1500 are shown as "5,500 A", "12,25 A" and "1,500 kA": decimal commas,
		// and 1500 is scaled to the kilo prefix.
		AuxTeste.esperar("a corrente no painel 1", 250,
				() -> painel(tela, R.id.panel1).equals("5,500 A|12,25 A|1,500 kA"));

		shadowOf(tela).clickMenuItem(R.id.medidor_configurar_tela);
		// The positive button of the layout dialog leads to the name dialog that salvarComo fills
		// in.
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		salvarComo("Corrente");
		assertEquals(texto(R.string.configuracao_tela_salvar_sucesso), mensagem(ultimoDialogo()));
		// Names are unique whatever their case.
		shadowOf(tela).clickMenuItem(R.id.medidor_configurar_tela);
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		salvarComo("CORRENTE");
		// "CORRENTE" clashes with "Corrente" only because names are compared without regard to
		// case.
		assertEquals(texto(R.string.configuracao_tela_nome_invalido), mensagem(ultimoDialogo()));

		// THD, read from its own block, goes to panel 2; loading the saved layout takes it out.
		shadowOf(tela).clickMenuItem(R.id.medidor_thd_tensao);
		// Register 33001 holds 123, shown as " 1,230 %". The two other THD rows show zero because
		// their registers were not set.
		AuxTeste.esperar("o THD no painel 2", 250,
				() -> painel(tela, R.id.panel2).equals(" 1,230 %| 0,000 %| 0,000 %"));
		shadowOf(tela).clickMenuItem(R.id.medidor_configurar_tela);
		// The negative button opens the list of saved layouts instead.
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog lista = ultimoDialogo();
		// Only one name is listed because the "CORRENTE" save was refused.
		assertEquals(1, lista.getListView().getAdapter().getCount());
		assertEquals("Corrente", lista.getListView().getAdapter().getItem(0));
		shadowOf(lista).clickOnItem(0);
		// Runs the looper so the loaded layout is applied before the panels are read.
		AuxTeste.rodarLooper();
		// Panel 2 is empty again because the saved layout was taken before THD was added.
		assertEquals("", painel(tela, R.id.panel2));
		AuxTeste.esperar("a corrente no painel 1", 250,
				() -> painel(tela, R.id.panel1).equals("5,500 A|12,25 A|1,500 kA"));

		// A long press on the name deletes the layout, after a confirmation.
		shadowOf(tela).clickMenuItem(R.id.medidor_configurar_tela);
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEGATIVE);
		lista = ultimoDialogo();
		// The listener is called directly, with a null view, for position 0.
		lista.getListView().getOnItemLongClickListener().onItemLongClick(lista.getListView(), null, 0, 0);
		assertEquals(texto(R.string.configuracao_tela_apagar) + " \"Corrente\"?", mensagem(ultimoDialogo()));
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(texto(R.string.configuracao_tela_apagar_sucesso), mensagem(ultimoDialogo()));
		// After the deletion message, the neutral button brings back the list, which now reports
		// that there are no items.
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(texto(R.string.configuracoes_tela_sem_itens), mensagem(ultimoDialogo()));
	}

	@Test
	public void tabelaArrastadaMudaDePainelESaiNaBarraRemover() {
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 40, 1, 0);
		AuxTeste.preencherEntrada(medidor, 30003, 74, 0);
		FragmentActivity tela = AuxTelaTeste.abrirCelula(1);
		AuxTelaTeste.tocar(tela, R.id.medidor_corrente);
		// Here the test only needs some table in panel 1 before dragging it.
		AuxTeste.esperar("a corrente no painel 1", 250, () -> !painel(tela, R.id.panel1).isEmpty());

		arrastar(tela, ((ViewGroup) tela.findViewById(R.id.panel1)).getChildAt(0), tela.findViewById(R.id.panel2));
		assertEquals("", painel(tela, R.id.panel1));
		assertEquals(1, ((ViewGroup) tela.findViewById(R.id.panel2)).getChildCount());
		MenuItem corrente = AuxTelaTeste.item(tela, R.id.medidor_corrente);
		// While the current table is on screen, its menu item is hidden.
		assertFalse(corrente.isVisible());

		arrastar(tela, ((ViewGroup) tela.findViewById(R.id.panel2)).getChildAt(0), tela.findViewById(R.id.ll_trash));
		assertEquals("", painel(tela, R.id.panel2));
		// Dropping the table on the trash bar removes it and shows its menu item again.
		assertTrue(corrente.isVisible());
	}

	/** Touches the centre of `tabela`, moves the finger and lifts it at the centre of `destino`, through the window. */
	private static void arrastar(FragmentActivity tela, View tabela, View destino) {
		// The events go to the decor view so the screen's own drag handling sees them, which is
		// why the coordinates are taken in window space.
		View janela = tela.getWindow().getDecorView();
		int[] de = new int[2], para = new int[2];
		tabela.getLocationInWindow(de);
		destino.getLocationInWindow(para);
		// The drop point is the centre of the destination: its window position plus half its width
		// and height.
		float x = para[0] + destino.getWidth() / 2f, y = para[1] + destino.getHeight() / 2f;
		janela.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				de[0] + tabela.getWidth() / 2f, de[1] + tabela.getHeight() / 2f, 0));
		// The move carries the finger straight to the drop point, with event times 0, 10 and 20 ms
		// in order.
		janela.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		janela.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the drop be handled before the caller checks the panels.
		AuxTeste.rodarLooper();
	}

	/** Types the name into the save dialog and confirms. */
	private static void salvarComo(String nome) {
		// salvarComo expects the last dialog's view to be the name field.
		AlertDialog d = ultimoDialogo();
		((EditText) shadowOf(d).getView()).setText(nome);
		clicar(d, AlertDialog.BUTTON_POSITIVE);
	}
}
