/*
 * Tests the J4 start through AuxTeste. Each test first resets the statics with instalarMedidor,
 * then goes from Main's "Iniciar aplicativo" through the device list to MedidorSimulado, and reads
 * the result from the latest dialog. The first test fills the meter and follows the link up to a
 * screen's subtitle. The second leaves the tables empty and expects the device list again. The
 * third silences the meter while it is polled and goes through the reconnection.
 */
package br.com.pelnovel.krondroid.activities;

import android.app.AlertDialog;
import android.widget.GridView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.conexao.ListaDispositivos;
import br.com.pelnovel.krondroid.conexao.Reconectar;
import br.com.pelnovel.krondroid.controle.DispBluetoothBD;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;
import br.com.pelnovel.krondroid.util.Globais;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static br.com.pelnovel.krondroid.AuxTeste.clicar;
import static br.com.pelnovel.krondroid.AuxTeste.mensagem;
import static br.com.pelnovel.krondroid.AuxTeste.texto;
import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4: "Iniciar aplicativo" connects to the paired meter, keeps the link and offers to reconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarAplicativoTest {

	@Test
	public void conectaAoMedidorEMostraSerieETL() {
		// Robolectric keeps statics between tests, so this comes before anything that starts an
		// activity.
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		// TL 48 goes into the high byte of holding 40006 (48 << 8 = 12288) and comes back in the
		// subtitle checked at the end.
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 40, 1, 48);

		MenuActivity menu = AuxTeste.iniciarAplicativo(AuxTeste.abrirMain());
		AuxTeste.escolherMedidor(menu);

		AlertDialog d = ultimoDialogo();
		assertEquals(texto(R.string.conexao_estabelecida), mensagem(d));
		clicar(d, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(Globais.conectado);
		// The MAC is read back from the database, so a made link also stores the last device.
		assertEquals(MedidorSimulado.MAC, new DispBluetoothBD(menu).getWSParameter().getMacAddress());

		GridView grade = (GridView) menu.findViewById(R.id.gridView1);
		// Grid position 12 opens FragmentActivity, whose action bar subtitle joins the model text,
		// the serial and the TL read while connecting.
		shadowOf(grade).performItemClick(12);
		FragmentActivity tela = AuxTeste.abrirIniciada(menu, FragmentActivity.class);
		assertEquals("MULTKNG N\u00ba S\u00e9rie 1234567 - TL 48", tela.getActionBar().getSubtitle());
	}

	@Test
	public void medidorQueNaoRespondeEstaIndisponivel() {
		AuxTeste.instalarMedidor();

		MenuActivity menu = AuxTeste.iniciarAplicativo(AuxTeste.abrirMain());
		AuxTeste.escolherMedidor(menu);

		AlertDialog d = ultimoDialogo();
		// This message starts with a newline, unlike the one for an established link.
		assertEquals("\n" + texto(R.string.dispositivo_indisponivel), mensagem(d));
		clicar(d, AlertDialog.BUTTON_NEUTRAL);
		// After OK, MenuActivity asks for the device list again; abrirIniciada fails if the
		// started class differs.
		AuxTeste.abrirIniciada(menu, ListaDispositivos.class);
	}

	@Test
	public void enlacePerdidoPedeReconexao() {
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		AuxTeste.preencherMedidor(medidor, 1234567, 0x62, 40, 1, 0);
		MenuActivity menu = AuxTeste.conectar();

		medidor.setSilencioso(true);
		// A 250 ms step moves the looper clock, so the polls run and fail against the silent
		// meter.
		AuxTeste.esperar("o aviso de conexão perdida", 250, () -> ultimoDialogo() != null
				&& mensagem(ultimoDialogo()).startsWith(texto(R.string.con_perdida)));

		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		// The meter answers again before Reconectar starts, so the reconnection can succeed.
		medidor.setSilencioso(false);
		Reconectar reconectar = AuxTeste.abrirIniciada(menu, Reconectar.class);
		AuxTeste.esperar("a reconexão", 0, reconectar::isFinishing);
		// The result goes back to MenuActivity, which runs its link test again and shows the
		// established dialog.
		AuxTeste.devolverResultado(menu, reconectar);

		assertEquals(texto(R.string.conexao_estabelecida), mensagem(ultimoDialogo()));
	}
}
