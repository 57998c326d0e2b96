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
import java.util.HashMap;
import java.util.Map;

import static br.com.pelnovel.krondroid.AuxTeste.clicar;
import static br.com.pelnovel.krondroid.AuxTeste.mensagem;
import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23: the aggregation memory screen (grid cell 15) reads the control block, the blocks of a
 * week (function 100) with their TRP records (function 20, files 29 / 28), exports them and
 * erases the memory (coil 107).
 */
@RunWith(RobolectricTestRunner.class)
public class MemoriaAgregacaoFragmentTest {

	private Menu opcoes;
	private ProgressBar barra;

	/**
	 * Control block of a version 40 meter (148 quantities): `andamento` blocks in the running
	 * week from sector 2, `finalizada` in the finished one from sector 0; sectors 0 and 2 hold
	 * one block each, sector 3 four.
	 */
	private static void preencherControle(MedidorSimulado m, int andamento, int finalizada) {
		int[] controle = { 148, andamento, finalizada, 0x0200, 1, 0, 1, 4 };
		// The block of 23 registers from 33931 is filled first, then its first eight are
		// overwritten with controle.
		AuxTeste.preencherEntrada(m, 33931, 23, 0);
		for (int i = 0; i < controle.length; i++)
			m.setRegistroEntrada(33931 + i, controle[i]);
	}

	/** The 3 bytes the meter keeps of a float: all but the least significant one. */
	private static void valor(byte[] b, int i, float f) {
		System.arraycopy(MedidorSimulado.floatParaBytes(f), 1, b, i, 3);
	}

	/**
	 * Block 0 of `setor` (60 + 60 + 28 values) stamped dd/03/24 10:20:30, with THD U1 3.5 %,
	 * the first harmonic 1.25 % and the voltage unbalance dd - 15.5; TRP record `registro` of
	 * `arquivo` is 127 + k, 128 + k, 129 + k.
	 */
	private static void preencherBloco(MedidorSimulado m, int setor, int dd, int arquivo, int registro, int k) {
		// 5 bytes of time stamp plus 60 values of 3 bytes: 60 × 3 = 180. Page 2 holds 28 × 3 = 84.
		byte[] p0 = new byte[5 + 180];
		p0[0] = 0x30;
		p0[1] = 0x20;
		// For dd = 0x15: p0[2] = 0x10 | 0x40 = 0x50, and p0[3] = 0x05 | 0x18 = 0x1D.
		p0[2] = (byte) (0x10 | (dd & 0x38) << 2);
		p0[3] = (byte) ((dd & 0x07) | 0x03 << 3);
		p0[4] = 0x24;
		valor(p0, 5, 350);
		// Offset 5 + 18 is value 6. 350 must come out as THD U1 3.500, and 0.0125 as "Harmonica V1
		// - 2" 1.250.
		valor(p0, 5 + 18, 0.0125f);
		m.setBlocoMemoriaMassa(setor, 0, 0, p0);
		byte[] p1 = new byte[180];
		// Value 108 is index 48 of page 1, at byte 144. dd 0x15 (21) gives 5.5 and 0x16 (22) gives
		// 6.5, as the rows below expect.
		valor(p1, 3 * (108 - 60), dd - 15.5f);
		m.setBlocoMemoriaMassa(setor, 0, 1, p1);
		// An all-zero last page makes the last 28 values read 0, such as "THD A Ic" 0.000.
		m.setBlocoMemoriaMassa(setor, 0, 2, new byte[84]);
		byte[] trp = new byte[12];
		for (int f = 0; f < 3; f++)
			System.arraycopy(MedidorSimulado.floatParaBytes(127 + k + f), 0, trp, 4 * f, 4);
		m.setRegistroArquivo(arquivo, registro, trp);
	}

