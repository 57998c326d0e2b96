/*
 * Lets the user erase the aggregation-memory readings through a chain of dialogs. The screen owns
 * no layout of its own: onCreate raises Globais.TELA_CONFIGURACOES_PARAMETROS and opens the first
 * dialog, and onDestroy lowers that flag again. Confirming the erase does not erase anything here;
 * it queues a loading message and raises Globais.TELA_CONFIGURACOES_MM_AGREGACAO. The outcome
 * comes back later as a broadcast, and ResultadoTask turns it into a result dialog whose OK button
 * closes the screen. The receiver is registered in onResume and unregistered in onPause, so a
 * result is handled only while the screen is in the foreground.
 */
package br.com.pelnovel.krondroid.activities.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.activities.MasterActivity;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

public class ConfiguracoesActivityMemoriaAgregacao extends MasterActivity {
	private final String TAG = "ConfiguracoesActivityMemoriaAgregacao ";
	private final Context context = this;
	/**
	 * Built once in the constructor, so onResume registers and onPause unregisters the very same
	 * instance.
	 */
	private final BroadcastReceiver mReceiver;
	
	public ConfiguracoesActivityMemoriaAgregacao(){
		super();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("br.com.pelnovel.krondroid.activities.Configuracoes")){
					// A broadcast without the "sucesso" extra defaults to false and is reported as
					// a failed erase.
					boolean b = intent.getBooleanExtra("sucesso", false);
					// The dialog must be built on the UI thread, so the result is handed to
					// ResultadoTask, which shows it from onPostExecute. The "" argument is ignored
					// by doInBackground.
					new ResultadoTask(b).execute("");
				}	
			}
		};
	}
	
	@Override
	public void onCreate(Bundle b) {
		try{
			super.onCreate(b);
			Globais.TELA_CONFIGURACOES_PARAMETROS = true;
			showDialog();
		}catch(Exception e){
			KLog.e(TAG + "onCreate()", e.getMessage());
		}	
	}

	@Override
	public void onResume() {
		try{
			super.onResume();
			// Paired with the unregisterReceiver in onPause; any exception from either call is
			// only logged.
			registrarBroadcast();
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
			KLog.e(TAG + "onPause()", e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
		Globais.TELA_CONFIGURACOES_PARAMETROS = false;
	}
	
	private void showDialog(){
		String title = getString(R.string.leituras_memoria_agregacao);
		String message = getString(R.string.escolher_acao);
		String apagarButton = getString(R.string.apagar);
		String cancelButton = getString(R.string.cancelar);
		// Shared by the first dialog's cancel button and the confirmation's "no" button, so either
		// one closes the whole screen.
		KDialogListener listenerCancelar = new KDialogListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();		
			}	
		};
		
		KDialogListener listenerApagar = new KDialogListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String title = getString(R.string.apagar);
				String message = getString(R.string.apagar_memoria_confirmacao);
				KDialogListener listener = new KDialogListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The loading message stays until ResultadoTask calls pollMessage when the
						// result broadcast arrives.
						MessageHandler.addMessage(context, R.string.carregando);
						Globais.TELA_CONFIGURACOES_MM_AGREGACAO = true;	
					}	
				};
				AlertDialog.Builder confirmarDialog = KDialog.buildYesNoDialog(context, title, message, listener, listenerCancelar);
				confirmarDialog.show();			
			}	
		};
		
		OnCancelListener cancelListener = new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}	
		};
		
		AlertDialog.Builder dialog = KDialog.buildTwoOptionDialog(context, title, message, apagarButton, listenerApagar, cancelButton, listenerCancelar);
		// Back or an outside touch cancels the dialog, and cancelListener then finishes the screen
		// just as the cancel button does.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
	}
	
	private void registrarBroadcast(){
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.Configuracoes");
		registerReceiver(mReceiver, filter);
	}
	
	public class ResultadoTask extends AsyncTask<String, String, String>
	{
		boolean ok;
		
		ResultadoTask(boolean sucesso){
			ok = sucesso;
		}
		
		@Override
		protected String doInBackground(String... v) {
			// Lowers the flag raised by the confirmation, so the request counts as answered once
			// any result has arrived.
			Globais.TELA_CONFIGURACOES_MM_AGREGACAO = false;
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)	{  
			MessageHandler.pollMessage();
			String title = getString(R.string.aviso);
			
			String message;
			if(ok)
				message = getString(R.string.apagar_memoria_sucesso);
			else
				message = getString(R.string.apagar_memoria_falha);
			
			// Closes the screen after the result is acknowledged, whether the erase succeeded or
			// failed.
			KDialogListener listener = 	new KDialogListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((Activity)context).finish();
				}	
			};
			
			AlertDialog.Builder ok = KDialog.buildOkDialog(context, title, message, listener);		
			ok.show();
		}
	}
	
}
