/*
 * Edits the meter's event settings: threshold and hysteresis for dips, swells and interruptions,
 * plus a nominal voltage with a V, kV or MV scale. Fields are reloaded from Medidor on every
 * resume. Alterar validates them through AuxEventos and copies AuxEventos' values into Globais.
 * After the user confirms, Apagar raises a Globais flag to erase the memory. Each request queues a
 * loading message, and the outcome arrives as a broadcast to mReceiver. A short AsyncTask then
 * removes the message and shows a success or failure dialog.
 */
package br.com.pelnovel.krondroid.activities.configuracoes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.activities.MasterActivity;
import br.com.pelnovel.krondroid.auxiliares.AuxEventos;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

import java.util.Locale;

public class ConfiguracoesActivityEventos extends MasterActivity implements View.OnClickListener {

	private final String TAG = "ConfiguracoesActivityEventos ";

	private final Context context = this;

	private AuxEventos auxEventos;

	private EditText etDipThres;
	private EditText etDipHist;

	private EditText etSwellThres;
	private EditText etSwellHist;

	private EditText etInteruptThres;
	private EditText etInteruptHist;

	private EditText etTensaoNominal;
	private RadioGroup rgTensaoNominal;
	private RadioButton rbV;
	private RadioButton rbK;
	private RadioButton rbM;
	
