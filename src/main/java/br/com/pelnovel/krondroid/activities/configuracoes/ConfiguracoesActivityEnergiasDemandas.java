/*
 * Lets the user choose which of eight energy and demand counters to zero on the meter. Pressing
 * zerar copies the checkbox states into the Globais.reset* flags. When at least one is set, it
 * also queues a loading message and raises TELA_CONFIGURACOES_ENERGIAS_DEMANDAS. A receiver,
 * registered in onResume and unregistered in onPause, handles the Configuracoes broadcast by
 * running ResultadoTask. That task clears every reset flag and then shows whether the zeroing
 * succeeded.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.activities.MasterActivity;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KLog;

public class ConfiguracoesActivityEnergiasDemandas extends MasterActivity implements Button.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private final String TAG = "ConfiguracoesActivityEnergiasDemandas ";
	private final Context context = this;
	private Button btSair, btAlterar, btTodos;
	private CheckBox cbDA, cbEAN, cbEAP, cbERN, cbERP, cbMDA, cbMDS, cbDS;
	/**
	 * Final and assigned in the instance initializer below, so the same receiver is registered in
	 * onResume and unregistered in onPause.
	 */
	private final BroadcastReceiver mReceiver;

	{
		mReceiver = new BroadcastReceiver()
		{
			public void onReceive(Context context, Intent intent)
			{
				String rec = intent.getAction();
				if (rec.equals("br.com.pelnovel.krondroid.activities.Configuracoes"))
				{
					boolean sucesso = intent.getBooleanExtra("sucesso", false);
					// A missing "sucesso" extra is read as false, so the failure message is shown.
					new ResultadoTask(sucesso).execute("");
				}
			}
		};
	}

	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// Exceptions during setup are only logged; the flag is reset in onDestroy.
			Globais.TELA_CONFIGURACOES_PARAMETROS = true;

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.configuracoes_energias_demandas);

			instanciarViews();
		}
		catch (Exception e)
		{
			KLog.e("ConfiguracoesActivityEnergiasDemandas onCreate()", e.getMessage());
		}
	}

	public void onResume()
	{
		try
		{
			super.onResume();
			registrarBroadcast();
		} catch (Exception e)
		{
			KLog.e("ConfiguracoesActivityEnergiasDemandas onResume()", e.getMessage());
		}
	}

	public void onPause()
	{
		try
		{
			super.onPause();
			// Pairs with registrarBroadcast in onResume; an unregister failure is caught and
			// logged.
			unregisterReceiver(mReceiver);
		} catch (Exception e)
		{
			KLog.e("ConfiguracoesActivityEnergiasDemandas onPause()", e.getMessage());
		}
	}

	public void onDestroy()
	{
		super.onDestroy();
		Globais.TELA_CONFIGURACOES_PARAMETROS = false;
	}

	private void instanciarViews()
	{
		cbEAP = (CheckBox) findViewById(R.id.eap_check_box);
		// Each checkbox reports to onCheckedChanged, which recolors its label to match its state.
		cbEAP.setOnCheckedChangeListener(this);
		cbEAN = (CheckBox) findViewById(R.id.ean_check_box);
		cbEAN.setOnCheckedChangeListener(this);
		cbERP = (CheckBox) findViewById(R.id.erp_check_box);
		cbERP.setOnCheckedChangeListener(this);
		cbERN = (CheckBox) findViewById(R.id.ern_check_box);
		cbERN.setOnCheckedChangeListener(this);
		cbDA = (CheckBox) findViewById(R.id.da_check_box);
		cbDA.setOnCheckedChangeListener(this);
		cbMDA = (CheckBox) findViewById(R.id.mda_check_box);
		cbMDA.setOnCheckedChangeListener(this);
		cbDS = (CheckBox) findViewById(R.id.ds_check_box);
		cbDS.setOnCheckedChangeListener(this);
		cbMDS = (CheckBox) findViewById(R.id.mds_check_box);
		cbMDS.setOnCheckedChangeListener(this);

		btTodos = (Button) findViewById(R.id.todos_button);
		btTodos.setOnClickListener(this);
		btSair = (Button) findViewById(R.id.cancelar_button);
		btSair.setOnClickListener(this);
		// Pressing this button runs habilitarEscrita, not a direct reset.
		btAlterar = (Button) findViewById(R.id.zerar_button);
		btAlterar.setOnClickListener(this);
	}

	private void registrarBroadcast()
	{
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.Configuracoes");
		registerReceiver(mReceiver, filter);
	}

	public void habilitarEscrita()
	{
		// Nothing is copied or queued unless isComunicationOk(false) returns true.
		if (isComunicationOk(false))
		{
			Globais.resetEAP = cbEAP.isChecked();
			Globais.resetEAN = cbEAN.isChecked();
			Globais.resetERP = cbERP.isChecked();
			Globais.resetERN = cbERN.isChecked();
			Globais.resetDA = cbDA.isChecked();
			Globais.resetMDA = cbMDA.isChecked();
			Globais.resetDS = cbDS.isChecked();
			Globais.resetMDS = cbMDS.isChecked();

			// With no box checked, no request is queued and no message is shown.
			if (Globais.resetEAP || Globais.resetEAN || Globais.resetERP || Globais.resetERN || Globais.resetDA || Globais.resetMDA || Globais.resetDS || Globais.resetMDS)
			{
				MessageHandler.addMessage(context, R.string.carregando);
				Globais.TELA_CONFIGURACOES_ENERGIAS_DEMANDAS = true;
			}
		}
	}

	private void habilitarTodos()
	{
		// setChecked fires onCheckedChanged only for boxes whose state changes, so just those are
		// recolored yellow. There is no matching action to uncheck all.
		cbEAP.setChecked(true);
		cbEAN.setChecked(true);
		cbERP.setChecked(true);
		cbERN.setChecked(true);
		cbDA.setChecked(true);
		cbMDA.setChecked(true);
		cbDS.setChecked(true);
		cbMDS.setChecked(true);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.todos_button:
				habilitarTodos();
				break;
			case R.id.cancelar_button:
				finish();
				break;
			case R.id.zerar_button:
				habilitarEscrita();
				break;
			default:
				break;
		}
	}

	public void onCheckedChanged(CompoundButton cb, boolean isActive)
	{
		// Checked boxes show yellow text and unchecked ones show white.
		cb.setTextColor((isActive) ? Globais.CORES_AMARELO_KRON : Globais.CORES_BRANCO);
	}

	public class ResultadoTask extends AsyncTask<String, String, String>
	{
		boolean ok;

		ResultadoTask(boolean sucesso)
		{
			ok = sucesso;
		}

		@Override
		protected String doInBackground(String... params)
		{
			// resetear
			Globais.resetEAP = false;
			Globais.resetEAN = false;
			Globais.resetERP = false;
			Globais.resetERN = false;
			Globais.resetDA = false;
			Globais.resetMDA = false;
			Globais.resetDS = false;
			Globais.resetMDS = false;

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Removes the loading message queued by habilitarEscrita before showing the result
			// dialog.
			MessageHandler.pollMessage();
			String title = getString(R.string.aviso);
			String mensagem = (ok) ? getString(R.string.zerar_sucesso) : getString(R.string.zerar_falha);
			KDialog.buildOkDialog(context, title, mensagem, null).show();
		}
	}
}
