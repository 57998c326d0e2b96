/*
 * Edits four meter parameters, TP, TC and TI in text fields and TL in a spinner, starting from the
 * values held in Medidor. Alterar validates the input through AuxParametros and copies the result
 * into Globais. When TL differs from the meter's value, a restart warning must be acknowledged
 * first. It then queues a loading message and raises
 * Globais.TELA_CONFIGURACOES_PARAMETROS1_ALTERAR. One receiver handles two actions: a
 * "Configuracoes" result goes through procedimentoValidacao, which may start a reconnection, and a
 * "VALIDACAO_PARAMETROS" result shows the outcome directly. onDestroy lowers all three screen
 * flags.
 */
package br.com.pelnovel.krondroid.activities.configuracoes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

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

public class ConfiguracoesActivityParametros1 extends MasterActivity implements OnClickListener {
	private final String TAG = "ConfiguracoesActivityParametros1 ";
	private final Context context = this;
	
	/**
	 * The fields hold raw text; parsing and range checks happen in AuxParametros.checar.
	 */
	private EditText etTC,etTP,etTI;
	private Spinner spinnerTL;
	private Button btAlterar,btSair;
	private BroadcastReceiver mReceiver;
	private AuxParametros auxParametros;
	
	public ConfiguracoesActivityParametros1(){
		super();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String rec = intent.getAction();
				if(rec.equals("br.com.pelnovel.krondroid.activities.Configuracoes")){
					boolean b = intent.getBooleanExtra("sucesso", false);
					// The outcome of the first write decides between a reconnection and a plain
					// result dialog.
					procedimentoValidacao(b);				
				}
				else if(rec.equals("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_VALIDACAO_PARAMETROS")){
					boolean b = intent.getBooleanExtra("sucesso", false);
					// This action reports a final outcome, so it skips the reconnection check and
					// shows the result directly.
					new ResultadoAlterarTask(b).execute("");
				}	
			}
		};
	}
	
	@Override
	public void onCreate(Bundle b) {
		try{
			super.onCreate(b);
			Globais.TELA_CONFIGURACOES_PARAMETROS = true;
			Globais.TELA_CONFIGURACOES_PARAMETROS1 = true;
			// Window features must be requested before setContentView, which is why both calls
			// come first.
			ConfiguracoesActivityParametros1.this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			ConfiguracoesActivityParametros1.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.configuracoes_param1);
			instanciarViews();
		}catch(Exception e){
			KLog.e(TAG + "onCreate()", e.getMessage());
		}	
	}

	@Override
	public void onResume() {
		try{
			super.onResume();	
			registrarBroadcasts();
		}catch(Exception e){
			KLog.e(TAG + "onResume()", e.getMessage());
		}
	}

	@Override
	public void onPause() {
		try{
			super.onPause();
			unregisterReceiver(mReceiver);
		}catch(Exception e){
			KLog.e(TAG + "onPause", e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Globais.TELA_CONFIGURACOES_PARAMETROS = false;
		Globais.TELA_CONFIGURACOES_PARAMETROS1 = false;
		// Also clears the pending-write flag in case the screen closes before a result arrives.
		Globais.TELA_CONFIGURACOES_PARAMETROS1_ALTERAR = false;
	}
	
	private void instanciarViews(){
		// Spinner positions follow the order of the tipo_ligacao array, and checar receives the
		// selected position, not the TL code.
		String[] spinnerArray = getResources().getStringArray(R.array.tipo_ligacao);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinnerArray);
		
		etTP = (EditText) findViewById(R.id.editTextTP);
		etTC = (EditText) findViewById(R.id.editTextTC);
		etTI = (EditText) findViewById(R.id.editTextTI);
		spinnerTL = (Spinner) findViewById(R.id.spinnerTL);
		
		etTP.setText(String.valueOf(Medidor.TP));
		etTC.setText(String.valueOf(Medidor.TC));
		etTI.setText(String.valueOf(Medidor.TI));
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTL.setAdapter(adapter);
		
		// Os tipos de ligação 48 e 49 ocupam as posições 3 e 4 do spinner
		int index;
		// Any other code is used directly as the position, e.g. TL 2 selects position 2, while TL
		// 48 selects position 3.
		switch(Medidor.TL){
		case 48:
			index = 3;
			break;
		case 49:
			index = 4;
		    break;
		default:
			index = Medidor.TL;
		    break;
		}
		
		spinnerTL.setSelection(index);
		
		btSair = (Button) findViewById(R.id.sair_button); 
		btSair.setOnClickListener(this);
		btAlterar = (Button) findViewById(R.id.alterar_button); 
		btAlterar.setOnClickListener(this);
		
		// Created last; checarParametros depends on it, so Alterar must not run before
		// instanciarViews.
		auxParametros = new AuxParametros(context);
	}
	
	private void registrarBroadcasts(){
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.Configuracoes");
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_VALIDACAO_PARAMETROS");
		// The same receiver is registered with two filters, and the single unregisterReceiver in
		// onPause removes both.
		registerReceiver(mReceiver, filter1);
	}
	
	private void habilitarEscrita(){
		// The write is requested only when isComunicationOk(false) returns true; otherwise nothing
		// is queued and no flag is raised.
		if(isComunicationOk(false)){
			MessageHandler.addMessage(context, R.string.carregando);
			Globais.TELA_CONFIGURACOES_PARAMETROS1_ALTERAR = true;
		}			
	}
	
	private boolean checarParametros(){	
		String TP = etTP.getText().toString();
		String TC = etTC.getText().toString();
		String TI = etTI.getText().toString();
		int indexTL = spinnerTL.getSelectedItemPosition();
		
		// Globais keeps its previous TP, TC, TL and TI whenever validation fails, because the
		// getters are read only on success.
		boolean parametrosOk = auxParametros.checar(TP,TC,indexTL,TI);
		
		if(parametrosOk){
			Globais.TP = auxParametros.getTP();
			Globais.TC = auxParametros.getTC();
			Globais.TL = auxParametros.getTL();
			Globais.TI = auxParametros.getTI();
		}
	
		return parametrosOk;
	}
	
	private void procedimentoValidacao(boolean sucesso){
		// Example: TLfoiAlterado true with sucesso true starts ReconectarTask; if either one is
		// false, the result dialog shows sucesso.
		boolean houveAlteracao = (Globais.TLfoiAlterado && sucesso) ? true : false;
		AsyncTask<String, String, String> task = houveAlteracao ? new ReconectarTask() : new ResultadoAlterarTask(sucesso);
		task.execute("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sair_button:
				finish();
				break;
			case R.id.alterar_button:
				actionAlterar();
				break;
			default:
			    break;
		}
	}

	private void actionAlterar() {
		if(checarParametros()){
			// Compares the meter's current TL with the newly validated Globais.TL; only a change
			// of TL needs the restart warning.
			if((Medidor.TL == Globais.TL)){
				habilitarEscrita();
			}else{
				String title = getString(R.string.aviso);
				String message = getString(R.string.alteracao_reiniciar);
				// The write is requested only once the user presses OK on the restart warning.
				KDialogListener listener = new KDialogListener(){
					@Override
					public void onClick(DialogInterface d, int w) {
						habilitarEscrita();
					}
				};
				AlertDialog.Builder dialog = KDialog.buildOkDialog(context, title, message, listener);
				dialog.show();
			}
		}
	}

	public class ResultadoAlterarTask extends AsyncTask<String, String, String>
	{
		boolean ok = false;
		
		public ResultadoAlterarTask(boolean b){
			super();
			ResultadoAlterarTask.this.ok = b;
		}		
		
		@Override
		protected void onPreExecute() {
			// Removes the loading message queued by habilitarEscrita before the result is shown.
			MessageHandler.pollMessage();
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			return null;
		}
		
		@Override
		protected void onPostExecute(String s) {
			String m;
			m = ok ? getString(R.string.parametros_alterados_sucesso) : getString(R.string.parametros_alterados_falha);
			// The warning dialog has no listener, so the screen stays open for further edits.
			KDialog.buildWarningDialog(context, m, null).show();
		}
		
	}
	
	public class ReconectarTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() {
			MessageHandler.pollMessage();
		}
		
		@Override
		protected String doInBackground(String... params) {
			Intent intent = new Intent(context,Reconectar.class);
			// The delay is passed to Reconectar as a long extra of 10000.
			intent.putExtra("delay", (long)10000);		
			// Started with Globais.REQUEST_RECONECTION as the request code.
			startActivityForResult(intent,Globais.REQUEST_RECONECTION);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Raised after Reconectar has been launched, marking that the TL change still has to
			// be validated.
			Globais.TELA_CONFIGURACOES_PARAMETROS1_VALIDAR_ALTERACAO = true;
		}
			
	}
	
}