	private Button btSair;
	private Button btAlterar;
	private Button btApagar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Globais.TELA_CONFIGURACOES_PARAMETROS = true;
			// Screen flags in Globais are raised here and both are lowered in onDestroy.
			Globais.TELA_CONFIGURACOES_EVENTOS = true;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.configuracoes_eventos);
			instanciarViews();
		} catch (Exception e) {
			KLog.e(TAG + "onCreate()", e.getMessage());
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			registrarBroadcasts();
			// Reloading in onResume replaces anything the user typed but did not send whenever the
			// screen returns to front.
			setParameters();
		} catch (Exception e) {
			KLog.e(TAG + "onResume()", e.getMessage());
		}
	}

	@Override
	public void onPause() {
		try {
			super.onPause();
			unregisterReceiver(mReceiver);
		}catch (Exception e) {
			KLog.e(TAG + "onPause()", e.getMessage());
		}
	}

	public void onDestroy() {
		super.onDestroy();
		Globais.TELA_CONFIGURACOES_PARAMETROS = false;
		Globais.TELA_CONFIGURACOES_EVENTOS = false;
	}

	private void instanciarViews() {
		etDipThres = (EditText) findViewById(R.id.afundamento_limite_et);
		etDipHist = (EditText) findViewById(R.id.afundamento_histerese_et);
		etSwellThres = (EditText) findViewById(R.id.elevacao_limite_et);
		etSwellHist = (EditText) findViewById(R.id.elevacao_histerese_et);
		etInteruptThres = (EditText) findViewById(R.id.interrupcao_limite_et);
		etInteruptHist = (EditText) findViewById(R.id.interrupcao_histerese_et);
		etTensaoNominal = (EditText) findViewById(R.id.tensao_nominal_et);
		
		rgTensaoNominal = (RadioGroup) findViewById(R.id.tensao_nominal_rg);
		rbV = (RadioButton) findViewById(R.id.v_radio);
		rbK = (RadioButton) findViewById(R.id.kv_radio);
		rbM = (RadioButton) findViewById(R.id.mv_radio);

		btSair = (Button) findViewById(R.id.sair_button);
		btApagar = (Button) findViewById(R.id.apagar_button);
		btAlterar = (Button) findViewById(R.id.alterar_button);

		btSair.setOnClickListener(this);
		btApagar.setOnClickListener(this);
		btAlterar.setOnClickListener(this);


		auxEventos = new AuxEventos(context);
	}

	/**
	 * The nominal voltage is shown in scaled form, and the scale letter picks the radio button:
	 * "k" selects kV, "m" selects MV, and anything else selects V.
	 */
	private void setParameters() {
		etDipThres.setText(String.valueOf(Medidor.limiteAfundamento));
		etDipHist.setText(String.valueOf(Medidor.histereseAfundamento));

		etSwellThres.setText(String.valueOf(Medidor.limiteElevacao));
		etSwellHist.setText(String.valueOf(Medidor.histereseElevacao));

		etInteruptThres.setText(String.valueOf(Medidor.limiteInterrupcao));
		etInteruptHist.setText(String.valueOf(Medidor.histereseInterrupcao));

		String s = String.valueOf(Funcoes.scaleNumber(Medidor.tensaoNominal));
		etTensaoNominal.setText(s);
		
		String str = Funcoes.validateScale(Medidor.tensaoNominal);
			// Locale.US keeps lowercasing independent of the device language, so the comparisons
			// below match on any locale.
			str = str.toLowerCase(Locale.US);
			
		if(str.equals("k")) {
			rgTensaoNominal.check(rbK.getId());
		} else if(str.equals("m")) {
			rgTensaoNominal.check(rbM.getId());
		} else {
			rgTensaoNominal.check(rbV.getId());
		}
	}

	private void registrarBroadcasts() {

		// Three actions share one receiver: the configure result, the erase result and the
		// connection error.
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityEventos_CONFIGURAR");
		registerReceiver(mReceiver, filter);

		filter = new IntentFilter("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityEventos_APAGAR");
		registerReceiver(mReceiver, filter);

		filter = new IntentFilter("br.com.pelnovel.krondroid.ERRO_CONEXAO");
		registerReceiver(mReceiver, filter);
	}
	
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String rec = intent.getAction();
			if (rec.equals("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityEventos_CONFIGURAR")) {
				boolean sucesso = intent.getBooleanExtra("sucesso", false);
				// A missing "sucesso" extra defaults to false and is reported as a failure.
				new ResultadoConfigurarTask(sucesso).execute("");
			}else if (rec.equals("br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityEventos_APAGAR")) {
				boolean sucesso = intent.getBooleanExtra("sucesso", false);
				new ResultadoApagarTask(sucesso).execute("");
			}else if(rec.equals("br.com.pelnovel.krondroid.ERRO_CONEXAO")){
				// Lost connections are handled by tratarConexaoPerdida, which is inherited from
				// MasterActivity.
				tratarConexaoPerdida();
			}
		}
	};

	/**
	 * Only the Yes button acts: it queues the loading message and raises the erase flag. No is
	 * null, so the dialog just closes.
	 */
	private void apagarMemoria() {
		String title = getString(R.string.apagar);
		String message = getString(R.string.apagar_memoria_confirmacao);
		KDialogListener yesListener = new KDialogListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MessageHandler.addMessage(context, R.string.carregando);
				Globais.TELA_CONFIGURACOES_EVENTOS_APAGAR = true;
			}
		};
		KDialogListener noListener = null;
		KDialog.buildYesNoDialog(context, title, message, yesListener, noListener).show();
	}

	/**
	 * If communication fails or validation rejects the input, nothing is written and no message is
	 * shown. Otherwise the values come from AuxEventos' getters, not straight from the fields, and
	 * the configure flag is raised last.
	 */
	private void habilitarEscrita() {
		if (this.isComunicationOk(false)) {
			if (checarParametros()) {
				Globais.limiteAfundamento = auxEventos.getDipThres();
				Globais.histereseAfundamento = auxEventos.getDipHist();
				Globais.limiteElevacao = auxEventos.getSwellThres();
				Globais.histereseElevacao = auxEventos.getSwellHist();
				Globais.limiteInterrupcao = auxEventos.getIntThres();
				Globais.histereseInterrupcao = auxEventos.getIntHist();
				Globais.tensaoNominal = auxEventos.getTensaoNominal();
				MessageHandler.addMessage(context, R.string.carregando);
				Globais.TELA_CONFIGURACOES_EVENTOS_CONFIGURAR = true;
			}
		}
	}

	/**
	 * The radio group picks a multiplier for the nominal voltage: V gives 1, kV gives 1000, and MV
	 * gives 1000000. With any other choice it falls back to 1. For example, "13.8" with kV checked
	 * is passed as "13.8" with scale 1000, and AuxEventos decides validity.
	 */
	private boolean checarParametros() {
		String dipThres = etDipThres.getText().toString();
		String dipHist = etDipHist.getText().toString();
		String swellThres = etSwellThres.getText().toString();
		String swellHist = etSwellHist.getText().toString();
		String intThres = etInteruptThres.getText().toString();
		String intHist = etInteruptHist.getText().toString();

		String tensaoNominal = etTensaoNominal.getText().toString();
		int escalaTensaoNominal;
		
		if(rbK.isChecked()) {
			escalaTensaoNominal = 1000;
		} else if(rbM.isChecked()) {
			escalaTensaoNominal = 1000000;
		} else {
			escalaTensaoNominal = 1;
		}
		
		return auxEventos.checar(dipThres, dipHist, swellThres, swellHist, intThres, intHist, tensaoNominal, escalaTensaoNominal);
	}

	@Override
	public void onClick(View v) {
		// Buttons are not disabled while a request is pending, so Alterar or Apagar can be pressed
		// again before a result arrives.
		switch (v.getId()) {
		case R.id.sair_button:
			finish();
			break;
		case R.id.alterar_button:
			habilitarEscrita();
			break;
		case R.id.apagar_button:
			apagarMemoria();
			break;
		default:
			break;
		}
	}

	/**
	 * doInBackground does nothing, so onPostExecute runs right away on the UI thread. It removes
	 * the loading message, shows the result, and reloads the fields from Medidor.
	 */
	public class ResultadoConfigurarTask extends AsyncTask<String, String, String> {
		boolean ok;

		ResultadoConfigurarTask(boolean sucesso) {
			ok = sucesso;
		}

		@Override
		protected String doInBackground(String... textos) {
			return null;
		}

		@Override
		protected void onPostExecute(String nada) {
			MessageHandler.pollMessage();
			String message = getString(ok ? R.string.parametros_alterados_sucesso : R.string.parametros_alterados_falha);
			KDialog.buildWarningDialog(context, message, null).show();
			setParameters();
		}
	}

	/**
	 * Works like ResultadoConfigurarTask but uses the erase messages and leaves the fields
	 * unchanged.
	 */
	public class ResultadoApagarTask extends AsyncTask<String, String, String> {
		boolean ok;

		ResultadoApagarTask(boolean sucesso) {
			ok = sucesso;
		}

		@Override
		protected String doInBackground(String... textos) {
			return null;
		}

		@Override
		protected void onPostExecute(String nada) {
			MessageHandler.pollMessage();
			String message = getString(ok ? R.string.apagar_memoria_sucesso : R.string.apagar_memoria_falha);
			KDialog.buildWarningDialog(context, message, null).show();
		}
	}

}
