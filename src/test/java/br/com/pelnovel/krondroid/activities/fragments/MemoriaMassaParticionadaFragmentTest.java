/*
 * Drives the partitioned mass memory screen against a simulated meter under Robolectric. Each test
 * builds the meter's registers and file records through medidorComDuasAreas, opens grid cell 6 and
 * waits until the status reads "Parada". It then works the menu items, the area spinner and the
 * dialogs. It checks coils, the progress bar and the exported files. Every screen change is
 * awaited by polling with AuxTeste.esperar, never assumed done after a call. The @Before/@After
 * pair switches Robolectric to real spinner selection around each test.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.FragmentActivity;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;
import br.com.pelnovel.krondroid.util.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static br.com.pelnovel.krondroid.AuxTeste.clicar;
import static br.com.pelnovel.krondroid.AuxTeste.mensagem;
import static br.com.pelnovel.krondroid.AuxTeste.texto;
import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static br.com.pelnovel.krondroid.activities.fragments.AuxTelaTeste.esperarDialogo;
import static br.com.pelnovel.krondroid.activities.fragments.AuxTelaTeste.item;
import static br.com.pelnovel.krondroid.activities.fragments.AuxTelaTeste.registroMM;
import static br.com.pelnovel.krondroid.activities.fragments.AuxTelaTeste.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14: on a meter of version 49, firmware 14, grid cell 6 opens the partitioned mass memory:
 * recording is started and stopped, one area is read and exported, the memory is erased.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoriaMassaParticionadaFragmentTest {

	/**
	 * Robolectric's spinner otherwise skips the real selection and calls the listener at once,
	 * even for the -1 that the screen passes before its first choice.
	 */
	private static final String SELECAO_REAL = "robolectric.useRealSpinnerSelection";

	/**
	 * The property is JVM-wide, so it is set before each test here and cleared after it, keeping
	 * other test classes on the default spinner behaviour.
	 */
	@Before
	public void selecaoReal() {
		System.setProperty(SELECAO_REAL, "true");
	}

	@After
	public void selecaoPadrao() {
		System.clearProperty(SELECAO_REAL);
	}

	@Test
	public void gravaLeAreaExportaEApaga() throws Exception {
		MedidorSimulado medidor = medidorComDuasAreas();
		// Coils 80 to 82 start false, so the waits on coils 81 and 82 pass only once the screen
		// writes them, and coil 80 is set explicitly before the erase.
		for (int bobina = 80; bobina <= 82; bobina++)
			medidor.setBobina(bobina, false);

		FragmentActivity tela = AuxTelaTeste.abrirCelula(6);
		assertTrue(AuxTelaTeste.telaAtual(tela) instanceof MemoriaMassaParticionadaFragment);
		TextView status = (TextView) tela.findViewById(R.id.et_statusMM);
		// "Parada" means the control block has been read; the total and the menu titles checked
		// next depend on it.
		AuxTeste.esperar("o bloco de controle", 50, () -> status.getText().toString().equals("Parada"));
		assertEquals("5", ((TextView) tela.findViewById(R.id.et_total)).getText().toString());

		// Recording is stopped: the item starts it (coil 81); once the meter records, it stops it.
		assertEquals("Iniciar armazenamento", item(tela, R.id.memoria_massa_particionada_iniciar_parar_gravacao).getTitle());
		tocar(tela, R.id.memoria_massa_particionada_iniciar_parar_gravacao);
		AuxTeste.esperar("a bobina 81", 50, () -> medidor.getBobina(81));
		// Changing these two registers from their setup values (0 and 1) plays the meter starting
		// to record; the screen only notices on a later poll, hence the wait.
		medidor.setRegistroEntrada(39302, 1);
		medidor.setRegistroEntrada(39303, 3);
		AuxTeste.esperar("a gravação", 50, () -> status.getText().toString().equals("Gravando Área 2"));
		assertEquals("Parar armazenamento da área", item(tela, R.id.memoria_massa_particionada_iniciar_parar_gravacao).getTitle());
		tocar(tela, R.id.memoria_massa_particionada_iniciar_parar_gravacao);
		// The same menu item now writes coil 82 instead of 81, because its action follows the
		// recording state shown in its title.
		AuxTeste.esperar("a bobina 82", 50, () -> medidor.getBobina(82));

		Spinner areas = (Spinner) tela.findViewById(R.id.spinnerTAGS);
		// Position 1 is area 2: its block count 2 comes from register 39202 and its tag and serial
		// from retention registers 44004 to 44006.
		assertEquals("Área 2 - 2 Blocos - TAG: ET - 123456789A", areas.getItemAtPosition(1));
		areas.setSelection(1);
		// With real selection the spinner's listener runs from the main looper, so the looper is
		// run before the read is started.
		AuxTeste.rodarLooper();
		ProgressBar barra = (ProgressBar) tela.findViewById(R.id.pb_memoria_massa);
		tocar(tela, R.id.memoria_massa_particionada_ler);
		esperarDialogo(texto(R.string.ler_sucesso));
		// Max and progress are both 2, one step per record of area 2 (sector 0x86, blocks 0 and
		// 1).
		assertEquals(2, barra.getMax());
		assertEquals(2, barra.getProgress());

		// The read-success dialog carries the file-name field as its view.
		AlertDialog nome = ultimoDialogo();
		((EditText) shadowOf(nome).getView()).setText("area2");
		clicar(nome, AlertDialog.BUTTON_POSITIVE);
		// Item 0 of the format list is the UTF-16 text export read below.
		shadowOf(ultimoDialogo()).clickOnItem(0);
		esperarDialogo(texto(R.string.salvar_sucesso));
		// The file is looked up by the prefix "area2_", because the saved name is longer than the
		// name typed.
		String txt = AuxTelaTeste.lerArquivo(Storage.getKrondroidPath("MMParticionada"), "area2_", "UTF-16");
		// Each column is left-justified to 16 characters and closed by ';'.
		String linha = "%-16s;%-16s;%-16s;%-16s;%-16s;%-16s;";
		assertTrue(txt, txt.contains(String.format(linha, "Bloco", "Data", "Hora", "U", "U mín", "U máx")));
		// Worked example: the record's bytes 0x15 0x03 0x24 and 0x23 0x59 0x58 appear as 15/03/24
		// and 23:59:58, and 220.5f appears as "220,500" with a decimal comma and three decimals.
		assertTrue(txt, txt.contains(String.format(linha, 1, "15/03/24", "23:59:58", "220,500", "219,750", "221,250")));
		assertTrue(txt, txt.contains(String.format(linha, 2, "16/03/24", "00:00:01", "127,000", "126,500", "128,000")));
		// Closes the success dialog, after which the screen re-enables its items.
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);

		AuxTeste.esperar("o bloco de controle", 50, () -> item(tela, R.id.memoria_massa_particionada_apagar).isEnabled());
		// Coil 80 is set true so that the final check proves the erase cleared it.
		medidor.setBobina(80, true);
		tocar(tela, R.id.memoria_massa_particionada_apagar);
		assertEquals(texto(R.string.apagar_memoria_confirmacao), mensagem(ultimoDialogo()));
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		esperarDialogo(texto(R.string.apagar_memoria_sucesso));
		assertFalse(medidor.getBobina(80));
	}

	/**
	 * Area 2 starts where area 1 (3 blocks) fills start sector 133 (0x85) of a 200-sector memory:
	 * its 2 records are blocks 0 and 1 of sector 134.
	 */
	private static MedidorSimulado medidorComDuasAreas() {
		// Area 1 occupies sector 0x85 and area 2 sector 0x86; the other two tests move area 1 or
		// fill its records.
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 49, 14, 0);
		AuxTeste.preencherRetencao(medidor, 42101, 11, 0);
		medidor.setRegistroRetencao(42101, 5);
		medidor.setRegistroRetencao(42102, 2);
		// The sector count 200 sits in the high byte and 1 in the low byte of one register.
		medidor.setRegistroEntrada(33931, 200 << 8 | 1);
		medidor.setRegistroEntrada(33932, 0);
		medidor.setRegistroEntrada(33933, 5);
		// Area 1's start sector, 0x85 = 133; the second test moves it to 199.
		medidor.setRegistroEntrada(33934, 0x85);
		// Register 33935 + sector is a per-sector table; these entries are set for the two sectors
		// the areas use.
		medidor.setRegistroEntrada(33935 + 0x85, 3);
		medidor.setRegistroEntrada(33935 + 0x86, 4);
		medidor.setRegistroEntrada(39301, 2);
		medidor.setRegistroEntrada(39302, 0);
		medidor.setRegistroEntrada(39303, 1);
		medidor.setRegistroRetencao(44101, 1);
		medidor.setRegistroRetencao(44102, 2);
		// The 10 registers from 39201 are zeroed first, so every area other than 1 and 2 has no
		// blocks.
		AuxTeste.preencherEntrada(medidor, 39201, 10, 0);
		medidor.setRegistroEntrada(39201, 3);
		medidor.setRegistroEntrada(39202, 2);
		// Zeroing 30 retention registers from 44001 leaves every tag empty except area 2's.
		AuxTeste.preencherRetencao(medidor, 44001, 30, 0);
		medidor.setRegistroRetencao(44004, 0x0112);     // area 2: ET, serial 12 34 56 78 9A
		medidor.setRegistroRetencao(44005, 0x3456);
		medidor.setRegistroRetencao(44006, 0x789A);
		// Area 2's two records, read as blocks 1 and 2 of the exported table.
		medidor.setRegistroArquivo(0x86, 0, registroMM(16, 0x15, 0x03, 0x24, 0x23, 0x59, 0x58, 220.5f, 219.75f, 221.25f));
		medidor.setRegistroArquivo(0x86, 1, registroMM(16, 0x16, 0x03, 0x24, 0x00, 0x00, 0x01, 127f, 126.5f, 128f));
		return medidor;
	}

	/**
	 * Area 1 (3 blocks) starts in the last sector, 199, which holds 2 of them: its third record
	 * is block 0 of sector 0.
	 */
	@Test
	public void areaQuePassaDoUltimoSetorContinuaNoSetorZero() {
		MedidorSimulado medidor = medidorComDuasAreas();
		// Moving area 1's start to 199, the last of 200 sectors, makes its third block wrap to
		// sector 0.
		medidor.setRegistroEntrada(33934, 199);
		medidor.setRegistroEntrada(33935 + 199, 2);
		medidor.setRegistroEntrada(33935, 4);
		// Blocks 0 and 1 go to sector 199, blocks 0 and 1; block 2 goes to sector 0, block 0
		// (bloco % 2 gives 0).
		for (int bloco = 0; bloco < 3; bloco++)
			medidor.setRegistroArquivo(bloco < 2 ? 199 : 0, bloco % 2, registroMM(16, 0x20, 0x03, 0x24, 0x10, 0x00, bloco, 221f, 219.25f, 223.75f));
		FragmentActivity tela = AuxTelaTeste.abrirCelula(6);
		Spinner areas = (Spinner) tela.findViewById(R.id.spinnerTAGS);
		TextView status = (TextView) tela.findViewById(R.id.et_statusMM);
		AuxTeste.esperar("o bloco de controle", 50, () -> status.getText().toString().equals("Parada"));

		// Position 0 is area 1; the selection reloads the control block, so the read item is
		// awaited before use.
		areas.setSelection(0);
		AuxTeste.esperar("o bloco de controle", 50, () -> item(tela, R.id.memoria_massa_particionada_ler).isEnabled());
		tocar(tela, R.id.memoria_massa_particionada_ler);
		esperarDialogo(texto(R.string.ler_sucesso));
		// Progress 3 shows all three blocks were read, including the one past the wrap.
		assertEquals(3, ((ProgressBar) tela.findViewById(R.id.pb_memoria_massa)).getProgress());
	}

	/**
	 * A read whose save is cancelled leaves none of its min/max behind, and the .krn text is the
	 * file's own encoding: every character moved by 3.
	 */
	@Test
	public void leituraCanceladaNaoPassaParaAKrnDaOutraArea() throws Exception {
		MedidorSimulado medidor = medidorComDuasAreas();
		// Area 1's three records, in its start sector 0x85.
		for (int bloco = 0; bloco < 3; bloco++)
			medidor.setRegistroArquivo(0x85, bloco, registroMM(16, 0x20, 0x03, 0x24, 0x10, 0x00, bloco, 221f, 219.25f, 223.75f));
		FragmentActivity tela = AuxTelaTeste.abrirCelula(6);
		Spinner areas = (Spinner) tela.findViewById(R.id.spinnerTAGS);
		TextView status = (TextView) tela.findViewById(R.id.et_statusMM);
		AuxTeste.esperar("o bloco de controle", 50, () -> status.getText().toString().equals("Parada"));

		areas.setSelection(1);
		AuxTeste.rodarLooper();
		tocar(tela, R.id.memoria_massa_particionada_ler);
		esperarDialogo(texto(R.string.ler_sucesso));
		// Cancelling the save of area 2's read is the step whose data must not reach area 1's
		// export.
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEGATIVE);

		areas.setSelection(0);
		AuxTeste.esperar("o bloco de controle", 50, () -> item(tela, R.id.memoria_massa_particionada_ler).isEnabled());
		tocar(tela, R.id.memoria_massa_particionada_ler);
		esperarDialogo(texto(R.string.ler_sucesso));
		AlertDialog nome = ultimoDialogo();
		((EditText) shadowOf(nome).getView()).setText("area1");
		clicar(nome, AlertDialog.BUTTON_POSITIVE);
		// Item 2 is the .krn format, read back as ISO-8859-1.
		shadowOf(ultimoDialogo()).clickOnItem(2);
		esperarDialogo(texto(R.string.salvar_sucesso));
		String krn = AuxTelaTeste.lerArquivo(Storage.getKrondroidPath("MMParticionada"), "area1_", "ISO-8859-1");
		// The .krn line uses 15-wide columns and ends in CRLF; its min and max (219,250 and
		// 223,750) are area 1's own, not area 2's.
		String linha = String.format("%-15s;%-15s;%-15s;%-15s;%-15s;%-15s;\r\n", 1, "20/03/24", "10:00:00", "221,000", "219,250", "223,750");
		StringBuilder movida = new StringBuilder();
		// Every character is shifted by 3, e.g. '1' becomes '4' and ';' becomes '>'.
		for (char ch : linha.toCharArray())
			movida.append((char) (ch + 3));
		assertTrue(krn, krn.contains(movida));
	}
}