	/** Opens the screen and waits for the control block, which enables the read item `ler`. */
	private FragmentActivity abrirMemoria(MedidorSimulado medidor, int ler) {
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 40, 1, 0);
		FragmentActivity tela = AuxTelaTeste.abrirCelula(15);
		opcoes = AuxTelaTeste.menuDaTela(tela);
		barra = (ProgressBar) tela.findViewById(R.id.pb_memoria_agregacao);
		// The control block is read asynchronously, and the read item turns on only once it has
		// arrived.
		AuxTeste.esperar("o bloco de controle", 50, () -> opcoes.findItem(ler).isEnabled());
		return tela;
	}

	private static void esperarDialogo(String oQue, int id) {
		AuxTeste.esperar(oQue, 50, () -> ultimoDialogo() != null && ultimoDialogo().isShowing()
				&& mensagem(ultimoDialogo()).equals(AuxTeste.texto(id)));
	}

	/** Row `linha` of the exported .csv, by column name. */
	private static Map<String, String> linha(String csv, int linha) {
		String[] linhas = csv.split("\n");
		String[] nomes = linhas[7].split(";");
		String[] valores = linhas[7 + linha].split(";");
		Map<String, String> r = new HashMap<>();
		for (int i = 0; i < nomes.length; i++)
			r.put(nomes[i], valores[i]);
		return r;
	}

	@Test
	public void leSemanaEmAndamentoExportaEApaga() throws Exception {
		MedidorSimulado m = AuxTeste.instalarMedidor();
		preencherControle(m, 2, 1);
		// Sector 2 holds one block, so the second block of the week is block 0 of sector 3.
		preencherBloco(m, 2, 0x15, 29, 0, 0);
		// File 29 holds the running week's TRP records, and record n goes with the week's block n.
		preencherBloco(m, 3, 0x16, 29, 1, 1000);
		m.setBobina(107, true);
		FragmentActivity tela = abrirMemoria(m, R.id.memoria_agregacao_ler_andamento);
		assertEquals("2", ((EditText) tela.findViewById(R.id.et_andamento)).getText().toString());
		assertEquals("1", ((EditText) tela.findViewById(R.id.et_finalizada)).getText().toString());

		AuxTelaTeste.tocar(tela, opcoes, R.id.memoria_agregacao_ler_andamento);
		int[] maximo = { 0 };
		// Progress is sampled at every message, so its peak is caught even if the bar moves on
		// before the wait ends. The peak must be the 2 blocks.
		AuxTeste.esperarCadaMensagem("o fim da leitura", 10, () -> {
			maximo[0] = Math.max(maximo[0], barra.getProgress());
			return ultimoDialogo() != null && mensagem(ultimoDialogo()).equals(AuxTeste.texto(R.string.escolher_nome));
		});
		assertEquals(2, maximo[0]);
		((EditText) shadowOf(ultimoDialogo()).getView()).setText("semana_j23");
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		// Item 1 is the .csv format.
		shadowOf(ultimoDialogo()).clickOnItem(1);
		esperarDialogo("o arquivo", R.string.salvar_sucesso);

		File[] arquivos = new File(Storage.getKrondroidPath("MMAgregacao")).listFiles();
		assertEquals(1, arquivos.length);
		assertEquals("semana_j23.csv", arquivos[0].getName());
		String csv = new String(Files.readAllBytes(arquivos[0].toPath()), StandardCharsets.UTF_16);
		// 7 lines of file header, the column names and one row per block.
		assertEquals(7 + 1 + 2, csv.split("\n").length);
		Map<String, String> l1 = linha(csv, 1), l2 = linha(csv, 2);
		// The date is written as ="dd/mm/yy" text.
		assertEquals("1|=\"15/03/24\"|10:20:30|127.000|128.000|129.000|3.500|1.250|5.500|0.000",
				String.join("|", l1.get("Bloco"), l1.get("Data"), l1.get("Hora"), l1.get("Va"), l1.get("Vb"),
						l1.get("Vc"), l1.get("THD U1"), l1.get("Harmonica V1 - 2"),
						l1.get("Desequilíbrio de Tensão (K)"), l1.get("THD A Ic")));
		assertEquals("2|=\"16/03/24\"|1.127|1.129|6.500", String.join("|", l2.get("Bloco"), l2.get("Data"),
				l2.get("Va"), l2.get("Vc"), l2.get("Desequilíbrio de Tensão (K)")));

		// Erasing asks first: "Não" leaves the memory, "Sim" writes coil 107.
		AuxTeste.esperar("o bloco de controle", 50, () -> opcoes.findItem(R.id.memoria_agregacao_apagar).isEnabled());
		AuxTelaTeste.tocar(tela, opcoes, R.id.memoria_agregacao_apagar);
		assertEquals(AuxTeste.texto(R.string.apagar_memoria_confirmacao), mensagem(ultimoDialogo()));
		clicar(ultimoDialogo(), AlertDialog.BUTTON_NEGATIVE);
		// Waits a full cycle with an always-true condition, so a wrongly sent erase would have had
		// time to clear the coil.
		AuxTeste.esperar("um ciclo", 1100, () -> true);
		assertTrue(m.getBobina(107));
		AuxTelaTeste.tocar(tela, opcoes, R.id.memoria_agregacao_apagar);
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		esperarDialogo("o apagamento", R.string.apagar_memoria_sucesso);
		assertFalse(m.getBobina(107));
	}

	@Test
	public void cancelarParaALeituraEApagarSemRespostaFalha() {
		MedidorSimulado m = AuxTeste.instalarMedidor();
		// Three finished blocks, of which only the first is in the meter.
		preencherControle(m, 0, 3);
		preencherBloco(m, 0, 0x08, 28, 0, 0);
		FragmentActivity tela = abrirMemoria(m, R.id.memoria_agregacao_ler_finalizada);
		assertFalse(opcoes.findItem(R.id.memoria_agregacao_ler_andamento).isEnabled());

		AuxTelaTeste.tocar(tela, opcoes, R.id.memoria_agregacao_ler_finalizada);
		// The bar's maximum is the number of finished blocks from the control block.
		assertEquals(3, barra.getMax());
		AuxTeste.esperar("um bloco lido", 10, () -> barra.getProgress() == 1);
		AuxTelaTeste.tocar(tela, opcoes, R.id.memoria_agregacao_cancelar);
		AuxTeste.esperar("o cancelamento", 10,
				() -> barra.getProgress() == 0 && opcoes.findItem(R.id.memoria_agregacao_ler_finalizada).isEnabled());
		// Once the read is cancelled, cancelling is disabled again.
		assertFalse(opcoes.findItem(R.id.memoria_agregacao_cancelar).isEnabled());

		// Coil 107 does not answer.
		AuxTelaTeste.tocar(tela, opcoes, R.id.memoria_agregacao_apagar);
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		esperarDialogo("a falha", R.string.apagar_memoria_falha);
	}
}
