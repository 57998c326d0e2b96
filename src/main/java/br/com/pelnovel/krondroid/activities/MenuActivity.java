/*
 * Main menu shown after the splash. On creation it goes full screen, starts the inherited
 * connection flow, sets up the action bar and fills a grid whose cells each open FragmentActivity
 * with a 1-based fragment number. While resumed it records itself in Globais.contextoAtual and
 * listens for the generic connection-error broadcast, which triggers the reconnection offer.
 * Leaving asks for confirmation outside demo mode, and destruction drops the Bluetooth link.
 */
package br.com.pelnovel.krondroid.activities;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.components.CustomGrid;
import br.com.pelnovel.krondroid.conexao.Conexao;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

public class MenuActivity extends MasterActivity {

	private final String TAG = "MenuActivity ";
	private final Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			init();
		}
		catch(Exception e){
			KLog.e("MenuActivity onCreate()", e.getMessage());
		}
	}
	
	@Override
	public void onResume(){
		try{
			super.onResume();
			resume();
		}catch(Exception e){
			KLog.e("MenuActivity onResume()", e.getMessage());
		}
	}
	
	@Override
	public void onPause(){
		try{
			super.onPause();
			pause();
		}catch(Exception e){
			KLog.e("MenuActivity onPause()", e.getMessage());
		}
	}
	
	@Override
	public void onBackPressed(){
		backPress();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		destroy_2();
	}
	
	private void init(){
		// The layout must be set before masterCreate() may show dialogs and before
		// setMenuGridView() looks up the grid.
		setUpScreen();
		masterCreate();
		setActionBar();
		setMenuGridView();
	}
	
	private void resume(){
		
		// MasterActivity's reconnection dialog uses this to decide which task to finish when the
		// user gives up.
		Globais.contextoAtual = context;
		
		registerBroadcasts();
		//faz o menu fechar a atividade atual (de acordo com chamados na tela de configurações...)
		if(getIntent().getBooleanExtra("EXIT", false)){
			finish();
		}
	}
	
	/**
	 * Unregisters the receiver added in resume(), so the registration exists only while the screen
	 * is resumed.
	 */
	private void pause(){
		unregisterReceiver(mReceiver);
	}
	
	private void backPress(){
		
		if(Globais.demo){
			// Signals the demo thread to stop before leaving; demo mode asks for no confirmation.
			Globais.KILL_THREAD_DEMONSTRACAO = true;
			finish();
		}else{
			
			String title   = getString(R.string.aviso);
	        String message = getString(R.string.saindo_aplicativo);
	        
	        KDialogListener yesListener = new KDialogListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			};
	        
	        KDialog.buildYesNoDialog(context, title, message, yesListener, null).show();
		}
	}
	
	private void destroy_2(){
		// Drops the Bluetooth link whenever the menu is destroyed, whether by back, EXIT or the
		// system.
		Conexao.desconectarRN(true, "MenuActivity onDestroy()");
	}
	
	private void setUpScreen(){
		//ocultando a barra de notificações da plataforma
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);    
		setContentView(R.layout.icon_grid_screen);
		
	}
	
	private void setActionBar(){
		//configurar icones do menu superior
		ActionBar ab = getActionBar();
		ab.setTitle(R.string.analisador_qualidade_energia);
		ab.setIcon(R.drawable.btn_home);       
		ab.setDisplayHomeAsUpEnabled(true);
	}
	
	private void setMenuGridView(){
		
		Point displaySize=new Point();
		getWindowManager().getDefaultDisplay().getSize(displaySize);
		
		GridView gridview = (GridView) findViewById(R.id.gridView1);
		// Five columns span the screen width; on a 1280-pixel-wide display each column is 256
		// pixels.
		gridview.setColumnWidth(displaySize.x/5);
		gridview.setAdapter(new CustomGrid(this));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
				Intent fragActivity = new Intent(context, FragmentActivity.class);
				// Grid positions start at 0 but the extra starts at 1, so the first cell sends
				// fragment 1.
				fragActivity.putExtra("fragment", (position+1));
				startActivity(fragActivity);
			}
		});
	}
	
	private void registerBroadcasts(){
		IntentFilter filtro = new IntentFilter("br.com.pelnovel.krondroid.ERRO_CONEXAO");
		registerReceiver(mReceiver, filtro);
	}
	
	
	/**
	 * This field hides the public mReceiver inherited from MasterActivity. Only the plain
	 * ERRO_CONEXAO action is registered here, not the three screen-specific ones.
	 */
	private BroadcastReceiver mReceiver=new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent intent){
			if(intent.getAction().equals("br.com.pelnovel.krondroid.ERRO_CONEXAO")){
				tratarConexaoPerdida();
			}
		}
	};
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean chosen = false;
		switch (item.getItemId()) {
			// The home icon behaves like the back key, including the exit confirmation.
			case android.R.id.home:
				onBackPressed();
				chosen = true;
				break;
			default:
				chosen = super.onOptionsItemSelected(item);
		}
		return chosen;
	}
}
