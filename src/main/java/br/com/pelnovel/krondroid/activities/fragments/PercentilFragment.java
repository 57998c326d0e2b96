/*
 * Drives a percentile reading from the options menu and a set of broadcast intents, keeping its
 * state in static fields of Globais and AuxPercentil that it shares with the rest of the program.
 * Starting a reading allocates fresh result buffers, switches polling to the low rate and raises
 * the reading flag. Incoming broadcasts then advance the progress bar, cancel the reading, finish
 * it, or report an export result. On finish, the user picks a file name and then a format, and the
 * export flag is raised. The receiver is registered in resume and unregistered in pause, so
 * broadcasts are only handled while the screen is in the foreground.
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
import br.com.pelnovel.krondroid.auxiliares.AuxPercentil;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;

public class PercentilFragment extends KFragment {
	/**
	 * Stored in the fragment's arguments by newInstance, together with LAYOUT, under the keys
	 * "ArgumentTag" and "ArgumentLayout".
	 */
	private static final String TAG = "PercentilFragment ";

	private static final int LAYOUT = R.layout.fragment_percentil;

	private ProgressBar pbProgresso;
	private MenuItem miAndamento, miFinalizada, miCancelar;
	private Activity activity;

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment PercentilFragment.
     */
    public static PercentilFragment newInstance() {
    	PercentilFragment fragment = new PercentilFragment();
        Bundle args = new Bundle();
        args.putString("ArgumentTag", TAG);
        args.putInt("ArgumentLayout", LAYOUT);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears items added by the host activity or other fragments, so only the percentile menu
		// is shown.
		menu.clear();
		inflater.inflate(R.menu.menu_percentil, menu);

		miAndamento = menu.findItem(R.id.percentil_ler_andamento);
		miFinalizada = menu.findItem(R.id.percentil_ler_finalizada);
		miCancelar = menu.findItem(R.id.percentil_cancelar);

		// Cancel is enabled only while a reading runs. iniciarLeitura turns it on, and CancelTask
		// and PromptSaveTask turn it off again.
		miCancelar.setEnabled(false);

		// In demo mode every item in menu group 0 is disabled, so no reading can be started from
		// here.
		if (Globais.demo){
			menu.setGroupEnabled(0, false);
		}
	}

	@Override
	protected void init() {
		Globais.TELA_PERCENTIL = true;
		activity = getActivity();

		// Without this call onCreateOptionsMenu is never invoked, and the mi* fields stay null for
		// iniciarLeitura and the tasks.
		setHasOptionsMenu(true);
	}

	@Override
	protected void instanceViews(View v) {
		pbProgresso = (ProgressBar) v.findViewById(R.id.pb_percentil);
	}

	@Override
	protected void resume() {
		registerBroadcasts();
	}

	@Override
	protected void pause() {
		// Pairs with registerBroadcasts in resume. Each pause must follow a resume, or
		// unregistering an unknown receiver throws.
		activity.unregisterReceiver(mReceiver);
	}

	@Override
	protected void destroy() {
		// Runs even if a reading is still active. It restores normal polling and clears every
		// percentile flag, including a pending cancel or export.
		Globais.polling = Globais.normalPolling;
		Globais.TELA_PERCENTIL = false;
		Globais.TELA_PERCENTIL_APAGAR = false;
		Globais.TELA_PERCENTIL_LEITURA = false;
		Globais.TELA_PERCENTIL_EXPORTAR = false;
		Globais.TELA_PERCENTIL_CANCELAR_LEITURA = false;
	}

	private void lerAndamento(){
		iniciarLeitura(true);
	}
	private void lerFinalizada(){
		iniciarLeitura(false);
	}
	private void cancelarLeitura(){
		// Only raises a flag. The buffers and menu are reset later, when the
		// VISUALIZACAO_PERCENTIL_CANCELAR_LEITURA broadcast arrives and runs CancelTask.
		Globais.TELA_PERCENTIL_CANCELAR_LEITURA = true;
	}

	/**
	 * Replaces all AuxPercentil buffers with new empty arrays, so any data from an earlier reading
	 * is dropped. Each array has 8 rows; most use 3 columns, and harmonicas is 8 x 40 x 3.
	 */
	private void iniciarLeitura(boolean andamento){
		AuxPercentil.isAndamento = andamento;
		AuxPercentil.dia = 0;
		AuxPercentil.estampaTempo = new String[8];
		AuxPercentil.desequilibrio = new String[8];
		AuxPercentil.pst = new String[8][3];
		AuxPercentil.thd = new String[8][3];
		AuxPercentil.tensao = new String[8][3];
		AuxPercentil.thdAgrupamento = new String[8][3];
		AuxPercentil.harmonicas = new String[8][40][3];

		// With max 7 and progress 0, each progress broadcast adds one step. After 7 broadcasts the
		// bar is full, and further increments stay capped at 7.
		pbProgresso.setMax(7);
		pbProgresso.setProgress(0);
		miAndamento.setEnabled(false);
		miFinalizada.setEnabled(false);
		miCancelar.setEnabled(true);

		// The reading flag is raised while the other percentile flags are lowered. This stops a
		// cancel request left over from an earlier reading from stopping this one at once.
		Globais.polling = Globais.lowPolling;
		Globais.TELA_PERCENTIL_LEITURA = true;
		Globais.TELA_PERCENTIL_APAGAR= false;
		Globais.TELA_PERCENTIL_EXPORTAR = false;
		Globais.TELA_PERCENTIL_CANCELAR_LEITURA = false;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;

		switch (item.getItemId()) {
		case R.id.percentil_ler_finalizada:
			lerFinalizada();
			ret = true;
			break;
		case R.id.percentil_ler_andamento:
			lerAndamento();
			ret = true;
			break;
		case R.id.percentil_cancelar:
			cancelarLeitura();
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * One receiver handles all five registered actions. Each action starts a new AsyncTask
	 * instance, because an AsyncTask can only be executed once.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if(action.equals("br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_ATUALIZAR_PROGRESSO")){
				new UpdateProgressBarTask().execute("");

			} else if (action.equals("br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_CANCELAR_LEITURA")) {
				// leitura cancelada
				new CancelTask().execute("");

			} else if (action.equals("br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_FIM_LEITURA")) {
				// leitura finalizada
				new PromptSaveTask().execute("");

			} else if (action.equals("br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_RESULTADO_EXPORTAR")) {
				// salvou ou não
				boolean sucesso = intent.getBooleanExtra("sucesso", false);
				new SaveResultTask(sucesso).execute("");

			} else if (action.equals("br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_APAGAR")){

			}
			
		}
	};

	private void registerBroadcasts() {
		IntentFilter intentFilter = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_ATUALIZAR_PROGRESSO");
		activity.registerReceiver(mReceiver, intentFilter);

		intentFilter = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_CANCELAR_LEITURA");
		activity.registerReceiver(mReceiver, intentFilter);

		intentFilter = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_FIM_LEITURA");
		activity.registerReceiver(mReceiver, intentFilter);

		intentFilter = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_RESULTADO_EXPORTAR");
		activity.registerReceiver(mReceiver, intentFilter);

		intentFilter = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_APAGAR");
		activity.registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Has no background work. onPostExecute runs on the UI thread and adds one step to the bar.
	 */
	public class UpdateProgressBarTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg) {
			return "";
		}

		@Override
		protected void onPostExecute(String resp){
			
			pbProgresso.incrementProgressBy(1);

		}
	}

	public class CancelTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			pbProgresso.setProgress(0);
		}

		@Override
		protected String doInBackground(String... args) {

			// Drops every result buffer and returns to normal polling with the reading and export
			// flags lowered. TELA_PERCENTIL_CANCELAR_LEITURA stays set until the next
			// iniciarLeitura or destroy.
			AuxPercentil.estampaTempo = null;
			AuxPercentil.desequilibrio = null;
			AuxPercentil.pst = null;
			AuxPercentil.thd = null;
			AuxPercentil.tensao = null;
			AuxPercentil.thdAgrupamento = null;
			AuxPercentil.harmonicas = null;

			Globais.polling = Globais.normalPolling;
			Globais.TELA_PERCENTIL_LEITURA = false;
			Globais.TELA_PERCENTIL_EXPORTAR = false;

			return "";
		}

		@Override
		protected void onPostExecute(String resp){
			miAndamento.setEnabled(true);
			miFinalizada.setEnabled(true);
			miCancelar.setEnabled(false);
		}
	}

	public class PromptSaveTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// Re-enables starting a new reading before the save prompts are shown.
			miAndamento.setEnabled(true);
			miFinalizada.setEnabled(true);
			miCancelar.setEnabled(false);
			pbProgresso.setProgress(0);
		}

		@Override
		protected String doInBackground(String... args) {

			Globais.polling = Globais.normalPolling;

			return "";
		}

		@Override
		protected void onPostExecute(String resp){
			final EditText input = new EditText(activity);
			// The suffix depends on which menu item started the reading. The combined name is
			// passed to Globais.getDiaHoraForMedia, and the result is used as the default file
			// name.
			String semanaLeitura = "_" + (AuxPercentil.isAndamento ? getString(R.string.andamento_salvar_percentil) : getString(R.string.finalizada_salvar_percentil));
			final String defaultFilename = Globais.getDiaHoraForMedia( Medidor.serieString + semanaLeitura );
			final String[] arr = {getString(R.string.salvar_txt), getString(R.string.salvar_csv)};

			// 0(.txt), 1(.csv), >=2(.txt)
			final KDialogListener listListener = new KDialogListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						AuxPercentil.extension = ".txt";
						break;
					case 1:
						AuxPercentil.extension = ".csv";
						break;
					default:
						AuxPercentil.extension = ".txt";
						break;
					}
					dialog.dismiss();

					// The export flag is raised only once a format is picked. Its outcome comes
					// back through the VISUALIZACAO_PERCENTIL_RESULTADO_EXPORTAR broadcast, which
					// runs SaveResultTask.
					Globais.TELA_PERCENTIL_EXPORTAR = true;

					// Queues a progress message that SaveResultTask removes with
					// MessageHandler.pollMessage.
					MessageHandler.addMessage(activity, R.string.salvando);
				}
			};
			
			KDialogListener okListener = new KDialogListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					// select the format to export
					String saveFormat = getString(R.string.escolher_formato);
					// get the filename
					String filename = input.getText().toString();
					// An emptied field falls back to the default name. Text made only of spaces is
					// kept as typed.
					if (filename.equals("")){
						filename = defaultFilename;
					}
					AuxPercentil.filename = filename;

					// prompt with formats
					AlertDialog.Builder saveDialog = KDialog.buildDialog(activity, saveFormat);
					saveDialog.setItems(arr, listListener);
					// the format must be chosen
					saveDialog.setCancelable(false);
					saveDialog.show();
				}
			};
			// prompt to ask for a filename
			String title = getString(R.string.aviso);
			String message = getString(R.string.ler_sucesso)+"!\n"+ getString(R.string.escolher_nome);
			// The cancel listener is null, so dismissing this dialog skips the format prompt and
			// raises no export flag.
			AlertDialog.Builder dialog = KDialog.buildOkCancelDialog(activity, title, message, okListener, null);

			// The field is pre-filled and fully selected, so typing replaces the default name.
			input.setText(defaultFilename);
			input.selectAll();

			dialog.setView(input);
			dialog.show();
		}
	}

	public class SaveResultTask extends AsyncTask<String, String, String> {

		/**
		 * Holds the success extra from the broadcast. It chooses the success or failure message.
		 */
		boolean ok;

		SaveResultTask(boolean b){
			ok = b;
		}

		@Override
		protected String doInBackground(String... args) {

			return "";

		}

		@Override
		protected void onPostExecute(String resp){
			
			// mensage to notify the export
			String title = getString(R.string.aviso);
			String message = getString( ok ? R.string.salvar_sucesso : R.string.salvar_falha);
			KDialog.buildOkDialog(activity, title, message, null).show();
			// Removes the message queued when the format was chosen, after the result dialog is
			// shown.
			MessageHandler.pollMessage();

		}
	}
}
