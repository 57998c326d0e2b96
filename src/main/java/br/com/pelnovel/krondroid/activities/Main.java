/*
 * Shows a landscape, full-screen splash screen and sets up the Bluetooth device database. Three
 * seconds later it runs itself as a Runnable on the UI thread. If the device has a Bluetooth
 * adapter, it copies the asset files to storage and shows the action bar, whose menu opens the
 * app, the logger, the demo, the manual or the about dialog. Otherwise it shows a warning and
 * closes. The back key does nothing until that delayed step succeeds, and the menu actions set the
 * shared Globais.demo flag that the opened screens read.
 */
package br.com.pelnovel.krondroid.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.controle.DispBluetoothBD;
import br.com.pelnovel.krondroid.logger.LoggerActivity;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;
import br.com.pelnovel.krondroid.util.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Main extends Activity implements Runnable {

	private final String TAG = "Main ";
	private final Context context = this;
	private BluetoothAdapter mBluetoothAdapter;
	private ImageView iv = null;
	private Handler handler;
	/**
	 * Delay in milliseconds before run() executes; 3000 gives a three-second splash.
	 */
	private long duracao = 3000;
	/**
	 * Only run() sets this, once the adapter check passes; until then onBackPressed ignores the
	 * back key.
	 */
	private boolean podeFinalizar = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Clears the shared kill flags before anything starts, so a flag left true cannot stop
		// connection, communication or demo threads started later.
		Globais.KILL_THREAD_CONEXAO    	  = false;
		Globais.KILL_THREAD_COMUNICACAO	  = false;
		Globais.KILL_THREAD_DEMONSTRACAO  = false;
		
		super.onCreate(savedInstanceState);
		// The action bar stays hidden during the splash. run() shows it again only when a
		// Bluetooth adapter exists, so the start menu is reachable only on such devices.
		getActionBar().hide();
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.splash_screen);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// The view is looked up once; later onStart calls keep the same view and background.
		if(iv == null){
			iv = (ImageView) findViewById(R.id.iv);
			iv.setBackgroundResource(R.drawable.bg_splash_screen);
		}
		try{
			// A database failure only shows a warning; the splash timer below is still started.
			DispBluetoothBD dispBluetoothBusiness = new DispBluetoothBD(this);
			dispBluetoothBusiness.getWSParameter();
			KLog.i("Main Banco de Dados", "criado com sucesso!");
		}
		catch(Exception e){
			String title   = getString(R.string.aviso);
	        String message = getString(R.string.database_inicializar_erro);
	        KDialog.buildOkDialog(context, title, message, null).show();
	        KLog.e("Main Banco de Dados", "problemas na criação");
		}
		
        handler = new Handler();
        // The Handler is bound to the main thread, so run() executes there after duracao
        // milliseconds and may touch views and dialogs directly.
        handler.postDelayed(this, duracao);
        
        // run() can still read this even though it is assigned after posting, because the posted
        // callback cannot execute until this method returns on the same thread. getDefaultAdapter
        // returns null on devices without Bluetooth.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_splash_screen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
			case R.id.start_action: 
				actionStartApp();
				break;
			case R.id.start_logger: 
				actionStartLogger();
				break;
			case R.id.start_demo:
				actionStartDemo();
				break;
			case R.id.start_manual:
				actionOpenManual();
				break;
			case R.id.start_about:
				actionStartAbout();
				break;
		}
		// The superclass result is returned even when a case above handled the item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if(podeFinalizar)
			finish();
	}

	@Override
	public void onDestroy (){
		super.onDestroy();
	}

	/**
	 * Copies every top-level asset file into the directory from Storage.getKrondroidPath(),
	 * keeping each file name. An IOException on one file is logged and the loop moves on to the
	 * next, while a failed storage check ends the whole copy.
	 */
	private void copyAssets() {
    	AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        }
        catch (IOException e) {
            KLog.i("Não obter item:", e.getMessage());
        }
        for(String filename : files) {
            try {
	        	//copia os arquivos da pasta assets da aplicação
	        	//caso o armazenamento móvel esteja indisponível, não irá copiar
	    		String caminho = Storage.getKrondroidPath();
	    		// The copy stops at the first file if the storage state check or the path check
	    		// fails.
	    		if( !(Storage.checkState() && Storage.checkPath(caminho)) )
	    			return;
            	
                InputStream in  = assetManager.open(filename);
                OutputStream out = new FileOutputStream(caminho+filename);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            }
            catch(IOException e) {
                KLog.i("Não obter item:", e.getMessage());
            }
        }
    }
     
    /**
     * Streams in to out in 1024-byte chunks, writing only the bytes each read returned; a
     * 2500-byte asset goes out as 1024, 1024 and 452 bytes. The caller must close both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
        	out.write(buffer, 0, read);
        }
    }

	@Override
	public void run() {
		
		try{
			// Null here means the device has no Bluetooth adapter, so the app cannot continue.
			if(mBluetoothAdapter != null){
				copyAssets();
				getActionBar().show();
				podeFinalizar = true;
			}
			else{
				//encerra a aplicação, o aparelho não possui adaptador bluetooth
				String title   = getString(R.string.aviso);
		        String message = getString(R.string.no_hard_bluetooth);
		        
		        KDialogListener okListener = new KDialogListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				};
		        // Pressing OK finishes this activity, so without an adapter the splash screen is
		        // the end of the app.
		        AlertDialog.Builder dialog = KDialog.buildOkDialog(context, title, message, okListener);
		        dialog.show();
			}
		}
		catch(Exception e){
			KLog.e("Main run()", e.getMessage());
		}
	}
	
	
	/**
	 * Opens sample.pdf from the app's storage directory in whatever viewer handles
	 * application/pdf. A missing file and a missing viewer each produce a warning dialog instead.
	 */
	private void actionOpenManual(){
		String title   	  = getString(R.string.aviso);
		String message = getString(R.string.no_pdf_reader);
		String caminho    = Storage.getKrondroidPath("sample.pdf");
		
		File manual = new File(caminho);
		
		if(manual.exists()){
			Uri path  = Uri.fromFile(manual);
			
			Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
			pdfIntent.setDataAndType(path, "application/pdf");
			pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
			try{
			    startActivity(pdfIntent);
			}
			catch(ActivityNotFoundException eActivityNotFound){
			    message = getString(R.string.no_pdf_reader);
			    KDialog.buildOkDialog(context, title, message, null).show();
			}catch(Exception e) {
				KLog.e("Main manualAction", e.getMessage());
		    }
		}else{
			message = getString(R.string.manual_indisponivel);
			KDialog.buildOkDialog(context, title, message, null).show();
		}
	}
	
	private void actionStartDemo(){
		startActivity(new Intent(context, MenuActivity.class));
		// Setting the flag after startActivity still works because the new activity is created
		// later on this main thread. MenuActivity therefore sees demo as true when masterCreate()
		// reads it.
		Globais.demo = true;
	}
	
	private void actionStartApp(){
		startActivity(new Intent(context, MenuActivity.class));
		Globais.demo = false;
	}
	
	private void actionStartLogger(){
		startActivity(new Intent(context,LoggerActivity.class));
		Globais.demo = false;
	}
	
	private void actionStartAbout(){
		
		String title  = getString(R.string.label_sobre);
		String versao = null;
		
		// Obtém a versão do aplicativo
		try {
		    // If the package lookup fails, versao stays null and the dialog shows the word null as
		    // the version.
		    versao = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		String message = getString(R.string.app_nick)+" "+
					getString(R.string.dialogo_versao)+" "+versao+"\n"+
					getString(R.string.dialogo_visite)+" "+getString(R.string.dialogo_site)+"\n"+
					getString(R.string.dialogo_suporte)+" "+getString(R.string.dialogo_email);
		
		KDialog.buildOkDialog(context, title, message, null).show();
	}
}
