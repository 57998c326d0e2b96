/*
 * Exercises the logger against a simulated meter. Each test connects through Main and picks
 * quantities in the left list. It then starts reading, waits until LoggerSingleton holds samples,
 * and saves. Finally it checks the UTF-16 .csv written under the Logger folder. GlobaisLogger's
 * flags and the singleton are static, so they are reset before every test.
 */
package br.com.pelnovel.krondroid.logger;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.Main;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;
import br.com.pelnovel.krondroid.util.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static br.com.pelnovel.krondroid.AuxTeste.clicar;
import static br.com.pelnovel.krondroid.AuxTeste.mensagem;
import static br.com.pelnovel.krondroid.AuxTeste.texto;
import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24: Main's "Logger" connects, logs the chosen quantities each poll and saves them as .csv, by
 * hand or every hour.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerActivityTest {

	private MedidorSimulado medidor;
	/**
	 * The same singleton the activity fills. Group 1 receives the THD quantities and group 0 the
	 * others, as both tests show.
	 */
	private final LoggerSingleton registro = LoggerSingleton.getInstance();

	@Before
	public void medidorEPastas() {
		// Storage starts mounted, so saves succeed unless a test removes it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears the read, stop, save and timer flags so a test never starts with a state left by
		// a previous one.
		GlobaisLogger.INICIAR_LEITURA = false;
		GlobaisLogger.PARAR_LEITURA = false;
		GlobaisLogger.SALVAR_LEITURA = false;
		GlobaisLogger.TIMER_LEITURA = false;
		GlobaisLogger.TIMER1_ATIVO = false;
		GlobaisLogger.TIMER2_ATIVO = false;
		registro.clear();
		medidor = AuxTeste.instalarMedidor();
	}

	/** Main → Logger → device list → "conexão estabelecida" → OK: the quantity lists. */
	private LoggerActivity conectar(int serie, int tl) {
		// Gives the meter the serial and TL under test; the TL decides which quantity lists the
		// logger offers.
		AuxTeste.preencherMedidor(medidor, serie, 0x62, 40, 1, tl);
		// Pre-fills the input register blocks at 30003 and 33001 that the two quantity groups
		// poll.
		AuxTeste.preencherEntrada(medidor, 30003, 74, 0);
		AuxTeste.preencherEntrada(medidor, 33001, 12, 0);
		Main main = AuxTeste.abrirMain();
		shadowOf(main).clickMenuItem(R.id.start_logger);
		LoggerActivity logger = AuxTeste.abrirIniciada(main, LoggerActivity.class);
		AuxTeste.escolherMedidor(logger);
		// If this dialog is missing, the connection failed and the lists would not be set up.
		assertEquals(texto(R.string.conexao_estabelecida), mensagem(ultimoDialogo()));
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);
		return logger;
	}

	private void esperarLeituras(int grupo) {
		// Each valores list holds the label followed by one sample per poll. Four entries
		// therefore means three polls, which matches the four cells assertLinha requires.
		AuxTeste.esperar("leituras", 50, () -> registro.get(grupo) != null
				&& registro.get(grupo).length > 0 && registro.get(grupo)[0].valores.size() >= 4);
	}

	/** Parar, then the name dialog's Salvar and the .csv format. */
	private static void pararESalvarCsv(LoggerActivity logger, String nome) {
		shadowOf(logger).clickMenuItem(R.id.logger_parar);
		AlertDialog d = ultimoDialogo();
		((EditText) shadowOf(d).getView()).setText(nome);
		clicar(d, AlertDialog.BUTTON_POSITIVE);
		shadowOf(ultimoDialogo()).clickOnItem(1);
	}

	private static String[] linhas(File arquivo) throws Exception {
		// The logger writes the file as UTF-16, so it must be read with the same charset before
		// splitting into lines.
		return new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_16).split("\n");
	}

	/** A row of the file: the label, then the same value for every poll (at least three). */
	private static void assertLinha(String linha, String rotulo, String valor) {
		// Cells are split on ";", the separator announced by the file's "sep=;" first line.
		String[] celulas = linha.split(";");
		assertEquals(rotulo, celulas[0]);
		assertTrue(linha, celulas.length >= 4);
		for (int i = 1; i < celulas.length; i++)
			assertEquals(valor, celulas[i]);
	}

	@Test
	public void registraDuasGrandezasESalvaCsv() throws Exception {
		LoggerActivity logger = conectar(1234567, 0);
		// The float at 30003 feeds "Tensão trifásica", and the raw 345 at 33001 feeds "THD VA".
		medidor.setFloatEntrada(30003, 220.5f);
		medidor.setRegistroEntrada(33001, 345);

		ListView lista = (ListView) logger.findViewById(R.id.logger_list_view);
		// TL 0 offers 37 quantities followed by 12 THD quantities, so index 37 is the first THD
		// one.
		assertEquals(37 + 12, lista.getAdapter().getCount());
		shadowOf(lista).performItemClick(0);
		shadowOf(lista).performItemClick(37);
		ListView selecionados = (ListView) logger.findViewById(R.id.selected_list_view);
		// The selected list keeps pick order: index 0 is the first pick and index 1 is THD VA.
		assertEquals("THD VA", selecionados.getAdapter().getItem(1));

		shadowOf(logger).clickMenuItem(R.id.logger_leitura);
		// The picking list is hidden while reading runs.
		assertEquals(View.INVISIBLE, lista.getVisibility());
		esperarLeituras(1);

		// No storage: the save is refused and the samples are kept for the next try.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pararESalvarCsv(logger, "registro");
		AuxTeste.esperar("a falha", 50, () -> texto(R.string.salvar_falha).equals(mensagem(ultimoDialogo())));
		// After the refused save the list shows again, and the samples stay for the retry below.
		assertEquals(View.VISIBLE, lista.getVisibility());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pararESalvarCsv(logger, "registro");
		AuxTeste.esperar("a gravação", 50, () -> texto(R.string.salvar_sucesso).equals(mensagem(ultimoDialogo())));

		String[] linhas = linhas(new File(Storage.getKrondroidPath("Logger"), "registro.csv"));
		assertEquals("sep=;", linhas[0]);
		assertEquals(texto(R.string.serie_) + ";1234567", linhas[5]);
		assertLinha(linhas[7], "Tensão trifásica", "220,5");
		// The raw 345 is written as " 3,450", that is 345 / 100 with three decimals and a comma.
		assertLinha(linhas[8], "THD VA", " 3,450");
	}

	@Test
	public void tl01MostraSuasGrandezasESalvaACadaHora() throws Exception {
		LoggerActivity logger = conectar(7654321, 1);
		medidor.setFloatEntrada(30021, 5.25f);

		// TL 1 offers its own 18 + 8 quantities; "Corrente IA" is register 30021 there too.
		ListView lista = (ListView) logger.findViewById(R.id.logger_list_view);
		assertEquals(18 + 8, lista.getAdapter().getCount());
		assertEquals("Corrente IA", lista.getAdapter().getItem(3));
		assertEquals("THD IC", lista.getAdapter().getItem(21));
		// THD IC is picked first, so it sits at index 0 of the selected list.
		shadowOf(lista).performItemClick(21);
		shadowOf(lista).performItemClick(3);
		// A tap on the right list takes the quantity back out.
		ListView selecionados = (ListView) logger.findViewById(R.id.selected_list_view);
		// Removing index 0 takes out THD IC and leaves only Corrente IA.
		shadowOf(selecionados).performItemClick(0);
		assertEquals(1, selecionados.getAdapter().getCount());
		assertFalse(lista.isItemChecked(21));

		shadowOf(logger).clickMenuItem(R.id.logger_leitura);
		esperarLeituras(0);
		// With THD IC gone, group 1 collects nothing.
		assertEquals(0, registro.get(1).length);

		// The hour is up: the first timer's task stops and saves under the serial and the time.
		((Runnable) ReflectionHelpers.getField(logger, "timertask")).run();
		File pasta = new File(Storage.getKrondroidPath("Logger"));
		// Exactly one file is expected, the hourly save.
		AuxTeste.esperar("o arquivo da hora", 250, () -> pasta.list() != null && pasta.list().length == 1);
		File arquivo = pasta.listFiles()[0];
		assertTrue(arquivo.getName(), arquivo.getName().matches("7654321_logger_.*\\.csv"));
		String[] linhas = linhas(arquivo);
		// Eight lines means the header lines up to index 6 plus a single quantity row.
		assertEquals(8, linhas.length);
		assertLinha(linhas[7], "Corrente IA", "5,25");

		// Nine seconds later the second timer starts a new hour with fresh samples.
		((Runnable) ReflectionHelpers.getField(logger, "timertask2")).run();
		// Two entries means the label plus one sample from the new hour.
		AuxTeste.esperar("a nova hora", 50, () -> registro.get(0)[0].valores.size() >= 2);
		assertEquals("Corrente IA", registro.get(0)[0].valores.get(0));
		// Samples are held with a period, and the .csv turns them into comma decimals such as
		// "5,25".
		assertEquals("5.25", registro.get(0)[0].valores.get(1));
		// Stops reading so no poll keeps running after the assertions.
		shadowOf(logger).clickMenuItem(R.id.logger_parar);
	}
}
