/*
 * Tests the mass memory screen on a version 32 meter, opened at grid cell 6. It fills the
 * retention registers for interval and quantities, the control registers, and three records in
 * sectors 5 and 6, then waits for the control block fields to show. A read then runs with a
 * progress bar whose maximum is 3. Pressing back during the read asks first, and "no" keeps the
 * screen. After the read ends, the .csv exported under a typed name is checked for its header and
 * rows, and erasing after a confirmation is checked to clear coil 80.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.FragmentActivity;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;
import br.com.pelnovel.krondroid.util.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static br.com.pelnovel.krondroid.AuxTeste.clicar;
import static br.com.pelnovel.krondroid.AuxTeste.mensagem;
import static br.com.pelnovel.krondroid.AuxTeste.texto;
import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static br.com.pelnovel.krondroid.activities.fragments.AuxTelaTeste.esperarDialogo;
import static br.com.pelnovel.krondroid.activities.fragments.AuxTelaTeste.registroMM;
import static br.com.pelnovel.krondroid.activities.fragments.AuxTelaTeste.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13: the mass-memory screen (grid cell 6 on a meter of version 32) reads the records sector by
 * sector with progress, exports them under the typed name and erases the memory; back during a
 * read asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoriaMassaFragmentTest {

	@Test
	public void leComProgressoExportaEApaga() throws Exception {
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 32, 1, 0);
		// Interval 15, quantities U and UFF 1-2; 3 records from sector 5 (2 blocks) on.
		AuxTeste.preencherRetencao(medidor, 42101, 11, 0);
		// The interval of 15 is the value the screen later shows in et_intervalo_armazenamento.
		medidor.setRegistroRetencao(42101, 15);
		medidor.setRegistroRetencao(42102, 2);
		medidor.setRegistroRetencao(42103, 4);
		medidor.setRegistroEntrada(33931, 2);
		medidor.setRegistroEntrada(33932, 0);
		medidor.setRegistroEntrada(33933, 3);
		medidor.setRegistroEntrada(33934, 5);
		medidor.setRegistroEntrada(33940, 2);
		medidor.setRegistroEntrada(33941, 4);
		// The date and time bytes show up digit for digit in the .csv: 0x15, 0x03, 0x24 with 0x23,
		// 0x59, 0x58 become 15/03/24 23:59:58.
		medidor.setRegistroArquivo(5, 0, registroMM(12, 0x15, 0x03, 0x24, 0x23, 0x59, 0x58, 220.5f, 381.25f));
		medidor.setRegistroArquivo(5, 1, registroMM(12, 0x16, 0x03, 0x24, 0x00, 0x14, 0x58, 221f, 382f));
		// The third record is record 0 of sector 6, because sector 5 holds two.
		medidor.setRegistroArquivo(6, 0, registroMM(12, 0x01, 0x12, 0x24, 0x09, 0x05, 0x00, 1.5f, 0.25f));
		// Coil 80 starts true, so finding it false at the end shows that the erase wrote it.
		medidor.setBobina(80, true);

		FragmentActivity tela = AuxTelaTeste.abrirCelula(6);
		assertTrue(AuxTelaTeste.telaAtual(tela) instanceof MemoriaMassaFragment);
		TextView total = (TextView) tela.findViewById(R.id.et_total);
		// The total reaching "3" marks that the control block has been read.
		AuxTeste.esperar("o bloco de controle", 50, () -> total.getText().toString().equals("3"));
		assertEquals("15", ((TextView) tela.findViewById(R.id.et_intervalo_armazenamento)).getText().toString());

		// Each poll reads one record; the polls wait for the looper, so the read stays under way
		// while the test presses back.
		ProgressBar barra = (ProgressBar) tela.findViewById(R.id.pb_memoria_massa);
		tocar(tela, R.id.memoria_massa_ler);
		AuxTeste.esperar("o primeiro registro", 10, () -> barra.getProgress() > 0);
		// The maximum equals the number of records the test placed, one step per record.
		assertEquals(3, barra.getMax());
		tela.onBackPressed();
		assertEquals(texto(R.string.sair_em_leituras), mensagem(ultimoDialogo()));
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEGATIVE);
		// Answering "no" must leave the activity open and the read under way.
		assertFalse(tela.isFinishing());

		// The read goes on to the end after the back press was refused.
		esperarDialogo(texto(R.string.ler_sucesso));
		assertEquals(3, barra.getProgress());
		AlertDialog nome = ultimoDialogo();
		((EditText) shadowOf(nome).getView()).setText("mm_teste");
		clicar(nome, AlertDialog.BUTTON_POSITIVE);
		// List item 1 picks the .csv format.
		shadowOf(ultimoDialogo()).clickOnItem(1);
		esperarDialogo(texto(R.string.salvar_sucesso));
		// The file is found by its prefix, since the screen adds more to the typed name.
		String csv = AuxTelaTeste.lerArquivo(Storage.getKrondroidPath("MM"), "mm_teste_", "UTF-16");
		assertTrue(csv, csv.contains("Bloco;Data;Hora;U;UFF 1-2;"));
		// Values use decimal commas with three places, so 220.5 and 381.25 become 220,500 and
		// 381,250.
		assertTrue(csv, csv.contains("1;=\"15/03/24\";23:59:58;220,500;381,250;"));
		assertTrue(csv, csv.contains("2;=\"16/03/24\";00:14:58;221,000;382,000;"));
		assertTrue(csv, csv.contains("3;=\"01/12/24\";09:05:00;1,500;0,250;"));
		// OK goes back to the control block, which enables erasing again.
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);
		// Erasing is enabled only after the control block is read again.
		AuxTeste.esperar("o bloco de controle", 50, () -> AuxTelaTeste.item(tela, R.id.memoria_massa_apagar).isEnabled());
		tocar(tela, R.id.memoria_massa_apagar);
		assertEquals(texto(R.string.apagar_memoria_confirmacao), mensagem(ultimoDialogo()));
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		esperarDialogo(texto(R.string.apagar_memoria_sucesso));
		// The confirmed erase cleared coil 80, which the test had set true.
		assertFalse(medidor.getBobina(80));
	}
}
