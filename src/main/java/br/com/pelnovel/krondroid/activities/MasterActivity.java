/*
 * Base activity for the screens that talk to the meter over Bluetooth; subclasses start its
 * connection flow with masterCreate(). In demo mode it builds a Demonstracao instead of
 * connecting. Otherwise it asks to switch Bluetooth on and then opens the device list, and
 * onActivityResult routes each returned request code to a handler. That handler tests the link,
 * registers the meter and, after the user confirms, starts new Comunicacao and Conexao objects. A
 * lost link goes to tratarConexaoPerdida(), which offers a reconnection screen whose result comes
 * back the same way, with state shared through static fields on Globais and Conexao.
 */
package br.com.pelnovel.krondroid.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.comunicacao.Comunicacao;
import br.com.pelnovel.krondroid.conexao.Conexao;
import br.com.pelnovel.krondroid.conexao.ListaDispositivos;
import br.com.pelnovel.krondroid.conexao.Reconectar;
import br.com.pelnovel.krondroid.demonstracao.Demonstracao;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

public abstract class MasterActivity extends Activity {
	
	private final String TAG = "MasterActivity ";
	private final Context context = this;
	
	/**
	 * These hold the running connection, demo and communication objects; each is replaced by a new
	 * instance whenever a connection is set up again.
	 */
	private Conexao conexao;
	private Demonstracao demonstracao;
	private Comunicacao comunicacao;
	
	public MasterActivity(){
		super();
		// Every subclass instance overwrites the static adapter shared through Conexao; it is null
		// on devices without Bluetooth.
		Conexao.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	public boolean isBluetoothHardwareEnabled(){
		return Conexao.bluetoothAdapter.isEnabled();
	}
	
	/**
	 * The result arrives in onActivityResult as REQUEST_ENABLE_BT and is handled by
	 * requestEnableBluetooth(). startActivityForResult returns at once, so camadaVisualizacao is
	 * true only while the launch call runs.
	 */
	public void enableBluetoothHardware(){
		Globais.camadaVisualizacao = true;
		Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBluetooth, Globais.REQUEST_ENABLE_BT);
		Globais.camadaVisualizacao = false;
	}
	
