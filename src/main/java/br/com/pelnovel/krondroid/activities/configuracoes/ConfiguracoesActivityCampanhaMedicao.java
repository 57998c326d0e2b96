/*
 * Runs a six-screen wizard that edits a working copy of the meter settings and then starts a
 * measurement campaign. inicializar copies the Medidor values into private fields. Each screen
 * method swaps the layout with setContentView and writes validated input back to those fields.
 * commitChanges copies the fields into Globais and raises the first step flag. Each device step
 * reports back through a broadcast whose action names it; mReceiver passes the success extra
 * through contabilizarErros, and the matching alteracao handler raises the next step's flag,
 * raises the same flag again to retry, or shows an error dialog. The chain ends at VALIDAR, whose
 * broadcast opens the final result dialog.
 */
package br.com.pelnovel.krondroid.activities.configuracoes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.activities.MasterActivity;
import br.com.pelnovel.krondroid.auxiliares.AuxEventos;
import br.com.pelnovel.krondroid.auxiliares.AuxParametros;
import br.com.pelnovel.krondroid.auxiliares.AuxProdist;
import br.com.pelnovel.krondroid.conexao.Reconectar;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

import java.util.Calendar;
import java.util.Locale;

public class ConfiguracoesActivityCampanhaMedicao extends MasterActivity {

	private final String				TAG				= "ConfiguracoesActivityCampanhaMedicao ";
	private final Context				context			= this;
	/**
	 * Count of consecutive failed steps. Any successful step resets it to zero, and
	 * contabilizarErros compares it against 3 to choose between retrying and offering to cancel.
	 */
	private int							erros			= 0;
	/**
	 * Status codes returned by contabilizarErros and tested by every alteracao handler; they only
	 * need to be distinct from each other.
	 */
	private final int					ALTERACAO_OK						= 0;
	private final int					ALTERACAO_TENTE_NOVAMENTE			= 1;
	private final int					ALTERACAO_CANCELAR					= 2;
	/**
	 * Working copies of the settings. They start from Medidor in inicializar and are overwritten
	 * only when a screen's Next button passes validation. They reach Globais only in
	 * commitChanges, so leaving the wizard early changes neither Medidor nor Globais.
	 */
	private float						TC, TP;
	private int							TI, TL;
	private float						limAfundamento, limElevacao, limInterrupcao;
	private float						histAfundamento, histElevacao, histInterrupcao;
	private float						tensaoNominal;
	private float						limiteSuperiorAdequada, limiteInferiorAdequada, limiteSuperiorPrecaria, limiteInferiorPrecaria;
	private boolean						thdGrupo, freq60Hertz, tensaoRefDeslizante, mmLinear, expurgaTRP, trpLinear, eventosLinear, flicker230V;
	/**
	 * ano, as loaded from Medidor, is shown in the date picker with 2000 added. After the clock
	 * screen, it holds the full year the picker returns.
	 */
	private int							ano, mes, dia, hora, minuto;
	/**
	 * Button labels are read once in inicializar. Every setContentView inflates fresh buttons, so
	 * each screen sets its own labels from these strings.
	 */
	private String						previous, next, finish;

	/**
	 * Executado quando a tela é criada
	 * 
	 */
	@Override
	public void onCreate(final Bundle b) {

		try {
			super.onCreate(b);

			// Stays true while this screen exists; onDestroy clears it together with the step
			// flags.
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO = true;

			// requestWindowFeature must run before any content view is set. inicializar sets the
			// first layout through parametros1, so these calls have to come first or Android
			// rejects them.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			inicializar();

		} catch (Exception e) {
			// Any failure during creation is only logged; the activity is not finished here.
			KLog.e(TAG + "onCreate()", e.getMessage());
		}
	}

	/**
	 * Executado quando a tela é carregada
	 * 
	 */
	@Override
	public void onResume() {

		try {
			super.onResume();

			// The receiver is registered here and unregistered in onPause, so step results are
			// handled only while this screen is in the foreground.
			registrarBroadcasts();

		} catch (Exception e) {
			KLog.e(TAG + "onResume()", e.getMessage());
		}
	}

	/**
	 * Executado quando a tela é "pausada"
	 * 
	 */
	@Override
	public void onPause() {

		try {
			super.onPause();

			// Pairs with registrarBroadcasts in onResume. One call removes the receiver from all
			// eleven filters it was registered with.
			unregisterReceiver(mReceiver);

		} catch (Exception e) {
			KLog.e(TAG + "onPause", e.getMessage());
		}
	}

