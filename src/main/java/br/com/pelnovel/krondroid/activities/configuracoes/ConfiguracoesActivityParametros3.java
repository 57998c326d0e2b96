/*
 * Edits four meter settings with radio groups: a purge choice, linear or circular storage for two
 * kinds of records, and a 230 V or 120 V flicker nominal that can be edited only when
 * Medidor.freq60Hertz is set. onResume fills the groups from Medidor's static fields and registers
 * mReceiver. Alterar copies the choices, plus unchanged Medidor values, into Globais, queues a
 * loading message and raises Globais.TELA_CONFIGURACOES_PARAMETROS3_ALTERAR. The outcome comes
 * back later as a broadcast on the Configuracoes action, and its sucesso extra decides which
 * message ResultadoAlterarTask's dialog shows.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.activities.MasterActivity;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

public class ConfiguracoesActivityParametros3 extends MasterActivity implements View.OnClickListener {
	private final String TAG = "ConfiguracoesActivityParametros3 ";
	private final Context context = this;

	private TextView tvFlickerNominal;
	private Button btAlterar, btSair;
	private RadioButton rbExpurga, rbNaoExpurga, rbTRPLinear, rbTRPCircular;
	private RadioButton rbEventosLinear, rbEventosCircular, rbFlicker230V, rbFlicker120V;
	private RadioGroup rgExpurgaTRP, rgModoArmazenamentoTRP, rgModoArmazenamentoEventos;
	private RadioGroup rgFlickerNominal;

	/**
	 * Receives the write result, and a missing sucesso extra counts as failure. It is registered
	 * in onResume and unregistered in onPause, so a result broadcast sent while the screen is
	 * paused is not seen here.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("br.com.pelnovel.krondroid.activities.Configuracoes"))	{
				boolean sucesso = intent.getBooleanExtra("sucesso", false);
				new ResultadoAlterarTask(sucesso).execute("");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// This flag is cleared again in onDestroy, and the Prodist screen sets and clears the
			// same flag.
			Globais.TELA_CONFIGURACOES_PARAMETROS = true;

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.configuracoes_param3);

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
			setRadioButtons();
		} catch (Exception e) {
			KLog.e(TAG + "onResume()", e.getMessage());
		}
	}

	@Override
	public void onPause() {
		try {
			super.onPause();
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

	private void instanciarViews() {
		// TextViews
		tvFlickerNominal = (TextView) findViewById(R.id.flicker_nominal_tv);

		// RadioGroups
		rgExpurgaTRP = (RadioGroup) findViewById(R.id.expurgamento_trp_rg);
		rbExpurga = (RadioButton) findViewById(R.id.expurga_radio);
		rbNaoExpurga = (RadioButton) findViewById(R.id.nao_expurga_radio);
		rgModoArmazenamentoTRP = (RadioGroup) findViewById(R.id.tipo_armazenamento_trp_rg);
		rbTRPCircular = (RadioButton) findViewById(R.id.trp_circular_radio);
		rbTRPLinear = (RadioButton) findViewById(R.id.trp_linear_radio);
		rgModoArmazenamentoEventos = (RadioGroup) findViewById(R.id.tipo_armazenamento_eventos_rg);
		rbEventosCircular = (RadioButton) findViewById(R.id.eventos_circular_radio);
		rbEventosLinear = (RadioButton) findViewById(R.id.eventos_linear_radio);
		rgFlickerNominal = (RadioGroup) findViewById(R.id.nominal_flicker_rg);
		rbFlicker230V = (RadioButton) findViewById(R.id.duzentosetrinta_radio);
		rbFlicker120V = (RadioButton) findViewById(R.id.centoevinte_radio);

		// Botoes
		btSair = (Button) findViewById(R.id.sair_button);
		btSair.setOnClickListener(this);
		btAlterar = (Button) findViewById(R.id.alterar_button);
		btAlterar.setOnClickListener(this);
	}

	/**
	 * Reloads every group from Medidor, overwriting unsaved selections; it runs on each resume and
	 * again when the result dialog's OK is pressed.
	 */
	private void setRadioButtons() {
		int radioId;
		if(Medidor.expurgaTRP)
			radioId = rbExpurga.getId();
		else
			radioId = rbNaoExpurga.getId();

		rgExpurgaTRP.check(radioId);

		if(Medidor.trpLinear)
			radioId = rbTRPLinear.getId();
		else
			radioId = rbTRPCircular.getId();

		rgModoArmazenamentoTRP.check(radioId);

		if(Medidor.eventosLinear)
			radioId = rbEventosLinear.getId();
		else
			radioId = rbEventosCircular.getId();

		rgModoArmazenamentoEventos.check(radioId);
		// When the meter is not at 60 Hz, both flicker options are disabled, the group is cleared
		// and the label is greyed. With 60 Hz, the stored flicker230V picks 230 V or 120 V.
		rbFlicker230V.setEnabled(Medidor.freq60Hertz);
		rbFlicker120V.setEnabled(Medidor.freq60Hertz);

		if (Medidor.freq60Hertz)	{
			tvFlickerNominal.setTextColor(Globais.CORES_AMARELO_KRON);

			if(Medidor.flicker230V)
				radioId = rbFlicker230V.getId();
			else
				radioId = rbFlicker120V.getId();

			rgFlickerNominal.check(radioId);
		} else {
			rgFlickerNominal.clearCheck();
			tvFlickerNominal.setTextColor(Globais.CORES_CINZA);
		}
	}

	private void registrarBroadcast() {
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.Configuracoes");
		registerReceiver(mReceiver, filter);
	}

	// Checar a escrita dos valores e estabelecer protocolo de comunicacao via
	// acionamento do botao alterar
	public void habilitarEscrita() {
		if(isComunicationOk(false)) {
			// Each value is read from the button that means true, so for example a checked
			// circular button gives trpLinear false.
			Globais.expurgaTRP = rbExpurga.isChecked();
			Globais.trpLinear = rbTRPLinear.isChecked();
			Globais.eventosLinear = rbEventosLinear.isChecked();
			// Without 60 Hz the flicker group has been cleared, so rbFlicker230V.isChecked() would
			// be false; the meter's current value is kept instead.
			Globais.flicker230V = (Medidor.freq60Hertz) ? rbFlicker230V.isChecked() :
				Medidor.flicker230V;

			// Inicializar escrita sem alteracao
			Globais.thdGrupo = Medidor.thdGrupo;
			Globais.freq60Hertz = Medidor.freq60Hertz;
			Globais.mmLinear = Medidor.mmLinear;
			Globais.tensaoRefDeslizante = Medidor.tensaoRefDeslizante;

			MessageHandler.addMessage(context, R.string.carregando);
			// This method sends nothing itself; the outcome is only learned when the Configuracoes
			// broadcast reaches mReceiver.
			Globais.TELA_CONFIGURACOES_PARAMETROS3_ALTERAR = true;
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
	 * One task is created per result broadcast, and ok holds its sucesso extra. doInBackground
	 * does no work, so onPreExecute and onPostExecute run on the UI thread one right after the
	 * other.
	 */
	public class ResultadoAlterarTask extends AsyncTask<String, String, String>	{
		boolean ok = false;

		public ResultadoAlterarTask(boolean sucesso) {
			ok = sucesso;
		}

		@Override
		protected void onPreExecute() {
			// Called once per result, matching the single addMessage made in habilitarEscrita.
			MessageHandler.pollMessage();
		}

		@Override
		protected String doInBackground(String... v) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			String title = getString(R.string.aviso);
			String mensagem = (ok) ? getString(R.string.parametros_alterados_sucesso) :
								getString(R.string.parametros_alterados_falha);
			// Pressing OK re-reads Medidor, so the groups show what Medidor holds after the
			// attempt; after a failure this drops the user's unsaved picks.
			KDialogListener okListener = new KDialogListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setRadioButtons();
				}
			};

			KDialog.buildOkDialog(context, title, mensagem, okListener).show();
		}
	}
}