	/**
	 * Starts the connection flow. In demo mode it clears Medidor.TL and the old Comunicacao before
	 * building a Demonstracao. Otherwise it asks to enable Bluetooth or, if Bluetooth is already
	 * on, opens ListaDispositivos, whose result returns as REQUEST_LIST.
	 */
	public void showPairedDevicesList(){
		
		if(Globais.demo){
			Medidor.TL = 0;
			comunicacao = null;
			System.gc();
			demonstracao = new Demonstracao();
		}else{
			if(!isBluetoothHardwareEnabled())
				enableBluetoothHardware();
			else{
				Intent serverIntent = new Intent(context,ListaDispositivos.class);
				startActivityForResult(serverIntent, Globais.REQUEST_LIST);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onDestroy (){
		super.onDestroy();
	}
	
	/**
	 * Subclasses call this from their own creation code to start the connection flow.
	 */
	public void masterCreate(){
		showPairedDevicesList();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code started by this class lands here; any other code is ignored.
		switch(requestCode){
			// habilitar bluetooth
			case Globais.REQUEST_ENABLE_BT:
				requestEnableBluetooth(resultCode);	
				break;
			// lista de dispositivos
			case Globais.REQUEST_LIST:
				requestList(resultCode);
				break;
			// reconexão
			case Globais.REQUEST_RECONECTION:
				requestReconnection();
				break;
		}
	}
	
	/**
	 * On RESULT_OK the adapter is checked again before the device list opens. On RESULT_CANCELED
	 * the app is marked disconnected and the activity finishes once the warning is acknowledged.
	 * Any other result code does nothing.
	 */
	private void requestEnableBluetooth(int resultCode){
		
		String title,message;
		AlertDialog.Builder dialog;
		KDialogListener okListener;
		
		if (resultCode == Activity.RESULT_OK) {
			if (isBluetoothHardwareEnabled()) {
				Intent serverIntent = new Intent(context, ListaDispositivos.class);
				startActivityForResult(serverIntent, Globais.REQUEST_LIST);
			}
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			Globais.conectado = false;
			
			title   = getString(R.string.atencao);
			message = getString(R.string.bluetooth_desligado);
			
			okListener = new KDialogListener(){
				public void onClick(DialogInterface dialog, int which){
					finish();
				}
			};
			
			dialog = KDialog.buildOkDialog(context, title, message, okListener);
			dialog.show();
		}
	}
	
	/**
	 * Handles the return from the device list. RESULT_OK returns at once with nothing else done.
	 * For other results, Globais.conectado decides the path. If it is true, the link is tested,
	 * and on success the meter is registered and communication restarts after OK. If the test
	 * fails, the link is released and OK reopens the list. If not connected, the user is asked
	 * whether to try again: yes reopens the list and no finishes the activity.
	 */
	private void requestList(int resultCode){

		Globais.camadaVisualizacao = true;
		
		final String TAGR = "MasterActivity requestList()";
		AlertDialog.Builder dialog;
		KDialogListener okListener;
		String title,message;
		
		if(resultCode == Activity.RESULT_OK){		
			Globais.camadaVisualizacao = false;
			return;
		}
		
		if(Globais.conectado){
			Globais.conectado = Conexao.testarConexao();
			if(Globais.conectado){
				
				try{
					Funcoes.registrarMedidor();
				}catch(Exception e){
					KLog.e(TAGR, e.getMessage());
				}
				
				title   = "";
		        message = getString(R.string.conexao_estabelecida);
		        okListener = new KDialogListener(){
					public void onClick(DialogInterface dialog, int pos){
						Globais.KILL_THREAD_CONEXAO     = false;
						Globais.KILL_THREAD_COMUNICACAO = false;
						Globais.contador				= 0;
						
						comunicacao = null;
						System.gc();
						
						Globais.testarConexao = true;
						comunicacao = new Comunicacao();
						// These objects are created only after the dialog is dismissed, with the
						// kill flags and counter already reset, so they do not see stop flags left
						// true.
						conexao = new Conexao(true);
					}
				};
			}
			else{
				title   = getString(R.string.conexao);
            	message = "\n"+getString(R.string.dispositivo_indisponivel);
            	okListener = new KDialogListener(){
					public void onClick(DialogInterface d, int i){
						showPairedDevicesList();
					}
				};
				KLog.e(TAGR, "Comunicação está indisponível.");
				// Releases the failed link before OK sends the user back to the device list.
				Conexao.desconectarRN(false, "MasterActivity onActivityResult() REQUEST_LIST");
			}
			
			dialog = KDialog.buildOkDialog(context, title, message, okListener);
			dialog.show();
		}
		else{
			KDialogListener yesListener, noListener;
			
			message = getString(R.string.no_conexao_tentar_novamente);
			yesListener = new KDialogListener(){
				public void onClick(DialogInterface dialog, int which){
					showPairedDevicesList();
				}
			};
			noListener = new KDialogListener(){
				public void onClick(DialogInterface dialog, int which){
					finish();
				}
			};
			
			dialog = KDialog.buildYesNoDialog(context, getString(R.string.conexao), message, yesListener, noListener);
			dialog.show();
		}
		
		Globais.camadaVisualizacao = false;
	}
	
	/**
	 * Handles the return from the Reconectar screen. The dialog starts with a default message that
	 * is replaced below, and its OK button runs the chosen listener. A successful test plus a
	 * successful meter registration restarts communication as in requestList(). A failed
	 * registration or failed test goes back to tratarConexaoPerdida(), offering another attempt.
	 */
	protected void requestReconnection(){
		Globais.camadaVisualizacao = true;
		final String TAGR = "MasterActivity onActivityResult() REQUEST_RECONECTION";
		
		AlertDialog.Builder dialog = KDialog.buildOkDialog(this, getString(R.string.conexao), getString(R.string.conexao_estabelecida), null);
		KDialogListener okListener;
		String message;
		
		Globais.conectado = Conexao.testarConexao();
		
		if(Globais.conectado){
			
			// Verifica a disponibilidade de registrar, isto garante que há acesso a comunicação se
			// apenas o teste business da comunicação sendo feito.
			
			if(Funcoes.registrarMedidor()){
				okListener = new KDialogListener(){
    				public void onClick(DialogInterface d, int i){
    					Globais.contador = 0;
    					
    					comunicacao = null;
    					System.gc();
    					
    					Globais.testarConexao = true;
    					comunicacao = new Comunicacao();
    					conexao = new Conexao(true);
    				}
    			};
        		message = getString(R.string.conexao_estabelecida);
			}else{
				okListener = new KDialogListener(){
    				public void onClick(DialogInterface d, int i){
        				tratarConexaoPerdida();
    				}
    			};
        		message = getString(R.string.falha_reconexao);
			}
		}else{
			okListener = new KDialogListener(){
				public void onClick(DialogInterface d, int i){
    				tratarConexaoPerdida();
				}
			};
			KLog.e(TAGR, "Comunicação está indisponível.");
			Conexao.desconectarRN(false, "MasterActivity onActivityResult() REQUEST_RECONECTION");
    		message = getString(R.string.falha_reconexao);
		}
		
		dialog.setMessage(message);
		dialog.setNeutralButton(getString(android.R.string.ok), okListener);
		dialog.show();
		Globais.camadaVisualizacao = false;
	}
	
	/**
	 * Records in Globais.hardwareBluetooth whether the static adapter exists and returns the same
	 * answer; any exception yields false.
	 */
	public boolean verificarPresencaAdaptadorBluetooth(){
		
		final String TAGR = "MasterActivity verificarPresencaAdaptadorBluetooth()";
		
		try{
			if(Conexao.bluetoothAdapter != null){
				Globais.hardwareBluetooth = true;
				return true;
			}
			else{
				Globais.hardwareBluetooth = false;
				return false;
			}
		}catch(Exception e){
			KLog.e(TAGR, e.getMessage());
		}
		return false;
	}
	
	public void tratarConexaoPerdida(){
		
		if(!Globais.demo){//Somente se estiver conectado em modo aplicativo!
			
			// Se conexão foi perdida em algum momento, entra em estado de reconexão
			
			String title   = getString(R.string.con_bluetooth);
        	String message = getString(R.string.con_perdida)+". "+getString(R.string.deseja_reconectar);
        
        	MasterActivity activity = this;
        
	        KDialogListener yesListener = new KDialogListener(){
	    		public void onClick(DialogInterface dialog, int which){
	    			// Reconectar receives 2000 ms in its delay extra, and its result returns
	    			// through onActivityResult as REQUEST_RECONECTION.
	    			Intent showConexao = new Intent(activity, Reconectar.class);
    				showConexao.putExtra("delay", 2000L);
    				startActivityForResult(showConexao, Globais.REQUEST_RECONECTION);
    			}
    		};
    		
    		KDialogListener noListener = new KDialogListener(){
    			public void onClick(DialogInterface dialog, int which){
    				// Giving up clears pending handler messages and brings Main to the top. It
    				// then finishes the activity held in Globais.contextoAtual, which MenuActivity
    				// sets on resume, together with the activities below it that share its
    				// affinity.
    				MessageHandler.removeAllMessages();
    				Intent i = new Intent(Globais.contextoAtual, Main.class) ; 
    				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(i) ;
    				ActivityCompat.finishAffinity((Activity) Globais.contextoAtual);
    			}
    		};
    		
    		AlertDialog.Builder dialog = KDialog.buildYesNoDialog(this, title, message, yesListener, noListener);
	        dialog.show();
		}
	}
	
	
	/**
	 * Offers reconnection when one of the three screen-specific connection-error actions arrives.
	 * This class never registers the receiver itself.
	 */
	public final BroadcastReceiver mReceiver = new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    
	    	String action = intent.getAction();
	    	Globais.camadaVisualizacao = true;
	    	
	    	if("br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_PRINCIPAL".equals(action) ||
	    			"br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_CONFIGURACOES".equals(action) ||
	    			"br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_CONFIGURACOES_PARAMETROS".equals(action)){
				tratarConexaoPerdida();
			}
	        Globais.camadaVisualizacao = false;
	    }
	};
	
	
	
	/**
	 * Demo mode always counts as working. Otherwise the result comes from
	 * Conexao.isBluetoothAlive(), and when that is false a warning is shown; if killActivity is
	 * true, OK finishes the activity. The return value does not wait for the dialog.
	 */
	public boolean isComunicationOk(final boolean killActivity){
		
		boolean comunicationOk = false;
		
		if(Globais.demo){
			comunicationOk = true;
		}
		else{
			if(Conexao.isBluetoothAlive()){
				comunicationOk = true;
			}
			else{
				
				String title   = getString(R.string.con_bluetooth);
		        String message = getString(R.string.sem_conexao);
				
		        KDialogListener okListener = new KDialogListener(){
		        	public void onClick(DialogInterface dialog, int which){
		        		if(killActivity)
		        			finish();
					}
				};
	            KDialog.buildOkDialog(context, title, message, okListener).show();
			}
		}
		
		return comunicationOk;
	}
}
