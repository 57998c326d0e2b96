/*
 * Tests the settings screens opened from the Configurações menu of a connected FragmentActivity.
 * The medidor helper fills a meter with limits and a clock. abrirConfiguracoes connects and opens
 * the menu. escolher clicks a menu item and builds the activity it started. Each test types
 * values, presses the screen's buttons and waits with esperarDialogo for the result dialog. It
 * then checks the holding registers and coils of MedidorSimulado. flutuante and textoBluetooth
 * decode registers in the byte order the app writes, so the checks compare decoded values. Several
 * tests end by silencing the meter and expecting the lost-link dialog on the open screen.
 */
package br.com.pelnovel.krondroid.activities.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TimePicker;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.FragmentActivity;
import br.com.pelnovel.krondroid.auxiliares.GrandezasMemoriaMassa;
import br.com.pelnovel.krondroid.conexao.Reconectar;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;
import br.com.pelnovel.krondroid.util.Globais;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static br.com.pelnovel.krondroid.AuxTeste.clicar;
import static br.com.pelnovel.krondroid.AuxTeste.mensagem;
import static br.com.pelnovel.krondroid.AuxTeste.texto;
import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17: each settings screen, opened from the Configurações menu (grid cell 9), writes to the
 * meter stand-in and reports the result.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesTest {

	/**
	 * Also builds the expected factory name, "MULTKNG_" + SERIE, after a factory reset.
	 */
	private static final int SERIE = 1234567;

	/** A meter with the given version, realistic event and PRODIST limits and a set clock. */
	private static MedidorSimulado medidor(int modelo, int versao) {
		MedidorSimulado m = AuxTeste.instalarMedidor();
		AuxTeste.preencherMedidor(m, SERIE, modelo, versao, 1, 0);
		// The first six values are the event limits at 42011, 42013, ..., 42021 and the last four
		// the PRODIST limits at 42031 to 42037; each float takes two registers.
		float[] limites = { 90, 2, 110, 2, 10, 2, 202, 231, 191, 233 };
		for (int i = 0; i < 6; i++)
			m.setFloatRetencao(42011 + 2 * i, limites[i]);
		for (int i = 0; i < 4; i++)
			m.setFloatRetencao(42031 + 2 * i, limites[6 + i]);
		// Nominal voltage 220 in 40008 and 40009; the events test expects 13800 there after its
		// write.
		m.setFloatRetencao(40008, 220);
		// Each clock register holds two BCD bytes: 42002 minute high and hour low, 42003 weekday
		// high and day low, 42004 month high and two-digit year low.
		m.setRegistroRetencao(42002, 0x3010);	// 10:30
		m.setRegistroRetencao(42003, 0x0515);	// sexta, 15
		m.setRegistroRetencao(42004, 0x0324);	// março de 2024
		return m;
	}

	/** Main → Iniciar aplicativo → connect → grid cell 9. */
	private static FragmentActivity abrirConfiguracoes() {
		// conectar returns MenuActivity, so the grid's context is that activity, which the cast
		// below relies on.
		GridView grade = (GridView) AuxTeste.conectar().findViewById(R.id.gridView1);
		shadowOf(grade).performItemClick(8);
		return AuxTeste.abrirIniciada((Activity) grade.getContext(), FragmentActivity.class);
	}

	private static <T extends Activity> T escolher(FragmentActivity tela, int item, Class<T> classe) {
		// The options menu item starts the screen's activity; abrirIniciada checks its class
		// before building it.
		shadowOf(tela).clickMenuItem(item);
		return AuxTeste.abrirIniciada(tela, classe);
	}

	private static void digitar(Activity a, int id, String valor) {
		((EditText) a.findViewById(id)).setText(valor);
	}

	private static void tocar(Activity a, int id) {
		((Button) a.findViewById(id)).performClick();
		// The click's posted work, such as a dialog or a background task start, runs before the
		// test goes on.
		AuxTeste.rodarLooper();
	}

	/** Waits (moving the looper's clock passoMs a round) for a showing dialog with this text. */
	private static AlertDialog esperarDialogo(int texto, long passoMs) {
		String m = texto(texto);
		// Only a showing dialog with exactly this message counts, so one with the same text that
		// was already dismissed does not match.
		AuxTeste.esperar(m, passoMs, () -> ultimoDialogo() != null && ultimoDialogo().isShowing()
				&& m.equals(mensagem(ultimoDialogo())));
		return ultimoDialogo();
	}

	/** The float the app reads from holding registers r, r + 1 (the inverse of setFloatRetencao). */
	private static float flutuante(MedidorSimulado m, int r) {
		int a = m.getRegistroRetencao(r), b = m.getRegistroRetencao(r + 1);
		// Byte 0 of the float is the high byte of r and byte 3 the low byte of r + 1; 13.8f
		// (0x415CCCCD) is held as r = 0xCDCC, r + 1 = 0x5C41.
		return Float.intBitsToFloat((a >> 8) | (a & 0xFF) << 8 | (b >> 8) << 16 | (b & 0xFF) << 24);
	}

	/** The text held in 8 registers from r, up to its first zero byte. */
	private static String textoBluetooth(MedidorSimulado m, int r) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			// Even i takes a register's high byte and odd i its low byte, so 8 registers hold at
			// most 16 characters; "1234" is 0x3132, 0x3334, then zeros.
			int c = (m.getRegistroRetencao(r + i / 2) >> ((i % 2 == 0) ? 8 : 0)) & 0xFF;
			if (c == 0)
				break;
			s.append((char) c);
		}
		return s.toString();
	}

	private static void gravarTextoBluetooth(MedidorSimulado m, int r, String s) {
		for (int i = 0; i < 8; i++) {
			// Characters go in pairs, the first in the high byte; past the end of s, bytes are 0,
			// which ends the text for textoBluetooth.
			int alto = (2 * i < s.length()) ? s.charAt(2 * i) : 0;
			int baixo = (2 * i + 1 < s.length()) ? s.charAt(2 * i + 1) : 0;
			m.setRegistroRetencao(r + i, alto << 8 | baixo);
		}
	}

	/** Avançado → reset de fábrica → the master password typed → Alterar. */
	private static void resetDeFabrica(Activity bt, String senha) {
		tocar(bt, R.id.avancado_button);
		// The first dialog offers the reset; its positive button opens a second dialog whose view
		// is the password field.
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog d = ultimoDialogo();
		((EditText) shadowOf(d).getView()).setText(senha);
		clicar(d, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void bluetoothGravaNomeESenhaEResetDeFabricaPedeSenhaMestra() {
		MedidorSimulado m = medidor(0x62, 40);
		// Name and password are written first, so "1234" typed as the current password matches
		// what the screen reads.
		gravarTextoBluetooth(m, 43001, MedidorSimulado.NOME);
		gravarTextoBluetooth(m, 43011, "1234");
		m.setBobina(6, false);
		FragmentActivity tela = abrirConfiguracoes();
		ConfiguracoesActivityBluetooth bt = escolher(tela, R.id.configuracoes_dispositivo,
				ConfiguracoesActivityBluetooth.class);

		digitar(bt, R.id.descricao_edit_text, "MULTK-SALA2");
		digitar(bt, R.id.senha_atual_edit_text, "1234");
		digitar(bt, R.id.senha_nova_edit_text, "9876");
		digitar(bt, R.id.senha_repetir_edit_text, "9876");
		tocar(bt, R.id.alterar_button);
		// Name and password changes end with the alteracao_reiniciar dialog before anything else.
		clicar(esperarDialogo(R.string.alteracao_reiniciar, 0), AlertDialog.BUTTON_NEUTRAL);

		// The write restarts the meter's Bluetooth: the app reconnects, then checks what it reads.
		AuxTeste.esperar("o pedido de reconexão", 250,
				() -> shadowOf(bt).peekNextStartedActivity() != null);
		// The registers already hold the new texts once the reconnection is asked for.
		assertEquals("MULTK-SALA2", textoBluetooth(m, 43001));
		assertEquals("9876", textoBluetooth(m, 43011));
		Reconectar reconectar = AuxTeste.abrirIniciada(bt, Reconectar.class);
		// The clock moves meanwhile, so the old polls see their stop request, as in real time.
		AuxTeste.esperar("a reconexão", 250, reconectar::isFinishing);
		// The result runs the link test, then the screen reads the meter again and reports
		// success.
		AuxTeste.devolverResultado(bt, reconectar);
		clicar(esperarDialogo(R.string.conexao_estabelecida, 0), AlertDialog.BUTTON_NEUTRAL);
		clicar(esperarDialogo(R.string.parametros_alterados_sucesso, 250), AlertDialog.BUTTON_NEUTRAL);

		// Factory reset, behind the master password: a wrong one is refused.
		resetDeFabrica(bt, "errada");
		// The wrong password leaves the write flag off, so nothing is sent to the meter.
		clicar(esperarDialogo(R.string.senha_mestra_invalida, 0), AlertDialog.BUTTON_NEUTRAL);
		assertFalse(Globais.TELA_CONFIGURACOES_BLUETOOTH_ALTERAR);
		resetDeFabrica(bt, Globais.senhaMestra);
		clicar(esperarDialogo(R.string.alteracao_reiniciar, 0), AlertDialog.BUTTON_NEUTRAL);
		// The write happens after the dialog, so the clock moves until the password reads as the
		// factory "123".
		AuxTeste.esperar("a senha de fábrica", 250, () -> "123".equals(textoBluetooth(m, 43011)));
		assertEquals("MULTKNG_" + SERIE, textoBluetooth(m, 43001));
	}

	@Test
	public void parametros1GravaTPTCETI() {
		MedidorSimulado m = medidor(0x62, 40);
		FragmentActivity tela = abrirConfiguracoes();
		ConfiguracoesActivityParametros1 p1 = escolher(tela, R.id.configuracoes_parametros1,
				ConfiguracoesActivityParametros1.class);

		digitar(p1, R.id.editTextTP, "13.8");
		digitar(p1, R.id.editTextTC, "200");
		digitar(p1, R.id.editTextTI, "15");
		tocar(p1, R.id.alterar_button);
		esperarDialogo(R.string.parametros_alterados_sucesso, 250);

		// TP 13.8 and TC 200 are floats at 40001 and 40003, two registers each.
		assertEquals(13.8f, flutuante(m, 40001), 0);
		assertEquals(200f, flutuante(m, 40003), 0);
		// TI goes into the low byte of 40006 and TL into the high one; with TL 0 the register is
		// just 15.
		assertEquals(15, (int) m.getRegistroRetencao(40006));	// TL 0, TI 15
	}

	@Test
	public void parametros2e3GravamAsOpcoes() {
		MedidorSimulado m = medidor(0x62, 40);
		FragmentActivity tela = abrirConfiguracoes();
		ConfiguracoesActivityParametros2 p2 = escolher(tela, R.id.configuracoes_parametros2,
				ConfiguracoesActivityParametros2.class);
		tocar(p2, R.id.grupo_radio);
		tocar(p2, R.id.sessenta_radio);
		tocar(p2, R.id.deslizante_radio);
		tocar(p2, R.id.alterar_button);
		clicar(esperarDialogo(R.string.parametros_alterados_sucesso, 250), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0x0B00, (int) m.getRegistroRetencao(40007));	// THD grupo, 60 Hz, deslizante
		// p2 is closed before p3 is opened from the same menu.
		tocar(p2, R.id.sair_button);

		// At 60 Hz parameters 3 offers the flicker voltage.
		ConfiguracoesActivityParametros3 p3 = escolher(tela, R.id.configuracoes_parametros3,
				ConfiguracoesActivityParametros3.class);
		tocar(p3, R.id.expurga_radio);
		tocar(p3, R.id.trp_linear_radio);
		tocar(p3, R.id.duzentosetrinta_radio);
		tocar(p3, R.id.alterar_button);
		esperarDialogo(R.string.parametros_alterados_sucesso, 250);
		// p3's choices fill the upper nibble with 0xB and keep p2's 0x0B, giving 0xBB00.
		assertEquals(0xBB00, (int) m.getRegistroRetencao(40007));
	}

	@Test
	public void eventosGravaLimitesApagaEAvisaPerdaDaConexao() {
		MedidorSimulado m = medidor(0x62, 40);
		// Coil 100 starts false and the test expects it true after the erase, so a stale value
		// cannot pass.
		m.setBobina(100, false);
		m.setRegistroEntrada(33911, 0);
		FragmentActivity tela = abrirConfiguracoes();
		ConfiguracoesActivityEventos ev = escolher(tela, R.id.configuracoes_eventos,
				ConfiguracoesActivityEventos.class);
		// The field shows the 90 seeded at 42011 as read from the meter.
		assertEquals("90.0", ((EditText) ev.findViewById(R.id.afundamento_limite_et)).getText().toString());

		digitar(ev, R.id.afundamento_limite_et, "85");
		digitar(ev, R.id.elevacao_limite_et, "115");
		digitar(ev, R.id.tensao_nominal_et, "13.8");
		tocar(ev, R.id.kv_radio);
		tocar(ev, R.id.alterar_button);
		clicar(esperarDialogo(R.string.parametros_alterados_sucesso, 250), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(85f, flutuante(m, 42011), 0);
		// Limits left untouched keep their seeded values (2 at 42013, 10 at 42019).
		assertEquals(2f, flutuante(m, 42013), 0);
		assertEquals(115f, flutuante(m, 42015), 0);
		assertEquals(10f, flutuante(m, 42019), 0);
		// 13.8 with the kV option is stored in volts: 13.8 × 1000 = 13800.
		assertEquals(13800f, flutuante(m, 40008), 0);

		tocar(ev, R.id.apagar_button);
		// The erase asks for a confirmation first; its positive button starts it.
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
		esperarDialogo(R.string.apagar_memoria_sucesso, 250);
		assertEquals(true, m.getBobina(100));

		m.setSilencioso(true);
		// This waits for a dialog on ev itself, not just the latest dialog, as the menu activity
		// may show one too.
		AuxTeste.esperar("o aviso de conexão perdida na tela", 250, () -> perdaAvisadaEm(ev));
	}

	/** Whether a showing dialog of this activity reports the lost link. */
	private static boolean perdaAvisadaEm(Activity a) {
		// Every shown dialog is checked, since the latest one may belong to another activity.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog
					&& mensagem((AlertDialog) d).startsWith(texto(R.string.con_perdida))
					&& ((ContextWrapper) d.getContext()).getBaseContext() == a)
				return true;
		}
		return false;
	}

	/** Energias e demandas: EA+ and DA ticked, Zerar, then the dialog with this text. */
	private static void zerarEAPeDA(int resultado) {
		FragmentActivity tela = abrirConfiguracoes();
		ConfiguracoesActivityEnergiasDemandas ed = escolher(tela, R.id.configuracoes_energias_demandas,
				ConfiguracoesActivityEnergiasDemandas.class);

		tocar(ed, R.id.eap_check_box);
		tocar(ed, R.id.da_check_box);
		tocar(ed, R.id.zerar_button);
		// The caller passes the text that the dialog must end with, for success or failure.
		esperarDialogo(resultado, 250);
	}

	@Test
	public void energiasDemandasZeraAsEscolhidas() {
		MedidorSimulado m = medidor(0x62, 40);
		// All these coils start true; afterwards only 5 (EA+) and 1 (DA) are false, while 2 and 40
		// stay true, so only the ticked quantities are cleared.
		for (int bobina : new int[] { 1, 2, 3, 4, 5, 40, 50, 51, 52 })
			m.setBobina(bobina, true);
		zerarEAPeDA(R.string.zerar_sucesso);

		assertEquals(false, m.getBobina(5));	// EA+
		assertEquals(false, m.getBobina(1));	// DA
		assertEquals(true, m.getBobina(2));
		assertEquals(true, m.getBobina(40));
	}

	/** DA is zeroed, then EA+ (coil 5) does not answer: the reset is reported as failed. */
	@Test
	public void energiasDemandasFalhamSeUmaEscolhidaNaoResponde() {
		MedidorSimulado m = medidor(0x62, 40);
		// Only coil 1 is set; the failure is reported, yet the DA reset done before it is not
		// undone.
		m.setBobina(1, true);
		zerarEAPeDA(R.string.zerar_falha);
		assertEquals(false, m.getBobina(1));
	}

	@Test
	public void prodistGravaOsLimites() {
		MedidorSimulado m = medidor(0x62, 40);
		FragmentActivity tela = abrirConfiguracoes();
		ConfiguracoesActivityProdist pr = escolher(tela, R.id.configuracoes_prodist,
				ConfiguracoesActivityProdist.class);

		digitar(pr, R.id.adequada_superior_et, "0.25");
		tocar(pr, R.id.adequada_superior_kv_radio);
		digitar(pr, R.id.precaria_superior_et, "260");
		tocar(pr, R.id.alterar_button);
		esperarDialogo(R.string.parametros_alterados_sucesso, 250);

		// The untouched PRODIST limits keep their seeded 202 and 191.
		assertEquals(202f, flutuante(m, 42031), 0);
		// 0.25 with the kV option becomes 250 V; 260 with the default unit stays 260.
		assertEquals(250f, flutuante(m, 42033), 0);
		assertEquals(191f, flutuante(m, 42035), 0);
		assertEquals(260f, flutuante(m, 42037), 0);
	}

	@Test
	public void relogioGravaDataEmBCDComODiaDaSemana() {
		MedidorSimulado m = medidor(0x62, 40);
		FragmentActivity tela = abrirConfiguracoes();
		ConfiguracoesActivityRelogio rel = escolher(tela, R.id.configuracoes_relogio,
				ConfiguracoesActivityRelogio.class);
		// The picker's year comes from the low byte 0x24 of 42004.
		assertEquals(2024, ((DatePicker) rel.findViewById(R.id.data_dp)).getYear());

		((DatePicker) rel.findViewById(R.id.data_dp)).updateDate(2024, 6, 9);	// terça, 9/7/2024
		((TimePicker) rel.findViewById(R.id.hora_tp)).setHour(14);
		((TimePicker) rel.findViewById(R.id.hora_tp)).setMinute(5);
		tocar(rel, R.id.alterar_button);
		// updateDate takes a 0-based month, so 6 is July, and 42004 becomes 0x0724 in BCD; the
		// clock moves 100 ms a round until then.
		AuxTeste.esperar("a gravação da data", 100, () -> m.getRegistroRetencao(42004) == 0x0724);
		assertEquals(0x0514, (int) m.getRegistroRetencao(42002));	// 05 min, 14 h
		assertEquals(0x0209, (int) m.getRegistroRetencao(42003));	// terça (2), dia 09

		// Reopened before the next poll reads the clock again, the screen shows what was written.
		clicar(esperarDialogo(R.string.parametros_alterados_sucesso, 0), AlertDialog.BUTTON_NEUTRAL);
		tocar(rel, R.id.sair_button);
		rel = escolher(tela, R.id.configuracoes_relogio, ConfiguracoesActivityRelogio.class);
		// The reopened screen reads its date before any poll rereads the clock.
		assertEquals(2024, ((DatePicker) rel.findViewById(R.id.data_dp)).getYear());
	}

	@Test
	public void ethernetGravaEnderecosEReconecta() {
		MedidorSimulado m = medidor(0xb0, 255);	// Konect: the only meters with Ethernet
		// Coil 6 starts true; after the write it must be false.
		m.setBobina(6, true);
		m.setRegistroRetencao(40007, 0x0800);	// DHCP
		FragmentActivity tela = abrirConfiguracoes();
		ConfiguracoesActivityEthernet et = escolher(tela, R.id.configuracoes_ethernet,
				ConfiguracoesActivityEthernet.class);

		// 40007 starts with DHCP on, so this tap turns it off, as 40007 = 0 shows below.
		tocar(et, R.id.checkBoxDHCP);
		digitar(et, R.id.editTextIP, "192.168.0.50");
		digitar(et, R.id.editTextMascara, "255.255.255.0");
		digitar(et, R.id.editTextGateway, "192.168.0.1");
		tocar(et, R.id.alterar_button);
		clicar(esperarDialogo(R.string.alteracao_reiniciar, 0), AlertDialog.BUTTON_NEUTRAL);
		AuxTeste.esperar("o pedido de reconexão", 250,
				() -> shadowOf(et).peekNextStartedActivity() != null);

		assertEquals(0, (int) m.getRegistroRetencao(40007));	// DHCP off
		// Each address least significant byte first: 192.168.0.50, 255.255.255.0, 192.168.0.1.
		int[] esperado = { 50 << 8, 168 << 8 | 192, 255, 255 << 8 | 255, 1 << 8, 168 << 8 | 192 };
		for (int i = 0; i < esperado.length; i++)
			assertEquals(esperado[i], (int) m.getRegistroRetencao(43101 + i));
		assertEquals(false, m.getBobina(6));
		// After the write, the screen starts Reconectar, as the meter restarts.
		assertEquals(Reconectar.class.getName(),
				shadowOf(et).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void memoriaDeAgregacaoApagaComConfirmacao() {
		MedidorSimulado m = medidor(0x62, 40);
		// Coil 107 starts true, so the false read after the erase comes from the write.
		m.setBobina(107, true);
		FragmentActivity tela = abrirConfiguracoes();
		escolher(tela, R.id.configuracoes_memoria_agregacao, ConfiguracoesActivityMemoriaAgregacao.class);

		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);	// Apagar
		clicar(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);	// Sim
		esperarDialogo(R.string.apagar_memoria_sucesso, 250);
		assertEquals(false, m.getBobina(107));

		// Leaving Configurações through the drawer pauses its screen without an error.
		shadowOf((ListView) tela.findViewById(R.id.left_drawer)).performItemClick(4);
		AuxTeste.rodarLooper();
		// The pause would log under this tag; no entries means it passed without one.
		assertEquals(0, ShadowLog.getLogsForTag("ConfiguracoesFragment onPause()").size());
	}

	@Test
	public void campanhaDeMedicaoGravaTudoEmSequencia() {
		MedidorSimulado m = medidor(0x62, 40);
		m.setRegistroRetencao(40007, 0x8200);	// 60 Hz, flicker 230 V
		m.setBobina(40, true);
		m.setBobina(100, false);
		m.setBobina(107, true);
		m.setRegistroEntrada(33911, 0);
		Globais.freq60Hertz = true;	// as a write at 60 Hz leaves it
		FragmentActivity tela = abrirConfiguracoes();
		ConfiguracoesActivityCampanhaMedicao c = escolher(tela, R.id.configuracoes_campanha_medicao,
				ConfiguracoesActivityCampanhaMedicao.class);
		// The campaign opens with an inicio_campanha_medicao dialog, which must be closed before
		// the first page.
		clicar(esperarDialogo(R.string.inicio_campanha_medicao, 0), AlertDialog.BUTTON_NEUTRAL);

		digitar(c, R.id.editTextTP, "13.8");
		// Each Alterar moves the campaign one page on, six in all; fields left untouched keep the
		// values read from the meter.
		tocar(c, R.id.alterar_button);
		tocar(c, R.id.cinquenta_radio);	// 50 Hz: the flicker voltage is kept
		tocar(c, R.id.alterar_button);
		tocar(c, R.id.alterar_button);
		digitar(c, R.id.afundamento_limite_et, "85");
		tocar(c, R.id.alterar_button);
		tocar(c, R.id.alterar_button);
		((DatePicker) c.findViewById(R.id.data_dp)).updateDate(2024, 6, 9);
		tocar(c, R.id.alterar_button);	// Finalizar
		esperarDialogo(R.string.parametros_alterados_sucesso, 250);

		assertEquals(13.8f, flutuante(m, 40001), 0);
		// From 0x8200 only 0x0200 is cleared when 50 Hz is chosen; the 0x8000 flicker setting
		// stays.
		assertEquals(0x8000, (int) m.getRegistroRetencao(40007));
		assertEquals(85f, flutuante(m, 42011), 0);
		// PRODIST was not edited, so its seeded 202 is written back unchanged.
		assertEquals(202f, flutuante(m, 42031), 0);
		assertEquals(0x0209, (int) m.getRegistroRetencao(42003));
		assertEquals(false, m.getBobina(40));	// energies and demands zeroed
		assertEquals(true, m.getBobina(100));	// events erased
		assertEquals(false, m.getBobina(107));	// aggregation memory erased

		m.setSilencioso(true);
		// The lost-link dialog must belong to the campaign screen itself.
		AuxTeste.esperar("o aviso de conexão perdida na campanha", 250, () -> perdaAvisadaEm(c));
	}

	@Test
	public void memoriaDeMassaEscolheOrdenaGravaERele() {
		MedidorSimulado m = medidor(0x62, 32);	// version 32 has the mass memory
		GrandezasMemoriaMassa g = new GrandezasMemoriaMassa();
		// Registers 42101 to 42111 start as 0xFFFF, the empty slot; 42101 then holds the interval
		// 15, and quantities go from 42102 with 42103 left empty.
		AuxTeste.preencherRetencao(m, 42101, 11, 0xFFFF);
		m.setRegistroRetencao(42101, 15);
		m.setRegistroRetencao(42102, g.IndexToRegister(5));
		m.setRegistroRetencao(42104, g.IndexToRegister(8));	// after an empty slot
		FragmentActivity tela = abrirConfiguracoes();
		ViewGroup painel = (ViewGroup) tela.findViewById(R.id.rl_container);
		// This item fills rl_container in the same activity instead of starting a new one, so the
		// test waits for the panel.
		shadowOf(tela).clickMenuItem(R.id.configuracoes_memoria_massa);
		AuxTeste.esperar("o painel", 250, () -> painel.getChildCount() > 0);
		// Two quantities are counted even with the empty slot between them.
		assertEquals("2", ((EditText) tela.findViewById(R.id.total_grandezas_et)).getText().toString());

		// Quantity 001 is added; Restaurar goes back to the meter's choice; 001 is added again after
		// the others, then dragged to the top of the order.
		ListView lista = (ListView) tela.findViewById(R.id.listView1);
		// List position p holds quantity p + 1, so position 0 is 001, stored as
		// IndexToRegister(1).
		shadowOf(lista).performItemClick(0);
		tocar(tela, R.id.restaurar_button);
		assertEquals("2", ((EditText) tela.findViewById(R.id.total_grandezas_et)).getText().toString());
		shadowOf(lista).performItemClick(0);
		digitar(tela, R.id.intervalo_armazenamento_et, "30");
		// Gravar shows the chosen quantities in order; 001, added after 005 and 008, is at row 2
		// and is dragged to row 0.
		tocar(tela, R.id.gravar_button);
		AlertDialog d = ultimoDialogo();
		arrastar((ListView) shadowOf(d).getView(), 2, 0);
		clicar(d, AlertDialog.BUTTON_POSITIVE);
		clicar(esperarDialogo(R.string.parametros_alterados_sucesso, 250), AlertDialog.BUTTON_NEUTRAL);

		// Interval 30 first, then 001, 005 and 008 in the dragged order; the next slot is 0xFFFF.
		int[] esperado = { 30, g.IndexToRegister(1), g.IndexToRegister(5), g.IndexToRegister(8), 0xFFFF };
		for (int i = 0; i < esperado.length; i++)
			assertEquals(esperado[i], (int) m.getRegistroRetencao(42101 + i));
		esperarDuasLeituras(m);
		// After the writes and two polls, the panel is shown once, not twice.
		assertEquals(1, painel.getChildCount());

		// Picked again, the panel is read back from the meter and shown once.
		shadowOf(tela).clickMenuItem(R.id.configuracoes_memoria_massa);
		AuxTeste.esperar("o painel relido", 250, () -> painel.getChildCount() > 0);
		assertEquals(1, painel.getChildCount());
		lista = (ListView) tela.findViewById(R.id.listView1);
		assertEquals("3", ((EditText) tela.findViewById(R.id.total_grandezas_et)).getText().toString());
		// Positions 0, 4 and 7 are quantities 001, 005 and 008, as written.
		assertEquals(true, lista.isItemChecked(0) && lista.isItemChecked(4) && lista.isItemChecked(7));
	}

	/** Lets two polls pass (each reads the minute this changes), so all the first one sent has arrived. */
	private static void esperarDuasLeituras(MedidorSimulado m) {
		for (int minuto = 1; minuto <= 2; minuto++) {
			int lido = minuto;
			// The minute goes into the high byte with hour 0x10 kept low; waiting for
			// Medidor.minuto to reach 1, then 2, shows two complete reads.
			m.setRegistroRetencao(42002, minuto << 8 | 0x10);
			AuxTeste.esperar("uma leitura", 250, () -> Medidor.minuto == lido);
		}
	}

	/** Drags row `de` of a DragNDropListView by its handler and drops it on row `para`. */
	private static void arrastar(ListView lista, int de, int para) {
		// The dialog's list lays out its rows only after the looper runs, so getChildAt would find
		// nothing before.
		AuxTeste.rodarLooper();
		View linha = lista.getChildAt(de);
		View alca = linha.findViewById(R.id.handler);
		float x = alca.getLeft() + alca.getWidth() / 2f;
		// Touch at the handler's centre in list coordinates: the row's top plus the handler's
		// offset in the row.
		float y = linha.getTop() + alca.getTop() + alca.getHeight() / 2f;
		// 1 px below the target row's top, so the drop lands on that row.
		float destino = lista.getChildAt(para).getTop() + 1;
		// Down, move and up at 0, 10 and 20 ms make the one drag the list sees.
		lista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, destino, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, destino, 0));
	}
}
