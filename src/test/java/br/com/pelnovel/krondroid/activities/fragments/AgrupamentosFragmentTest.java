package br.com.pelnovel.krondroid.activities.fragments;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.FragmentActivity;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;
import br.com.pelnovel.krondroid.util.Globais;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19: the groupings screen (grid cell 11, Agregados) reads the grouped THDs and harmonics, the
 * 150/180-cycle, 10-minute and 2-hour aggregations and the 10-minute events, and exports them.
 */
@RunWith(RobolectricTestRunner.class)
public class AgrupamentosFragmentTest {

	private Menu opcoes;
	private ProgressBar barra;

	/** THDs 1 % .. 12 %, and H2 of each grouped harmonic block (U1..U3, I1..I3) 1 % .. 6 %. */
	private static void preencherHarmonicos(MedidorSimulado m) {
		// Register value 100 is exported as 1 % ("U1 THD;1.000 %"), and 1200 as "I3 THD
		// agrup.;12.00 %".
		for (int i = 0; i < 12; i++)
			m.setRegistroEntrada(33001 + i, 100 * (i + 1));
		for (int i = 0; i < 6; i++) {
			// Each grouped harmonic block is 80 registers, zeroed first so only H2 is nonzero;
			// float 0.01 exports as "1,00 %".
			AuxTeste.preencherEntrada(m, 34001 + 80 * i, 80, 0);
			m.setFloatEntrada(34001 + 80 * i + 2, 0.01f * (i + 1));
		}
	}

	/** One aggregation group: phase f NRMS nrms + f, THD 2.5 %, THD agrup. 1.5 %, H3 0.75 %. */
	private static void preencherAgregacao(MedidorSimulado m, int inicio, float nrms, float deseq) {
		int r = inicio;
		for (int f = 0; f < 3; f++) {
			// Phases A and B take 86 registers and C takes 88, so a group spans 86 + 86 + 88 = 260
			// registers, the spacing of 37001, 37261 and 37521.
			int n = (f == 2) ? 88 : 86;
			AuxTeste.preencherEntrada(m, r, n, 0);
			m.setFloatEntrada(r, nrms + f);
			m.setFloatEntrada(r + 2, 250);
			m.setFloatEntrada(r + 4, 150);
			// The float at offset 10 is exported as "U1_3;0,75 %"; offsets 6 and 8 stay zero
			// ("U1_1", "U1_2").
			m.setFloatEntrada(r + 10, 0.0075f);
			r += n;
		}
		// After the loop, r - 2 falls in phase C's two extra registers; 1.25 exports as
		// "Desequilíbrio V;1,250 %".
		m.setFloatEntrada(r - 2, deseq);
	}

