/*
 * Settings screen for the connected meter. Its options menu lists the configuration areas, enabled
 * or disabled from the Medidor capability flags and the demo flag. Each menu choice first calls
 * resetSettings, which clears every configuration flag and tears down any mass-memory editor built
 * inside the container. It then opens a dedicated settings activity, shows the connection dialog,
 * or builds a ConfiguracoesMM view in place. The receiver is registered in resume and unregistered
 * in pause.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.activities.Main;
import br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityBluetooth;
import br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao;
import br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityEnergiasDemandas;
import br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityEthernet;
import br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityEventos;
import br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityMemoriaAgregacao;
import br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityParametros1;
import br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityParametros2;
import br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityParametros3;
import br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityProdist;
import br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityRelogio;
import br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesMM;
import br.com.pelnovel.krondroid.conexao.Conexao;
import br.com.pelnovel.krondroid.conexao.ListaDispositivos;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;

public class ConfiguracoesFragment extends KFragment
{
	// ----------------------------------------------- definicoes ------------------------------------------------ //
	private static final String TAG = "ConfiguracoesFragment ";
	private static final int LAYOUT = R.layout.fragment_configuracoes;
	// ----------------------------------------------- objetos --------------------------------------------------- //
	private RelativeLayout container;
	/**
	 * Set only by actionMM. It is non-null while the mass-memory editor is shown in the container,
	 * and resetSettings finalizes it and sets it back to null.
	 */
	private ConfiguracoesMM confMM;
	// ----------------------------------------------- estaticos ------------------------------------------------- //
	private Activity activity;
		
	// ----------------------------------------------------------------------------------------------------------- //
	// --------------------------------------------- receptores ------------------------------------------------- //
	// ----------------------------------------------------------------------------------------------------------- //
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			intent.getAction();
		}
	};
	
	// --------------------------------------------------------------------------------------------------------- //
	// ---------------------------------------- sobreescritos do F ----------------------------------------------- //
	// --------------------------------------------------------------------------------------------------------- //
	public static ConfiguracoesFragment newInstance()
	{
		ConfiguracoesFragment fragment = new ConfiguracoesFragment();
		Bundle arguments = new Bundle();
		arguments.putString("ArgumentTag", TAG);
		arguments.putInt("ArgumentLayout", LAYOUT);
		fragment.setArguments(arguments);
		return fragment;
	}
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear(); inflater.inflate(R.menu.menu_configuracoes, menu);
		// The mass-memory items are enabled only when the meter reports that capability.
		menu.findItem(R.id.configuracoes_memoria_agregacao).setEnabled(Medidor.memoriaDeAgregacao);
		menu.findItem(R.id.configuracoes_memoria_massa).setEnabled(Medidor.memoriaDeMassa);
		// Konect meters get Ethernet, while campaign, parameters 3, events and PRODIST are
		// disabled. Every other meter keeps those four but loses Ethernet.
		if(Medidor.medidorKonect)
		{
			menu.findItem(R.id.configuracoes_campanha_medicao).setEnabled(false);
			menu.findItem(R.id.configuracoes_parametros3).setEnabled(false);
			menu.findItem(R.id.configuracoes_eventos).setEnabled(false);
			menu.findItem(R.id.configuracoes_prodist).setEnabled(false);
			menu.findItem(R.id.configuracoes_ethernet).setEnabled(true);
		}
		else menu.findItem(R.id.configuracoes_ethernet).setEnabled(false);
		// This runs after the per-item settings, so in demo mode it overrides them and disables
		// every item in the default group.
		if(Globais.demo) menu.setGroupEnabled(0, false);
	}
	@Override protected void init()
	{
		Globais.TELA_CONFIGURACOES = true;
		activity = getActivity();
		setHasOptionsMenu(true);
	}
	@Override protected void instanceViews(View v)
	{
		container = (RelativeLayout)v.findViewById(R.id.rl_container);
	}
	@Override protected void resume() { registerBroadcasts(); }
	@Override protected void pause() { activity.unregisterReceiver(mReceiver); }
	/**
	 * resetSettings needs container, so it depends on instanceViews having run before destroy.
	 */
	@Override protected void destroy() { resetSettings(); Globais.TELA_CONFIGURACOES = false; }
	// --------------------------------------------------------------------------------------------------------- //
	// ---------------------------------------- criados ---------------------------------------------------------- //
	// --------------------------------------------------------------------------------------------------------- //
	private void actionConexao()
	{
		// Shows a two-choice dialog. Both choices disconnect first. The first opens the device
		// list to pick a new connection, and the second confirms the disconnection and then
		// restarts the app at Main.
		String title = getString(R.string.con_bluetooth);
		String message = getString(R.string.opcoes_conexao);
		String yesButton = getString(R.string.opcoes_de_conexoes);
		String noButton = getString(R.string.desconectar);
		int icon = R.drawable.bluetooth;
		KDialogListener yesListener = new KDialogListener()
		{
			@Override public void onClick(DialogInterface dialog, int which) 
			{
				Conexao.desconectarRN(true, "ConfiguracoesFragment actionConexao()");
				// Started through the activity, so the REQUEST_LIST result goes to the activity's
				// onActivityResult, not to this fragment.
				activity.startActivityForResult(new Intent(activity, ListaDispositivos.class), Globais.REQUEST_LIST);
			}
		};
		KDialogListener noListener = new KDialogListener()
		{
			@Override public void onClick(DialogInterface dialog, int which) 
			{
				Conexao.desconectarRN(true, "ConfiguracoesFragment actionConexao()");
				String title = getString(R.string.con_bluetooth);
				String message = getString(R.string.desconexao_sucesso);
				KDialogListener okListener = new KDialogListener()
				{
					@Override public void onClick(DialogInterface dialog, int wich)
					{
						Intent intent = new Intent(activity, Main.class);
						// Main is started before finishAffinity. finishAffinity then closes this
						// activity and every activity below it in the task with the same affinity,
						// leaving the new Main.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						ActivityCompat.finishAffinity(activity);
					}
				};
				KDialog.buildOkDialog(activity, title, message, okListener).show();
			}
		};
		// Cancelable, so pressing back closes the dialog without disconnecting.
		KDialog.buildTwoOptionDialog(activity, title, message, yesButton, yesListener, noButton, noListener).setCancelable(true).setIcon(icon).show();
	}
	private void actionBluetooth()
	{
		startActivity(new Intent(activity, ConfiguracoesActivityBluetooth.class));
	}
	private void actionParametros1()
	{
		startActivity(new Intent(activity, ConfiguracoesActivityParametros1.class));
	}
	private void actionParametros2()
	{
		startActivity(new Intent(activity, ConfiguracoesActivityParametros2.class));
	}
	private void actionParametros3()
	{
		startActivity(new Intent(activity, ConfiguracoesActivityParametros3.class));
	}
	private void actionCampanhaMedicao()
	{
		int versao = Medidor.versao; int firmware = Medidor.firmware;
		// Only version 49 with firmware 14 or higher gets the warning. Example: version 49 with
		// firmware 13, or version 50 with any firmware, opens the campaign screen.
		if(versao == 49 && firmware >= 14) // campanha indisponivel para esta versao do dispositivo
		{
			String message = "A Campanha de Medição ainda não está disponível para a versão de aplicativo do seu dispositivo.\n\nLamentamos o inconveniente e estamos trabalhando para disponibilizá-la na próxima versão.";
			KDialog.buildWarningDialog(activity, message, null).show();
		}
		else startActivity(new Intent(activity, ConfiguracoesActivityCampanhaMedicao.class));
	}
	private void actionEventos()
	{
		startActivity(new Intent(activity, ConfiguracoesActivityEventos.class));
	}
	private void actionEnergiasDemandas()
	{
		startActivity(new Intent(activity, ConfiguracoesActivityEnergiasDemandas.class));
	}
	private void actionMM()
	{
		int versao = Medidor.versao; int firmware = Medidor.firmware;
		// Uses the same version and firmware test as actionCampanhaMedicao. Otherwise the editor
		// is built inside this fragment's container instead of in a new activity.
		if(versao == 49 && firmware >= 14) // configuracao da MM indisponivel para esta versao do dispositivo
		{
			String message = "O seu dispositivo possui a Memória de Massa, mas a configuração da mesma ainda não está disponível para esta versão de aplicativo.\n\nLamentamos o inconveniente e estamos trabalhando para disponibilizá-la na próxima versão."; 
			KDialog.buildWarningDialog(activity, message, null).show();
		}
		else
		{
			// init runs right after construction. The instance is kept so resetSettings can call
			// finalizar on it later.
			confMM = new ConfiguracoesMM(activity, container); confMM.init();
		}
	}
	private void actionProdist()
	{
		startActivity(new Intent(activity, ConfiguracoesActivityProdist.class));
	}
	private void actionMMAgregacao()
	{
		startActivity(new Intent(activity, ConfiguracoesActivityMemoriaAgregacao.class));
	}
	private void actionRelogio()
	{
		startActivity(new Intent(activity, ConfiguracoesActivityRelogio.class));
	}
	private void actionEthernet() { startActivity(new Intent(activity, ConfiguracoesActivityEthernet.class)); }  	
	/**
	 * Clears the embedded view and every flag of each settings sub-screen. container has to be set
	 * by instanceViews first.
	 */
	private void resetSettings()
	{
		container.removeAllViews();
		// Finalized before being dropped, and nulled so a second reset skips it.
		if(confMM != null) { confMM.finalizar(); confMM = null; }
		Globais.TELA_CONFIGURACOES_PARAMETROS = Globais.TELA_CONFIGURACOES_PARAMETROS1_ALTERAR =
		Globais.TELA_CONFIGURACOES_PARAMETROS2_ALTERAR = Globais.TELA_CONFIGURACOES_PARAMETROS3_ALTERAR =
		Globais.TELA_CONFIGURACOES_ETHERNET = Globais.TELA_CONFIGURACOES_ETHERNET_VALIDAR_ALTERACAO =
		Globais.TELA_CONFIGURACOES_PRODIST = Globais.TELA_CONFIGURACOES_RELOGIO = false;
		Globais.TELA_CONFIGURACOES_EVENTOS = Globais.TELA_CONFIGURACOES_EVENTOS_APAGAR = Globais.TELA_CONFIGURACOES_EVENTOS_CONFIGURAR = false;
		Globais.TELA_CONFIGURACOES_MM_AGREGACAO = Globais.TELA_CONFIGURACOES_ENERGIAS_DEMANDAS = false;
		Globais.TELA_CONFIGURACOES_MEMORIA_MASSA = Globais.TELA_CONFIGURACOES_MEMORIA_MASSA_GRAVAR = 
		Globais.TELA_CONFIGURACOES_MEMORIA_MASSA_APAGAR = Globais.TELA_CONFIGURACOES_MEMORIA_MASSA_BLOCO_CONTROLE = false;
	}
	
		
	// --------------------------------------------------------------------------------------------------------- //
	// ---------------------------------------- sobreescrito comuns ---------------------------------------------- //
	// --------------------------------------------------------------------------------------------------------- //
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		// The reset runs before the switch, so every item, including ids passed on to the
		// superclass, first removes the mass-memory editor and clears all flags.
		boolean itemSelected = true; resetSettings();
		switch(item.getItemId())
		{
			case R.id.configuracoes_conexao:				 actionConexao();				 break;
			case R.id.configuracoes_dispositivo:			 actionBluetooth();				 break;
			case R.id.configuracoes_parametros1:			 actionParametros1();			 break;
			case R.id.configuracoes_parametros2:			 actionParametros2();			 break;
			case R.id.configuracoes_parametros3:			 actionParametros3();			 break;
			case R.id.configuracoes_campanha_medicao:		 actionCampanhaMedicao();		 break;
			case R.id.configuracoes_eventos:				 actionEventos();				 break;
			case R.id.configuracoes_memoria_massa:			 actionMM();					 break;
			case R.id.configuracoes_memoria_agregacao:		 actionMMAgregacao();			 break;
			case R.id.configuracoes_energias_demandas:		 actionEnergiasDemandas();		 break;
			case R.id.configuracoes_prodist:				 actionProdist();				 break;
			case R.id.configuracoes_relogio:				 actionRelogio();				 break;
			case R.id.configuracoes_ethernet:				 actionEthernet();				 break;
			default: 										 itemSelected = super.onOptionsItemSelected(item); 
		}
		return itemSelected;
	}
	private void registerBroadcasts()
	{
		// Pairs with unregisterReceiver in pause. Each pause needs a registration from the resume
		// before it, or unregistering throws IllegalArgumentException.
		activity.registerReceiver(mReceiver, new IntentFilter());
	}
}
