/*
 * Lets the user edit the meter clock in a dialog-styled screen. The time and date pickers start
 * from Medidor's values. Pressing the change button copies the chosen values into Globais and
 * raises Globais.TELA_CONFIGURACOES_RELOGIO after queuing a loading message. A receiver,
 * registered in onResume and removed in onPause, listens for the "Configuracoes" action and runs
 * ResultadoTask, which clears that message and reports success or failure from the "sucesso"
 * extra. Globais.TELA_CONFIGURACOES_PARAMETROS stays true from onCreate until onDestroy.
 */
package br.com.pelnovel.krondroid.activities.configuracoes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.activities.MasterActivity;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KLog;

import java.util.Calendar;

/**
 * Classe que controla o relogio no menu CONFIGURACOES do aplicativo
 */
public class ConfiguracoesActivityRelogio extends MasterActivity implements View.OnClickListener {

	private final Context context = this;
	private final String TAG = "ConfiguracoesActivityRelogio ";
	private TimePicker tpHora;
	private DatePicker dpData;
	private Button sair, alterar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Globais.TELA_CONFIGURACOES_PARAMETROS = true;
			// Window features must be requested before setContentView; Android rejects feature
			// requests once content has been added.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.configuracoes_data_hora);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window fills the width and its
			// height wraps the layout.
			getWindow().setLayout(-1, -2);
			instanciarViews();
		} catch (Exception e) {
			KLog.e("ConfiguracoesActivityRelogio onCreate()", e.getMessage());
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// Registering here and unregistering in onPause keeps the calls paired; if
			// unregisterReceiver throws because nothing is registered, the catch only logs it.
			registrarBroadcasts();
		} catch (Exception e) {
			KLog.e("ConfiguracoesActivityRelogio onResume()", e.getMessage());
		}
	}

	@Override
	public void onPause() {
		try {
			super.onPause();
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			KLog.e("ConfiguracoesActivityRelogio onPause()", e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		Globais.TELA_CONFIGURACOES_PARAMETROS = false;
	}

	/**
	 * Instancia as views da tela
	 */
	@SuppressLint("NewApi") private void instanciarViews() {
		tpHora = (TimePicker) findViewById(R.id.hora_tp);
		tpHora.setIs24HourView(true);
		tpHora.setCurrentHour(Medidor.hora);
		tpHora.setCurrentMinute(Medidor.minuto);
		dpData = (DatePicker) findViewById(R.id.data_dp);
		// Medidor.ano is added to 2000 and Medidor.mes is 1-based, while DatePicker months are
		// 0-based. For example, ano 24 and mes 3 give 2024 with month index 2.
		dpData.updateDate(Medidor.ano + 2000, (Medidor.mes - 1), Medidor.dia);
		// setMinDate is only available from API 11; the floor is midnight, 1 January 2000, local
		// time.
		if (Build.VERSION.SDK_INT >= 11) {
			Calendar cal = Calendar.getInstance();
			cal.set(2000, 0, 1, 0, 0, 0);
			dpData.setMinDate(cal.getTimeInMillis());
		}
		sair = (Button) findViewById(R.id.sair_button);
		sair.setOnClickListener(this);
		alterar = (Button) findViewById(R.id.alterar_button);
		alterar.setOnClickListener(this);
	}

	/**
	 * Registra broadcasts relevantes para essa classe
	 */
	private void registrarBroadcasts() {
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.Configuracoes");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Reconfigura o relogio
	 */
	private void habilitarEscrita() {
		if(isComunicationOk(false)){
			if (checarParametros()) {
				MessageHandler.addMessage(context, R.string.carregando);
				// Nothing here talks to the meter; raising this flag is the whole request, and the
				// result reaches the user through mReceiver.
				Globais.TELA_CONFIGURACOES_RELOGIO = true;
			}			
		}
	}

	/**
	 * Verifica os dados sendo alterados
	 * 
	 * @return true se a operacao foi permitida, false do contrario
	 */
	private boolean checarParametros() {
		boolean valido = true;
		String mensagem = "";
		// These Globais fields are written before validation, so they keep rejected values too.
		// The month goes back to 1-based and the year is stored in full, not as an offset from
		// 2000.
		Globais.hora = tpHora.getCurrentHour();
		Globais.minuto = tpHora.getCurrentMinute();
		Globais.dia = dpData.getDayOfMonth();
		Globais.mes = dpData.getMonth() + 1;
		Globais.ano = dpData.getYear();
		// Repeats the 2000 floor in code, since on devices below API 11 the picker itself allows
		// earlier years.
		if (Globais.ano < 2000) {
			valido = false;
			mensagem = getString(R.string.data_hora_invalido);
			KDialog.showErrorDialog(context, mensagem);
		}
		return valido;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sair_button:
			finish();
			break;
		case R.id.alterar_button:
			habilitarEscrita();
			break;		
		}
	}

	/**
	 * Exibe o resultado da alteracao do relogio
	 */
	public class ResultadoTask extends AsyncTask<String, String, String> {
		boolean ok;

		ResultadoTask(boolean sucesso) {
			ok = sucesso;
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		protected void onPostExecute(String result) {
			// Removes the loading message queued by habilitarEscrita before the result dialog is
			// shown.
			MessageHandler.pollMessage();
			String title = getString(R.string.aviso);
			String message = "";
			if (ok)
				message = getString(R.string.parametros_alterados_sucesso);
			else
				message = getString(R.string.parametros_alterados_falha);
			KDialog.buildOkDialog(context, title, message, null).show();
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String rec = intent.getAction();
			if (rec.equals("br.com.pelnovel.krondroid.activities.Configuracoes")) {
				// A missing extra counts as failure.
				boolean sucesso = intent.getBooleanExtra("sucesso", false);
				new ResultadoTask(sucesso).execute("");
			}
		}
	};
}