	private FragmentActivity abrirAgrupamentos(MedidorSimulado medidor) {
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 40, 1, 0);
		FragmentActivity tela = AuxTelaTeste.abrirCelula(11);
		opcoes = AuxTelaTeste.menuDaTela(tela);
		barra = (ProgressBar) tela.findViewById(R.id.pb_agrupamentos);
		return tela;
	}

	@Test
	public void leAgrupamentosEExporta() throws Exception {
		MedidorSimulado m = AuxTeste.instalarMedidor();
		preencherHarmonicos(m);
		// The three groups are the 150/180-cycle, 10-minute and 2-hour aggregations, in that
		// order.
		preencherAgregacao(m, 37001, 220, 1.25f);
		preencherAgregacao(m, 37261, 13800, 2.5f);
		preencherAgregacao(m, 37521, 127, 3.75f);
		// 10-minute events (flags of phases A, B, C in bytes 1, 2, 4, then a time per phase in
		// the meter's order s, ms, h, min): A and C had one.
		int[] eventos = { 0x0200, 0x0002, 0x5678, 0x1234, 0x0304, 0x0102, 0x5899, 0x2359 };
		for (int i = 0; i < 8; i++)
			m.setRegistroEntrada(37983 + i, eventos[i]);
		FragmentActivity tela = abrirAgrupamentos(m);

		AuxTelaTeste.tocar(tela, opcoes, R.id.agrupamentos_ler);
		// The read has six steps; esperarFim returns the highest progress it saw.
		assertEquals(6, AuxTelaTeste.esperarFim(barra));
		AlertDialog d = ultimoDialogo();
		((EditText) shadowOf(d).getView()).setText("agrupamentos");
		clicar(d, AlertDialog.BUTTON_POSITIVE);
		// Picks the second item of the dialog shown after the name.
		shadowOf(ultimoDialogo()).clickOnItem(1);
		AuxTeste.esperar("o arquivo", 50,
				() -> mensagem(ultimoDialogo()).equals(AuxTeste.texto(R.string.salvar_sucesso)));

		// The export must be UTF-16, or this read garbles the accented text.
		String csv = new String(Files.readAllBytes(
				new File(Storage.getKrondroidPath("Agrupamentos"), "agrupamentos.csv").toPath()), StandardCharsets.UTF_16);
		assertTrue(csv, csv.startsWith("sep=;\nSérie:1234567\n"));
		assertTrue(csv, csv.contains("\nU1 THD;1.000 %\n"));
		assertTrue(csv, csv.contains("\nI3 THD agrup.;12.00 %\n"));
		// THDs use '.' as the decimal mark while H2 and the aggregations use ','; both are pinned
		// here.
		assertTrue(csv, csv.contains("\nU1 THD agrup.H2;1,00 %\n"));
		assertTrue(csv, csv.contains("\nI3 THD agrup.H2;6,00 %\n"));
		assertTrue(csv, csv.contains("Agregação 150/180 ciclos\nU1 NRMS;220,000 V\nTHD.U1;2,500 %\n"
				+ "THD agrup.U1;1,500 %\nDesequilíbrio V;1,250 %\n\nAgregação 150/180 ciclos\nU1_1;0,00 %\n"
				+ "U1_2;0,00 %\nU1_3;0,75 %\n"));
		// The event and its time are two cells; the NRMS of 13.8 kV is scaled to its prefix.
		assertTrue(csv, csv.contains("Evento:;Estampa de tempo\nHouve evento;12:34:56,78\n\n"
				+ "Agregação 10 minutos\nU1 NRMS;13,800 kV\n"));
		assertTrue(csv, csv.contains("Evento:;Estampa de tempo\nSem evento;01:02:03,04\n"));
		assertTrue(csv, csv.contains("Evento:;Estampa de tempo\nHouve evento;23:59:58,99\n"));
		assertTrue(csv, csv.contains("Agregação 2 horas\nU3 NRMS;129,000 V\nTHD.U3;2,500 %\n"
				+ "THD agrup.U3;1,500 %\nDesequilíbrio V;3,750 %\n"));
	}

	@Test
	public void cancelarParaALeituraQueDepoisRecomeca() {
		MedidorSimulado m = AuxTeste.instalarMedidor();
		preencherHarmonicos(m);
		// Only the 150/180-cycle group is filled.
		preencherAgregacao(m, 37001, 220, 1);
		FragmentActivity tela = abrirAgrupamentos(m);

		// The 10-minute aggregation is missing, so the read waits there until it is cancelled.
		AuxTelaTeste.tocar(tela, opcoes, R.id.agrupamentos_ler);
		AuxTeste.esperar("quatro passos lidos", 10, () -> barra.getProgress() == 4);
		AuxTelaTeste.tocar(tela, opcoes, R.id.agrupamentos_cancelar);
		AuxTeste.esperar("o cancelamento", 10, () -> opcoes.findItem(R.id.agrupamentos_ler).isEnabled());
		// Cancelling resets the bar to 0 and re-enables Ler.
		assertEquals(0, barra.getProgress());
		assertFalse(opcoes.findItem(R.id.agrupamentos_cancelar).isEnabled());
		assertFalse(Globais.TELA_AGRUPAMENTOS_LEITURA);

		// Filling the rest, including zeroed events, lets a fresh read reach all six steps.
		preencherAgregacao(m, 37261, 220, 1);
		preencherAgregacao(m, 37521, 220, 1);
		AuxTeste.preencherEntrada(m, 37983, 8, 0);
		AuxTelaTeste.tocar(tela, opcoes, R.id.agrupamentos_ler);
		assertEquals(6, AuxTelaTeste.esperarFim(barra));
		// Cancelar on the name prompt exports nothing.
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEGATIVE);
		AuxTeste.esperar("um ciclo de leitura", 100, () -> true);
		assertFalse(Globais.TELA_AGRUPAMENTOS_EXPORTAR);
		// The result is null, not an empty array, so the export folder itself must not have been
		// created.
		assertNull(new File(Storage.getKrondroidPath("Agrupamentos")).list());
	}
}
