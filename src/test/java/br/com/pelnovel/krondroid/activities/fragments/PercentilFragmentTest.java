package br.com.pelnovel.krondroid.activities.fragments;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.FragmentActivity;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;
import br.com.pelnovel.krondroid.util.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static br.com.pelnovel.krondroid.AuxTeste.clicar;
import static br.com.pelnovel.krondroid.AuxTeste.mensagem;
import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18: the percentile screen (grid cell 10) reads the eight slots of a week (the weekly
 * indicator, then days 1 to 7), shows the progress and exports them.
 */
@RunWith(RobolectricTestRunner.class)
public class PercentilFragmentTest {

	/** First register of each slot, in the order PercentilCB reads them (dia 0 to 7). */
	private static final int[] BLOCOS = { 40001, 40301, 40601, 41001, 41301, 41601, 42001, 42301 };

	/** The screen's action-bar menu, built as the window builds it. */
	private Menu opcoes;
	private ProgressBar barra;

	/**
	 * Slot `dia` of the week (`semana` 3000 for the finished one); n = its place in the file
	 * (1 to 7 the days, 8 the weekly indicator). Phase f: voltage 100 n + f, THD 3.5 %, H2
	 * 1.25 %; unbalance n - 0.5 and Pst 0.2 / 0.3 / 0.4; stamped 0n/03/24 10:20:30 (the
	 * indicator shares day 7's stamp).
	 */
	private static void preencherDia(MedidorSimulado m, int semana, int dia) {
		// The weekly indicator (dia 0) is n = 8, so its phase A voltage is 800.
		int n = (dia == 0) ? 8 : dia;
		for (int f = 0; f < 3; f++) {
			// Phases lie 100 registers apart, and semana 3000 shifts to the finished week.
			int r = BLOCOS[dia] + semana + 100 * f;
			// Phase C zeroes 94 registers, not 86, to cover the Pst floats: 200 + 94 ends at +293,
			// right after phase C's Pst at +292.
			AuxTeste.preencherEntrada(m, r, (f == 2) ? 94 : 86, 0);
			m.setFloatEntrada(r, 100 * n + f);
			// 350 shows as THD 3,500, and the 0.0125 below shows as H2 1,250.
			m.setFloatEntrada(r + 2, 350);
			m.setFloatEntrada(r + 8, 0.0125f);
			m.setFloatEntrada(r + 86, n - 0.5f);
		}
		for (int f = 0; f < 3; f++)
			m.setFloatEntrada(BLOCOS[dia] + semana + 288 + 2 * f, 0.2f + f / 10f);
		// Clamped so the indicator writes day 7's stamp instead of a slot of its own.
		n = Math.min(n, 7);
		// Three registers per day: day 3 of the finished week starts at 42601 + 3000 + 6 = 45607.
		int estampa = 42601 + semana + 3 * (n - 1);
		// BCD pairs: 0x0103, 0x2410 and 0x2030 read as 01/03/24 10:20:30.
		m.setRegistroEntrada(estampa, n << 8 | 0x03);
		m.setRegistroEntrada(estampa + 1, 0x2410);
		m.setRegistroEntrada(estampa + 2, 0x2030);
	}

