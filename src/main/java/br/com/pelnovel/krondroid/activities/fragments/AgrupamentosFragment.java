/*
 * Runs a read of grouped data from the device and exports it to a file. The Read and Cancel menu
 * items only set Globais flags, change the polling rate and reset the progress bar. Broadcasts
 * coming back are handled by small AsyncTasks whose real work happens on the UI thread in
 * onPreExecute and onPostExecute. These tasks advance the bar, restore the menu, and ask for a
 * filename and then a format before setting the export flag. They also report export or erase
 * results in dialogs. The receiver is registered in resume and unregistered in pause, and the
 * tasks expect the menu items and progress bar to have been set up already.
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
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxAgrupamentos;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;

import java.util.Locale;

public class AgrupamentosFragment extends KFragment
{
	// ----------------------------------------------- definicoes ------------------------------------------------ //
	private static final String TAG = "AgrupamentosFragment ";
	private static final int LAYOUT = R.layout.fragment_agrupamentos;
	// ----------------------------------------------- objetos --------------------------------------------------- //
	private ProgressBar pbProgresso;
	// ----------------------------------------------- estaticos ------------------------------------------------- //
	private Activity activity;
	// ----------------------------------------------- android --------------------------------------------------- //
	private MenuItem miLer;
	/**
	 * Set in onCreateOptionsMenu. iniciarLeitura and the end and cancel tasks toggle these two so
	 * only one of Read and Cancel is enabled at a time.
	 */
	private MenuItem miCancelar;
	
	// ----------------------------------------------------------------------------------------------------------- //
	// --------------------------------------------- receptores ------------------------------------------------- //
	// ----------------------------------------------------------------------------------------------------------- //
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// The same receiver is registered under six separate filters in registerBroadcasts, so
			// the action string alone chooses the branch. Each branch starts a new task, because
			// an AsyncTask instance can only be executed once.
			String rec = intent.getAction();
			// ---------------------------------- Tarefas Agendadas do Polling -----------------------------------
			if(rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_ATUALIZAR_PROGRESSO"))
			{
				// Each progress broadcast adds one step. With the maximum set to 6 in
				// iniciarLeitura, six broadcasts fill the bar.
				new UpdateProgressBarTask().execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_CANCELAR_LEITURA"))
			{
				new CancelTask().execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_FIM_LEITURA"))
			{
				new PromptSaveTask().execute("");
			}
			// ---------------------------------- Tarefas Apos Mensagens -----------------------------------------
			else if(rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_RESULTADO_EXPORTAR"))
			{ // ---------------------------------- exportar agrupamentos ----------------------------------------
				// A broadcast without the "sucesso" extra counts as a failure and shows the
				// failure message.
				boolean sucesso = intent.getBooleanExtra("sucesso", false);
				new SaveResultTask(sucesso).execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_APAGAR"))    
			{
				boolean sucesso = intent.getBooleanExtra("sucesso", false);
				new EraseResultTask(sucesso).execute("");
			}
			// ---------------------------------- Tratar Erros ---------------------------------------------------
			else if(rec.equals("br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_AGRUPAMENTOS")){}
		}
	};
	
	/**
	 * Its background step does nothing. onPostExecute runs on the UI thread and picks the success
	 * or failure text from the flag passed to the constructor.
	 */
	public class EraseResultTask extends AsyncTask<String, String, String>
	{
		boolean ok;
		EraseResultTask(boolean sucesso){ok = sucesso;}
		@Override protected String doInBackground(String... arg0) {
			return "";
		}
		@Override protected void onPostExecute(String result) {
			String title = getString(R.string.aviso);
			String message = ok ? getString(R.string.apagar_sucesso) : getString(R.string.apagar_falha);
			KDialog.buildOkDialog(activity, title, message, null).show();
		}
	}
	public class SaveResultTask extends AsyncTask<String, String, String>
	{
		boolean ok;
		SaveResultTask(boolean sucesso){ok = sucesso;}
		@Override protected String doInBackground(String... arg0) {
			return "";
		}
		@Override protected void onPostExecute(String result) {
			String title = getString(R.string.aviso);
			String message = ok ? getString(R.string.salvar_sucesso) : getString(R.string.salvar_falha);
			KDialog.buildOkDialog(activity, title, message, null).show();
			// Called only after the result dialog is shown. The export began when the format
			// listener called MessageHandler.addMessage with the saving text.
			MessageHandler.pollMessage();
		}
	}
	/**
	 * Handles the end of a read. It puts the menu and bar back in the idle state, restores normal
	 * polling, then asks for a filename and, on OK, for a file format.
	 */
	public class PromptSaveTask extends AsyncTask<String, String, String>
	{
		@Override protected void onPreExecute() {
			miLer.setEnabled(true); miCancelar.setEnabled(false); pbProgresso.setProgress(0);		
		}
		@Override protected String doInBackground(String... arg0) {
			// Runs on the worker thread, so normal polling is restored after onPreExecute has
			// already reset the UI.
			Globais.polling = Globais.normalPolling;
			return "";
		}
		@Override protected void onPostExecute(String result) {
			final EditText etInput = new EditText(activity); // Set an EditText view to get user input
			// Lowercasing with Locale.US keeps the suffix the same whatever the device language
			// is, for example avoiding the Turkish dotless i.
			String agregados = "_"+getString(R.string.leituras_agrupamentos).toLowerCase(Locale.US);
			final String defaultFilename = Globais.getDiaHoraForMedia(Medidor.serieString+agregados);
			// The order matters: index 0 is TXT and index 1 is CSV, matching the cases of the
			// switch in itensListener.
			final String[] itensArray = {getString(R.string.salvar_txt), getString(R.string.salvar_csv)};
			
			final KDialogListener itensListener = new KDialogListener() {
				@Override public void onClick(DialogInterface dialog, int which)
				{
					switch(which)
					{
						case 0: AuxAgrupamentos.extension = ".txt"; break;
						case 1: AuxAgrupamentos.extension = ".csv"; break;
						// Any other index falls back to ".txt".
						default: AuxAgrupamentos.extension = ".txt";
					}
					dialog.dismiss();
					// Set only after both the filename and the extension are stored in
					// AuxAgrupamentos, so the export flag never appears before its inputs.
					Globais.TELA_AGRUPAMENTOS_EXPORTAR = true;
					MessageHandler.addMessage(activity, R.string.salvando);
				}
			};
			
			final KDialogListener okListener = new KDialogListener() {
				@Override public void onClick(DialogInterface dialog, int which)
				{
					String title = getString(R.string.escolher_formato);
					String filename = etInput.getText().toString();
					// A cleared field falls back to the generated name. Input is not trimmed, so a
					// name made only of spaces is kept as typed.
					if(filename.equals("")) filename = defaultFilename;
					AuxAgrupamentos.filename = filename;
					AlertDialog.Builder saveDialog = KDialog.buildDialog(activity, title);
					saveDialog.setItems(itensArray, itensListener);
					// Not cancelable, so once the name is accepted the user has to pick a format.
					saveDialog.setCancelable(false);
					saveDialog.show();
				}
			};
			String title = getString(R.string.aviso);
			String message = getString(R.string.ler_sucesso)+"!\n"+getString(R.string.escolher_nome);
			// The cancel listener is null. Cancel just closes the dialog, and no export flag is
			// set.
			AlertDialog.Builder dialog = KDialog.buildOkCancelDialog(activity, title, message, okListener, null);
			// The default name is selected so that typing replaces it in one go.
			etInput.setText(defaultFilename); etInput.selectAll(); dialog.setView(etInput);
			dialog.show();
		}
	}
	/**
	 * Does the same UI reset and polling restore as PromptSaveTask, but shows no dialog
	 * afterwards.
	 */
	public class CancelTask extends AsyncTask<String, String, String>
	{
		@Override protected void onPreExecute() {
			miLer.setEnabled(true); miCancelar.setEnabled(false); pbProgresso.setProgress(0);		
		}
		@Override protected String doInBackground(String... arg0) {
			Globais.polling = Globais.normalPolling;
			return "";
		}
	}	
	public class UpdateProgressBarTask extends AsyncTask<String, String, String>
	{
		@Override protected String doInBackground(String... arg0) { return ""; }
		@Override protected void onPostExecute(String result) {pbProgresso.incrementProgressBy(1);}
	}				
	
	// --------------------------------------------------------------------------------------------------------- //
	// ---------------------------------------- sobreescritos do F ----------------------------------------------- //
	// --------------------------------------------------------------------------------------------------------- //
	public static AgrupamentosFragment newInstance()
	{
		AgrupamentosFragment fragment = new AgrupamentosFragment();
		Bundle arguments = new Bundle();
		// Tag and layout id are passed in the argument bundle, which Android keeps when it
		// recreates the fragment, instead of in constructor fields.
		arguments.putString("ArgumentTag", TAG);
		arguments.putInt("ArgumentLayout", LAYOUT);
		fragment.setArguments(arguments);
		return fragment;
	}
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// The menu is cleared first so items inflated by a previous screen do not stay next to
		// these.
		menu.clear(); inflater.inflate(R.menu.menu_agrupamentos, menu);
		miLer = menu.findItem(R.id.agrupamentos_ler);
		miCancelar = menu.findItem(R.id.agrupamentos_cancelar);
		miCancelar.setEnabled(false);
		// Group 0 is the default group for items declared without one, so in demo mode those items
		// are all disabled.
		if(Globais.demo) menu.setGroupEnabled(0, false);
	}
	@Override protected void init()
	{
		// destroy clears this flag again.
		Globais.TELA_AGRUPAMENTOS = true;
		activity = getActivity();
		setHasOptionsMenu(true);
		Globais.contextoAtual = getActivity();
	}
	@Override protected void instanceViews(View v)
	{
		pbProgresso = (ProgressBar)v.findViewById(R.id.pb_agrupamentos);
	}
	@Override protected void resume()
	{
		registerBroadcasts();
	}
	/**
	 * Pairs with the registration in resume. Unregistering a receiver that is not registered
	 * throws IllegalArgumentException.
	 */
	@Override protected void pause() { activity.unregisterReceiver(mReceiver); }
	@Override protected void destroy()
	{
		// Restores normal polling and clears every flag for this screen, so a read or export
		// request does not outlive the fragment.
		Globais.polling = Globais.normalPolling;
		Globais.TELA_AGRUPAMENTOS = Globais.TELA_AGRUPAMENTOS_APAGAR = Globais.TELA_AGRUPAMENTOS_LEITURA =
		Globais.TELA_AGRUPAMENTOS_EXPORTAR = Globais.TELA_AGRUPAMENTOS_CANCELAR_LEITURA = false;
	}
	
	// --------------------------------------------------------------------------------------------------------- //
	// ---------------------------------------- criados ---------------------------------------------------------- //
	// --------------------------------------------------------------------------------------------------------- //
	private void iniciarLeitura()
	{
		// Six steps, matching one ATUALIZAR_PROGRESSO broadcast per step. Example: after three
		// broadcasts the bar shows 3 of 6.
		pbProgresso.setMax(6);
		pbProgresso.setProgress(0);
		AuxAgrupamentos.status = 0;
		miLer.setEnabled(false);
		miCancelar.setEnabled(true);
		// The polling rate is switched before the read flag is raised.
		Globais.polling = Globais.lowPolling;
		Globais.TELA_AGRUPAMENTOS_LEITURA = true;
	}
	/**
	 * Only raises the flag. The menu and bar are reset later, when the CANCELAR_LEITURA broadcast
	 * runs CancelTask.
	 */
	private void cancelarLeitura() { Globais.TELA_AGRUPAMENTOS_CANCELAR_LEITURA = true; }
	
	// --------------------------------------------------------------------------------------------------------- //
	// ---------------------------------------- sobreescrito comuns ---------------------------------------------- //
	// --------------------------------------------------------------------------------------------------------- //
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns true for the two items handled here and defers every other id to the superclass.
		boolean itemSelected = true;
		switch(item.getItemId())
		{
			case R.id.agrupamentos_ler:					iniciarLeitura();			break;
			case R.id.agrupamentos_cancelar:			cancelarLeitura();			break;
			default:									itemSelected = super.onOptionsItemSelected(item); 
		}
		return itemSelected;
	}
	private void registerBroadcasts()
	{
		// There is one filter per action tested in onReceive. An action left unregistered here
		// would never reach its branch.
		IntentFilter filterProgresso = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_ATUALIZAR_PROGRESSO");
		activity.registerReceiver(mReceiver, filterProgresso);
		IntentFilter filterCancelar = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_CANCELAR_LEITURA");
		activity.registerReceiver(mReceiver, filterCancelar);
		IntentFilter filterFim = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_FIM_LEITURA");
		activity.registerReceiver(mReceiver, filterFim);
		IntentFilter filterApagar = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_APAGAR");
		activity.registerReceiver(mReceiver, filterApagar);
		IntentFilter filterExportar = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_RESULTADO_EXPORTAR");
		activity.registerReceiver(mReceiver, filterExportar);
		IntentFilter filterErro = new IntentFilter("br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_AGRUPAMENTOS");
		activity.registerReceiver(mReceiver, filterErro);
	}
}
