/*
 * Drives the screen that reads, erases and exports a meter's mass memory by raising and lowering
 * shared state flags and polling settings from Globais and by reacting to broadcasts. Menu actions
 * and dialogs set one phase flag, such as pre-reading, erasing or control block, and clear the
 * others. Each broadcast received while the fragment is resumed starts a small AsyncTask whose
 * onPostExecute updates the views or shows dialogs on the UI thread. Reading data, counts and the
 * export file name and extension are exchanged through static fields of AuxMemoriaMassa. After a
 * reading completes, the user is asked for a file name and a format, and then the export flag is
 * raised.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import static br.com.pelnovel.krondroid.util.Globais.*;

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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxMemoriaMassa;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MemoriaMassaFragment extends KFragment {

	/**
	 * Passed as a fragment argument by newInstance, along with the layout id.
	 */
	private static final String TAG = "MemoriaMassaFragment ";
	private static final int LAYOUT = R.layout.fragment_memoria_massa;

	private ProgressBar pbProgresso;
	private EditText etIntervaloArmazenamento;
	private EditText etModoArmazenamento;
	private EditText etTotal;

	private MenuItem miLer;
	private MenuItem miLerAvancada;
	private MenuItem miApagar;
	private MenuItem miCancelar;

	/**
	 * Set by iniciarLeitura and read later by IniciarLeituraTask to choose which reading flag to
	 * raise.
	 */
	private boolean leituraAvancada;

	private Activity activity;

	// Factory method
	public static MemoriaMassaFragment newInstance() {
		// The tag and layout travel as arguments so the fragment can be rebuilt with only the
		// no-argument constructor.
		MemoriaMassaFragment fragment = new MemoriaMassaFragment();
		Bundle arguments = new Bundle();
		arguments.putString("ArgumentTag", TAG);
		arguments.putInt("ArgumentLayout", LAYOUT);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first leaves only this screen's items in the menu and drops anything added
		// before.
		menu.clear();
		inflater.inflate(R.menu.menu_memoria_massa, menu);
		miLer = menu.findItem(R.id.memoria_massa_ler);
		miLerAvancada = menu.findItem(R.id.memoria_massa_ler_avancada);
		miApagar = menu.findItem(R.id.memoria_massa_apagar);
		miCancelar = menu.findItem(R.id.memoria_massa_cancelar);
		// Reading and cancelling stay disabled until BlocoControleTask sets them from the control
		// block values; erase keeps the state it was inflated with.
		miLer.setEnabled(false);
		miLerAvancada.setEnabled(false);
		miCancelar.setEnabled(false);
		// In demo mode every item in group 0 is disabled, and BlocoControleTask still sets the
		// items individually when it runs.
		if (demo) menu.setGroupEnabled(0, false);
	}
	
	@Override
	protected void init() {
		// Marks the mass memory screen as open in the shared state until destroy clears it.
		TELA_MEMORIA_MASSA = true;
		activity = getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	protected void instanceViews(View v) {
		pbProgresso = (ProgressBar) v.findViewById(R.id.pb_memoria_massa);
		etIntervaloArmazenamento = (EditText) v.findViewById(R.id.et_intervalo_armazenamento);
		etModoArmazenamento = (EditText) v.findViewById(R.id.et_modo_armazenamento);
		etTotal = (EditText) v.findViewById(R.id.et_total);
		// Must run after pbProgresso is found, because retomarBlocoControle resets its progress
		// and then asks for the control block.
		retomarBlocoControle();
	}
	
	@Override
	protected void resume() {
		// Registered here and removed in pause, so broadcasts are handled only while the fragment
		// is resumed.
		registerBroadcasts();
	}
	
	@Override
	protected void pause() {
		// A single unregister removes the receiver for all seven filters added in
		// registerBroadcasts.
		activity.unregisterReceiver(mReceiver);
	}

	@Override
	protected void destroy() {
		// Restores normal polling and connection testing and lowers every screen flag, so no other
		// screen sees a stale phase of this one.
		polling = normalPolling;
		testarConexao = true;
		TELA_MEMORIA_MASSA = false;
		TELA_MEMORIA_MASSA_BLOCO_CONTROLE = false;
		TELA_MEMORIA_MASSA_PRE_LEITURA_ANDAMENTO = false;
		TELA_MEMORIA_MASSA_LEITURA_ANDAMENTO = false;
		TELA_MEMORIA_MASSA_LEITURA_AVANCADA = false;
		TELA_MEMORIA_MASSA_CANCELAR_LEITURA = false;
		TELA_MEMORIA_MASSA_EXPORTAR = false;
		TELA_MEMORIA_MASSA_APAGAR = false;
	}

	// Inicia a leitura.
	private void iniciarLeitura(boolean avancada) {
		leituraAvancada = avancada;
		
		miLer.setEnabled(false);
		miLerAvancada.setEnabled(false);
		miApagar.setEnabled(false);
		miCancelar.setEnabled(true);
		// The bar's maximum is the total record count from the last control block, and
		// ProgressoTask later moves it to AuxMemoriaMassa.andamento.
		pbProgresso.setMax(AuxMemoriaMassa.quantidadeTotal);
		pbProgresso.setProgress(0);
		
		// The date, time and ten quantity lists are emptied so a new reading does not append to
		// the records of the previous one.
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

		// During a reading, polling switches to lowPolling and connection testing is turned off,
		// and LeituraConcluidaTask or CancelarTask turns both back on.
		polling = lowPolling;
		testarConexao = false;
		TELA_MEMORIA_MASSA_PRE_LEITURA_ANDAMENTO = true;

		// Only the pre-reading flag stays raised, so exactly one phase of this screen is
		// signalled.
		TELA_MEMORIA_MASSA_APAGAR = false;
		TELA_MEMORIA_MASSA_EXPORTAR = false;
		TELA_MEMORIA_MASSA_BLOCO_CONTROLE = false;
		TELA_MEMORIA_MASSA_CANCELAR_LEITURA = false;
		TELA_MEMORIA_MASSA_LEITURA_AVANCADA = false;
		TELA_MEMORIA_MASSA_LEITURA_ANDAMENTO = false;

	}

	// Pede confirmacao e sinaliza que a memoria deve ser apagada.
	private void apagarMemoria() {
		// Exibir mensagem de confirmacao.
		String title = getString(R.string.atencao);
		String message = getString(R.string.apagar_memoria_confirmacao);
		KDialogListener yesListener = new KDialogListener() {
			@Override
			public void onClick(DialogInterface d, int i) {
				// The message added here is paired with the MessageHandler.pollMessage call in
				// ResultadoApagarTask once the erase result arrives.
				MessageHandler.addMessage(activity, R.string.carregando);
				// Raising the erase flag and lowering the others is the whole request, and its
				// outcome comes back as the APAGAR_RESULTADO broadcast.
				TELA_MEMORIA_MASSA_APAGAR = true;

				TELA_MEMORIA_MASSA_EXPORTAR = false;
				TELA_MEMORIA_MASSA_BLOCO_CONTROLE = false;
				TELA_MEMORIA_MASSA_CANCELAR_LEITURA = false;
				TELA_MEMORIA_MASSA_LEITURA_AVANCADA = false;
				TELA_MEMORIA_MASSA_LEITURA_ANDAMENTO = false;
				TELA_MEMORIA_MASSA_PRE_LEITURA_ANDAMENTO = false;
			}
		};
		// The No button has a null listener, so it changes no flags.
		AlertDialog.Builder dialog = KDialog.buildYesNoDialog(activity, title, message, yesListener, null);
		dialog.show();
	}

	/**
	 * Only raises the cancel flag and leaves the reading flags alone; CancelarTask, run on the
	 * CANCELAR broadcast, clears it and restores polling.
	 */
	private void cancelarLeitura() {
		TELA_MEMORIA_MASSA_CANCELAR_LEITURA = true;
	}

	// Seta a variavel que ira desenhar o bloco de controle.
	private void retomarBlocoControle() {
		pbProgresso.setProgress(0);
		TELA_MEMORIA_MASSA_BLOCO_CONTROLE = true;
		TELA_MEMORIA_MASSA_APAGAR = false;
		TELA_MEMORIA_MASSA_EXPORTAR = false;
		TELA_MEMORIA_MASSA_CANCELAR_LEITURA = false;
		TELA_MEMORIA_MASSA_LEITURA_AVANCADA = false;
		TELA_MEMORIA_MASSA_LEITURA_ANDAMENTO = false;
		TELA_MEMORIA_MASSA_PRE_LEITURA_ANDAMENTO = false;
	}

	/**
	 * Builds a dialog with start and end date and time pickers, and on Start validates the range
	 * before starting an advanced reading.
	 */
	private void setParametrosLeituraAvancada() {

		LayoutInflater inflater = LayoutInflater.from(activity);
		RelativeLayout leituraAvancadaAlerta = (RelativeLayout) inflater.inflate(R.layout.mm_leitura_avancada, null);

		final TimePicker tpInicial = (TimePicker) leituraAvancadaAlerta.findViewById(R.id.inicial_time_picker);
		tpInicial.setIs24HourView(true);
		final TimePicker tpFinal = (TimePicker) leituraAvancadaAlerta.findViewById(R.id.final_time_picker);
		tpFinal.setIs24HourView(true);
		final DatePicker dpInicial = (DatePicker) leituraAvancadaAlerta.findViewById(R.id.inicial_date_picker);
		// Both date pickers are limited to the same minimum date.
		setMinDate(dpInicial, 2000, Calendar.JANUARY, 1);
		final DatePicker dpFinal = (DatePicker) leituraAvancadaAlerta.findViewById(R.id.final_date_picker);
		setMinDate(dpFinal, 2000, Calendar.JANUARY, 1);
		Button btIniciar = (Button) leituraAvancadaAlerta.findViewById(R.id.iniciar_button);
		Button btCancelar = (Button) leituraAvancadaAlerta.findViewById(R.id.cancelar_button);

		AlertDialog.Builder dialog = KDialog.buildSimpleDialog(activity, "", "");
		dialog.setView(leituraAvancadaAlerta);

		final AlertDialog alertDialog = dialog.show();
		
		View.OnClickListener cancelClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		};
		View.OnClickListener startClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On success the range is already stored in AuxMemoriaMassa by validarEstampas, so
				// iniciarLeitura(true) can use it; on failure an error dialog is shown and the
				// picker dialog stays open for correction.
				boolean response = validarEstampas(dpInicial, tpInicial, dpFinal, tpFinal);
				if (response) {
					iniciarLeitura(true);
					alertDialog.dismiss();
				} else {
					String message = getString(R.string.estampas_inconsistentes);
					KDialog.showErrorDialog(activity, message);
				}
			}
		};
		btIniciar.setOnClickListener(startClickListener);
		btCancelar.setOnClickListener(cancelClickListener);
	}

	/**
	 * Limits the earliest date a DatePicker accepts, using setMinDate where the platform supports
	 * it.
	 */
	private void setMinDate(DatePicker picker, final int yyyy, final int mm, final int dd) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Calendar calendar = Calendar.getInstance();
			// The minimum is set at midnight so that the whole minimum day can be chosen.
			calendar.set(yyyy, mm, dd, 0, 0, 0);
			long time = calendar.getTimeInMillis();
			picker.setMinDate(time);
        } else {
        	final Calendar calendar = new GregorianCalendar();
        	calendar.set(yyyy, mm, dd);
            // Older platforms have no setMinDate, so the picker starts at the minimum date and a
            // listener puts it back there whenever an earlier date is chosen.
            picker.init(yyyy, mm, dd, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    Calendar newDate = Calendar.getInstance();
                    // clear() zeroes the time fields so the comparison depends on the chosen day.
                    newDate.clear();
                    newDate.set(year, month, day);
                    if (calendar.after(newDate)) {
                        view.init(yyyy, mm, dd, this);
                    }
                }
            });
        }
	}
	
	private boolean validarEstampas(DatePicker dpInicial, TimePicker tpInicial, DatePicker dpFinal, TimePicker tpFinal) {
		boolean response = false;
		String dIni = extractDateString(dpInicial);
		String hIni = extractHourString(tpInicial);
		String dFin = extractDateString(dpFinal);
		String hFin = extractHourString(tpFinal);
		// Funcoes.validarDataHora decides whether the range is accepted, and the shared fields are
		// written only when it is, so a rejected range keeps the last accepted one.
		response = Funcoes.validarDataHora(dIni, hIni, dFin, hFin);
		if (response) {
			AuxMemoriaMassa.dataInicial = dIni;
			AuxMemoriaMassa.horaInicial = hIni;
			AuxMemoriaMassa.dataFinal = dFin;
			AuxMemoriaMassa.horaFinal = hFin;
		}
		return response;
	}
	
	/**
	 * Builds a dd/MM/yy string; for example day 7 and getMonth 2 give "07/03/" because getMonth
	 * counts from zero.
	 */
	private String extractDateString(DatePicker picker) {
		String response = "";
		int day = picker.getDayOfMonth();
		int month = picker.getMonth() + 1;
		int year = picker.getYear();
		String auxYear = String.valueOf(year);
		response = response + ((day < 10) ? "0" + day + "/" : day + "/");
		response = response + ((month < 10) ? "0" + month + "/" : month + "/");
		// For years before 2010 the last digit gets a leading zero, so 2005 gives "05", while
		// later years keep their last two digits, so 2015 gives "15".
		response = response + ((year < 2010) ? "0" + auxYear.substring(3, 4) : auxYear.substring(2, 4));
		return response; 
	}
	
	/**
	 * Builds an HH:mm:ss stamp with seconds fixed at 59; hour 7 and minute 5 give "07:05:59".
	 */
	private String extractHourString(TimePicker picker) {
		int hour = picker.getCurrentHour();
		int minute = picker.getCurrentMinute();
		String estampa = (hour < 10) ? "0" : "";
		estampa = estampa + hour + ":";
		estampa = estampa + ((minute < 10) ? "0" : "");
		estampa = estampa + minute + ":";
		estampa = estampa + "59";
		return estampa;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true; any other item is passed to the superclass.
		boolean response = true;
		switch (item.getItemId()) {
			case R.id.memoria_massa_ler:
				iniciarLeitura(false);
				break;
			case R.id.memoria_massa_ler_avancada:
				break;			
			case R.id.memoria_massa_apagar:
				apagarMemoria();
				break;
			case R.id.memoria_massa_cancelar:
				cancelarLeitura();
				break;
			default:
				response = super.onOptionsItemSelected(item);
				break;
		}
		return response;
	}

	/**
	 * Matches each action string exactly and starts a new AsyncTask for it; actions not listed are
	 * ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String rec = intent.getAction();

			if (rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_BLOCO_DE_CONTROLE")) {

				BlocoControleTask task = new BlocoControleTask();
				task.execute("");

			} else if (rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_INICIAR_LEITURA")) {

				IniciarLeituraTask task = new IniciarLeituraTask();
				task.execute("");

			} else if (rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PROGRESSO")) {

				ProgressoTask task = new ProgressoTask();
				task.execute("");

			} else if (rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_LEITURA_CONCLUIDA")) {

				LeituraConcluidaTask task = new LeituraConcluidaTask();
				task.execute("");

			} else if (rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_EXPORTAR_RESULTADO")) {

				// A missing "sucesso" extra counts as a failure because the default is false.
				boolean b = intent.getBooleanExtra("sucesso", false);
				
				ResultadoExportarTask task = new ResultadoExportarTask(b);
				task.execute("");

			} else if (rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_CANCELAR")) {

				CancelarTask task = new CancelarTask();
				task.execute("");

			} else if (rec.equals("br.com.pelnovel.krondroid.VISUALIZACAO_MM_APAGAR_RESULTADO")) {

				boolean b = intent.getBooleanExtra("sucesso", false);
				
				ResultadoApagarTask task = new ResultadoApagarTask(b);
				task.execute("");
				
			}
		}
	};

	private void registerBroadcasts() {
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_BLOCO_DE_CONTROLE");
		activity.registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PROGRESSO");
		activity.registerReceiver(mReceiver, filter1);
		IntentFilter filter2 = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_INICIAR_LEITURA");
		activity.registerReceiver(mReceiver, filter2);
		IntentFilter filter3 = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_LEITURA_CONCLUIDA");
		activity.registerReceiver(mReceiver, filter3);
		IntentFilter filter4 = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_EXPORTAR_RESULTADO");
		activity.registerReceiver(mReceiver, filter4);
		IntentFilter filter5 = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_CANCELAR");
		activity.registerReceiver(mReceiver, filter5);
		IntentFilter filter6 = new IntentFilter("br.com.pelnovel.krondroid.VISUALIZACAO_MM_APAGAR_RESULTADO");
		activity.registerReceiver(mReceiver, filter6);
	}

	/**
	 * Shows the control block values, with all work done in onPostExecute on the UI thread.
	 */
	public class BlocoControleTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// A total of zero disables reading and erasing, since there are no records.
			boolean b = AuxMemoriaMassa.quantidadeTotal == 0;
			
			miCancelar.setEnabled(false);
			miLerAvancada.setEnabled(false);
			miLer.setEnabled(!b);
			miApagar.setEnabled(!b);
 
			etIntervaloArmazenamento.setText(String.valueOf(AuxMemoriaMassa.valorIA));
			// The storage mode label is stored in AuxMemoriaMassa.MA as well as shown in the
			// field.
			AuxMemoriaMassa.MA = getString(Medidor.mmLinear ? R.string.linear : R.string.circular);
			etModoArmazenamento.setText(getString(!Medidor.mmLinear ? R.string.circular : R.string.linear));
			etTotal.setText(String.valueOf(AuxMemoriaMassa.quantidadeTotal));

		}

	}

	/**
	 * Switches from pre-reading to the normal or advanced reading flag, based on how
	 * iniciarLeitura was last called.
	 */
	public class IniciarLeituraTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			TELA_MEMORIA_MASSA_LEITURA_ANDAMENTO = !leituraAvancada;
			TELA_MEMORIA_MASSA_LEITURA_AVANCADA = leituraAvancada;

			return "";
		}

	}

	public class ProgressoTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Progress is an absolute value from AuxMemoriaMassa.andamento, measured against the
			// maximum set in iniciarLeitura.
			pbProgresso.setProgress(AuxMemoriaMassa.andamento);
		}

	}

	public class ResultadoExportarTask extends AsyncTask<String, String, String> {
		
		/**
		 * Export result taken from the broadcast's "sucesso" extra.
		 */
		boolean ok;

		ResultadoExportarTask(boolean b) {
			ok = b;
		}

		@Override
		protected String doInBackground(String... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			String title = getString(R.string.aviso);
			String message = getString(ok ? R.string.salvar_sucesso : R.string.salvar_falha);
			KDialogListener okListener = new KDialogListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					// Closing the result dialog returns the screen to the control block.
					retomarBlocoControle();
				}
			};
			AlertDialog.Builder dialog = KDialog.buildOkDialog(activity, title, message, okListener);
			dialog.show();
			// Paired with the "salvando" message added when the format was chosen.
			MessageHandler.pollMessage();

		}

	}

	/**
	 * Finishes a cancellation: clears the cancel flag, restores normal polling and connection
	 * testing, and asks for the control block again.
	 */
	public class CancelarTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			TELA_MEMORIA_MASSA_CANCELAR_LEITURA = false;

			polling = normalPolling;
			testarConexao = true;
			
			retomarBlocoControle();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			MessageHandler.pollMessage();
		}

	}

	public class ResultadoApagarTask extends AsyncTask<String, String, String> {
		
		/**
		 * Erase result taken from the broadcast's "sucesso" extra.
		 */
		boolean sucesso;
		
		public ResultadoApagarTask (boolean b) {
			sucesso = b;
		}

		@Override
		protected String doInBackground(String... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			String title = getString(R.string.aviso);
			int i = sucesso ? R.string.apagar_memoria_sucesso : R.string.apagar_memoria_falha;
			String message = getString(i);
			KDialogListener okListener = new KDialogListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					retomarBlocoControle();
				}
			};
			AlertDialog.Builder dialog = KDialog.buildOkDialog(activity, title, message, okListener);
			dialog.show();
			MessageHandler.pollMessage();
		}

	}

	/**
	 * Ends the reading phase, restores polling and connection testing, and, unless a cancellation
	 * is pending, asks for a file name and a format to export.
	 */
	public class LeituraConcluidaTask extends AsyncTask<String, String, Long> {

		@Override
		protected Long doInBackground(String... params) {

			TELA_MEMORIA_MASSA_LEITURA_ANDAMENTO = false;
			TELA_MEMORIA_MASSA_LEITURA_AVANCADA = false;
			polling = normalPolling;
			testarConexao = true;

			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			// A cancellation that arrived during the reading suppresses the save dialogs.
			if (!TELA_MEMORIA_MASSA_CANCELAR_LEITURA) {
				final EditText input = new EditText(activity);
				
				String rawMemoria = Medidor.serieString;
				String defaultFileName = getDiaHoraForMedia("");
				// The proposed name is the serial string, "_", the save label and the result of
				// getDiaHoraForMedia with an empty prefix.
				defaultFileName = rawMemoria + "_" + getString(R.string.memoria_massa_salvar) + defaultFileName;
				final String[] arr = { getString(R.string.salvar_txt), getString(R.string.salvar_csv)};

				final KDialogListener listListener = new KDialogListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Item 0 chooses ".txt" and item 1 chooses ".csv", and any other index
						// falls back to ".txt".
						switch (which) {
							case 0:
								AuxMemoriaMassa.extension = ".txt";
								break;
							case 1:
								AuxMemoriaMassa.extension = ".csv";
								break;
							default:
								AuxMemoriaMassa.extension = ".txt";
				        }
						
						dialog.dismiss();
						// The export flag is raised only after both the name and the extension are
						// stored, and its result comes back as EXPORTAR_RESULTADO.
						TELA_MEMORIA_MASSA_EXPORTAR = true;
						MessageHandler.addMessage(activity, R.string.salvando);
					}
				};
				
				KDialogListener okListener = new KDialogListener() {
					@Override
					public void onClick(DialogInterface d, int i) {
						String title = getString(R.string.escolher_formato);
						AuxMemoriaMassa.fileName = input.getText().toString();
						// An empty name field gives a name made of the serial number and the time.
						if (AuxMemoriaMassa.fileName.equals("")) {
							AuxMemoriaMassa.fileName = getDiaHoraForMedia(Medidor.serieString);
						}
						
						AlertDialog.Builder saveDialog = KDialog.buildDialog(activity, title);
						saveDialog.setItems(arr, listListener);
						// Not cancelable, so once the name is confirmed a format must be chosen.
						saveDialog.setCancelable(false);
						saveDialog.show();
					}
				};
				
				KDialogListener cancelListener = new KDialogListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling the name dialog skips the export and goes back to the control
						// block.
						retomarBlocoControle();
					}
				};

				String title = getString(R.string.aviso);
				String message = getString(R.string.ler_sucesso) + "!\n" + getString(R.string.escolher_nome);
				AlertDialog.Builder dialog = KDialog.buildOkCancelDialog(activity, title, message, okListener, cancelListener);
				input.setText(defaultFileName);
				// The default name is preselected so typing replaces it.
				input.selectAll();
				dialog.setView(input);
				dialog.show();
			}
			// Always cleared at the end, so a cancel left from this reading cannot suppress the
			// dialogs of the next one.
			TELA_MEMORIA_MASSA_CANCELAR_LEITURA = false;
		}
	}

}
