/*
 * Tests the PRODIST screen and its min/max screen against a simulated meter. preencherSemana and
 * preencherHistograma write a week's counters, TRP file records and per-phase band counts from a
 * base address, and abrirProdist opens grid cell 14. The tests then select action-bar items
 * through the window's options panel, poll for dialogs and check list adapters and exported files.
 * tocar asserts an item is enabled before selecting it, so a test fails if it uses an item the
 * screen has disabled. Each test first waits for an item to become enabled, which marks the
 * control block as read.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.AlertDialog;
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
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static br.com.pelnovel.krondroid.AuxTeste.clicar;
import static br.com.pelnovel.krondroid.AuxTeste.mensagem;
import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22: the PRODIST screen (grid cell 14) reads DRP/DRC, the TRP records and the histograms of a
 * week, lists and exports them, writes the management report, and opens the PRODIST min/max
 * screen.
 *
 * Stand-in layout of a week (base 30000 finished, 31000 running): count of readings at base + 608,
 * readings in the precarious (nlp) and critical (nlc) ranges at base + 601 and + 602, 42 band
 * counts per phase from base + 701, + 801 and + 901, TRP records in file 28 / 29.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProdistFragmentTest {

	/** faixas: {band, phase A, B, C}; null leaves the histogram out of the stand-in. */
	private static void preencherSemana(MedidorSimulado m, int base, int arquivo, int leituras,
			int nlp, int nlc, float[][] trp, int[][] faixas) {
		// The reading count; the register after it is cleared with it.
		m.setRegistroEntrada(base + 608, leituras);
		m.setRegistroEntrada(base + 609, 0);
		m.setRegistroEntrada(base + 601, nlp);
		m.setRegistroEntrada(base + 602, nlc);
		// TRP record i goes to index i of the week's file, one record per row of trp.
		for (int i = 0; i < trp.length; i++)
			m.setRegistroArquivo(arquivo, i, fases(trp[i]));
		// Leaving the histogram unset is what makes a running read stop at it in
		// leituraCanceladaRecomecaPelosRegistrosTRP.
		if (faixas != null)
			preencherHistograma(m, base, faixas);
	}

	private static void preencherHistograma(MedidorSimulado m, int base, int[][] faixas) {
		for (int f = 0; f < 3; f++) {
			// Each phase's 42 band registers are zeroed first, so bands not listed read 0; phases
			// lie 100 apart, e.g. band 20 of phase B is base + 821.
			AuxTeste.preencherEntrada(m, base + 701 + 100 * f, 42, 0);
			for (int[] faixa : faixas)
				m.setRegistroEntrada(base + 701 + 100 * f + faixa[0], faixa[1 + f]);
		}
	}

	/** One file record: the three phases as floats. */
	private static byte[] fases(float... v) {
		// Three 4-byte floats, phase f at offset 4f.
		byte[] r = new byte[12];
		for (int f = 0; f < 3; f++)
			System.arraycopy(MedidorSimulado.floatParaBytes(v[f]), 0, r, 4 * f, 4);
		return r;
	}

	private static FragmentActivity abrirProdist(MedidorSimulado medidor) {
		// Lets the screen write its exports and the report to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 40, 1, 0);
		GridView grade = (GridView) AuxTeste.conectar().findViewById(R.id.gridView1);
		// performItemClick is zero-based, so 13 is cell 14.
		shadowOf(grade).performItemClick(13);
		return AuxTeste.abrirIniciada((android.app.Activity) grade.getContext(), FragmentActivity.class);
	}

	/** The item of the action bar's menu (the one the fragments fill). */
	private static MenuItem item(FragmentActivity tela, int id) {
		// Reads the window's options panel state by reflection and takes its private menu field,
		// the menu the fragments fill, without going through the activity's menu.
		Object painel = ReflectionHelpers.callInstanceMethod(tela.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ((Menu) ReflectionHelpers.getField(painel, "menu")).findItem(id);
	}

	/** Picks an enabled menu item, as the user does. */
	private static void tocar(FragmentActivity tela, int id) {
		MenuItem item = item(tela, id);
		// The item's title is the failure message, naming the item that was disabled.
		assertTrue(String.valueOf(item.getTitle()), item.isEnabled());
		// Selects the item as the framework does, then runs the looper so the work it posts has
		// run before the test continues.
		tela.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		AuxTeste.rodarLooper();
	}

	/**
	 * Joins the views' texts with '|', so one assertEquals checks several fields.
	 */
	private static String texto(View raiz, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(((TextView) raiz.findViewById(id)).getText()).append('|');
		return s.toString();
	}

	/**
	 * Each list row is a Map from the adapter's column keys to the shown text.
	 */
	private static String linha(ListView lista, int i, String... chaves) {
		Map<?, ?> m = (Map<?, ?>) lista.getAdapter().getItem(i);
		StringBuilder s = new StringBuilder();
		for (String c : chaves)
			s.append(m.get(c)).append('|');
		return s.toString();
	}

	private static void esperarDialogo(String oQue, int id) {
		// isShowing keeps a dismissed earlier dialog with the same message from ending the wait.
		AuxTeste.esperar(oQue, 50, () -> ultimoDialogo() != null && ultimoDialogo().isShowing()
				&& mensagem(ultimoDialogo()).equals(AuxTeste.texto(id)));
	}

	/** Names the file in the dialog that asks for it, presses Salvar and picks the format. */
	private static void salvarComo(String nome, int formato) {
		AlertDialog d = ultimoDialogo();
		((EditText) shadowOf(d).getView()).setText(nome);
		clicar(d, AlertDialog.BUTTON_POSITIVE);
		// A negative format skips the format list, as for the report, which has none and is saved
		// as .pdf.
		if (formato >= 0)
			shadowOf(ultimoDialogo()).clickOnItem(formato);
	}

	private static String lerExportado(String nome) throws Exception {
		File f = new File(Storage.getKrondroidPath("Prodist"), nome);
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_16);
	}

	@Test
	public void leSemanaFinalizadaExportaEGeraRelatorio() throws Exception {
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		// Finished week: 3 readings, 1 precarious, 0 critical, so DRP = 1/3 = 33,33% and DRC = 0.
		preencherSemana(medidor, 30000, 28, 3, 1, 0,
				new float[][] { { 220.5f, 219f, 221.4f }, { 218f, 217.5f, 222f }, { 230f, 210f, 215.5f } },
				new int[][] { { 0, 1, 0, 0 }, { 20, 2, 3, 0 }, { 41, 0, 0, 3 } });
		// Running week: 2 readings, 1 critical, so DRC = 1/2 = 50,00%; it has no TRP records and
		// no histogram.
		preencherSemana(medidor, 31000, 29, 2, 0, 1, new float[0][], null);
		FragmentActivity tela = abrirProdist(medidor);
		View raiz = tela.findViewById(R.id.frame_layout);

		AuxTeste.esperar("o bloco de controle", 50, () -> item(tela, R.id.prodist_ler_finalizada).isEnabled());
		tocar(tela, R.id.prodist_drp_drc);
		assertEquals(View.VISIBLE, raiz.findViewById(R.id.drp_drc_table).getVisibility());
		assertEquals("3|33,33%|0,000%|2|0,000%|50,00%|", texto(raiz, R.id.qtd1_tv, R.id.drp1_tv, R.id.drc1_tv,
				R.id.qtd2_tv, R.id.drp2_tv, R.id.drc2_tv));
		// The running-week item's title includes its reading count, 2.
		assertEquals(AuxTeste.texto(R.string.TRPandamento1) + " 2 " + AuxTeste.texto(R.string.TRPandamento),
				String.valueOf(item(tela, R.id.prodist_ler_andamento).getTitle()));

		tocar(tela, R.id.prodist_ler_finalizada);
		esperarDialogo("a leitura", R.string.ler_sucesso);
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);

		tocar(tela, R.id.prodist_lista_trp);
		ListView trp = (ListView) raiz.findViewById(R.id.schedule_list);
		// The 3 records fill rows 1 to 3 (counters 1 to 3), so the list holds one row more than
		// the records.
		assertEquals(4, trp.getAdapter().getCount());
		assertEquals("1|220,5|219,0|221,4|", linha(trp, 1, "counter", "first", "second", "third"));
		assertEquals("3|230,0|210,0|215,5|", linha(trp, 3, "counter", "first", "second", "third"));

		// The histogram list is filled by the read, also when the user opens it from the menu.
		tocar(tela, R.id.prodist_lista_histograma);
		ListView hist = (ListView) raiz.findViewById(R.id.hist_list);
		assertEquals(View.VISIBLE, hist.getVisibility());
		// 42 bands plus one extra row: band 0 is row 1, band 20 row 21 and band 41 row 42.
		assertEquals(43, hist.getAdapter().getCount());
		assertEquals("      <0,80|1|0|0|", linha(hist, 1, "faixa", "fasea", "faseb", "fasec"));
		assertEquals("0,99 - 1,00|2|3|0|", linha(hist, 21, "faixa", "fasea", "faseb", "fasec"));
		assertEquals("      >1,20|0|0|3|", linha(hist, 42, "faixa", "fasea", "faseb", "fasec"));

		tocar(tela, R.id.prodist_salvar);
		salvarComo("prodist", 1);
		esperarDialogo("o arquivo", R.string.salvar_sucesso);
		String csv = lerExportado("prodist.csv");
		// In the csv, DRP is written with two decimals and DRC with three.
		assertTrue(csv, csv.startsWith("sep=;") && csv.contains("\nLeituras;3\nDRP;33,33%\nDRC;0,000%\n"));
		assertTrue(csv, csv.contains("\n1;220,5;219,0;221,4\n2;218,0;217,5;222,0\n3;230,0;210,0;215,5\n"));
		assertTrue(csv, csv.contains("\n<0,80;1;0;0\n") && csv.contains("\n0,99 - 1,00;2;3;0\n")
				&& csv.endsWith("\n>1,20;0;0;3\n"));
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);

		tocar(tela, R.id.prodist_relatorio_gerencial);
		// The first dialog of the report is dismissed with its neutral button; only then is the
		// name asked for.
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);
		esperarDialogo("o nome do relatório", R.string.escolher_nome);
		salvarComo("relatorio", -1);
		esperarDialogo("o relatório", R.string.abrir_pdf);
		byte[] pdf = Files.readAllBytes(new File(Storage.getKrondroidPath("Prodist"), "relatorio.pdf").toPath());
		String texto = new String(pdf, StandardCharsets.ISO_8859_1);
		// A complete PDF starts with "%PDF-" and ends with the "%%EOF" trailer.
		assertTrue(texto.startsWith("%PDF-") && texto.endsWith("%%EOF\n"));
		// The text page, then the TRP graph and the three histograms.
		assertEquals(5, texto.split("/Type /Page\\b").length - 1);
	}

	@Test
	public void minimosMaximosLidosEExportados() throws Exception {
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		preencherSemana(medidor, 30000, 28, 2, 0, 0, new float[0][], null);
		preencherSemana(medidor, 31000, 29, 0, 0, 0, new float[0][], null);
		// Files 48 and 49 hold the minimums and maximums; record index i is row i + 1 of the list.
		medidor.setRegistroArquivo(48, 0, fases(210.5f, 211f, 212f));
		medidor.setRegistroArquivo(49, 0, fases(230f, 231f, 232.5f));
		medidor.setRegistroArquivo(48, 1, fases(205f, 206f, 207f));
		medidor.setRegistroArquivo(49, 1, fases(228f, 229f, 233f));
		FragmentActivity tela = abrirProdist(medidor);

		tocar(tela, R.id.prodist_minimos_maximos);
		assertTrue(tela.getFragmentManager().findFragmentById(R.id.frame_layout) instanceof ProdistMinimosMaximosFragment);
		AuxTeste.esperar("o bloco de controle", 50,
				() -> item(tela, R.id.prodist_minimos_maximos_ler_finalizada).isEnabled());
		assertTrue(!item(tela, R.id.prodist_minimos_maximos_ler_andamento).isEnabled());

		tocar(tela, R.id.prodist_minimos_maximos_ler_finalizada);
		ListView lista = (ListView) tela.findViewById(R.id.lv_minimos_maximos);
		AuxTeste.esperar("a leitura", 50, () -> lista.getVisibility() == View.VISIBLE);
		assertEquals(3, lista.getAdapter().getCount());
		String[] colunas = { "index", "minimo fase a", "minimo fase b", "minimo fase c", "maximo fase a",
				"maximo fase b", "maximo fase c" };
		// This list uses a decimal point and " V", with the index padded to four characters.
		assertEquals("1   |210.5 V|211.0 V|212.0 V|230.0 V|231.0 V|232.5 V|", linha(lista, 1, colunas));
		assertEquals("2   |205.0 V|206.0 V|207.0 V|228.0 V|229.0 V|233.0 V|", linha(lista, 2, colunas));

		tocar(tela, R.id.prodist_minimos_maximos_salvar);
		salvarComo("minmax", 0);
		esperarDialogo("o arquivo", R.string.salvar_sucesso);
		// The exported file numbers the records from 0, while the list numbers them from 1.
		String txt = lerExportado("minmax.txt");
		// Each line starts at the margin: only the minimum column is padded to 16.
		assertTrue(txt, txt.contains("\n0;\t;Fase A;210.5 V;        230.0 V\n\t;Fase B;211.0 V;        231.0 V\n"));
		assertTrue(txt, txt.endsWith("\n1;\t;Fase A;205.0 V;        228.0 V\n\t;Fase B;206.0 V;        229.0 V\n"
				+ "\t;Fase C;207.0 V;        233.0 V\n"));
	}

	@Test
	public void leituraCanceladaRecomecaPelosRegistrosTRP() {
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		// The finished week is empty; only the running week is read here.
		preencherSemana(medidor, 30000, 28, 0, 0, 0, new float[0][], null);
		// The running week's histogram is not there yet: the read stops at it.
		preencherSemana(medidor, 31000, 29, 2, 0, 0,
				new float[][] { { 220f, 221f, 222f }, { 223f, 224f, 225f } }, null);
		FragmentActivity tela = abrirProdist(medidor);
		View raiz = tela.findViewById(R.id.frame_layout);
		ListView trp = (ListView) raiz.findViewById(R.id.schedule_list);

		// The running-week item is the one this test reads, so that is the one awaited.
		AuxTeste.esperar("o bloco de controle", 50, () -> item(tela, R.id.prodist_ler_andamento).isEnabled());
		tocar(tela, R.id.prodist_ler_andamento);
		// An adapter on the TRP list shows the TRP records were shown before the read reached the
		// histogram.
		AuxTeste.esperar("os registros TRP", 50, () -> trp.getAdapter() != null);
		// The "carregando" dialog still showing means the read is waiting at the missing
		// histogram.
		assertEquals(AuxTeste.texto(R.string.carregando), mensagem(ultimoDialogo()));
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEGATIVE);
		// CANCELAR returning to false marks that the read has stopped.
		AuxTeste.esperar("o cancelamento", 50, () -> !Globais.CANCELAR);

		// The running week's histogram is written only now, with band 21 counting 4, 5 and 6, so
		// the second read can finish.
		preencherHistograma(medidor, 31000, new int[][] { { 21, 4, 5, 6 } });
		tocar(tela, R.id.prodist_ler_andamento);
		esperarDialogo("a leitura", R.string.ler_sucesso);
		// Still 3 rows for 2 records: the restarted read rebuilt the list and did not append to
		// the first one.
		assertEquals(3, trp.getAdapter().getCount());
		assertEquals("2|223,0|224,0|225,0|", linha(trp, 2, "counter", "first", "second", "third"));
		tocar(tela, R.id.prodist_lista_histograma);
		assertEquals("1,00 - 1,01|4|5|6|",
				linha((ListView) raiz.findViewById(R.id.hist_list), 22, "faixa", "fasea", "faseb", "fasec"));
	}
}
