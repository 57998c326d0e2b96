/*
 * Drives a screen that reads a meter's partitioned mass memory by area, erases it, and saves a
 * finished read to a file. The screen never talks to the device itself: menu actions and dialogs
 * raise boolean request flags in Globais, and results come back as broadcast intents. mReceiver
 * maps each intent to a small AsyncTask whose onPostExecute updates the views and menu items on
 * the main thread. At most one request flag is meant to be up at a time, so each entry point
 * clears the others. retomarBlocoControle is the common return point after a read, cancel, export
 * or erase, which puts the screen back into control-block display.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxMemoriaMassa;
import br.com.pelnovel.krondroid.components.CustomSpinner;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class
MemoriaMassaParticionadaFragment extends
KFragment
{
	
	private static final int LAYOUT = R.layout.fragment_memoria_massa_particionada;
	private static final String TAG = "MemoriaMassaParticionadaFragment ";
	
	private Activity activity;
	
	private EditText etIntervaloArmazenamento;
	private EditText etModoArmazenamento;
	private EditText etTotal;
	private EditText etStatusMM;
	private ProgressBar pbProgresso;
	private CustomSpinner spinnerTAG;

	private MenuItem miIniciarParar; 
	private MenuItem miLer; 
	private MenuItem miApagar; 
	private MenuItem miCancelar; 
	
	/**
	 * Each action handled here matches one filter added in registerBroadcasts; an intent with any
	 * other action is ignored. The export and erase results carry their outcome in the boolean
	 * extra "sucesso", which defaults to false when it is absent.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){ public void onReceive(Context ctx, Intent it){
        
			String rec = it.getAction();
			
			if(rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_BLOCO_DE_CONTROLE"))
			{
				new BlocoControleTask().execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_INICIAR_LEITURA")){
		        
				new IniciarLeituraTask().execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_PROGRESSO"))
			{
				new ProgressoTask().execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_LEITURA_CONCLUIDA"))
			{
				new LeituraConcluidaTask().execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_EXPORTAR_RESULTADO")){
				
				boolean b = it.getBooleanExtra("sucesso",false);
				new ResultadoExportarTask(b).execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_CANCELAR")){
				
				new CancelarTask().execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_APAGAR_RESULTADO")){
				
				boolean b = it.getBooleanExtra("sucesso",false);
				new ResultadoApagarTask(b).execute("");
			}
		}
	};
	
	/**
	 * Only packs the tag and layout id into the arguments under "ArgumentTag" and
	 * "ArgumentLayout"; views and state are set up later through the init and instanceViews
	 * overrides.
	 */
	public static MemoriaMassaParticionadaFragment newInstance() 
	{
		MemoriaMassaParticionadaFragment fragment = new MemoriaMassaParticionadaFragment();		
		Bundle arguments = new Bundle();
		arguments.putString("ArgumentTag", TAG);
		arguments.putInt("ArgumentLayout", LAYOUT);
		fragment.setArguments(arguments);
		
		return fragment;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops any items already in the menu, so only this screen's items show.
		menu.clear();
		inflater.inflate(R.menu.menu_memoria_massa_particionada, menu);
		
		miLer = menu.findItem(R.id.memoria_massa_particionada_ler);
		miApagar = menu.findItem(R.id.memoria_massa_particionada_apagar);
		miCancelar = menu.findItem(R.id.memoria_massa_particionada_cancelar);
		miIniciarParar = menu.findItem(R.id.memoria_massa_particionada_iniciar_parar_gravacao);
		
		// Reading and cancelling start disabled; reading is enabled once the selected area is
		// known to have blocks, and cancelling once a read starts.
		miLer.setEnabled(false);
		miCancelar.setEnabled(false);
		
		if (Globais.demo)
		{
			// In demo mode every item in group 0 is disabled.
			menu.setGroupEnabled(0, false);
		}
		
	}
	
	@Override
	protected void init() 
	{
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA = true;
		// The activity is kept because the receiver is registered on it and all dialogs are built
		// with it.
		activity = getActivity();
		setHasOptionsMenu(true);
	}
	
	@Override
	protected void instanceViews(View v) 
	{
		pbProgresso = (ProgressBar) v.findViewById(R.id.pb_memoria_massa);
		etIntervaloArmazenamento = (EditText) v.findViewById(R.id.et_intervalo_armazenamento);
		etModoArmazenamento = (EditText) v.findViewById(R.id.et_modo_armazenamento);
		etTotal = (EditText) v.findViewById(R.id.et_total);
		etStatusMM = (EditText) v.findViewById(R.id.et_statusMM);
		spinnerTAG = (CustomSpinner) v.findViewById(R.id.spinnerTAGS);
		
		spinnerTAG.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				
				comboBoxAreasChanges();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		
		// Raises the control-block request as soon as the views exist, so the device summary is
		// fetched on entry.
		retomarBlocoControle();
	}
	
	@Override
	protected void resume() 
	{
		// Registration here and unregistration in pause keep the receiver active only while the
		// screen is in the foreground; unregisterReceiver removes all seven filter registrations
		// at once.
		registerBroadcasts();
	}
	
	@Override
	protected void pause() 
	{
		activity.unregisterReceiver(this.mReceiver);
	}
	
	@Override
	protected void destroy() 
	{
		// Puts back normal polling and connection testing, and lowers every screen flag, so no
		// request outlives the screen.
		Globais.polling = Globais.normalPolling;
		Globais.testarConexao = true;
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA = false;
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA_BLOCO_CONTROLE = false;
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA_PRE_LEITURA_ANDAMENTO = false;
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA_LEITURA_ANDAMENTO = false;
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA_CANCELAR_LEITURA = false;
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA_EXPORTAR = false;
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA_APAGAR = false;
	}
	
	private void iniciarLeitura() 
	{
		{
			miLer.setEnabled(false);
			miApagar.setEnabled(false);
			miCancelar.setEnabled(true);
			
			// The bar's maximum is the block count of the selected area, and ProgressoTask later
			// writes progress values against that maximum.
			pbProgresso.setMax(AuxMemoriaMassa.qntdBlocoPorArea[AuxMemoriaMassa.areaSelecionadaMMPart]);
			pbProgresso.setProgress(0);
			
			// The date, time and per-quantity buffers (ten quantities plus their min and max
			// lists) are emptied, so the new read does not append to data from an earlier one.
			AuxMemoriaMassa.iData.clear();
			AuxMemoriaMassa.iHora.clear();
			AuxMemoriaMassa.grandeza_um.clear();
			AuxMemoriaMassa.grandeza_dois.clear();
			AuxMemoriaMassa.grandeza_tres.clear();
			AuxMemoriaMassa.grandeza_quatro.clear();
			AuxMemoriaMassa.grandeza_cinco.clear();
			AuxMemoriaMassa.grandeza_seis.clear();
			AuxMemoriaMassa.grandeza_sete.clear();
			AuxMemoriaMassa.grandeza_oito.clear();
			AuxMemoriaMassa.grandeza_nove.clear();
			AuxMemoriaMassa.grandeza_dez.clear();
			AuxMemoriaMassa.grandeza_um_mediaMin.clear();
			AuxMemoriaMassa.grandeza_um_mediaMax.clear();
			AuxMemoriaMassa.grandeza_dois_mediaMin.clear();
			AuxMemoriaMassa.grandeza_dois_mediaMax.clear();
			AuxMemoriaMassa.grandeza_tres_mediaMin.clear();
			AuxMemoriaMassa.grandeza_tres_mediaMax.clear();
			AuxMemoriaMassa.grandeza_quatro_mediaMin.clear();
			AuxMemoriaMassa.grandeza_quatro_mediaMax.clear();
			AuxMemoriaMassa.grandeza_cinco_mediaMin.clear();
			AuxMemoriaMassa.grandeza_cinco_mediaMax.clear();
			AuxMemoriaMassa.grandeza_seis_mediaMin.clear();
			AuxMemoriaMassa.grandeza_seis_mediaMax.clear();
			AuxMemoriaMassa.grandeza_sete_mediaMin.clear();
			AuxMemoriaMassa.grandeza_sete_mediaMax.clear();
			AuxMemoriaMassa.grandeza_oito_mediaMin.clear();
			AuxMemoriaMassa.grandeza_oito_mediaMax.clear();
			AuxMemoriaMassa.grandeza_nove_mediaMin.clear();
			AuxMemoriaMassa.grandeza_nove_mediaMax.clear();
			AuxMemoriaMassa.grandeza_dez_mediaMin.clear();
			AuxMemoriaMassa.grandeza_dez_mediaMax.clear();
			
			// Polling is slowed and connection testing paused for the whole read;
			// LeituraConcluidaTask, CancelarTask and destroy put them back.
			Globais.polling = Globais.lowPolling;
			Globais.testarConexao = false;
			Globais.TELA_MEMORIA_MASSA_PARTICIONADA_PRE_LEITURA_ANDAMENTO = true;
			// The area cannot change while its blocks are being read; cancelling or returning to
			// the control block re-enables the spinner.
			spinnerTAG.setEnabled(false);
			
			// Only the pre-read request stays raised; the device side answers with the
			// INICIAR_LEITURA broadcast, which moves the state to reading in progress.
			Globais.TELA_MEMORIA_MASSA_PARTICIONADA_APAGAR = false;
			Globais.TELA_MEMORIA_MASSA_PARTICIONADA_EXPORTAR = false;
			Globais.TELA_MEMORIA_MASSA_PARTICIONADA_BLOCO_CONTROLE = false;
			Globais.TELA_MEMORIA_MASSA_PARTICIONADA_CANCELAR_LEITURA = false;
			Globais.TELA_MEMORIA_MASSA_PARTICIONADA_LEITURA_ANDAMENTO = false;
		}
	}
	
	private void apagarMemoria() {
		
		String title = getString(R.string.atencao);
		String message = getString(R.string.apagar_memoria_confirmacao);
		
		// Erasing happens only after confirmation; "No" has a null listener and leaves every flag
		// as it was. The loading message added here is removed by ResultadoApagarTask.
		KDialogListener yesListener = new KDialogListener() {

			@Override
			public void onClick(DialogInterface d, int i) {
				
				MessageHandler.addMessage(activity, R.string.carregando);
				
				Globais.TELA_MEMORIA_MASSA_PARTICIONADA_APAGAR = true;
				Globais.TELA_MEMORIA_MASSA_PARTICIONADA_EXPORTAR = false;
				Globais.TELA_MEMORIA_MASSA_PARTICIONADA_BLOCO_CONTROLE = false;
				Globais.TELA_MEMORIA_MASSA_PARTICIONADA_CANCELAR_LEITURA = false;
				Globais.TELA_MEMORIA_MASSA_PARTICIONADA_LEITURA_ANDAMENTO = false;
				Globais.TELA_MEMORIA_MASSA_PARTICIONADA_PRE_LEITURA_ANDAMENTO = false;
			}
		};
		
		KDialog.buildYesNoDialog(activity, title, message, yesListener, null).show();
	}
	
	private void cancelarLeitura()
	{
		// Only the request is raised here; polling and the menu are reset later, when the CANCELAR
		// broadcast runs CancelarTask.
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA_CANCELAR_LEITURA = true;
		spinnerTAG.setEnabled(true);
	}
	
	/**
	 * Returns the screen to idle: the progress bar is reset, only the control-block request is
	 * left raised, and the area spinner is unlocked.
	 */
	private void retomarBlocoControle()
	{
		pbProgresso.setProgress(0);
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA_BLOCO_CONTROLE = true;
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA_APAGAR = false;
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA_EXPORTAR = false;
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA_CANCELAR_LEITURA = false;
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA_LEITURA_ANDAMENTO = false;
		Globais.TELA_MEMORIA_MASSA_PARTICIONADA_PRE_LEITURA_ANDAMENTO = false;
		spinnerTAG.setEnabled(true);
		// The null check lets this run from instanceViews before onCreateOptionsMenu has assigned
		// the menu items. Reading is allowed only when the selected area has at least one block.
		if(miLer != null)
		{
			miLer.setEnabled(AuxMemoriaMassa.qntdBlocoPorArea[AuxMemoriaMassa.areaSelecionadaMMPart] > 0);
		}
	}
	
	private void setParametrosLeituraAvancada()
	{
		// Builds a dialog for picking a start and an end date and time, each in 24-hour view and
		// no earlier than 1 January 2000.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.mm_leitura_avancada, null);
		
		final TimePicker tpInicial = (TimePicker) layout.findViewById(R.id.inicial_time_picker);
		tpInicial.setIs24HourView(true);
		
		final TimePicker tpFinal = (TimePicker) layout.findViewById(R.id.final_time_picker);
		tpFinal.setIs24HourView(true);
		
		final DatePicker dpInicial = (DatePicker) layout.findViewById(R.id.inicial_date_picker);			
		setMinDate(dpInicial, 2000, 0, 1);
		
		final DatePicker dpFinal = (DatePicker) layout.findViewById(R.id.final_date_picker);
		setMinDate(dpFinal, 2000, 0, 1);
		
		Button btIniciar = (Button) layout.findViewById(R.id.iniciar_button);
		Button btCancelar = (Button) layout.findViewById(R.id.cancelar_button);
		
		AlertDialog.Builder dialog = KDialog.buildSimpleDialog(activity, "", "");
		dialog.setView(layout);
		
		final AlertDialog alertDialog = dialog.show();
		
		// The buttons come from the inflated layout rather than the dialog's own buttons, so a
		// failed check keeps this dialog open under the error dialog.
		View.OnClickListener cancelClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		};
		View.OnClickListener startClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// validarEstampas stores the timestamps only when they pass, so iniciarLeitura
				// runs with the range just chosen.
				if(validarEstampas(dpInicial, tpInicial, dpFinal, tpFinal))
				{
					iniciarLeitura();
					alertDialog.dismiss();
				}
				else
				{
					String message = getString(R.string.estampas_inconsistentes);
					KDialog.showErrorDialog(activity, message);
				}
				
			}
		};
		
		btIniciar.setOnClickListener(startClickListener);
		btCancelar.setOnClickListener(cancelClickListener);
		
	}
	
	/**
	 * Months are zero-based as in Calendar, so (2000, 0, 1) means 1 January 2000.
	 */
	@SuppressWarnings("deprecation")
	private void setMinDate(DatePicker picker, final int yyyy, final int mm, final int dd)
	{
		// On Honeycomb and later the picker enforces the limit itself, given as milliseconds at
		// midnight of that date in the default time zone.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			Calendar calendar = Calendar.getInstance();
			calendar.set(yyyy, mm, dd, 0, 0, 0);
			long time = calendar.getTimeInMillis();
			
			picker.setMinDate(time);
		}
		else
		{
			final Calendar calendar = new GregorianCalendar();
			calendar.set(yyyy, mm, dd);
			
			// On older versions there is no minimum, so this listener snaps the picker back to the
			// limit whenever the chosen date falls before it; it passes itself back to init so
			// later changes are checked too.
			DatePicker.OnDateChangedListener listener = new DatePicker.OnDateChangedListener() {
				
				@Override
				public void onDateChanged(DatePicker view, int year, int month, int day)
				{
					Calendar newDate = Calendar.getInstance();
					newDate.clear();
					newDate.set(year, month, day);
					
					if(calendar.after(newDate)) 
					{
						view.init(yyyy, mm, dd, this);
					}
				}
			};
			
			// This also sets the picker's start value to the limit date.
			picker.init(yyyy, mm, dd, listener);
		}
	}
	
	private boolean validarEstampas(DatePicker dpInicial, TimePicker tpInicial, DatePicker dpFinal, TimePicker tpFinal)
	{
		String dIni = extractDateString(dpInicial);
		String hIni = extractHourString(tpInicial);
		
		String dFin = extractDateString(dpFinal);
		String hFin = extractHourString(tpFinal);
		
		boolean validated = false;
		// The four strings are written to AuxMemoriaMassa only when Funcoes.validarDataHora
		// accepts them; on failure the previous values stay.
		if(Funcoes.validarDataHora(dIni, hIni, dFin, hFin)){
			
			AuxMemoriaMassa.dataInicial = dIni;
			AuxMemoriaMassa.horaInicial = hIni;
			
			AuxMemoriaMassa.dataFinal = dFin;
			AuxMemoriaMassa.horaFinal = hFin;
			
			validated = true;
		}
		
		return validated;
	}
	
	/**
	 * Formats as dd/MM/yy with zero padding. For 7 March 2005: day 7 gives "07/", month 2+1=3
	 * gives "03/", and because 2005 < 2010 the year is "0" plus its last digit, "05", giving
	 * "07/03/05". For 2015 the last two digits are taken, "15".
	 */
	private String extractDateString(DatePicker picker)
	{
		String response = ""; 
		int day = picker.getDayOfMonth();
		int month = picker.getMonth() + 1;
		int year = picker.getYear();
		
		String auxYear = String.valueOf(year);
		
		response += day < 10 ? "0" + day + "/" : day + "/";
		response += month < 10 ? "0" + month + "/" : month + "/";
		response += year < 2010 ? "0" + auxYear.substring(3,4) : auxYear.substring(2,4);
		
		return response;
	}
	
	/**
	 * Formats as HH:mm:59 with zero padding; the seconds are always "59". For 9 h 5 min: "09:" +
	 * "05:" + "59" gives "09:05:59".
	 */
	private String extractHourString(TimePicker picker)
	{
		int hour = picker.getCurrentHour();
		int minute = picker.getCurrentMinute();
		
		String estampa = "";
		estampa += hour < 10 ? "0" : "";
		estampa += hour + ":";
		estampa += minute < 10 ? "0" : "";
		estampa += minute + ":";
		estampa += "59";
		
		return estampa;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        case R.id.memoria_massa_particionada_ler:
	            iniciarLeitura();
	            break;
	            
	        case R.id.memoria_massa_particionada_apagar:
	            apagarMemoria();
	            break;
	            
	        case R.id.memoria_massa_particionada_cancelar:
	        	cancelarLeitura();
	            break;
	            
	        case R.id.memoria_massa_particionada_iniciar_parar_gravacao:
		    	// Only raises the request; the item's title is then set from
		    	// AuxMemoriaMassa.statusGravacao on the next control-block update.
		    	Globais.TELA_MEMORIA_MASSA_PARTICIONADA_INICIAR_PARAR_GRAVACAO = true;
	        	break;
	            
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    
	    return true;
	}
	
	private void registerBroadcasts()
	{
		// Seven filters, one per action handled in mReceiver, all delivered to the same receiver.
		IntentFilter filterClassificacao = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_BLOCO_DE_CONTROLE");
		activity.registerReceiver(this.mReceiver, filterClassificacao);
		
		IntentFilter filterProgresso = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_PROGRESSO");
		activity.registerReceiver(this.mReceiver, filterProgresso);
		
		IntentFilter filterResultado = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_INICIAR_LEITURA");
		activity.registerReceiver(this.mReceiver, filterResultado);
		
		IntentFilter filterAmostrar = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_LEITURA_CONCLUIDA");
		activity.registerReceiver(this.mReceiver, filterAmostrar);
		
		IntentFilter filterSalvar = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_EXPORTAR_RESULTADO");
		activity.registerReceiver(this.mReceiver, filterSalvar);
		 
		IntentFilter filterCancelar = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_CANCELAR");
		activity.registerReceiver(this.mReceiver, filterCancelar);
		
		IntentFilter filterApagar = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_APAGAR_RESULTADO");
		activity.registerReceiver(this.mReceiver, filterApagar);
		
	}
	
    public void comboBoxAreasChanges() 
    {
		// The position is the index into AuxMemoriaMassa.qntdBlocoPorArea, and the same index
		// drives the progress maximum when a read starts.
		AuxMemoriaMassa.areaSelecionadaMMPart = spinnerTAG.getSelectedItemPosition();
		AuxMemoriaMassa.nomeAreaSelecionada = spinnerTAG.getSelectedItem().toString();
		
		// Reading is enabled only when the chosen area has at least one block; an area with zero
		// blocks leaves the read item disabled.
		if(AuxMemoriaMassa.qntdBlocoPorArea[AuxMemoriaMassa.areaSelecionadaMMPart] > 0)
		{
			miLer.setEnabled(true);
		}
		else
		{
			miLer.setEnabled(false);
		}
	}
	
	// --------------------------- ASYNC TASKS ---------------------------
	public class BlocoControleTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... arg0) 
		{
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			// Control-block results are applied only while that request is the current one, so a
			// late broadcast during a read, export or erase leaves the screen unchanged.
			if (Globais.TELA_MEMORIA_MASSA_PARTICIONADA_BLOCO_CONTROLE)
			{
				boolean semLeituras = false;
				// Erasing is offered only when the total count is above zero.
				if(AuxMemoriaMassa.quantidadeTotal == 0)
					semLeituras = true;
				
				miCancelar.setEnabled(false);
				miApagar.setEnabled(!semLeituras);
				etIntervaloArmazenamento.setText(String.valueOf(AuxMemoriaMassa.valorIA));
				// The storage mode text is also kept in AuxMemoriaMassa.MA for later use; the
				// field shows the same value.
				AuxMemoriaMassa.MA = Medidor.mmLinear ? getString(R.string.linear) : getString(R.string.circular);
				etModoArmazenamento.setText(!Medidor.mmLinear ? getString(R.string.circular) : getString(R.string.linear));
				etTotal.setText(String.valueOf(AuxMemoriaMassa.quantidadeTotal));
				etStatusMM.setText(AuxMemoriaMassa.statusMMPart);
				
				// A null recording status hides the start/stop item; otherwise the item's title is
				// the status text itself.
				if(AuxMemoriaMassa.statusGravacao == null)
					miIniciarParar.setVisible(false);
				else
				{
					miIniciarParar.setVisible(true);
					miIniciarParar.setTitle(AuxMemoriaMassa.statusGravacao);
				}
				
				// The adapter is rebuilt from AuxMemoriaMassa.TAGS only while the user has not yet
				// opened the spinner. The current position is read first and set again after the
				// new adapter, so the selection survives the swap.
				if(!spinnerTAG.hasBeenOpened())
				{
					AuxMemoriaMassa.areaSelecionadaMMPart = spinnerTAG.getSelectedItemPosition();
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Globais.contextoAtual, android.R.layout.simple_spinner_item,
							AuxMemoriaMassa.TAGS);
					spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerTAG.setAdapter(spinnerArrayAdapter);
					spinnerTAG.setSelection(AuxMemoriaMassa.areaSelecionadaMMPart);
				}	
			}
		}
	}

	public class ProgressoTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... arg0) 
		{
			return "";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// Progress is the value in AuxMemoriaMassa.andamento, measured against the block-count
			// maximum set in iniciarLeitura.
			pbProgresso.setProgress(AuxMemoriaMassa.andamento);
		}
	}
	
	
	public class IniciarLeituraTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... arg0)
		{
			// Only marks the read as in progress; there is no onPostExecute, so no views change
			// here.
			Globais.TELA_MEMORIA_MASSA_PARTICIONADA_LEITURA_ANDAMENTO = true;
			return "";
		}
	}
		
	public class LeituraConcluidaTask extends AsyncTask<String, String, Long>
	{
		@Override
		protected Long doInBackground(String... params)
		{
			// Ends the read state and brings back normal polling and connection testing before any
			// save dialog is shown.
			Globais.TELA_MEMORIA_MASSA_PARTICIONADA_LEITURA_ANDAMENTO = false;
			Globais.polling = Globais.normalPolling;
			Globais.testarConexao = true;
			return null;
		}

		@Override
		protected void onPostExecute(Long result)
		{
			// After a cancelled read no save dialog is shown; the cancel flag is lowered at the
			// end in both cases.
			if(!Globais.TELA_MEMORIA_MASSA_PARTICIONADA_CANCELAR_LEITURA)
			{
				final EditText input = new EditText(activity);
				
				String rawMemoria = Medidor.serieString;
				// The default name is the serial string, "_", a fixed label, then the text
				// getDiaHoraForMedia returns for an empty prefix.
				String defaultFileName = Globais.getDiaHoraForMedia("");
				defaultFileName = rawMemoria + "_" + getString(R.string.memoria_massa_particionada_salvar) + defaultFileName;
				
				final String arr[] = {getString(R.string.salvar_txt), getString(R.string.salvar_csv), getString(R.string.salvar_krn)};
				
				final KDialogListener listListener = new KDialogListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The list index matches the order of arr: 0 gives txt, 1 csv, 2 krn, and
						// any other index falls back to txt.
						switch(which)
						{
							case 0:
								AuxMemoriaMassa.extension = ".txt";
								break;
							case 1:
								AuxMemoriaMassa.extension = ".csv";
								break;
							case 2:
								AuxMemoriaMassa.extension = ".krn";
								break;
							default:
								AuxMemoriaMassa.extension = ".txt";
						}
						
						dialog.dismiss();
						// Raising the export flag after the name and extension are stored asks for
						// the file write; the result arrives as the EXPORTAR_RESULTADO broadcast.
						Globais.TELA_MEMORIA_MASSA_PARTICIONADA_EXPORTAR = true;
						MessageHandler.addMessage(activity, R.string.salvando);
					}
				};
				
				KDialogListener okListener = new KDialogListener() {
					
					@Override
					public void onClick(DialogInterface d, int i) {
						
						String title = getString(R.string.escolher_formato);
						
						AuxMemoriaMassa.fileName = input.getText().toString();
						// A blank name is replaced by getDiaHoraForMedia applied to the serial
						// string.
						AuxMemoriaMassa.fileName = AuxMemoriaMassa.fileName.equals("") ? Globais.getDiaHoraForMedia(Medidor.serieString) : AuxMemoriaMassa.fileName;
										
						AlertDialog.Builder saveDialog = KDialog.buildDialog(activity, title); 
						saveDialog.setItems(arr, listListener);
						// The format list cannot be dismissed without a choice, so once a name is
						// confirmed an extension is always chosen.
						saveDialog.setCancelable(false);
						saveDialog.show();
				}};
				
				KDialogListener cancelListener = new KDialogListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Skipping the save goes straight back to control-block display.
						retomarBlocoControle();
					}
				};
				
				String title = getString(R.string.aviso);
				String message = getString(R.string.ler_sucesso)+"!\n"+getString(R.string.escolher_nome);
				
				AlertDialog.Builder dialog = KDialog.buildOkCancelDialog(activity, title, message, okListener, cancelListener);
				
				input.setText(defaultFileName);
				// The default name is fully selected, so typing replaces it.
				input.selectAll();
				
				dialog.setView(input);
				
				dialog.show();
			}
			Globais.TELA_MEMORIA_MASSA_PARTICIONADA_CANCELAR_LEITURA = false;
		}
	}
	
	public class ResultadoExportarTask extends AsyncTask<String, String, String>
	{
		boolean ok;
		
		ResultadoExportarTask(boolean b)
		{
			ok = b;
		}
		
		@Override
		protected String doInBackground(String... arg0) 
		{
			return "";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			String title = getString(R.string.aviso);
			// Only the message text depends on the outcome; in both cases OK returns to
			// control-block display.
			String message = getString(ok ? R.string.salvar_sucesso : R.string.salvar_falha);
			
			final KDialogListener okListener = new KDialogListener() {
				
				@Override
				public void onClick(DialogInterface d, int w) {
					
					retomarBlocoControle();					
				}
			};
			
			KDialog.buildOkDialog(activity, title, message, okListener).show();
			// Removes the saving message that the format chooser added when the export started.
			MessageHandler.pollMessage();
		}
	}
	
	public class CancelarTask extends AsyncTask<String, String, String>
	{
		
		@Override
		protected String doInBackground(String... params)
		{
			// Clears the cancel request that cancelarLeitura raised and brings back normal polling
			// and connection testing.
			Globais.TELA_MEMORIA_MASSA_PARTICIONADA_CANCELAR_LEITURA = false;
			Globais.polling = Globais.normalPolling;
			Globais.testarConexao = true;
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			// This runs on the main thread and resets the progress bar and the spinner.
			retomarBlocoControle();
			// Removes a pending message from MessageHandler, as the export and erase result tasks
			// also do.
			MessageHandler.pollMessage();
		}
	}
	
	public class ResultadoApagarTask extends AsyncTask<String, String, String>
	{
		boolean sucesso;
		
		public ResultadoApagarTask(boolean b)
		{
			sucesso = b;
		}
		
		@Override
		protected String doInBackground(String... arg0) 
		{
			return "";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			String title = getString(R.string.aviso);
			// Only the message text depends on the outcome; in both cases OK returns to
			// control-block display, which fetches the updated totals.
			int i = sucesso ? R.string.apagar_memoria_sucesso : R.string.apagar_memoria_falha;
			String message = getString(i);
			
			final KDialogListener okListener = new KDialogListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					retomarBlocoControle();
				}
			};
			
			KDialog.buildOkDialog(activity, title, message, okListener).show();
			// Removes the loading message that the confirm handler in apagarMemoria added.
			MessageHandler.pollMessage();
		}
	}
}
