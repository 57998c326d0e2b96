/*
 * Edits four limits, an upper and a lower bound for two ranges named adequada and precaria. Each
 * limit is a typed number plus a unit radio group whose buttons map to the multipliers 1, 1000 and
 * 1000000. onResume registers mReceiver and fills the fields from Medidor through Funcoes. Alterar
 * reads the texts and multipliers and has AuxProdist.checar validate them; only if that passes
 * does it copy AuxProdist's results into Globais, queue a loading message and raise
 * Globais.TELA_CONFIGURACOES_PRODIST. The outcome comes back as a broadcast on the Configuracoes
 * action, and ResultadoTask then reports it and reloads the fields.
 */
package br.com.pelnovel.krondroid.activities.configuracoes;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import br.com.pelnovel.krondroid.auxiliares.AuxProdist;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KLog;

import java.util.Locale;

public class ConfiguracoesActivityProdist extends MasterActivity implements View.OnClickListener {
	private final String TAG = "ConfiguracoesActivityProdist ";
	private final Context context = this;

	private EditText etSuperiorAdequada, etInferiorAdequada;
	private EditText etSuperiorPrecaria, etInferiorPrecaria;
	private RadioGroup rgSuperiorAdequada, rgInferiorAdequada;
	private RadioGroup rgSuperiorPrecaria, rgInferiorPrecaria;
	private RadioButton rbSuperiorAdequadaV, rbSuperiorAdequadaK, rbSuperiorAdequadaM;
	private RadioButton rbInferiorAdequadaV, rbInferiorAdequadaK, rbInferiorAdequadaM;
	private RadioButton rbSuperiorPrecariaV, rbSuperiorPrecariaK, rbSuperiorPrecariaM;
	private RadioButton rbInferiorPrecariaV, rbInferiorPrecariaK, rbInferiorPrecariaM;
	private Button btSair, btAlterar;

	/**
	 * Built once in instanciarViews. checar must run before the getAdeq and getPrec getters, which
	 * habilitarEscrita reads only after checar returns true.
	 */
	private AuxProdist auxProdist;

