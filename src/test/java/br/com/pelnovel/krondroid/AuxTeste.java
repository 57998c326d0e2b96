package br.com.pelnovel.krondroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.activities.Main;
import br.com.pelnovel.krondroid.activities.MenuActivity;
import br.com.pelnovel.krondroid.conexao.Conexao;
import br.com.pelnovel.krondroid.conexao.ListaDispositivos;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;
import br.com.pelnovel.krondroid.util.Globais;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does, for the Robolectric tests: from Main's menu through the
 * activities it starts, against the meter stand-in (MedidorSimulado).
 *
 * Robolectric keeps static fields between tests, so every test starts with instalarMedidor(),
 * which puts the flags of Globais, Medidor, Conexao and MessageHandler back to their start values
 * and installs a new stand-in with empty tables.
 */
public final class AuxTeste {

	/** How long esperar() waits, in real time, before failing. */
	private static final long LIMITE_MS = 30000;

	private AuxTeste() {
	}

	/** Resets the statics and installs a new stand-in with empty tables. */
	public static MedidorSimulado instalarMedidor() {
		reiniciarEstado();
		return MedidorSimulado.instalar();
	}

	/** Puts every static flag the connection and the screens rely on back to its start value. */
	public static void reiniciarEstado() {
		Globais.demo = false;
		Globais.conectado = false;
		Globais.haComunicao = false;
		Globais.KILL_THREAD_CONEXAO = false;
		Globais.KILL_THREAD_COMUNICACAO = false;
		Globais.KILL_THREAD_DEMONSTRACAO = false;
		Globais.camadaVisualizacao = false;
		Globais.camadaComunicacao = false;
		Globais.camadaConexao = false;
		Globais.testarConexao = true;
		Globais.contador = 0;
		Globais.mBluetoothSocket = null;
		Globais.porta = null;
		Globais.modbus = null;
		Globais.contextoAtual = null;
		// Every screen and action flag (TELA_*) and CANCELAR start false.
		for (Field f : Globais.class.getFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == boolean.class
					&& (f.getName().startsWith("TELA_") || f.getName().equals("CANCELAR")))
				ReflectionHelpers.setStaticField(f, false);
		}

		Medidor.mod = -1;
		Medidor.modulosEspeciais = 0;
		Medidor.versao = -1;
		Medidor.firmware = -1;
		Medidor.serieInt = -1;
		Medidor.serieString = "";
		Medidor.TL = -1;
		Medidor.TI = -1;
		Medidor.memoriaDeMassa = false;
		Medidor.memoriaDeAgregacao = false;
		Medidor.medidorKonect = false;
		Medidor.SeqPFPadrao = 0;
		Medidor.spfProg0 = 0;
		Medidor.spfProg1 = 0;
		Medidor.spfProg2 = 0;
		Medidor.spfProg3 = 0;