	private FragmentActivity abrirPercentil(MedidorSimulado medidor) {
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 40, 1, 0);
		FragmentActivity tela = AuxTelaTeste.abrirCelula(10);
		// Kept so each test checks item state on the menu the screen built.
		opcoes = AuxTelaTeste.menuDaTela(tela);
		barra = (ProgressBar) tela.findViewById(R.id.pb_percentil);
		return tela;
	}

	/** Presses OK on the name prompt, picks the format (0 .txt, 1 .csv) and waits for the file. */
	private static void salvar(int formato) {
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		shadowOf(ultimoDialogo()).clickOnItem(formato);
		AuxTeste.esperar("o arquivo", 50,
				() -> mensagem(ultimoDialogo()).equals(AuxTeste.texto(R.string.salvar_sucesso)));
	}

	private static String ler(File arquivo) throws Exception {
		return new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_16);
	}

	@Test
	public void leSemanaEmAndamentoEExporta() throws Exception {
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		for (int d = 0; d < 8; d++)
			preencherDia(medidor, 0, d);
		FragmentActivity tela = abrirPercentil(medidor);

		AuxTelaTeste.tocar(tela, opcoes, R.id.percentil_ler_andamento);
		// While one week is read, the other week's read stays disabled.
		assertFalse(opcoes.findItem(R.id.percentil_ler_finalizada).isEnabled());
		assertEquals(7, AuxTelaTeste.esperarFim(barra));
		((EditText) shadowOf(ultimoDialogo()).getView()).setText("percentil");
		salvar(1);

		String csv = ler(new File(Storage.getKrondroidPath("Percentil"), "percentil.csv"));
		assertTrue(csv, csv.startsWith("sep=;\nSérie:;1234567;\n"));
		assertTrue(csv, csv.contains("Semana em andamento;\n\n\nDia 1;\nEstampa de tempo;01/03/24 10:20:30;\n"
				+ "Leituras;Fase A;Fase B;Fase C;\nTensão;100,000;101,000;102,000;\nPst;0,200;0,300;0,400;\n"
				+ "THD;3,500;3,500;3,500;\nTHD agrupamento;0,000;0,000;0,000;\nDesequilíbrio;0,500;\n"
				+ "H1;0,000;0,000;0,000;\nH2;1,250;1,250;1,250;\n"));
		assertTrue(csv, csv.contains("\nIndicador semanal;\nEstampa de tempo;07/03/24 10:20:30;\n"
				+ "Leituras;Fase A;Fase B;Fase C;\nTensão;800,000;801,000;802,000;\n"));
		assertTrue(csv, csv.contains("Dia 7;\nEstampa de tempo;07/03/24 10:20:30;\n"));
	}

	@Test
	public void cancelarParaALeituraQueRecomecaNaSemanaFinalizada() throws Exception {
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		for (int d = 0; d < 3; d++)
			preencherDia(medidor, 3000, d);
		FragmentActivity tela = abrirPercentil(medidor);

		// Day 3 is missing, so the read waits there until it is cancelled.
		AuxTelaTeste.tocar(tela, opcoes, R.id.percentil_ler_finalizada);
		AuxTeste.esperar("três partes lidas", 10, () -> barra.getProgress() == 3);
		AuxTelaTeste.tocar(tela, opcoes, R.id.percentil_cancelar);
		AuxTeste.esperar("o cancelamento", 10,
				() -> opcoes.findItem(R.id.percentil_ler_finalizada).isEnabled());
		// Cancelling resets the bar, so the second read starts from zero.
		assertEquals(0, barra.getProgress());
		assertFalse(opcoes.findItem(R.id.percentil_cancelar).isEnabled());

		for (int d = 3; d < 8; d++)
			preencherDia(medidor, 3000, d);
		AuxTelaTeste.tocar(tela, opcoes, R.id.percentil_ler_finalizada);
		assertEquals(7, AuxTelaTeste.esperarFim(barra));
		salvar(0);

		// Exactly one file, the .txt saved after the full read.
		File[] arquivos = new File(Storage.getKrondroidPath("Percentil")).listFiles();
		assertEquals(1, arquivos.length);
		// No name was typed, so the name is built from the serial and the week.
		assertTrue(arquivos[0].getName(), arquivos[0].getName().matches("1234567_finalizada_.*\\.txt"));
		String txt = ler(arquivos[0]);
		assertTrue(txt, txt.contains("Semana finalizada;"));
		assertTrue(txt, txt.contains("Indicador semanal;\nEstampa de tempo;07/03/24 10:20:30;\n"
				+ "Leituras        ;Fase A          ;Fase B          ;Fase C          ;\n"
				+ "Tensão          ;800,000         ;801,000         ;802,000         ;\n"));
		assertTrue(txt, txt.contains("Dia 3           ;\nEstampa de tempo;03/03/24 10:20:30;\n"));
	}
}