	/**
	 * Receives the write result, and a missing sucesso extra counts as failure; it only receives
	 * while registered between onResume and onPause.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("br.com.pelnovel.krondroid.activities.Configuracoes"))	{
				boolean sucesso = intent.getBooleanExtra("sucesso", false);
				new ResultadoTask(sucesso).execute("");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// This is the same flag the Parametros3 screen uses; it is set here and cleared in
			// onDestroy.
			Globais.TELA_CONFIGURACOES_PARAMETROS = true;

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.configuracoes_prodist);

			instanciarViews();
		} catch (Exception e) {
			KLog.e(TAG + "onCreate()", e.getMessage());
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();

			registrarBroadcast();
			setParameters();
		} catch (Exception e) {
			KLog.e(TAG + "onResume()", e.getMessage());
		}
	}

	@Override
	public void onPause() {
		try {
			super.onPause();
			// Paired with registrarBroadcast in onResume, so the receiver is registered only while
			// the screen is in front; an exception here is only logged.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			KLog.e(TAG + "onPause()", e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Globais.TELA_CONFIGURACOES_PARAMETROS = false;
	}

	// Instanciando EditText, RadioGroup e botoes
	private void instanciarViews() {
		// EditTexts
		etSuperiorAdequada = (EditText) findViewById(R.id.adequada_superior_et);
		etInferiorAdequada = (EditText) findViewById(R.id.adequada_inferior_et);
		etSuperiorPrecaria = (EditText) findViewById(R.id.precaria_superior_et);
		etInferiorPrecaria = (EditText) findViewById(R.id.precaria_inferior_et);

		// RadioGroup
		rgSuperiorAdequada = (RadioGroup) findViewById(R.id.adequada_superior_rg);
		rgInferiorAdequada = (RadioGroup) findViewById(R.id.adequada_inferior_rg);
		rgSuperiorPrecaria = (RadioGroup) findViewById(R.id.precaria_superior_rg);
		rgInferiorPrecaria = (RadioGroup) findViewById(R.id.precaria_inferior_rg);

		// RadioButtons
		rbSuperiorAdequadaV = (RadioButton) findViewById(R.id.adequada_superior_v_radio);
		rbSuperiorAdequadaK = (RadioButton) findViewById(R.id.adequada_superior_kv_radio);
		rbSuperiorAdequadaM = (RadioButton) findViewById(R.id.adequada_superior_mv_radio);
		rbInferiorAdequadaV = (RadioButton) findViewById(R.id.adequada_inferior_v_radio);
		rbInferiorAdequadaK = (RadioButton) findViewById(R.id.adequada_inferior_kv_radio);
		rbInferiorAdequadaM = (RadioButton) findViewById(R.id.adequada_inferior_mv_radio);
		rbSuperiorPrecariaV = (RadioButton) findViewById(R.id.precaria_superior_v_radio);
		rbSuperiorPrecariaK = (RadioButton) findViewById(R.id.precaria_superior_kv_radio);
		rbSuperiorPrecariaM = (RadioButton) findViewById(R.id.precaria_superior_mv_radio);
		rbInferiorPrecariaV = (RadioButton) findViewById(R.id.precaria_inferior_v_radio);
		rbInferiorPrecariaK = (RadioButton) findViewById(R.id.precaria_inferior_kv_radio);
		rbInferiorPrecariaM = (RadioButton) findViewById(R.id.precaria_inferior_mv_radio);

		// Botoes
		btSair = (Button) findViewById(R.id.sair_button);
		btSair.setOnClickListener(this);
		btAlterar = (Button) findViewById(R.id.alterar_button);
		btAlterar.setOnClickListener(this);

		// Created after the views with the activity context, and checarParametros depends on it
		// having been built here.
		auxProdist = new AuxProdist(context);
	}

	// Busca valores configurados no medidor e os estabelece no aplicativo
	private void setParameters() {
		// Each limit is shown with Funcoes.scaleNumber's result in the text box and
		// Funcoes.validateScale's suffix in the unit group; the "" + turns the number into text.
		String valor = "" + Funcoes.scaleNumber(Medidor.limiteSuperiorAdequada);
		etSuperiorAdequada.setText(valor);

		valor = Funcoes.validateScale(Medidor.limiteSuperiorAdequada);
		// Locale.US keeps the lowercasing independent of the device language, so "K" and "M"
		// become "k" and "m". Any other suffix, including an empty one, selects the V button.
		valor = valor.toLowerCase(Locale.US);
		if(valor.equals("k"))
			rgSuperiorAdequada.check(rbSuperiorAdequadaK.getId());
		else if(valor.equals("m"))
			rgSuperiorAdequada.check(rbSuperiorAdequadaM.getId());
		else
			rgSuperiorAdequada.check(rbSuperiorAdequadaV.getId());

		valor = "" + Funcoes.scaleNumber(Medidor.limiteInferiorAdequada);
		etInferiorAdequada.setText(valor);

		valor = Funcoes.validateScale(Medidor.limiteInferiorAdequada);
		valor = valor.toLowerCase(Locale.US);
		if(valor.equals("k"))
			rgInferiorAdequada.check(rbInferiorAdequadaK.getId());
		else if(valor.equals("m"))
			rgInferiorAdequada.check(rbInferiorAdequadaM.getId());
		else
			rgInferiorAdequada.check(rbInferiorAdequadaV.getId());

		valor = "" + Funcoes.scaleNumber(Medidor.limiteSuperiorPrecaria);
		etSuperiorPrecaria.setText(valor);

		valor = Funcoes.validateScale(Medidor.limiteSuperiorPrecaria);
		valor = valor.toLowerCase(Locale.US);
		if(valor.equals("k"))
			rgSuperiorPrecaria.check(rbSuperiorPrecariaK.getId());
		else if(valor.equals("m"))
			rgSuperiorPrecaria.check(rbSuperiorPrecariaM.getId());
		else
			rgSuperiorPrecaria.check(rbSuperiorPrecariaV.getId());

		valor = "" + Funcoes.scaleNumber(Medidor.limiteInferiorPrecaria);
		etInferiorPrecaria.setText(valor);

		valor = Funcoes.validateScale(Medidor.limiteInferiorPrecaria);
		valor = valor.toLowerCase(Locale.US);
		if(valor.equals("k"))
			rgInferiorPrecaria.check(rbInferiorPrecariaK.getId());
		else if(valor.equals("m"))
			rgInferiorPrecaria.check(rbInferiorPrecariaM.getId());
		else
			rgInferiorPrecaria.check(rbInferiorPrecariaV.getId());
	}

	private void registrarBroadcast() {
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.Configuracoes");
		registerReceiver(mReceiver, filter);
	}

	// Mandar checar os parametros digitados
	private boolean checarParametros()	{
		// The text is passed raw, with no trimming or parsing here; AuxProdist.checar decides
		// whether it is valid.
		int escalaAdeqSup;
		String adeqSup = etSuperiorAdequada.getText().toString();
		String adeqInf = etInferiorAdequada.getText().toString();
		String precSup = etSuperiorPrecaria.getText().toString();
		String precInf = etInferiorPrecaria.getText().toString();

		// The unit buttons map to multipliers: kV gives 1000, MV gives 1000000, and V or no button
		// checked gives 1. For example, 13.8 typed with kV checked is passed as "13.8" and 1000.
		if(rbSuperiorAdequadaK.isChecked())
			escalaAdeqSup = 1000;
		else if(rbSuperiorAdequadaM.isChecked())
			escalaAdeqSup = 1000000;
		else
			escalaAdeqSup = 1;

		int escalaAdeqInf;
		if(rbInferiorAdequadaK.isChecked())
			escalaAdeqInf = 1000;
		else if(rbInferiorAdequadaM.isChecked())
			escalaAdeqInf = 1000000;
		else
			escalaAdeqInf = 1;

		int escalaPrecSup;
		if(rbSuperiorPrecariaK.isChecked())
			escalaPrecSup = 1000;
		else if(rbSuperiorPrecariaM.isChecked())
			escalaPrecSup = 1000000;
		else
			escalaPrecSup = 1;

		int escalaPrecInf;
		if(rbInferiorPrecariaK.isChecked())
			escalaPrecInf = 1000;
		else if(rbInferiorPrecariaM.isChecked())
			escalaPrecInf = 1000000;
		else
			escalaPrecInf = 1;

		// The returned boolean gates habilitarEscrita, and the values AuxProdist exposes
		// afterwards are what get copied to Globais.
		return auxProdist.checar(adeqSup, escalaAdeqSup, adeqInf, escalaAdeqInf, precSup, escalaPrecSup, precInf, escalaPrecInf);
	}

	// Checar a escrita dos valores e estabelecer protocolo de comunicacao via
	// acionamento do botao alterar
	private void habilitarEscrita() {
		// The && short-circuits, so the fields are not checked at all while communication is not
		// OK, and nothing is copied if either test fails.
		if(isComunicationOk(false) && checarParametros())	{
			Globais.limiteSuperiorAdequada = auxProdist.getAdeqSup();
			Globais.limiteInferiorAdequada = auxProdist.getAdeqInf();
			Globais.limiteSuperiorPrecaria = auxProdist.getPrecSup();
			Globais.limiteInferiorPrecaria = auxProdist.getPrecInf();

			// This method sends nothing itself; the result is only learned when the Configuracoes
			// broadcast reaches mReceiver.
			MessageHandler.addMessage(context, R.string.carregando);
			Globais.TELA_CONFIGURACOES_PRODIST = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())	{
			case R.id.sair_button:
				finish();
				break;
			case R.id.alterar_button:
				habilitarEscrita();
				break;
			default:
				break;
		}
	}

	/**
	 * One task is created per result broadcast, holding its sucesso extra. Unlike the Parametros3
	 * task, it shows the dialog in onPreExecute with no OK listener. It reloads the fields in
	 * onPostExecute right after the empty doInBackground, without waiting for the user to dismiss
	 * the dialog.
	 */
	public class ResultadoTask extends AsyncTask<String, String, String>	{
		boolean ok;

		ResultadoTask(boolean sucesso)	{
			ok = sucesso;
		}

		@Override
		protected void onPreExecute() {
			// Matches the single addMessage made in habilitarEscrita, and runs before the result
			// dialog appears.
			MessageHandler.pollMessage();
			String title = getString(R.string.aviso);
			String message = (ok) ? getString(R.string.parametros_alterados_sucesso) :
				getString(R.string.parametros_alterados_falha);

			KDialog.buildOkDialog(context, title, message, null).show();
		}

		@Override
		protected String doInBackground(String... v) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Overwrites every text box and unit group from Medidor, so after a failure any typed
			// edits are replaced by Medidor's values.
			setParameters();
		}
	}
}
