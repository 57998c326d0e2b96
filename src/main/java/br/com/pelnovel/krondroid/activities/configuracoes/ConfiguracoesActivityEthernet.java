/*
 * Edits the meter's Ethernet settings: either DHCP or a fixed IP, gateway and mask, which start
 * from the values in Medidor. Pressing Alterar validates the input and copies it into Globais.
 * After the user confirms a restart warning, it raises a Globais flag and queues a loading
 * message. The result comes back as broadcasts to mReceiver, which is registered only between
 * onResume and onPause. A successful write launches Reconectar and then flags the change for
 * validation, and a second broadcast reports that validation's outcome in a dialog.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.activities.MasterActivity;
import br.com.pelnovel.krondroid.auxiliares.AuxParametros;
import br.com.pelnovel.krondroid.conexao.Reconectar;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

public class ConfiguracoesActivityEthernet extends MasterActivity implements View.OnClickListener {
	private final Context context = this;
	private final String TAG = "ConfiguracoesActivityEthernet ";
	private AuxParametros auxParametros;

	private EditText etIP;
	private EditText etGateway;
	private EditText etMascara;
	CheckBox ckDHCP;
	private Button btAlterar;
	private Button btSair;

	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Globais.TELA_CONFIGURACOES_PARAMETROS = true;
			Globais.TELA_CONFIGURACOES = true;
			// Window features must be requested before setContentView, or Android throws; any
			// exception in this block is only logged.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.configuracoes_ethernet);
			instanciarViews();
		} catch (Exception e) {
			KLog.e(TAG + "onCreate()", e.getMessage());
		}
	}

	public void onResume() {
		try {
			super.onResume();
			// Registered here and unregistered in onPause, so results reach the screen only while
			// it is in front.
			registrarBroadcasts();
		} catch (Exception e) {
			KLog.e(TAG + "onResume()", e.getMessage());
		}
	}

	public void onPause() {
		try {
			super.onPause();
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			KLog.e(TAG + "onPause", e.getMessage());
		}
	}

	public void onDestroy() {
		super.onDestroy();
		Globais.TELA_CONFIGURACOES_PARAMETROS = false;
		Globais.TELA_CONFIGURACOES_ETHERNET = false;
	}

	private void instanciarViews() {
		etIP = (EditText) findViewById(R.id.editTextIP);
		etGateway = (EditText) findViewById(R.id.editTextGateway);
		etMascara = (EditText) findViewById(R.id.editTextMascara);

		ckDHCP = (CheckBox) findViewById(R.id.checkBoxDHCP);

		// The listener is attached before setChecked below, so a DHCP value of true from Medidor
		// also disables the fields. A false value fires no callback and leaves them enabled.
		ckDHCP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				EnableDisableFields(!checked);
			}
		});

		btSair = (Button) findViewById(R.id.sair_button);
		btSair.setOnClickListener(this);

		btAlterar = (Button) findViewById(R.id.alterar_button);
		btAlterar.setOnClickListener(this);

		auxParametros = new AuxParametros(context);

		ckDHCP.setChecked(Medidor.DHCP);
		etIP.setText(Medidor.ip);
		etMascara.setText(Medidor.mascara);
		etGateway.setText(Medidor.gateway);
	}

	public void EnableDisableFields(boolean b) {
		etIP.setEnabled(b);
		etMascara.setEnabled(b);
		etGateway.setEnabled(b);
	}

	private void registrarBroadcasts() {

		// Both actions share one receiver: the first goes to procedimentoValidacao, the second to
		// ResultadoAlterarTask.
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.Configuracoes");
		registerReceiver(mReceiver, filter);

		filter = new IntentFilter("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_VALIDACAO_PARAMETROS");
		registerReceiver(mReceiver, filter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String rec = intent.getAction();
			if (rec.equals("br.com.pelnovel.krondroid.activities.Configuracoes")) {
				// A missing "sucesso" extra defaults to false and is treated as a failure.
				boolean sucesso = intent.getBooleanExtra("sucesso", false);
				procedimentoValidacao(sucesso);

			}
			else if (rec.equals("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_VALIDACAO_PARAMETROS")) {
				boolean sucesso = intent.getBooleanExtra("sucesso", false);
				new ResultadoAlterarTask(sucesso).execute("");

			}
		}
	};

	/**
	 * Runs from the confirmation dialog's OK button. If communication fails, only Sair is
	 * re-enabled, and Alterar stays disabled from onClick.
	 */
	private void habilitarEscrita() {
		if (this.isComunicationOk(false)) {
			Globais.TELA_CONFIGURACOES_ETHERNET_ALTERAR = true;
			MessageHandler.addMessage(context, R.string.carregando);
		}
		else {
			btSair.setEnabled(true);
		}
	}

	/**
	 * Globais.DHCP is always updated. With DHCP on, the text fields are ignored and the Globais
	 * addresses stay unchanged. Otherwise the three values are checked in order, stopping at the
	 * first invalid one, and are copied only if all pass.
	 */
	private boolean checarParametros() {
		boolean parametrosOk = false;

		Globais.DHCP = ckDHCP.isChecked();
		
		if (ckDHCP.isChecked()) {
			parametrosOk = true;
		}

		else {
			String ip = etIP.getText().toString();
			String gateway = etGateway.getText().toString();
			String mascara = etMascara.getText().toString();

			parametrosOk = isvalidIP(ip);
			if (parametrosOk)
				parametrosOk = isvalidIP(gateway);
			if (parametrosOk)
				parametrosOk = isvalidIP(mascara);

			if (parametrosOk) {
				Globais.ip = ip;
				Globais.gateway = gateway;
				Globais.mascara = mascara;
			}
		}
		return parametrosOk;
	}

	public static boolean isvalidIP(String ip) {
		try {
			if (ip == null || ip.isEmpty()) {
				return false;
			}

			// split drops trailing empty strings, so "1.2.3.4." still gives 4 parts, and the
			// endsWith check below rejects it. "1..2.3" yields an empty part, which parseInt
			// rejects.
			String[] parts = ip.split("\\.");
			if (parts.length != 4) {
				return false;
			}

			for (String s : parts) {
				int i = Integer.parseInt(s);
				if ((i < 0) || (i > 255)) {
					return false;
				}
			}
			if (ip.endsWith(".")) {
				return false;
			}

			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * On success the reconnection starts. On failure the loading message is removed, a warning is
	 * shown, and both buttons come back.
	 */
	private void procedimentoValidacao(boolean sucesso) {
		if (sucesso) {
			AsyncTask<String, String, String> task = new ReconectarTask();
			task.execute("");
		}
		else {
			MessageHandler.pollMessage();
			String m = getString(R.string.parametros_alterados_falha);
			KDialog.buildWarningDialog(context, m, null).show();
			btAlterar.setEnabled(true);
			btSair.setEnabled(true);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sair_button:
			finish();
			break;
		case R.id.alterar_button:
			// Both buttons are disabled before validation so no second request or exit can start
			// while one is pending.
			btAlterar.setEnabled(false);
			btSair.setEnabled(false);
			actionAlterar();
			break;

		default:
			break;
		}
	}

	private void carregaValoresPadrao() {
		etIP.setText("10.0.0.1");
		etGateway.setText("0.0.0.0");
		etMascara.setText("255.255.0.0");
	}

	/**
	 * Valid input only opens a restart warning, and nothing is sent until its OK button is
	 * pressed. Invalid input shows a toast and restores both buttons.
	 */
	private void actionAlterar() {
		if (checarParametros()) {
			String title = getString(R.string.aviso);
			String message = getString(R.string.alteracao_reiniciar);
			KDialogListener okListener = new KDialogListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					habilitarEscrita();
				}
			};

			KDialog.buildOkDialog(context, title, message, okListener).show();
		}
		else {
			Toast.makeText(context, "Caracteres Inválidos!", Toast.LENGTH_LONG).show();
			btAlterar.setEnabled(true);
			btSair.setEnabled(true);
		}
	}

	/**
	 * doInBackground does nothing. The task only defers the result dialog to onPostExecute on the
	 * UI thread. Both buttons are re-enabled only when that dialog's button is pressed.
	 */
	public class ResultadoAlterarTask extends AsyncTask<String, String, String> {
		boolean ok = false;

		public ResultadoAlterarTask(boolean sucesso) {
			ok = sucesso;
		}

		@Override
		protected void onPreExecute() {
			MessageHandler.pollMessage();
		}

		@Override
		protected String doInBackground(String... textos) {
			return null;
		}

		@Override
		protected void onPostExecute(final String nada) {
			KDialogListener okListener = new KDialogListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					btAlterar.setEnabled(true);
					btSair.setEnabled(true);
				}
			};
			String m = getString(ok ? R.string.parametros_alterados_sucesso : R.string.parametros_alterados_falha);
			KDialog.buildWarningDialog(context, m, okListener).show();
		}
	}

	/**
	 * Opens Reconectar with a delay extra of 10000L and request code REQUEST_RECONECTION.
	 * Afterwards it sets the flag that asks for the change to be validated.
	 */
	public class ReconectarTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			MessageHandler.pollMessage();
		}

		@Override
		protected String doInBackground(String... textos) {
			Intent intent = new Intent(context, Reconectar.class);
			intent.putExtra("delay", 10000L);
			startActivityForResult(intent, Globais.REQUEST_RECONECTION);
			return null;
		}

		@Override
		protected void onPostExecute(final String nada) {
			Globais.TELA_CONFIGURACOES_ETHERNET_VALIDAR_ALTERACAO = true;
		}
	}
}
