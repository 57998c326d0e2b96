/*
 * Hosts the meter screens as fragments in one full-screen activity, switched through a slide-out
 * drawer whose list position is the screen number. The starting screen comes from the saved state
 * or the launching intent's "fragment" extra and is kept in the static currentFragment.
 * getFragment maps a screen number to a fragment, or shows a warning and returns null when the
 * meter lacks that feature; both the first screen and drawer clicks go through it. Each resume
 * records the context in Globais, registers the screen-off and connection-error receiver and
 * refreshes the subtitle from Medidor; pause unregisters it. Back navigation asks for confirmation
 * while a memory, percentile or grouping read is in progress.
 */
package br.com.pelnovel.krondroid.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.activities.fragments.AgrupamentosFragment;
import br.com.pelnovel.krondroid.activities.fragments.ConfiguracoesFragment;
import br.com.pelnovel.krondroid.activities.fragments.DesequilibrioFragment;
import br.com.pelnovel.krondroid.activities.fragments.DiagramaFasorialFragment;
import br.com.pelnovel.krondroid.activities.fragments.EnergiasDemandasFragment;
import br.com.pelnovel.krondroid.activities.fragments.EventosFragment;
import br.com.pelnovel.krondroid.activities.fragments.FatorPotenciaFragment;
import br.com.pelnovel.krondroid.activities.fragments.FlickerFragment;
import br.com.pelnovel.krondroid.activities.fragments.GraficosFragment;
import br.com.pelnovel.krondroid.activities.fragments.HarmonicosFragment;
import br.com.pelnovel.krondroid.activities.fragments.MedidorFragment;
import br.com.pelnovel.krondroid.activities.fragments.MemoriaAgregacaoFragment;
import br.com.pelnovel.krondroid.activities.fragments.MemoriaMassaFragment;
import br.com.pelnovel.krondroid.activities.fragments.MemoriaMassaParticionadaFragment;
import br.com.pelnovel.krondroid.activities.fragments.PercentilFragment;
import br.com.pelnovel.krondroid.activities.fragments.ProdistFragment;
import br.com.pelnovel.krondroid.components.NavigationAdapter;
import br.com.pelnovel.krondroid.components.NavigationItem;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentActivity extends MasterActivity {
	
	/**
	 * Prefix for log tags; the trailing space separates it from the method name appended at each
	 * KLog call.
	 */
	private final String TAG = "FragmentActivity ";
	
	/**
	 * Used for dialogs and stored in Globais.contextoAtual.
	 */
	private Context context = this;
	
	/**
	 * Links the action bar home button to the drawer; onPostCreate, onConfigurationChanged and
	 * onOptionsItemSelected must forward to it.
	 */
	private ActionBarDrawerToggle abDrawerToggle;
	private DrawerLayout dlMenuDeslizante;
	private ListView lvMenuDeslizante;
	/**
	 * Keeps the title and icon ids of each drawer entry, by position, for the action bar; built in
	 * setNavigationBar, so setActionBar must run after it.
	 */
	private NavigationAdapter navigationAdapter;
	
	/**
	 * Static, so it outlives this instance and is shared by every FragmentActivity; it is reset
	 * from the saved state or the launching intent on each create.
	 */
	private static int currentFragment;
	
	/**
	 * Kept only so setUpScreen, called from init, can tell a fresh start from a recreation.
	 */
	private Bundle savedState;

	@Override
    public void onCreate(Bundle savedInstanceState) {	
		try{
			super.onCreate(savedInstanceState);
			
			// Must be set before init(), which reads it to pick the screen and decide whether to
			// add a fragment.
			savedState = savedInstanceState;
			
			init();
			
		}catch(Exception e){
			// Failures are logged by message and not rethrown, so a failed setup leaves the
			// activity open.
			KLog.e(TAG+"onCreate()", e.getMessage());
		}
	}
	
	@Override
	public void onResume(){
		try{
			super.onResume();
			
			// Registering here and unregistering in pause keeps the receiver paired; each pause
			// expects a prior resume.
			resume();
			
		}catch(Exception e){
			KLog.e(TAG+"onResume()", e.getMessage());
		}
	}
	
	@Override
    public void onPause() {
		try{
			super.onPause();
			
			pause();
			
		}catch(Exception e){
			KLog.e(TAG+"onPause()", e.getMessage());
		}
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same key in setUpScreen so the drawer selection and title survive
		// recreation.
		outState.putInt("fragment", currentFragment);
	}
	
	@Override
	public void onBackPressed(){	
		// Screen 0 is the home entry, so only a real screen goes through the exit checks; on home
		// the default back behaviour applies.
		if(currentFragment != 0){
			validateBackPress();
		}else{
			super.onBackPressed();
		}
	}
	
	private void init(){		
		// Order matters: setUpScreen sets currentFragment and the layout, setNavigationBar needs
		// the layout and builds navigationAdapter, and setActionBar reads both.
		setUpScreen();
		setNavigationBar();
		setActionBar();
	}
	
	private void resume(){
		Globais.contextoAtual = context;
		registerBroadcasts();
		configViewsByTL();
	}
	
	private void pause(){
		unregisterReceiver(mReceiver);
	}
	
	private void validateBackPress(){
		// Closes the drawer first so it does not stay open behind the dialog or during finish.
		dlMenuDeslizante.closeDrawers();
    	
    	if(Globais.demo)
    		finish();
		else{
	    	// The aggregation memory counts as busy while its read is running or has finished.
	    	boolean memoriaAgregacaoOcupada = 
			Globais.TELA_MEMORIA_AGREGACAO_ANDAMENTO || Globais.TELA_MEMORIA_AGREGACAO_FINALIZADA;
	    	
	    	// Each pair is a screen flag and its read flag in Globais; leaving is confirmed only
	    	// when the matching screen is the one with a read in progress.
	    	if((Globais.TELA_MEMORIA_AGREGACAO && memoriaAgregacaoOcupada)
	    		|| (Globais.TELA_MEMORIA_MASSA && Globais.TELA_MEMORIA_MASSA_LEITURA_ANDAMENTO)
	    		|| (Globais.TELA_MEMORIA_MASSA_PARTICIONADA && Globais.TELA_MEMORIA_MASSA_PARTICIONADA_LEITURA_ANDAMENTO)
	    		|| (Globais.TELA_PERCENTIL && Globais.TELA_PERCENTIL_LEITURA)
	    		|| (Globais.TELA_AGRUPAMENTOS && Globais.TELA_AGRUPAMENTOS_LEITURA))
			{
				String title = getString(R.string.aviso);
				String message = getString(R.string.sair_em_leituras);
				
				KDialogListener yesListener = new KDialogListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FragmentActivity.this.finish();
					}
				};
			
				// Only the yes answer has a listener, which finishes the activity; no is passed
				// null.
				KDialog.buildYesNoDialog(context, title, message, yesListener, null).show();
			}
	    	else
				finish();	
		}
	}
	
	private void setUpScreen(){
		Globais.contextoAtual = context;
		
		// Full screen and keep-screen-on are set around setContentView; the screen-off receiver
		// finishes the activity, so keeping the screen on also keeps it alive.
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.fragment_base);
		
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// A saved state wins over the intent; a missing key in either gives 0, the home entry.
		if(savedState != null)
			currentFragment = savedState.getInt("fragment", 0);
		else
			currentFragment = getIntent().getIntExtra("fragment", 0);
		
		// On recreate the framework restores the previous screen itself.
		Fragment fragment = savedState == null ? getFragment(currentFragment) : null;
		
		// With screen 0 or an unavailable feature (getFragment showed a warning and returned null)
		// the frame stays empty while the drawer still works.
		if(currentFragment != 0 && fragment != null){
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(
					R.anim.card_flip_right_in, R.anim.card_flip_right_out,
					R.anim.card_flip_left_in, R.anim.card_flip_left_out);
			// add rather than replace, since the frame is empty on a fresh start.
			ft.add(R.id.frame_layout, fragment);
			ft.commit();
		}
	}
	
	private void setNavigationBar(){
        // Entry order is the screen numbering used by getFragment, currentFragment and
        // navigationAdapter: home is 0, memoria_massa is 6, memoria_agregacao is 15. Screen 16 has
        // no entry and is reached only by remapping 6.
        ArrayList<NavigationItem> navList =  new ArrayList<NavigationItem>();
        navList.add(new NavigationItem(R.string.home, R.drawable.btn_home));
        navList.add(new NavigationItem(R.string.medidor, R.drawable.ms_btn_medidor));
        navList.add(new NavigationItem(R.string.graficos, R.drawable.ms_btn_graficos));
        navList.add(new NavigationItem(R.string.eventos, R.drawable.ms_btn_eventos));
        navList.add(new NavigationItem(R.string.energias_demandas, R.drawable.ms_btn_energias_demandas));
        navList.add(new NavigationItem(R.string.flicker, R.drawable.ms_btn_flicker));
        navList.add(new NavigationItem(R.string.memoria_massa, R.drawable.ms_btn_memoria));
        navList.add(new NavigationItem(R.string.harmonicos, R.drawable.ms_btn_harmonicos));
        navList.add(new NavigationItem(R.string.diagrama, R.drawable.ms_btn_diagrama));
        navList.add(new NavigationItem(R.string.configuracoes, R.drawable.ms_btn_configuracoes));
        navList.add(new NavigationItem(R.string.percentil, R.drawable.ms_btn_percentil));
        navList.add(new NavigationItem(R.string.agregados, R.drawable.ms_btn_agregados));
        navList.add(new NavigationItem(R.string.desequilibrio, R.drawable.ms_btn_desequilibrio));
        navList.add(new NavigationItem(R.string.fator_potencia, R.drawable.ms_btn_fator_potencia));
        navList.add(new NavigationItem(R.string.prodist, R.drawable.ms_btn_prodist));
        navList.add(new NavigationItem(R.string.memoria_agregacao, R.drawable.ms_btn_memoria_agregacao));
        navigationAdapter = new NavigationAdapter(getApplicationContext(), navList);
 
        // SimpleAdapter needs string values, so each entry becomes a map; the icon resource id is
        // stored as text and the ImageView binding parses it back to set the resource.
        List<HashMap<String,String>> listInfo = new ArrayList<HashMap<String, String>>();
        
        for(NavigationItem navItem:navList){
        	HashMap<String, String> hm = new HashMap<String, String>();
        	hm.put("name", getString(navItem.getTitle()));
        	hm.put("image", Integer.toString(navItem.getIcon()));
        	listInfo.add(hm);
        }
        
        String[] from = {"image", "name"};
        SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), listInfo, R.layout.navigation_item, from, new int[] {R.id.icon_image_view, R.id.title_text_view}); 
        
        dlMenuDeslizante = (DrawerLayout) findViewById(R.id.drawer_layout);
        dlMenuDeslizante.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
 
        lvMenuDeslizante = (ListView) findViewById(R.id.left_drawer);
        lvMenuDeslizante.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvMenuDeslizante.setAdapter(adapter);
        // Marks the current screen on start, e.g. 4 highlights energias_demandas.
        lvMenuDeslizante.setItemChecked(currentFragment, true);
        lvMenuDeslizante.setOnItemClickListener (
    		new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The home entry behaves like back: exit checks, or plain back when already on
                    // home.
                    if (pos == 0) {
                    	onBackPressed();
                    } else {  
                    	Fragment fragment = getFragment(pos);

                        // Single choice mode has already checked the tapped row; when the feature
                        // is unavailable the check goes back to the current screen.
                        if(fragment == null)
                        	lvMenuDeslizante.setItemChecked(currentFragment, true);
                        else if(currentFragment != pos){
                        	// Stores the tapped position, not the remapped one, so with the
                        	// partitioned mass memory screen currentFragment stays 6 and the title
                        	// comes from entry 6.
                        	currentFragment = pos;
                        	
                        	FragmentTransaction ft = getFragmentManager().beginTransaction();
                        	ft.setCustomAnimations(
                        			R.anim.card_flip_right_in, R.anim.card_flip_right_out,
                        			R.anim.card_flip_left_in, R.anim.card_flip_left_out);
                        	// replace swaps out whichever fragment is in the frame and plays the
                        	// flip animations.
                        	ft.replace(R.id.frame_layout, fragment);
                        	ft.commit();
                        	
                            getActionBar().setTitle(navigationAdapter.getItem(pos).getTitle());
                            getActionBar().setIcon(navigationAdapter.getItem(pos).getIcon());
                            dlMenuDeslizante.closeDrawer(lvMenuDeslizante);
                            lvMenuDeslizante.setItemChecked(pos, true);
                        }
                    }                    
                }
            }
        );
        
		// Shows the home button as an up affordance, which the drawer toggle then draws as the
		// drawer indicator.
		getActionBar().setDisplayHomeAsUpEnabled(true);		
		getActionBar().setHomeButtonEnabled(true);
		
		abDrawerToggle = new ActionBarDrawerToggle(this, dlMenuDeslizante, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close){

					@Override
					public void onDrawerClosed(View view) {
						super.onDrawerClosed(view);
						// Rebuilds the options menu so onPrepareOptionsMenu can hide group 1 while
						// the drawer is open.
						invalidateOptionsMenu();
					}

					@Override
					public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
						invalidateOptionsMenu();
					}
				
		};
		
		abDrawerToggle.setDrawerIndicatorEnabled(true);
        // The toggle also receives the drawer's slide and open/close events through this listener.
        dlMenuDeslizante.setDrawerListener(abDrawerToggle);
	}
	
	private void setActionBar(){	
		ActionBar ab = getActionBar();
		ab.setDisplayShowTitleEnabled(true);
		
        // Home keeps the default title and icon; other screens take those of their drawer entry.
        if (currentFragment != 0){
        	ab.setTitle(navigationAdapter.getItem(currentFragment).getTitle());
    		ab.setIcon(navigationAdapter.getItem(currentFragment).getIcon());
        }
	}
	
	private void configViewsByTL(){
		// Demo mode shows TL 00 and the series "DEMO" regardless of the meter.
		int tl = Globais.demo ? 0 : Medidor.TL;
		
		// Pads to two digits: TL 3 gives "03", TL 12 gives "12".
		String strTL = (tl < 10 ? "0" : "") + tl;
		
		String medidor = Globais.demo ? "DEMO" : Medidor.serieString;
		
		// The subtitle prefix is chosen from Medidor.mod and Medidor.modulosEspeciais; the rest of
		// the text is the same in all three branches.
		if(Medidor.mod == 176){
			if(Medidor.modulosEspeciais == Globais.KONECT_MBOX)
				getActionBar().setSubtitle("M-BOX " + " N\u00ba S\u00e9rie " + medidor + " - TL " + strTL);
			else
				getActionBar().setSubtitle("KONECT " + " N\u00ba S\u00e9rie " + medidor + " - TL " + strTL);
		}else{
			getActionBar().setSubtitle("MULTKNG" + " N\u00ba S\u00e9rie " + medidor + " - TL " + strTL);
		}
	}
	
	private void registerBroadcasts(){
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// The same receiver is registered for both actions and unregistered once in pause.
		registerReceiver(mReceiver, filter);
		
		IntentFilter filter1 = new IntentFilter("br.com.pelnovel.krondroid.ERRO_CONEXAO");
		registerReceiver(mReceiver, filter1);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){ 
		
		public void onReceive(Context context, Intent intent) {
			String rec = intent.getAction();
			
			// A connection error goes to tratarConexaoPerdida; screen off closes the activity.
			if(rec.equals("br.com.pelnovel.krondroid.ERRO_CONEXAO")) {
				tratarConexaoPerdida();
			} else if( rec.equals(Intent.ACTION_SCREEN_OFF) ){
				finish();
			}
		}
		
	};
	
	/**
	 * screen is a drawer position: 0 and any value without a case return null with no dialog.
	 * Unavailable features show a warning dialog as a side effect and also return null, so every
	 * caller treats null as "stay on the current screen".
	 */
	private Fragment getFragment(int screen){
		Fragment fragment = null;
		
		int pos = screen;
		
		// On this meter version and firmware the mass memory screen is the partitioned one
		if(pos == 6 && Medidor.versao == 49
				&& Medidor.firmware >= 14)
			pos = 16;
		
        // Konect meters get a warning instead of events (3), flicker (5), harmonics (7), phasor
        // diagram (8), percentile (10), groupings (11) and prodist (14).
        switch (pos) {
            case 1:  fragment = MedidorFragment.newInstance(); break;
            case 2:  fragment = GraficosFragment.newInstance(); break;
            case 3:  
            	if(Medidor.medidorKonect){
            		String message = getString(R.string.sem_eventos_mod);    	
                    KDialog.buildWarningDialog(this, message, null).show();
                }else{
                	fragment = EventosFragment.newInstance();
                }
            	break;
            case 4:  fragment = EnergiasDemandasFragment.newInstance(); break;
            case 5:  
            	if(Medidor.medidorKonect){
            		String message = getString(R.string.sem_flicker);    	
                    KDialog.buildWarningDialog(this, message, null).show();
                }else{
                	fragment = FlickerFragment.newInstance();
                }
            	break;
            case 6:  
            	// Demo mode opens the memory screens even when the meter reports none.
            	if(Medidor.memoriaDeMassa || Globais.demo){
            		fragment = MemoriaMassaFragment.newInstance();
            	}else{
            		String message = getString(R.string.nao_possui_mm);    	
                    KDialog.buildWarningDialog(this, message, null).show();
            	}
            	
            	break;
            case 7:  
            	if(Medidor.medidorKonect){
            		String message = getString(R.string.sem_hamornicos);    	
                    KDialog.buildWarningDialog(this, message, null).show();
                }else{
                	fragment = HarmonicosFragment.newInstance();
                }
            	break;
            case 8:  
            	if(Medidor.medidorKonect){
            		String message = getString(R.string.sem_diagrama_fasorial);    	
                    KDialog.buildWarningDialog(this, message, null).show();
                }else{
                	fragment = DiagramaFasorialFragment.newInstance();
                }
            	break;
            case 9:  fragment = ConfiguracoesFragment.newInstance(); break;
            case 10: 
            	if(Medidor.medidorKonect){
            		String message = getString(R.string.sem_percentil);    	
                    KDialog.buildWarningDialog(this, message, null).show();
                }else{
                	fragment = PercentilFragment.newInstance();
                }
            	break;
            case 11:
            	if(Medidor.medidorKonect){
            		String message = getString(R.string.sem_agrupamentos);    	
                    KDialog.buildWarningDialog(this, message, null).show();
                }else{
                	fragment = AgrupamentosFragment.newInstance();
                }
            	break;
            case 12: 
            	// With TL 1 or 2 the imbalance screen is refused unless in demo; e.g. TL 1 outside
            	// demo shows the warning, and TL 1 in demo opens the screen.
            	boolean semDesequilibrio = Medidor.TL == 1 || Medidor.TL == 2;
            	
            	if(semDesequilibrio && Globais.demo == false){
            		String message = getString(R.string.sem_desequilibrio);
                    KDialog.buildWarningDialog(this, message, null).show();
            	}else{
            		fragment = DesequilibrioFragment.newInstance();
            	}		
            	break;
            case 13: fragment = FatorPotenciaFragment.newInstance(); break;
            case 14: 
            	if(Medidor.medidorKonect){
            		String message = getString(R.string.sem_prodist);    	
                    KDialog.buildWarningDialog(this, message, null).show();
                }else{
                	fragment = ProdistFragment.newInstance();
                }
            	break;
            case 15: 
            	if(Medidor.memoriaDeAgregacao || Globais.demo){
            		fragment = MemoriaAgregacaoFragment.newInstance();
            	}else{
            		String message = getString(R.string.nao_possui_mm_agreg);    	
                    KDialog.buildWarningDialog(this, message, null).show();
            	}
            	break;
            // Reached only through the remap from 6, with the same availability rule as case 6.
            case 16:
            	if(Medidor.memoriaDeMassa || Globais.demo){
            		fragment = MemoriaMassaParticionadaFragment.newInstance();
            	}else{
            		String message = getString(R.string.nao_possui_mm);    	
                    KDialog.buildWarningDialog(this, message, null).show();
            	}
            	
            	break;
        }
        
        return fragment;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the menu be shown and prepared.
        return true;
    }	

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes home taps that open or close the drawer; only other items reach the
		// switch.
		if (abDrawerToggle.onOptionsItemSelected(item))
			return true;
		
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Falls back to the back handling, with the same confirmation for reads in
	        	// progress.
	        	onBackPressed();
        	break;
        	default:
        		return super.onOptionsItemSelected(item);
        }
        
        return true;
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    boolean drawerOpen = dlMenuDeslizante.isDrawerOpen(lvMenuDeslizante);
	    // Group 1 is hidden while the drawer covers the content.
	    menu.setGroupVisible(1, !drawerOpen);
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the indicator after the drawer state has been restored, so it matches an open or
		// closed drawer.
		abDrawerToggle.syncState();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update its indicator on rotation or other configuration changes.
        abDrawerToggle.onConfigurationChanged(newConfig);
    }
}