	/**
	 * Executado quando o botão voltar é pressionado: pede confirmação para cancelar
	 * 
	 */
	@Override
	public void onBackPressed() {

		// Back never leaves the wizard directly. Only the OK button of this confirmation calls
		// finish(); the cancel side gets a null listener.
		String title = getString(R.string.aviso);
		String message = getString(R.string.cancelar_campanha_medicao);

		KDialogListener okListener = new KDialogListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				finish();
			}
		};

		KDialog.buildOkCancelDialog(context, title, message, okListener, null).show();
	}

	/**
	 * Executado quando a tela é destruída
	 * 
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		MessageHandler.pollMessage();

		// The screen flag and these step flags are cleared so that no further campaign step is
		// requested once the screen that reacts to their broadcasts is gone.
		Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO = false;
		Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS1 = false;
		Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS2 = false;
		Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS3 = false;
		Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_EVENTOS = false;
		Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PRODIST = false;
		Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_RELOGIO = false;
		Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_ZERAR_ENERGIAS_DEMANDAS = false;
		Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_EVENTOS = false;
		Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_PRODIST = false;
		Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_MEMORIA_MASSA = false;
	}

	/**
	 * Executa a tela de campanha de medição: Sequência - Parâmetros 1 - Parâmetros 2 - Parâmetros 3 - Eventos - Prodist - Relógio
	 */
	private void inicializar() {

		// The warning is shown before the first layout is set, so it appears on top of the first
		// parameters screen.
		String message = getString(R.string.inicio_campanha_medicao);

		KDialog.buildWarningDialog(context, message, null).show();

		// Everything the wizard can change is snapshotted here, so all screens read and write
		// these fields instead of Medidor.
		TP = Medidor.TP;
		TC = Medidor.TC;
		TL = Medidor.TL;
		TI = Medidor.TI;
		thdGrupo = Medidor.thdGrupo;
		freq60Hertz = Medidor.freq60Hertz;
		tensaoRefDeslizante = Medidor.tensaoRefDeslizante;
		mmLinear = Medidor.mmLinear;
		expurgaTRP = Medidor.expurgaTRP;
		trpLinear = Medidor.trpLinear;
		eventosLinear = Medidor.eventosLinear;
		flicker230V = Medidor.flicker230V;
		limAfundamento = Medidor.limiteAfundamento;
		histAfundamento = Medidor.histereseAfundamento;
		limElevacao = Medidor.limiteElevacao;
		histElevacao = Medidor.histereseElevacao;
		limInterrupcao = Medidor.limiteInterrupcao;
		histInterrupcao = Medidor.histereseInterrupcao;
		tensaoNominal = Medidor.tensaoNominal;
		limiteSuperiorAdequada = Medidor.limiteSuperiorAdequada;
		limiteInferiorAdequada = Medidor.limiteInferiorAdequada;
		limiteSuperiorPrecaria = Medidor.limiteSuperiorPrecaria;
		limiteInferiorPrecaria = Medidor.limiteInferiorPrecaria;
		ano = Medidor.ano;
		mes = Medidor.mes;
		dia = Medidor.dia;
		hora = Medidor.hora;
		minuto = Medidor.minuto;

		previous = getString(R.string.anterior);
		next = getString(R.string.proximo);
		finish = getString(R.string.finalizar);

		// The wizard always starts at the first parameters screen; each later screen is reached
		// only through the previous screen's Next button.
		parametros1();
	}

	/**
	 * Registra os broadcasts utilizados por esta Activity
	 * 
	 */
	private void registrarBroadcasts() {

		// One receiver listens for eleven actions. Ten are the results of individual campaign
		// steps plus the final validation; the last reports a lost connection.
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_PARAMETROS1");
		registerReceiver(mReceiver, filter);

		IntentFilter filter2 = new IntentFilter("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_PARAMETROS2");
		registerReceiver(mReceiver, filter2);

		IntentFilter filter3 = new IntentFilter("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_EVENTOS");
		registerReceiver(mReceiver, filter3);

		IntentFilter filter4 = new IntentFilter("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_PRODIST");
		registerReceiver(mReceiver, filter4);

		IntentFilter filter5 = new IntentFilter("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_RELOGIO");
		registerReceiver(mReceiver, filter5);

		IntentFilter filter6 = new IntentFilter("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_ZERAR_ENERGIAS_DEMANDAS");
		registerReceiver(mReceiver, filter6);

		IntentFilter filter7 = new IntentFilter("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_APAGAR_EVENTOS");
		registerReceiver(mReceiver, filter7);

		IntentFilter filter8 = new IntentFilter("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_APAGAR_PRODIST");
		registerReceiver(mReceiver, filter8);

		IntentFilter filter9 = new IntentFilter("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_APAGAR_MEMORIA_MASSA");
		registerReceiver(mReceiver, filter9);

		IntentFilter filter10 = new IntentFilter("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_VALIDAR");
		registerReceiver(mReceiver, filter10);

		IntentFilter filter11 = new IntentFilter("br.com.pelnovel.krondroid.ERRO_CONEXAO");
		registerReceiver(mReceiver, filter11);
	}

	/**
	 * Mensagens de status recebidas desta Activity
	 * 
	 */
	private BroadcastReceiver	mReceiver	= new BroadcastReceiver() {

												@Override
												public void onReceive(final Context context, final Intent intent) {

													// getAction is assumed non-null; each branch
													// compares against a fixed action string.
													String rec = intent.getAction();

													if (rec.equals("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_PARAMETROS1")) {
														// A broadcast without the "sucesso" extra counts as
														// a failure because the default is false. The
														// boolean becomes a status through contabilizarErros
														// before the step's handler sees it.
														boolean b = intent.getBooleanExtra("sucesso", false);
														alteracaoParametros1(contabilizarErros(b));
													} else if (rec.equals("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_PARAMETROS2")) {
														boolean b = intent.getBooleanExtra("sucesso", false);
														alteracaoParametros2e3(contabilizarErros(b));
													} else if (rec.equals("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_EVENTOS")) {
														boolean b = intent.getBooleanExtra("sucesso", false);
														alteracaoEventos(contabilizarErros(b));
													} else if (rec.equals("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_PRODIST")) {
														boolean b = intent.getBooleanExtra("sucesso", false);
														alteracaoProdist(contabilizarErros(b));
													} else if (rec.equals("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_RELOGIO")) {
														boolean b = intent.getBooleanExtra("sucesso", false);
														alteracaoRelogio(contabilizarErros(b));
													} else if (rec.equals("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_ZERAR_ENERGIAS_DEMANDAS")) {
														boolean b = intent.getBooleanExtra("sucesso", false);
														alteracaoZerarEnergiasDemandas(contabilizarErros(b));
													} else if (rec.equals("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_APAGAR_EVENTOS")) {
														boolean b = intent.getBooleanExtra("sucesso", false);
														alteracaoApagarEventos(contabilizarErros(b));
													} else if (rec.equals("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_APAGAR_PRODIST")) {
														boolean b = intent.getBooleanExtra("sucesso", false);
														alteracaoApagarProdist(contabilizarErros(b));
													} else if (rec.equals("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_APAGAR_MEMORIA_MASSA")) {
														boolean b = intent.getBooleanExtra("sucesso", false);
														alteracaoApagarMemoriaMassa(contabilizarErros(b));
													} else if (rec.equals("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_VALIDAR")) {
														// The validation result skips error counting: its
														// success flag goes straight into the final dialog
														// task.
														boolean b = intent.getBooleanExtra("sucesso", false);
														new ResultadoAlterarTask(b).execute("");
													} else if (rec.equals("br.com.pelnovel.krondroid.ERRO_CONEXAO")) {
														// A connection-loss broadcast is handed to
														// tratarConexaoPerdida, whatever step the campaign
														// is at.
														tratarConexaoPerdida();
													}
												}
											};

	/**
	 * Executa a tela de configuração de parâmetros, projetada para Campanha de medição
	 * 
	 * @return void
	 */
	private void parametros1() {

		// Every screen replaces the whole content view, so views from the previous screen are
		// discarded and only the fields carry values between screens.
		setContentView(R.layout.configuracoes_param1);

		String[] spinnerArray = getResources().getStringArray(R.array.tipo_ligacao);

		// Cria um ArrayAdapter utilizando um array de string padrao e um layout padrao
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinnerArray);

		final EditText etTP = (EditText) findViewById(R.id.editTextTP);
		final EditText etTC = (EditText) findViewById(R.id.editTextTC);
		final EditText etTI = (EditText) findViewById(R.id.editTextTI);
		final Spinner spinnerTL = (Spinner) findViewById(R.id.spinnerTL);

		etTP.setText(String.valueOf(TP));
		etTC.setText(String.valueOf(TC));
		etTI.setText(String.valueOf(TI));

		// Especifica o layout usando um classico spinner de layout
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Aplica o adapter para o spinner
		spinnerTL.setAdapter(adapter);

		// Determina o item que será mostrado de acordo com o valor atual de 'TL'
		int indexTL = TL;
		// Maps the stored TL value to a spinner position: 48 selects position 3, 49 selects
		// position 4, and any other value is used unchanged as the position. For example, TL 48
		// shows the fourth entry of tipo_ligacao.
		switch (indexTL) {
		case 48:
			indexTL = 3;
			break;

		case 49:
			indexTL = 4;
			break;
		}
		spinnerTL.setSelection(indexTL);

		Button btSair = (Button) findViewById(R.id.sair_button);
		// On the first screen the left button stays an exit button, with the same confirmation as
		// the back key.
		btSair.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String title = getString(R.string.aviso);
				String message = getString(R.string.cancelar_campanha_medicao);

				KDialogListener okListener = new KDialogListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				};

				KDialog.buildOkCancelDialog(context, title, message, okListener, null).show();
			}
		});

		Button btAlterar = (Button) findViewById(R.id.alterar_button);
		// Only the right button's label changes here; the left button keeps its layout text
		// because this screen has no previous step.
		btAlterar.setText(next);
		btAlterar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AuxParametros auxParametros = new AuxParametros(context);

				String strTP = etTP.getText().toString();
				String strTC = etTC.getText().toString();
				String strTI = etTI.getText().toString();
				int indexTL = spinnerTL.getSelectedItemPosition();

				// checar receives the raw texts and the spinner position. The fields change only
				// when it returns true; otherwise the user stays on this screen. TL is taken from
				// getTL(), not from the spinner position.
				if (auxParametros.checar(strTP, strTC, indexTL, strTI)) {

					TP = auxParametros.getTP();
					TC = auxParametros.getTC();
					TL = auxParametros.getTL();
					TI = auxParametros.getTI();
					parametros2();
				}
			}
		});
	}

	/**
	 * Executa a tela Parâmetros2
	 * 
	 */
	private void parametros2() {

		setContentView(R.layout.configuracoes_param2);

		TextView tvArmazenamentoMM = (TextView) findViewById(R.id.armazenamento_mm_tv);

		RadioGroup rgTipoAgrupamento = (RadioGroup) findViewById(R.id.tipo_agrupamento_rg);
		final RadioButton rbThdGrupo = (RadioButton) findViewById(R.id.grupo_radio);
		final RadioButton rbThdSubgrupo = (RadioButton) findViewById(R.id.subgrupo_radio);

		RadioGroup rgFrequenciaNominal = (RadioGroup) findViewById(R.id.frequencia_nominal_rg);
		final RadioButton rbFreq60Hertz = (RadioButton) findViewById(R.id.sessenta_radio);
		final RadioButton rbFreq50Hertz = (RadioButton) findViewById(R.id.cinquenta_radio);

		RadioGroup rgTipoArmazenamentoMM = (RadioGroup) findViewById(R.id.tipo_armazenamento_mm_rg);
		final RadioButton rbMMLinear = (RadioButton) findViewById(R.id.linear_radio);
		final RadioButton rbMMCircular = (RadioButton) findViewById(R.id.circular_radio);

		RadioGroup rgTensaoRef = (RadioGroup) findViewById(R.id.tensao_referencia_rg);
		final RadioButton rbTensaoDeslizante = (RadioButton) findViewById(R.id.deslizante_radio);
		final RadioButton rbTensaoFixa = (RadioButton) findViewById(R.id.fixa_radio);

		// Radio states are drawn from the fields, so returning to this screen shows the last
		// choices confirmed with Next.
		rgTipoAgrupamento.check(thdGrupo ? rbThdGrupo.getId() : rbThdSubgrupo.getId());

		rgFrequenciaNominal.check(freq60Hertz ? rbFreq60Hertz.getId() : rbFreq50Hertz.getId());

		rgTensaoRef.check(tensaoRefDeslizante ? rbTensaoDeslizante.getId() : rbTensaoFixa.getId());

		// The mass-memory storage choice can only be made when the meter reports mass memory;
		// otherwise the group is cleared and its label greyed.
		rbMMLinear.setEnabled(Medidor.memoriaDeMassa);
		rbMMCircular.setEnabled(Medidor.memoriaDeMassa);

		if (Medidor.memoriaDeMassa) {
			rgTipoArmazenamentoMM.check(mmLinear ? rbMMLinear.getId() : rbMMCircular.getId());
			tvArmazenamentoMM.setTextColor(Globais.CORES_AMARELO_KRON);
		} else {
			rgTipoArmazenamentoMM.clearCheck();
			tvArmazenamentoMM.setTextColor(Globais.CORES_CINZA);
		}

		Button btSair = (Button) findViewById(R.id.sair_button);
		btSair.setText(previous);
		btSair.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Going back does not save this screen's radio choices; parametros1 redraws from
				// the fields.
				parametros1();
			}
		});

		Button btAlterar = (Button) findViewById(R.id.alterar_button);
		btAlterar.setText(next);
		btAlterar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each boolean is true exactly when the first option of its pair is checked.
				thdGrupo = rbThdGrupo.isChecked();
				freq60Hertz = rbFreq60Hertz.isChecked();
				tensaoRefDeslizante = rbTensaoDeslizante.isChecked();
				// Without mass memory both buttons are unchecked, so isChecked would force false;
				// the stored value is kept instead.
				mmLinear = Medidor.memoriaDeMassa ? rbMMLinear.isChecked() : mmLinear;
				parametros3();
			}
		});
	}

	/**
	 * Executa a tela Parâmetros3
	 * 
	 */
	private void parametros3() {

		// Follows the same pattern as parametros2: radios are filled from the fields, and the
		// fields change only on Next.
		setContentView(R.layout.configuracoes_param3);

		TextView tvFlickerNominal = (TextView) findViewById(R.id.flicker_nominal_tv);

		RadioGroup rgExpurgaTRP = (RadioGroup) findViewById(R.id.expurgamento_trp_rg);
		final RadioButton rbExpurga = (RadioButton) findViewById(R.id.expurga_radio);
		final RadioButton rbNaoExpurga = (RadioButton) findViewById(R.id.nao_expurga_radio);

		RadioGroup rgModoArmazenamentoTRP = (RadioGroup) findViewById(R.id.tipo_armazenamento_trp_rg);
		final RadioButton rbTRPCircular = (RadioButton) findViewById(R.id.trp_circular_radio);
		final RadioButton rbTRPLinear = (RadioButton) findViewById(R.id.trp_linear_radio);

		RadioGroup rgModoArmazenamentoEventos = (RadioGroup) findViewById(R.id.tipo_armazenamento_eventos_rg);
		final RadioButton rbEventosCircular = (RadioButton) findViewById(R.id.eventos_circular_radio);
		final RadioButton rbEventosLinear = (RadioButton) findViewById(R.id.eventos_linear_radio);

		RadioGroup rgFlickerNominal = (RadioGroup) findViewById(R.id.nominal_flicker_rg);
		final RadioButton rbFlicker230V = (RadioButton) findViewById(R.id.duzentosetrinta_radio);
		final RadioButton rbFlicker120V = (RadioButton) findViewById(R.id.centoevinte_radio);

		rgExpurgaTRP.check(expurgaTRP ? rbExpurga.getId() : rbNaoExpurga.getId());

		rgModoArmazenamentoTRP.check(trpLinear ? rbTRPLinear.getId() : rbTRPCircular.getId());

		rgModoArmazenamentoEventos.check(eventosLinear ? rbEventosLinear.getId() : rbEventosCircular.getId());

		// The flicker reference choice is offered only when 60 Hz was selected on the previous
		// screen; at 50 Hz the group is cleared and greyed.
		rbFlicker230V.setEnabled(freq60Hertz);
		rbFlicker120V.setEnabled(freq60Hertz);

		if (freq60Hertz) {
			rgFlickerNominal.check(flicker230V ? rbFlicker230V.getId() : rbFlicker120V.getId());
			tvFlickerNominal.setTextColor(Globais.CORES_AMARELO_KRON);
		} else {
			rgFlickerNominal.clearCheck();
			tvFlickerNominal.setTextColor(Globais.CORES_CINZA);
		}

		Button btSair3 = (Button) findViewById(R.id.sair_button);
		btSair3.setText(previous);
		btSair3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Going back discards this screen's unsaved choices, as on parametros2.
				parametros2();
			}
		});

		Button btAlterar3 = (Button) findViewById(R.id.alterar_button);
		btAlterar3.setText(next);
		btAlterar3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				expurgaTRP = rbExpurga.isChecked();
				trpLinear = rbTRPLinear.isChecked();
				eventosLinear = rbEventosLinear.isChecked();
				// At 50 Hz the flicker buttons are unchecked, so the stored value is kept
				// instead of reading a false from them.
				flicker230V = freq60Hertz ? rbFlicker230V.isChecked() : flicker230V;
				// The events screen comes next; expurgaTRP, trpLinear and eventosLinear are always
				// read because their groups are never disabled.
				eventos();
			}
		});
	}

	/**
	 * Executa a tela Eventos
	 * 
	 */
	private void eventos() {

		setContentView(R.layout.configuracoes_eventos);

		final EditText etDipThres = (EditText) findViewById(R.id.afundamento_limite_et);
		final EditText etDipHist = (EditText) findViewById(R.id.afundamento_histerese_et);
		final EditText etSwellThres = (EditText) findViewById(R.id.elevacao_limite_et);
		final EditText etSwellHist = (EditText) findViewById(R.id.elevacao_histerese_et);
		final EditText etInteruptThres = (EditText) findViewById(R.id.interrupcao_limite_et);
		final EditText etInteruptHist = (EditText) findViewById(R.id.interrupcao_histerese_et);
		final EditText etTensaoNominal = (EditText) findViewById(R.id.tensao_nominal_et);

		RadioGroup rgTensaoNominal = (RadioGroup) findViewById(R.id.tensao_nominal_rg);
		final RadioButton rbV = (RadioButton) findViewById(R.id.v_radio);
		final RadioButton rbK = (RadioButton) findViewById(R.id.kv_radio);
		final RadioButton rbM = (RadioButton) findViewById(R.id.mv_radio);

		Button btApagar = (Button) findViewById(R.id.apagar_button);
		// The same events layout also has a delete button, which the wizard hides.
		btApagar.setVisibility(View.GONE); // Botão APAGAR não é usado nesta tela

		// Posiciona o layout para mostrar as variaveis correspondentes
		etDipThres.setText(String.valueOf(limAfundamento));
		etDipHist.setText(String.valueOf(histAfundamento));
		etSwellThres.setText(String.valueOf(limElevacao));
		etSwellHist.setText(String.valueOf(histElevacao));
		etInteruptThres.setText(String.valueOf(limInterrupcao));
		etInteruptHist.setText(String.valueOf(histInterrupcao));

		// The nominal voltage is split by Funcoes into a scaled number and a unit prefix. Prefix
		// "k" selects kV, "m" selects MV, and anything else selects V. Locale.US keeps the
		// lowercase comparison independent of the device language.
		etTensaoNominal.setText(String.valueOf(Funcoes.scaleNumber(tensaoNominal)));
		String escalaTensaoNominal = Funcoes.validateScale(tensaoNominal).toLowerCase(Locale.US);
		if (escalaTensaoNominal.equals("k")) {
			rgTensaoNominal.check(rbK.getId());
		} else if (escalaTensaoNominal.equals("m")) {
			rgTensaoNominal.check(rbM.getId());
		} else {
			rgTensaoNominal.check(rbV.getId());
		}

		Button btSair = (Button) findViewById(R.id.sair_button);
		btSair.setText(previous);
		btSair.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				parametros3();
			}
		});

		Button btAlterar = (Button) findViewById(R.id.alterar_button);
		btAlterar.setText(next);
		btAlterar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AuxEventos auxEventos = new AuxEventos(context);

				String dipThres = etDipThres.getText().toString();
				String dipHist = etDipHist.getText().toString();
				String swellThres = etSwellThres.getText().toString();
				String swellHist = etSwellHist.getText().toString();
				String intThres = etInteruptThres.getText().toString();
				String intHist = etInteruptHist.getText().toString();
				String strTensaoNominal = etTensaoNominal.getText().toString();

				// The selected radio becomes a multiplier: kV is 1000, MV is 1000000, and V is 1.
				// For example, typing "13.8" with kV checked sends "13.8" and 1000 to checar.
				int escalaTensaoNominal;
				if (rbK.isChecked()) {
					escalaTensaoNominal = 1000;
				} else if (rbM.isChecked()) {
					escalaTensaoNominal = 1000000;
				} else {
					escalaTensaoNominal = 1;
				}

				// All seven values are taken from AuxEventos only when checar accepts every input
				// together; a rejected entry keeps the user on this screen and leaves the fields
				// unchanged.
				if (auxEventos.checar(dipThres, dipHist, swellThres, swellHist, intThres, intHist, strTensaoNominal, escalaTensaoNominal)) {

					limAfundamento = auxEventos.getDipThres();
					histAfundamento = auxEventos.getDipHist();
					limElevacao = auxEventos.getSwellThres();
					histElevacao = auxEventos.getSwellHist();
					limInterrupcao = auxEventos.getIntThres();
					histInterrupcao = auxEventos.getIntHist();
					tensaoNominal = auxEventos.getTensaoNominal();
					prodist();
				}
			}
		});
	}

	/**
	 * Executa a tela PRODIST
	 * 
	 */
	private void prodist() {

		// Edits the four PRODIST voltage limits, each shown as a scaled number plus a V, kV or MV
		// radio, using the same scheme as the nominal voltage on the events screen.
		setContentView(R.layout.configuracoes_prodist);

		// Declara as variaveis do PRODIST
		final EditText etSuperiorAdequada = (EditText) findViewById(R.id.adequada_superior_et);
		final EditText etInferiorAdequada = (EditText) findViewById(R.id.adequada_inferior_et);
		final EditText etSuperiorPrecaria = (EditText) findViewById(R.id.precaria_superior_et);
		final EditText etInferiorPrecaria = (EditText) findViewById(R.id.precaria_inferior_et);

		RadioGroup rgSuperiorAdequada = (RadioGroup) findViewById(R.id.adequada_superior_rg);
		RadioGroup rgInferiorAdequada = (RadioGroup) findViewById(R.id.adequada_inferior_rg);
		RadioGroup rgSuperiorPrecaria = (RadioGroup) findViewById(R.id.precaria_superior_rg);
		RadioGroup rgInferiorPrecaria = (RadioGroup) findViewById(R.id.precaria_inferior_rg);

		final RadioButton rbSuperiorAdequadaV = (RadioButton) findViewById(R.id.adequada_superior_v_radio);
		final RadioButton rbSuperiorAdequadaK = (RadioButton) findViewById(R.id.adequada_superior_kv_radio);
		final RadioButton rbSuperiorAdequadaM = (RadioButton) findViewById(R.id.adequada_superior_mv_radio);
		final RadioButton rbInferiorAdequadaV = (RadioButton) findViewById(R.id.adequada_inferior_v_radio);
		final RadioButton rbInferiorAdequadaK = (RadioButton) findViewById(R.id.adequada_inferior_kv_radio);
		final RadioButton rbInferiorAdequadaM = (RadioButton) findViewById(R.id.adequada_inferior_mv_radio);
		final RadioButton rbSuperiorPrecariaV = (RadioButton) findViewById(R.id.precaria_superior_v_radio);
		final RadioButton rbSuperiorPrecariaK = (RadioButton) findViewById(R.id.precaria_superior_kv_radio);
		final RadioButton rbSuperiorPrecariaM = (RadioButton) findViewById(R.id.precaria_superior_mv_radio);
		final RadioButton rbInferiorPrecariaV = (RadioButton) findViewById(R.id.precaria_inferior_v_radio);
		final RadioButton rbInferiorPrecariaK = (RadioButton) findViewById(R.id.precaria_inferior_kv_radio);
		final RadioButton rbInferiorPrecariaM = (RadioButton) findViewById(R.id.precaria_inferior_mv_radio);

		// Posiciona o layout para mostrar as variaveis correspondentes
		String str = "";
		// The same split is repeated for each of the four limits: scaleNumber fills the text, and
		// validateScale chooses the radio, with V as the fallback for any prefix other than k or
		// m.
		str = "" + Funcoes.scaleNumber(limiteSuperiorAdequada);
		etSuperiorAdequada.setText(str);
		str = Funcoes.validateScale(limiteSuperiorAdequada);
		str = str.toLowerCase(Locale.US);
		if (str.equals("k")) {
			rgSuperiorAdequada.check(rbSuperiorAdequadaK.getId());
		} else if (str.equals("m")) {
			rgSuperiorAdequada.check(rbSuperiorAdequadaM.getId());
		} else {
			rgSuperiorAdequada.check(rbSuperiorAdequadaV.getId());
		}

		str = "" + Funcoes.scaleNumber(limiteInferiorAdequada);
		etInferiorAdequada.setText(str);
		str = Funcoes.validateScale(limiteInferiorAdequada);
		str = str.toLowerCase(Locale.US);
		if (str.equals("k")) {
			rgInferiorAdequada.check(rbInferiorAdequadaK.getId());
		} else if (str.equals("m")) {
			rgInferiorAdequada.check(rbInferiorAdequadaM.getId());
		} else {
			rgInferiorAdequada.check(rbInferiorAdequadaV.getId());
		}

		str = "" + Funcoes.scaleNumber(limiteSuperiorPrecaria);
		etSuperiorPrecaria.setText(str);
		str = Funcoes.validateScale(limiteSuperiorPrecaria);
		str = str.toLowerCase(Locale.US);
		if (str.equals("k")) {
			rgSuperiorPrecaria.check(rbSuperiorPrecariaK.getId());
		} else if (str.equals("m")) {
			rgSuperiorPrecaria.check(rbSuperiorPrecariaM.getId());
		} else {
			rgSuperiorPrecaria.check(rbSuperiorPrecariaV.getId());
		}

		str = "" + Funcoes.scaleNumber(limiteInferiorPrecaria);
		etInferiorPrecaria.setText(str);
		str = Funcoes.validateScale(limiteInferiorPrecaria);
		str = str.toLowerCase(Locale.US);
		if (str.equals("k")) {
			rgInferiorPrecaria.check(rbInferiorPrecariaK.getId());
		} else if (str.equals("m")) {
			rgInferiorPrecaria.check(rbInferiorPrecariaM.getId());
		} else {
			rgInferiorPrecaria.check(rbInferiorPrecariaV.getId());
		}

		Button btSair = (Button) findViewById(R.id.sair_button);
		btSair.setText(previous);
		btSair.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				eventos();
			}
		});

		Button btAlterar = (Button) findViewById(R.id.alterar_button);
		btAlterar.setText(next);
		btAlterar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AuxProdist auxProdist = new AuxProdist(context);

				String adeqSup = etSuperiorAdequada.getText().toString();
				String adeqInf = etInferiorAdequada.getText().toString();
				String precSup = etSuperiorPrecaria.getText().toString();
				String precInf = etInferiorPrecaria.getText().toString();

				// Each limit gets its own multiplier, so the limits can use different units; for
				// example, an upper limit in kV and a lower one in V send 1000 and 1.
				int escalaAdeqSup, escalaAdeqInf;
				int escalaPrecSup, escalaPrecInf;

				if (rbSuperiorAdequadaK.isChecked()) {
					escalaAdeqSup = 1000;
				} else if (rbSuperiorAdequadaM.isChecked()) {
					escalaAdeqSup = 1000000;
				} else {
					escalaAdeqSup = 1;
				}

				if (rbInferiorAdequadaK.isChecked()) {
					escalaAdeqInf = 1000;
				} else if (rbInferiorAdequadaM.isChecked()) {
					escalaAdeqInf = 1000000;
				} else {
					escalaAdeqInf = 1;
				}

				if (rbSuperiorPrecariaK.isChecked()) {
					escalaPrecSup = 1000;
				} else if (rbSuperiorPrecariaM.isChecked()) {
					escalaPrecSup = 1000000;
				} else {
					escalaPrecSup = 1;
				}

				if (rbInferiorPrecariaK.isChecked()) {
					escalaPrecInf = 1000;
				} else if (rbInferiorPrecariaM.isChecked()) {
					escalaPrecInf = 1000000;
				} else {
					escalaPrecInf = 1;
				}

				// The four limits are stored only if checar accepts all of them together with
				// their multipliers; then the clock screen follows.
				if (auxProdist.checar(adeqSup, escalaAdeqSup, adeqInf, escalaAdeqInf, precSup, escalaPrecSup, precInf, escalaPrecInf)) {

					limiteSuperiorAdequada = auxProdist.getAdeqSup();
					limiteInferiorAdequada = auxProdist.getAdeqInf();
					limiteSuperiorPrecaria = auxProdist.getPrecSup();
					limiteInferiorPrecaria = auxProdist.getPrecInf();
					relogio();
				}
			}
		});
	}

	/**
	 * Executa a tela de Relógio
	 * 
	 */
	@SuppressLint("NewApi")
	private void relogio() {

		// Final screen: picks the date and time that commitChanges writes to Globais.
		setContentView(R.layout.configuracoes_data_hora);

		final TimePicker tpHora = (TimePicker) findViewById(R.id.hora_tp);

		// A 24-hour view lets hora, 0 to 23, be set and read back without an AM/PM conversion.
		tpHora.setIs24HourView(true);
		tpHora.setCurrentHour(hora);
		tpHora.setCurrentMinute(minuto);

		final DatePicker dpData = (DatePicker) findViewById(R.id.data_dp);

		// DatePicker months are zero-based, so mes is reduced by one, and the stored year is shown
		// with 2000 added. For example, ano 15, mes 3, dia 9 shows 9 March 2015.
		dpData.updateDate(ano + 2000, mes - 1, dia);

		// setMinDate exists only from API 11, which is why lint's NewApi check is suppressed on
		// this method; the version test keeps older devices from calling it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Calendar cal = Calendar.getInstance();
			cal.set(2000, 0, 1, 0, 0, 0); // Data mínima: 01/01/2000 00:00:00
			dpData.setMinDate(cal.getTimeInMillis());
		}

		Button sair = (Button) findViewById(R.id.sair_button);
		sair.setText(previous);
		sair.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				prodist();
			}
		});

		Button alterar = (Button) findViewById(R.id.alterar_button);
		alterar.setText(finish);
		alterar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Values are read back from the pickers. The month is shifted back to 1–12, and
				// ano now holds the full year the picker returns.
				hora = tpHora.getCurrentHour();
				minuto = tpHora.getCurrentMinute();
				dia = dpData.getDayOfMonth();
				mes = dpData.getMonth() + 1;
				ano = dpData.getYear();

				// On devices below API 11 no minimum date is set, so this check is what rejects
				// years before 2000; the error leaves the user on the clock screen.
				if (ano < 2000) {
					String message = getString(R.string.data_hora_invalido);
					KDialog.showErrorDialog(context, message);
				} else {
					commitChanges();
				}

			}
		});
	}

	/**
	 * Executado quando todos os dados são preenchidos
	 * 
	 */
	private void commitChanges() {

		// Progress messages are queued in the order the steps run, and each successful step
		// handler calls pollMessage. One extra apagando_memorias is queued only with mass memory,
		// matching whether the mass-memory erase step runs.
		MessageHandler.addMessage(context, R.string.iniciando_campanha_medicao);
		MessageHandler.addMessage(context, R.string.configurando_parametros);
		MessageHandler.addMessage(context, R.string.configurando_eventos);
		MessageHandler.addMessage(context, R.string.configurando_prodist);
		MessageHandler.addMessage(context, R.string.configurando_relogio);
		MessageHandler.addMessage(context, R.string.apagando_memorias);
		MessageHandler.addMessage(context, R.string.apagando_memorias);
		MessageHandler.addMessage(context, R.string.apagando_memorias);
		if (Medidor.memoriaDeMassa) {
			MessageHandler.addMessage(context, R.string.apagando_memorias);
		}
		MessageHandler.addMessage(context, R.string.finalizando_operacao);

		// Every edited value is published to Globais before any step is requested, so each step
		// sees the final settings.
		Globais.TP = TP;
		Globais.TC = TC;
		Globais.TL = TL;
		Globais.TI = TI;
		Globais.thdGrupo = thdGrupo;
		Globais.freq60Hertz = freq60Hertz;
		Globais.tensaoRefDeslizante = tensaoRefDeslizante;
		Globais.mmLinear = mmLinear;
		Globais.expurgaTRP = expurgaTRP;
		Globais.trpLinear = trpLinear;
		Globais.eventosLinear = eventosLinear;
		Globais.flicker230V = flicker230V;
		Globais.limiteAfundamento = limAfundamento;
		Globais.histereseAfundamento = histAfundamento;
		Globais.limiteElevacao = limElevacao;
		Globais.histereseElevacao = histElevacao;
		Globais.limiteInterrupcao = limInterrupcao;
		Globais.histereseInterrupcao = histInterrupcao;
		Globais.tensaoNominal = tensaoNominal;
		Globais.limiteSuperiorAdequada = limiteSuperiorAdequada;
		Globais.limiteInferiorAdequada = limiteInferiorAdequada;
		Globais.limiteSuperiorPrecaria = limiteSuperiorPrecaria;
		Globais.limiteInferiorPrecaria = limiteInferiorPrecaria;
		Globais.ano = ano;
		Globais.mes = mes;
		Globais.dia = dia;
		Globais.hora = hora;
		Globais.minuto = minuto;
		// All eight reset flags are set for every campaign; none of them depends on the user's
		// input.
		Globais.resetDA = true;
		Globais.resetDS = true;
		Globais.resetMDA = true;
		Globais.resetMDS = true;
		Globais.resetEAP = true;
		Globais.resetERP = true;
		Globais.resetEAN = true;
		Globais.resetERN = true;
		// This flag is set last, so every value above is in place when the chain starts. The chain
		// begins with parameters 2 and 3; parameters 1 is written only after the erase steps, and
		// its result leads to validation.
		Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS2 = true;
	}

	/**
	 * Método não utilizado, apesar da implementação
	 * 
	 */
	public void onClick(View v) {

	}

	/**
	 * Contabiliza os erros de comunicação com o equipamento e retorna o status da alteração
	 * 
	 * @param sucesso
	 * @return int
	 */
	private int contabilizarErros(boolean sucesso) {

		// Returns ALTERACAO_OK on success, which also resets the counter. For example, failures at
		// counts 1 and 2 give ALTERACAO_TENTE_NOVAMENTE, and the third consecutive failure gives
		// ALTERACAO_CANCELAR.
		int i = 0;
		if (sucesso) {
			erros = 0;
		} else {
			erros++;
			// The counter is not reset when ALTERACAO_CANCELAR is returned, so after the user
			// retries from the error dialog, another failure (count 4) returns ALTERACAO_CANCELAR
			// again at once.
			i = erros < 3 ? ALTERACAO_TENTE_NOVAMENTE : ALTERACAO_CANCELAR;
		}
		return i;
	}

	/**
	 * Método que executa o alerta de erro
	 * 
	 */
	private void erroCampanhaMedicao(KDialogListener okListener) {

		// Shown after repeated failures. The caller's okListener re-raises the failed step's flag
		// to retry, and cancel closes the whole wizard.
		String title = getString(R.string.atencao);
		String message = getString(R.string.erros_campanha_medicao);

		KDialogListener cancelListener = new KDialogListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				finish();
			}
		};

		KDialog.buildOkCancelDialog(context, title, message, okListener, cancelListener).show();
	}

	/**
	 * Trata o resultado da alteração dos parâmetros 1
	 * 
	 * @return void
	 */
	private void alteracaoParametros1(int status) {

		// The first-screen parameters are written last in the chain; a success either goes
		// straight to validation or reconnects first.
		if (status == ALTERACAO_OK) {
			// When TL was changed, ReconectarTask runs first and raises the validation flag itself
			// once it finishes.
			if (!Globais.TLfoiAlterado) {
				Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_VALIDAR = true;
			} else {
				new ReconectarTask().execute("");
			}
		} else if (status == ALTERACAO_TENTE_NOVAMENTE) {
			// A retry re-raises the same step's flag, so the step is requested again with the
			// unchanged Globais values.
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS1 = true;
		} else if (status == ALTERACAO_CANCELAR) {

			KDialogListener okListener = new KDialogListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS1 = true;
				}
			};

			erroCampanhaMedicao(okListener);
		}
	}

	/**
	 * Trata o resultado da alteração dos parâmetros 2 e 3
	 * 
	 * @return void
	 */
	private void alteracaoParametros2e3(int status) {

		// A single broadcast reports both the second and third parameter screens, and success
		// moves on to events.
		if (status == ALTERACAO_OK) {
			MessageHandler.pollMessage();
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_EVENTOS = true;
		} else if (status == ALTERACAO_TENTE_NOVAMENTE) {
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS2 = true;
		} else if (status == ALTERACAO_CANCELAR) {

			KDialogListener okListener = new KDialogListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS2 = true;
				}
			};

			erroCampanhaMedicao(okListener);
		}
	}

	/**
	 * Trata o resultado da alteração dos eventos
	 * 
	 * @return void
	 */
	private void alteracaoEventos(int status) {

		if (status == ALTERACAO_OK) {
			MessageHandler.pollMessage();
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PRODIST = true;
		} else if (status == ALTERACAO_TENTE_NOVAMENTE) {
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_EVENTOS = true;
		} else if (status == ALTERACAO_CANCELAR) {

			KDialogListener okListener = new KDialogListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_EVENTOS = true;
				}
			};

			erroCampanhaMedicao(okListener);
		}
	}

	/**
	 * Trata o resultado da alteração do Prodist
	 * 
	 * @return void
	 */
	private void alteracaoProdist(int status) {

		if (status == ALTERACAO_OK) {
			MessageHandler.pollMessage();
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_RELOGIO = true;
		} else if (status == ALTERACAO_TENTE_NOVAMENTE) {
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PRODIST = true;
		} else if (status == ALTERACAO_CANCELAR) {

			KDialogListener okListener = new KDialogListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PRODIST = true;
				}
			};

			erroCampanhaMedicao(okListener);
		}
	}

	/**
	 * Trata o resultado da alteração do relógio
	 * 
	 * @return void
	 */
	private void alteracaoRelogio(int status) {

		if (status == ALTERACAO_OK) {
			MessageHandler.pollMessage();
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_ZERAR_ENERGIAS_DEMANDAS = true;
		} else if (status == ALTERACAO_TENTE_NOVAMENTE) {
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_RELOGIO = true;
		} else if (status == ALTERACAO_CANCELAR) {

			KDialogListener okListener = new KDialogListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_RELOGIO = true;
				}
			};

			erroCampanhaMedicao(okListener);
		}
	}

	/**
	 * Trata o resultado de zerar energias e demandas
	 * 
	 * @return void
	 */
	private void alteracaoZerarEnergiasDemandas(int status) {

		if (status == ALTERACAO_OK) {
			MessageHandler.pollMessage();
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_EVENTOS = true;
		} else if (status == ALTERACAO_TENTE_NOVAMENTE) {
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_ZERAR_ENERGIAS_DEMANDAS = true;
		} else if (status == ALTERACAO_CANCELAR) {

			KDialogListener okListener = new KDialogListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_ZERAR_ENERGIAS_DEMANDAS = true;
				}
			};

			erroCampanhaMedicao(okListener);
		}
	}

	/**
	 * Trata o resultado de apagar eventos
	 * 
	 * @return void
	 */
	private void alteracaoApagarEventos(int status) {

		if (status == ALTERACAO_OK) {
			MessageHandler.pollMessage();
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_PRODIST = true;
		} else if (status == ALTERACAO_TENTE_NOVAMENTE) {
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_EVENTOS = true;
		} else if (status == ALTERACAO_CANCELAR) {

			KDialogListener okListener = new KDialogListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_EVENTOS = true;
				}
			};

			erroCampanhaMedicao(okListener);
		}
	}

	/**
	 * Trata o resultado de apagar o PRODIST
	 * 
	 * @return void
	 */
	private void alteracaoApagarProdist(int status) {

		if (status == ALTERACAO_OK) {
			MessageHandler.pollMessage();
			// The two flags are set to opposite values: with mass memory the chain goes to erasing
			// it, and without it the chain goes straight to writing the first-screen parameters.
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_MEMORIA_MASSA = Medidor.memoriaDeMassa;
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS1 = Medidor.memoriaDeMassa ? false : true;
		} else if (status == ALTERACAO_TENTE_NOVAMENTE) {
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_PRODIST = true;
		} else if (status == ALTERACAO_CANCELAR) {

			KDialogListener okListener = new KDialogListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_PRODIST = true;
				}
			};

			erroCampanhaMedicao(okListener);
		}
	}

	/**
	 * Trata o resultado de apagar a memória de massa
	 * 
	 * @return void
	 */
	private void alteracaoApagarMemoriaMassa(int status) {

		if (status == ALTERACAO_OK) {
			MessageHandler.pollMessage();
			// After the mass memory is erased, the first-screen parameters are written, as in the
			// non-mass-memory branch of alteracaoApagarProdist.
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS1 = true;
		} else if (status == ALTERACAO_TENTE_NOVAMENTE) {
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_MEMORIA_MASSA = true;
		} else if (status == ALTERACAO_CANCELAR) {

			KDialogListener okListener = new KDialogListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_MEMORIA_MASSA = true;
				}
			};

			erroCampanhaMedicao(okListener);
		}
	}

	/**
	 * Mostra o resultado final da campanha de medição e fecha a tela
	 * 
	 */
	public class ResultadoAlterarTask extends AsyncTask<String, String, String> {

		/**
		 * The validation result received with the VALIDAR broadcast; it chooses between the
		 * success and failure messages.
		 */
		boolean	ok	= false;

		public ResultadoAlterarTask(boolean b) {

			ok = b;
		}

		@Override
		protected void onPreExecute() {

			// onPreExecute runs on the UI thread, so the dialog is shown here; its OK button
			// finishes the activity whether the campaign succeeded or not.
			String message = getString(ok ? R.string.parametros_alterados_sucesso : R.string.parametros_alterados_falha);

			KDialogListener okListener = new KDialogListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					finish();
				}
			};

			KDialog.buildWarningDialog(context, message, okListener).show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			// No background work is needed; the task exists to show the dialog and then poll the
			// message queue in onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(String s) {

			MessageHandler.pollMessage();
		}
	}

	/**
	 * Reconecta o equipamento
	 * 
	 */
	public class ReconectarTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			// Opens the Reconectar screen with a delay extra of 10000 and the request code
			// REQUEST_RECONECTION.
			Intent intent = new Intent(context, Reconectar.class);
			intent.putExtra("delay", 10000L);
			startActivityForResult(intent, Globais.REQUEST_RECONECTION);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			MessageHandler.pollMessage();
			// Validation is requested as soon as doInBackground returns, right after
			// startActivityForResult hands off to Reconectar; the reconnection result is not
			// awaited here.
			Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_VALIDAR = true;
		}
	}

}