		ReflectionHelpers.setStaticField(Conexao.class, "contagemDeErros", 0);
		ReflectionHelpers.setStaticField(MessageHandler.class, "dialog", null);
		ReflectionHelpers.setStaticField(MessageHandler.class, "queue", null);
	}

	/**
	 * Fills everything connecting reads (Conexao.testarConexao, Funcoes.registrarMedidor,
	 * ComunicationBridge.lerParametros) with these values and zeros elsewhere; the float byte
	 * order is the default one (holding 42901 = 0x3210).
	 */
	public static void preencherMedidor(MedidorSimulado m, int serie, int modelo, int versao,
			int firmware, int tl) {
		m.setRegistroEntrada(30001, serie >>> 16);
		m.setRegistroEntrada(30002, serie);
		m.setRegistroEntrada(38102, 0);
		m.setRelatorio(modelo, versao, firmware);

		preencherRetencao(m, 40001, 9, 0);    // TP, TC, KE, TL/TI, flags, nominal voltage
		m.setRegistroRetencao(40006, tl << 8);
		preencherRetencao(m, 42001, 4, 0);    // clock
		preencherRetencao(m, 42011, 12, 0);   // event limits
		preencherRetencao(m, 42031, 9, 0);    // PRODIST
		preencherRetencao(m, 43001, 8, 0);    // Bluetooth description
		preencherRetencao(m, 43011, 8, 0);    // Bluetooth password
		preencherRetencao(m, 43101, 6, 0);    // Ethernet
		m.setRegistroRetencao(42901, 0x3210);
	}

	public static void preencherRetencao(MedidorSimulado m, int registro, int quantidade, int valor) {
		for (int i = 0; i < quantidade; i++)
			m.setRegistroRetencao(registro + i, valor);
	}

	public static void preencherEntrada(MedidorSimulado m, int registro, int quantidade, int valor) {
		for (int i = 0; i < quantidade; i++)
			m.setRegistroEntrada(registro + i, valor);
	}

	/** Starts Main as the launcher does and lets the 3 s splash pass. */
	public static Main abrirMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		return main;
	}

	/** Builds the activity that `origem` started last (startActivity or startActivityForResult). */
	public static <T extends Activity> T abrirIniciada(Activity origem, Class<T> classe) {
		Intent intent = shadowOf(origem).getNextStartedActivity();
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(classe, intent).setup().get();
		rodarLooper();
		return activity;
	}

	/** Hands the result of `chamada` (started for result by `origem`) back to `origem`. */
	public static void devolverResultado(Activity origem, Activity chamada) {
		shadowOf(origem).receiveResult(chamada.getIntent(), shadowOf(chamada).getResultCode(),
				shadowOf(chamada).getResultIntent());
		rodarLooper();
	}

	/** Main's "Iniciar aplicativo": returns MenuActivity, which has asked for the device list. */
	public static MenuActivity iniciarAplicativo(Main main) {
		shadowOf(main).clickMenuItem(R.id.start_action);
		return abrirIniciada(main, MenuActivity.class);
	}

	/**
	 * Opens the device list MenuActivity (or LoggerActivity) asked for, picks the stand-in, waits
	 * for the connection task and passes the list's result back, which runs the asker's link test.
	 */
	public static void escolherMedidor(Activity menu) {
		ListaDispositivos lista = abrirIniciada(menu, ListaDispositivos.class);
		ListView lv = (ListView) lista.findViewById(R.id.paired_devices);
		shadowOf(lv).clickFirstItemContainingText(MedidorSimulado.MAC);
		esperar("a lista de dispositivos fechar", 0, lista::isFinishing);
		devolverResultado(menu, lista);
	}

	/**
	 * The whole J4 start: Main, "Iniciar aplicativo", device list, "conexão estabelecida" and its
	 * OK, after which Comunicacao and Conexao poll. The meter must be filled (preencherMedidor).
	 */
	public static MenuActivity conectar() {
		MenuActivity menu = iniciarAplicativo(abrirMain());
		escolherMedidor(menu);
		AlertDialog d = ultimoDialogo();
		assertEquals(texto(R.string.conexao_estabelecida), mensagem(d));
		clicar(d, AlertDialog.BUTTON_NEUTRAL);
		return menu;
	}

	/** Runs what is due on the main looper without moving its clock. */
	public static void rodarLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until `condicao` holds, running the main looper and letting background threads
	 * (AsyncTasks, the stand-in, Port's readers) work in real time. With passoMs > 0 the looper's
	 * clock moves that much on every round, so the polls (Globais.polling) run. Fails after 30 s.
	 */
	public static void esperar(String oQue, long passoMs, BooleanSupplier condicao) {
		long limite = System.currentTimeMillis() + LIMITE_MS;
		while (true) {
			if (passoMs > 0) {
				avancar(shadowOf(Looper.getMainLooper())::idleFor, passoMs);
			} else {
				rodarLooper();
				dormir(20);
			}
			if (condicao.getAsBoolean())
				return;
			if (System.currentTimeMillis() > limite)
				throw new AssertionError("esperado: " + oQue);
		}
	}

	/**
	 * Moves the clock passoMs in ten parts, 2 ms apart, so that it also moves while a background
	 * exchange runs. Conexao and Comunicacao poll on the same period: with the clock standing
	 * still through Conexao's test, both would repost for the same instant, and Comunicacao would
	 * find the port taken on every poll.
	 */
	private static void avancar(Consumer<Duration> mover, long passoMs) {
		for (int i = 0; i < 10; i++) {
			mover.accept(Duration.ofMillis(passoMs).dividedBy(10));
			dormir(2);
		}
	}

	private static void dormir(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * As esperar, but runs the main looper one message at a time and checks `condicao` after
	 * each, so a state that the next message undoes (a progress bar at its end, reset when the
	 * read ends) is seen. The clock moves passoMs while no message is due. Fails after 30 s.
	 */
	public static void esperarCadaMensagem(String oQue, long passoMs, BooleanSupplier condicao) {
		long limite = System.currentTimeMillis() + LIMITE_MS;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!condicao.getAsBoolean()) {
			if (System.currentTimeMillis() > limite)
				throw new AssertionError("esperado: " + oQue);
			long proxima = looper.getNextScheduledTaskTime().toMillis();
			if (proxima > 0 && proxima <= SystemClock.uptimeMillis()) {
				looper.runOneTask();
				continue;
			}
			avancar(ShadowSystemClock::advanceBy, passoMs);
		}
	}

	/** The last dialog shown, or null. */
	public static AlertDialog ultimoDialogo() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String mensagem(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Presses a button of a dialog (AlertDialog.BUTTON_POSITIVE, _NEGATIVE, _NEUTRAL). */
	public static void clicar(AlertDialog d, int botao) {
		d.getButton(botao).performClick();
		rodarLooper();
	}

	/** The text of the last toast, or null. */
	public static String ultimoToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String texto(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
