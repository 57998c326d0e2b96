/*
 * Runs a Bluetooth meter logging screen: it connects to a paired device, lets the user pick
 * readings to record, runs timed recording sessions and asks how to save the results. Connection
 * starts in onCreate through a chain of startActivityForResult calls whose answers come back in
 * onActivityResult, and only a confirmed connection builds the screen through init. The labels and
 * states arrays hold the reading names and their selection flags, shaped by Medidor.TL, and
 * startLogging turns the selected entries into LoggerPair arrays in the shared LoggerSingleton.
 * Recording is steered by setting static flags in GlobaisLogger and Globais rather than by direct
 * calls, and mReceiver handles the broadcast actions for a finished reading, a save result and a
 * connection error.
 */
package br.com.pelnovel.krondroid.logger;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.conexao.Conexao;
import br.com.pelnovel.krondroid.conexao.ListaDispositivos;
import br.com.pelnovel.krondroid.conexao.Reconectar;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for the logger screen; the lint check suppressed here concerns the Handler objects that
 * ativaTimer creates.
 */
@SuppressLint("HandlerLeak")
public class LoggerActivity extends Activity {
	
	private static final String TAG = "LoggerMain ";
	private final Context context = this;

	private ProgressBar pbLogger;
	private ListView lvLogger;
	private ListView lvSelected;
	private LinearLayout llAdicionarRemover;
	
	private ComunicacaoLogger comunicacaoLogger;
	private Conexao conexao;
	
	private Timer timer, timer2;
	private TimerTask timertask, timertask2;
	private long delay = 1000 * 10;
	
	/**
	 * Shared singleton that receives the selected readings per group in startLogging, is cleared
	 * on each new session or a cancelled save, and carries the continuarLeitura flag between
	 * stopLogging, saveLogging and SalvarLoggerTask.
	 */
	private LoggerSingleton logger = LoggerSingleton.getInstance();
	/**
	 * Parallel to labels with the same shape: states[i][j] is true when labels[i][j] is selected
	 * for recording; both are built by initItensLabels.
	 */
	private boolean[][] states;
	private String[][] labels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen is not built here; callConnection only starts the Bluetooth flow, and init
		// runs later once a connection is confirmed. Any exception is logged with its message
		// only.
		try {
			super.onCreate(savedInstanceState);
			callConnection();
		} catch (Exception e) {
			KLog.e(TAG
					+ "onCreate()", e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Registered on every resume and unregistered in onPause, so the receiver is active
			// only while the activity is in the foreground.
			registerBroadcasts();
		} catch (Exception e) {
			KLog.e(TAG
					+ "onResume()", e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			// If the receiver was never registered, unregisterReceiver throws
			// IllegalArgumentException, which the catch turns into a log entry.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			KLog.e(TAG
					+ "onPause()", e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		showExitWarning();
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// Both timers are cancelled so their pending tasks do not post work back to the destroyed
		// activity.
		if (timer != null) {
			timer.cancel();
		}
		if (timer2 != null) {
			timer2.cancel();
		}
		Conexao.desconectarRN(true, TAG
				+ "onDestroy()");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_logger, menu);
		// The graph item is always disabled on this screen.
		menu.findItem(R.id.logger_grafico).setEnabled(false);
		return true;
	}
	
	@Override
	public void onLowMemory() {
		
		// Passing true stops the current reading but marks it to resume after the save dialog is
		// answered.
		stopLogging(true);
	}

	private void init() {

		// Stores this activity as the current context; handleConnectionLoss later uses it to build
		// the Reconectar intent.
		Globais.contextoAtual = context;
		
		// Configura nova tela
		setContentView(R.layout.logger_screen);
		ActionBar ab = getActionBar();
		ab.setTitle(R.string.logger);
		ab.setDisplayHomeAsUpEnabled(true);

		// Assina componentes de interface
		pbLogger = (ProgressBar) findViewById(R.id.logger_progress_bar);
		pbLogger.setIndeterminate(true);
		pbLogger.setVisibility(View.INVISIBLE);
		llAdicionarRemover = (LinearLayout) findViewById(R.id.ll_adicionar_remover);
		lvLogger = (ListView) findViewById(R.id.logger_list_view);
		lvSelected = (ListView) findViewById(R.id.selected_list_view);
		
		// Inicializa labels e estados iniciais
		final int TL = Medidor.TL;
		// Rebuilds labels and states with every flag false, so each call to init, including the
		// one in handleConnectionLoss, clears any earlier selection.
		initItensLabels(TL);

		int ITEM_LAYOUT = android.R.layout.simple_list_item_1;
		
		// Flattens the groups in order into one list; with groups of 3 and 2 labels, positions 0
		// to 2 belong to group 0 and positions 3 to 4 to group 1.
		final ArrayList<String> listOriginal = new ArrayList<String>();
		for (String[] groupings : labels) {
			for (String value : groupings) {
				listOriginal.add(value);
			}
		}
		final ArrayAdapter<String> originalAdapter =
				new ArrayAdapter<String>(context, ITEM_LAYOUT, listOriginal);
		
		final ArrayList<String> listSelected = new ArrayList<String>(0);
		final ArrayAdapter<String> selectedAdapter =
				new ArrayAdapter<String>(context, ITEM_LAYOUT, listSelected);

		// Popula lista de labels disponíveis
		lvLogger.setAdapter(originalAdapter);
		lvLogger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lvLogger.setCacheColorHint(Color.TRANSPARENT);
		// A tap toggles a reading: it is added to the selected list if absent, removed if present,
		// and its state flag follows.
		lvLogger.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				final String item = listOriginal.get(pos);
				// Maps the flat list position to a group i and index j; indexOffset is the count
				// of labels in earlier groups. With groups of 3 and 2 and pos 4, group 0 checks 0
				// to 2, offset becomes 3, then y = 1 gives 1 + 3 = 4, so i = 1 and j = 1.
				int i = 0, j = 0, indexOffset = 0;
				for (int x = 0; x < labels.length; x++) {
					for (int y = 0; y < labels[x].length; y++) {
						if (y + indexOffset == pos) {
							i = x;
							j = y;
							// The break leaves only the inner loop, but later groups cannot match
							// again because their positions all start beyond pos.
							break;
						}
					}
					indexOffset += labels[x].length;
				}
				
				// Membership is tested by label text, so the selected list holds at most one entry
				// per distinct label.
				boolean hasItem = listSelected.contains(item);
				boolean result = (hasItem)
						? listSelected.remove(item) : listSelected.add(item);
				updateRegistros(i, j, !hasItem);
				
				originalAdapter.notifyDataSetChanged();
				selectedAdapter.notifyDataSetChanged();
			}
		});
		
		// Popula lista de labels selecionados
		lvSelected.setAdapter(selectedAdapter);
		// A tap on a selected reading removes it, clears its state and unchecks the matching row
		// in the full list.
		lvSelected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// The row is removed by position, and its text is then searched in labels to find
				// the group and index; the first equal label wins.
				final String item = listSelected.remove(pos);
				int offset = 0;
				for (int i = 0; i < labels.length; i++) {
					int j = 0;
					for (j = 0; j < labels[i].length; j++) {
						if (item.equals(labels[i][j])) {
							// j + offset is the flat position in lvLogger; offset is the number of
							// labels in earlier groups, so it must be kept in step with the
							// listOriginal order.
							lvLogger.setItemChecked(j + offset, false);
							updateRegistros(i, j, false);
							originalAdapter.notifyDataSetChanged();
							selectedAdapter.notifyDataSetChanged();
							return;
						}
					}
					// After the inner loop finishes without a match, j equals labels[i].length, so
					// offset grows by the full size of group i.
					offset += j;
				}
			}
		});
		
	} /* init */

	private void callConnection() {

		// Inicia adaptador bluetooth e pede que o usuário selecione
		// o dispositivo desejado
		Conexao.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		askPairedDevicesList();
	}

	/**
	 * Builds two groups for the given meter type: group 0 holds instantaneous reading labels and
	 * group 1 holds harmonic distortion labels, each with a matching false-filled state array.
	 * Only TL values 0, 1, 2, 48 and 49 are handled; for any other value labels and states stay as
	 * they were.
	 */
	private void initItensLabels(final int TL) {
		
		// Setup em função do TL
		if (TL == 0) {
		
			// TL00 - Instantâneas e harmônicas
			int amountOfInstantReadings = 2;
			states = new boolean[amountOfInstantReadings][];
			labels = new String[amountOfInstantReadings][];
	
			String[] tempStrings = getStringArray(R.array.label_instantaneas);
			boolean[] tempBools = new boolean[tempStrings.length];
			Arrays.fill(tempBools, false);
			states[0] = tempBools;
			labels[0] = tempStrings;
			
			tempStrings = getStringArray(R.array.label_instantaneas_thd);
			tempBools = new boolean[tempStrings.length];
			Arrays.fill(tempBools, false);
			states[1] = tempBools;
			labels[1] = tempStrings;
		}
		
		if (TL == 1) {
			
			// TL01 - Instantâneas e harmônicas
			int amountOfInstantReadings = 2;
			states = new boolean[amountOfInstantReadings][];
			labels = new String[amountOfInstantReadings][];
	
			String[] tempStrings = getStringArray(R.array.label_instantaneas_tl01);
			boolean[] tempBools = new boolean[tempStrings.length];
			Arrays.fill(tempBools, false);
			states[0] = tempBools;
			labels[0] = tempStrings;
			
			tempStrings = getStringArray(R.array.label_instantaneas_thd_tl01);
			tempBools = new boolean[tempStrings.length];
			Arrays.fill(tempBools, false);
			states[1] = tempBools;
			labels[1] = tempStrings;
		}
		
		if (TL == 2) {
			
			// TL02 - Instantâneas e harmônicas
			int amountOfInstantReadings = 2;
			states = new boolean[amountOfInstantReadings][];
			labels = new String[amountOfInstantReadings][];
	
			String[] tempStrings = getStringArray(R.array.label_instantaneas_tl02);
			boolean[] tempBools = new boolean[tempStrings.length];
			Arrays.fill(tempBools, false);
			states[0] = tempBools;
			labels[0] = tempStrings;
			
			tempStrings = getStringArray(R.array.label_instantaneas_thd_tl02);
			tempBools = new boolean[tempStrings.length];
			Arrays.fill(tempBools, false);
			states[1] = tempBools;
			labels[1] = tempStrings;
		}
		
		if (TL == 48) {
			
			// TL48 - Instantâneas e harmônicas
			int amountOfInstantReadings = 2;
			states = new boolean[amountOfInstantReadings][];
			labels = new String[amountOfInstantReadings][];
	
			String[] tempStrings = getStringArray(R.array.label_instantaneas_tl48);
			boolean[] tempBools = new boolean[tempStrings.length];
			Arrays.fill(tempBools, false);
			states[0] = tempBools;
			labels[0] = tempStrings;
			
			tempStrings = getStringArray(R.array.label_instantaneas_thd);
			tempBools = new boolean[tempStrings.length];
			Arrays.fill(tempBools, false);
			states[1] = tempBools;
			labels[1] = tempStrings;
		}
		
		if (TL == 49) {
			
			// TL49 - Instantâneas e harmônicas
			int amountOfInstantReadings = 2;
			states = new boolean[amountOfInstantReadings][];
			labels = new String[amountOfInstantReadings][];
	
			// TL 49 uses the same label resources as TL 48; only the mapping table in startLogging
			// differs.
			String[] tempStrings = getStringArray(R.array.label_instantaneas_tl48);
			boolean[] tempBools = new boolean[tempStrings.length];
			Arrays.fill(tempBools, false);
			states[0] = tempBools;
			labels[0] = tempStrings;
			
			tempStrings = getStringArray(R.array.label_instantaneas_thd);
			tempBools = new boolean[tempStrings.length];
			Arrays.fill(tempBools, false);
			states[1] = tempBools;
			labels[1] = tempStrings;
		}
	}
	
	// Registra todos os broadcast receivers.
	private void registerBroadcasts() {

		// One receiver is registered under three separate filters; onReceive tells the cases apart
		// by the intent action.
		new IntentFilter();

		// Registra broadcast de leitura finalizada
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.LOGGER_LEITURA_FINALIZADA");
		registerReceiver(mReceiver, filter);
		
		// Registra broadcast de resultado do salvar
		IntentFilter filter1 =
				new IntentFilter("br.com.pelnovel.krondroid.LOGGER_RESULTADO_SALVAR");
		registerReceiver(mReceiver, filter1);
		
		// Registra broadcast de erro de conexão
		IntentFilter filter2 =
				new IntentFilter("br.com.pelnovel.krondroid.LOGGER_ERRO_CONEXAO");
		registerReceiver(mReceiver, filter2);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String rec = intent.getAction();
			// A finished reading is stopped with continuarLeitura true, so the session resumes
			// after the save prompt.
			if (rec.equals("br.com.pelnovel.krondroid.LOGGER_LEITURA_FINALIZADA")) {
				stopLogging(true);
			} else if (rec.equals("br.com.pelnovel.krondroid.LOGGER_RESULTADO_SALVAR")) {
				// The save result arrives as a boolean extra, false when missing, and is shown by
				// SalvarLoggerTask.
				boolean resultado = intent.getBooleanExtra("LOGGER_RESULTADO_LEITURA_TAG", false);
				new SalvarLoggerTask(resultado).execute("");
			} else if (rec.equals("br.com.pelnovel.krondroid.LOGGER_ERRO_CONEXAO")) {
				// Erro de conexão
				handleConnectionLoss();
			}
		}
	};
	
	private void showExitWarning() {

		String title = getString(R.string.aviso);
		String message = getString(R.string.saindo_aplicativo);

		KDialogListener yesListener = new KDialogListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};

		// No action on "no", so the dialog simply closes and the activity stays open.
		KDialogListener noListener = null;
		AlertDialog.Builder dialog =
				KDialog.buildYesNoDialog(context, title, message, yesListener, noListener);
		dialog.show();
	}
	
	private boolean askPairedDevicesList() {

		boolean bluetoothOn = isBluetoothHardwareEnabled();
		// When Bluetooth is off, the device list is shown only after the enable request returns OK
		// through requestBluetooth. The method returns true in every case.
		return (!bluetoothOn) ? enableBluetoothHardware() : callPairedDevicesList();
	}

	private boolean isBluetoothHardwareEnabled() {

		return Conexao.bluetoothAdapter.isEnabled();
	}

	private boolean enableBluetoothHardware() {

		// The flag is true only while startActivityForResult runs; the call returns before the
		// user answers, so it is reset immediately after.
		Globais.camadaVisualizacao = true;
		Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBluetooth, Globais.REQUEST_ENABLE_BT);
		Globais.camadaVisualizacao = false;
		return true;
	}

	private boolean callPairedDevicesList() {

		startActivityForResult(new Intent(context, ListaDispositivos.class), Globais.REQUEST_LIST);
		return true;
	}
	
	private void requestBluetooth(int resultCode) {

		// Any result other than RESULT_OK or RESULT_CANCELED is ignored and leaves the screen
		// waiting.
		if (resultCode == RESULT_OK && isBluetoothHardwareEnabled()) {
			callPairedDevicesList();
		}
		if (resultCode == RESULT_CANCELED) {
			// A refusal to enable Bluetooth marks the app as disconnected, and the activity closes
			// once the user acknowledges the dialog.
			Globais.conectado = false;
			String title = getString(R.string.atencao);
			String message = getString(R.string.bluetooth_desligado);
			
			KDialogListener okListener = new KDialogListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			};
			
			AlertDialog.Builder dialog = KDialog.buildOkDialog(context, title, message, okListener);
			dialog.show();
		}
	}

	private void requestList(int resultCode) {

		// Only a result other than RESULT_OK from the device list is handled; RESULT_OK returns
		// without any action here.
		if (resultCode != RESULT_OK) {

			// Not connected: offers a retry, which restarts the Bluetooth check, or closes the
			// activity.
			if (!Globais.conectado) {

				String title = getString(R.string.conexao);
				String message = getString(R.string.no_conexao_tentar_novamente);
				KDialogListener yesListener = new KDialogListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						askPairedDevicesList();
					}
				};

				KDialogListener noListener = new KDialogListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				};

				AlertDialog.Builder dialog =
						KDialog.buildYesNoDialog(context, title, message, yesListener, noListener);
				dialog.show();

			} else {

				Globais.camadaVisualizacao = true;
				// Testa a conexão
				Globais.conectado = Conexao.testarConexao();

				String title;
				String message;
				KDialogListener okListener;
				if (Globais.conectado) {

					Funcoes.registrarMedidor();
					title = "";
					message = getString(R.string.conexao_estabelecida);
					okListener = new KDialogListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {

							// On confirmation the kill flags and the counter are reset before
							// fresh ComunicacaoLogger and Conexao objects are created, and only
							// then does init build the screen.
							Globais.KILL_THREAD_CONEXAO = false;
							Globais.KILL_THREAD_COMUNICACAO = false;
							Globais.contador = 0;
							comunicacaoLogger = null;
							System.gc();

							Globais.testarConexao = true;
							comunicacaoLogger = new ComunicacaoLogger();
							conexao = new Conexao(true);
							init();
						}
					};
				} else {

					title = getString(R.string.conexao);
					message = "\n"
							+ getString(R.string.dispositivo_indisponivel);
					okListener = new KDialogListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// On failure, OK sends the user back to device selection while the
							// link is torn down at once below.
							askPairedDevicesList();
						}
					};
					KLog.e(
							TAG
									+ "onActivityResult() REQUEST_LIST",
							"Comunicação está indisponível.");
					Conexao.desconectarRN(false, TAG
							+ "onActivityResult() REQUEST_LIST");
				}

				AlertDialog.Builder dialog = KDialog.buildOkDialog(context, title, message, okListener);
				dialog.show();
				Globais.camadaVisualizacao = false;
			}
		}
	}

	private void handleConnectionLoss() {
		
		String title = getString(R.string.con_bluetooth);
		String message = getString(R.string.con_perdida) + ". "
				+ getString(R.string.deseja_reconectar);

		// TIMER_LEITURA is true while a timed session runs; outside one the user is asked whether
		// to reconnect.
		if (!GlobaisLogger.TIMER_LEITURA) {

			KDialogListener yesListener = new KDialogListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent reconnection = new Intent(Globais.contextoAtual, Reconectar.class);
					// The delay extra is 2000 ms, passed as a long.
					reconnection.putExtra("delay", 2000l);
					startActivityForResult(reconnection, Globais.REQUEST_RECONECTION);
				}
			};

			KDialogListener noListener = new KDialogListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining reconnection removes all pending messages and closes the activity.
					MessageHandler.removeAllMessages();
					finish();
				}
			};

			AlertDialog.Builder dialog =
					KDialog.buildYesNoDialog(context, title, message, yesListener, noListener);
			dialog.show();
			
			// Reseta a tela
			init();

		} else {

			// During a timed session reconnection starts without asking, so recording can go on
			// once the result returns.
			Intent reconnection = new Intent(Globais.contextoAtual, Reconectar.class);
			reconnection.putExtra("delay", 2000l);
			startActivityForResult(reconnection, Globais.REQUEST_RECONECTION);

			Log.d("Debug", "Reconectando");
		}
	}
	
	// Carrega um array de strings dos recursos, removendo os dois-pontos
	private String[] getStringArray(int id) {

		String[] array = getResources().getStringArray(id);
		for (int i = 0; i < array.length; i++) {
			// Removes every colon from each entry, so "A:B" becomes "AB".
			array[i] = array[i].replace(":", "");
		}
		return array;
	}
	
	private void updateRegistros(int groupingIndex, int readingIndex, boolean value) {

		// No bounds check: groupingIndex and readingIndex must fall within the current states
		// shape.
		states[groupingIndex][readingIndex] = value;
	}

	private void startLogging() {
		
		// Marks a timed session as running; handleConnectionLoss and SalvarLoggerTask read this
		// flag to skip their prompts.
		GlobaisLogger.TIMER_LEITURA = true;
		
		logger.clear();
		// The start day is wrapped as ="...", a form spreadsheet programs show as literal text
		// rather than reading it as a date or number.
		AuxLogger.dia_inicio = "=\"" + Globais.getDia() + "\"";
		AuxLogger.hora_inicio = Globais.getHora();
		
		// For each group, every selected reading becomes a LoggerPair with its mapping code for
		// the current meter type and a one-item list holding its label. A group with no selection
		// still gets an empty array, so the logger always has an entry for every group index.
		for (int i = 0; i < labels.length; i++) {
			
			ArrayList<LoggerPair> loggerPairs = new ArrayList<LoggerPair>();
			for (int j = 0; j < labels[i].length; j++) {
				
				if (states[i][j]) {
										
					// Final copies are needed because the anonymous ArrayList initializer below
					// captures them.
					final int indexI = i;
					final int indexJ = j;
					
					if (Medidor.TL == 0) {					
						loggerPairs.add(
								new LoggerPair(
										Integer.valueOf(LoggerMap.MAPEAMENTOS_TL00[i][j]),
										new ArrayList<String>() {
											
							private static final long serialVersionUID = -5803781775392119596L;
	
							{
								add(labels[indexI][indexJ]);
							}
						}));
					}
					
					if (Medidor.TL == 1) {					
						loggerPairs.add(
								new LoggerPair(
										Integer.valueOf(LoggerMap.MAPEAMENTOS_TL01[i][j]),
										new ArrayList<String>() {
											
							private static final long serialVersionUID = -5803781775392119596L;
	
							{
								add(labels[indexI][indexJ]);
							}
						}));
					}
					
					if (Medidor.TL == 2) {					
						loggerPairs.add(
								new LoggerPair(
										Integer.valueOf(LoggerMap.MAPEAMENTOS_TL02[i][j]),
										new ArrayList<String>() {
											
							private static final long serialVersionUID = -5803781775392119596L;
	
							{
								add(labels[indexI][indexJ]);
							}
						}));
					}
					
					if (Medidor.TL == 48) {					
						loggerPairs.add(
								new LoggerPair(
										Integer.valueOf(LoggerMap.MAPEAMENTOS_TL48[i][j]),
										new ArrayList<String>() {
											
							private static final long serialVersionUID = -5803781775392119596L;
	
							{
								add(labels[indexI][indexJ]);
							}
						}));
					}
					
					if (Medidor.TL == 49) {					
						loggerPairs.add(
								new LoggerPair(
										Integer.valueOf(LoggerMap.MAPEAMENTOS_TL49[i][j]),
										new ArrayList<String>() {
											
							private static final long serialVersionUID = -5803781775392119596L;
	
							{
								add(labels[indexI][indexJ]);
							}
						}));
					}
				}
			}
			LoggerPair[] array = loggerPairs.toArray(new LoggerPair[loggerPairs.size()]);
			logger.put(i, array);
		}
		
		// The timers are scheduled before the flags below start the reading.
		ativaTimer();
		
		pbLogger.setVisibility(View.VISIBLE);
		lvLogger.setVisibility(View.INVISIBLE);
		lvSelected.setVisibility(View.INVISIBLE);
		// While recording, only the progress bar stays visible, so the user cannot change
		// selections mid-session.
		llAdicionarRemover.setVisibility(View.INVISIBLE);
		
		// Ativa polling
		Globais.polling = Globais.lowPolling;
		
		// Inicia a leitura
		GlobaisLogger.INICIAR_LEITURA = true;
		GlobaisLogger.PARAR_LEITURA = false;
	}
	
	private void ativaTimer(){
		
		// Both flags tell stopLogging that timer and timer2 exist and must be cancelled.
		GlobaisLogger.TIMER1_ATIVO= true;
		GlobaisLogger.TIMER2_ATIVO= true;
		
		// Created on the calling thread; TimerTask.run executes on the Timer's own thread, so its
		// work is posted back to this thread through the handler.
		final Handler handler = new Handler();

		/* Primeiro Timer, de 1 hora. Ao expirar, para a leitura e solicita o salvamento */ 
		timertask = new TimerTask() {
			
			public void run() {
				handler.post(new Runnable() {
	
					public void run() {
						Log.d("Debug", "Thread timer ok ");
						
						// After 3,600,000 ms, one hour, the reading is stopped and saved
						// automatically as CSV without any dialog.
						GlobaisLogger.PARAR_LEITURA = true;
						
						// Desativa polling
						Globais.polling = Globais.normalPolling;

						//Salva os dados baseando-se no nome do medidor e na data e hora
						String loggerString = getString(R.string.logger).toLowerCase(Locale.US);				
						// The name is built from the meter serial and the lowercased logger
						// string, passed to Globais.getDiaHoraForMedia.
						String defaultFilename = Globais.getDiaHoraForMedia(Medidor.serieString + "_" + loggerString);						
						AuxLogger.extension = ".csv";				
						String filename = defaultFilename;					
						if (!filename.equals("")) { // Se campo não ficar em branco					
							defaultFilename = filename;					
						}					
						AuxLogger.filename = defaultFilename;
												
						GlobaisLogger.SALVAR_LEITURA= true;
					}
				});
			}
		};
		// Any previous timer is cancelled first so two hour-long tasks never run at once; a
		// cancelled Timer cannot take new tasks, hence the new one.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(timertask, 3600000L);
		
		
		/* Reinicia a leitura dos instantâneos após uma pausa */
		final Handler handler2 = new Handler();

		// Fires 3,609,000 ms after start, 9 seconds after the first timer, leaving that gap for
		// the automatic save before recording restarts.
		timertask2 = new TimerTask() {
			
			public void run() {
				handler2.post(new Runnable() {
	
					public void run() {
						Log.d("Debug", "Timer 2 ativado ");
	
						// Cancela os timers
						timer.cancel();
						timertask.cancel();
						timertask2.cancel();
						
						GlobaisLogger.TIMER_LEITURA= false;
						
						// startLogging sets TIMER_LEITURA back to true and schedules both timers
						// again, so a timed session repeats in hour-long cycles until stopped.
						startLogging(); 			
					}
				});
			}
		};
		if (timer2 != null) {
			timer2.cancel();
		}
		timer2 = new Timer();
		timer2.schedule(timertask2, 3609000L);
	}
	
	/**
	 * Stops the reading, cancels any timed session and opens the save dialog; continuarLeitura
	 * true keeps the progress screen and restarts recording once the save completes.
	 */
	private void stopLogging(final boolean continuarLeitura) {
		
		GlobaisLogger.PARAR_LEITURA = true;
		
		// Desativa polling
		Globais.polling = Globais.normalPolling;
		
		// Only a final stop brings back the selection lists and buttons.
		if (!continuarLeitura) {
			pbLogger.setVisibility(View.INVISIBLE);
			lvLogger.setVisibility(View.VISIBLE);
			lvSelected.setVisibility(View.VISIBLE);
			llAdicionarRemover.setVisibility(View.VISIBLE);
		}
		logger.continuarLeitura = continuarLeitura;
				
		// The flags are set only in ativaTimer, which also creates the tasks and timers, so they
		// are not null when cancelled here.
		if (GlobaisLogger.TIMER1_ATIVO || GlobaisLogger.TIMER2_ATIVO) {
			
			GlobaisLogger.TIMER1_ATIVO = false;
			GlobaisLogger.TIMER2_ATIVO = false;
			
			Log.d("Debug", "Timer parado");
			
			timertask.cancel();
			timertask2.cancel();
			
			timer.cancel();
			timer2.cancel();
			
			// Ends the timed session so later connection losses and save results prompt the user
			// again.
			GlobaisLogger.TIMER_LEITURA= false;			
		}
		
		saveLogging();	
	}
	
	/**
	 * Asks for a file name, then for a format; saving starts only after a format is chosen, while
	 * cancelling discards the recorded data.
	 */
	private void saveLogging() {
		
		String loggerString = getString(R.string.logger).toLowerCase(Locale.US);		
		final EditText input = new EditText(context);		
		final String defaultFilename = 
				Globais.getDiaHoraForMedia(Medidor.serieString + "_" + loggerString);	
		final String[] itensLabel = {
				getString(R.string.salvar_txt), 
				getString(R.string.salvar_csv)
		};
		
		KDialogListener itensListener = new KDialogListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Item 0 selects .txt and item 1 .csv; any other index falls back to .txt.
				switch (which) {
				
				case 0:
					AuxLogger.extension = ".txt";
					break;	
					
				case 1:
					AuxLogger.extension = ".csv";
					break;
					
				default:
					AuxLogger.extension = ".txt";
					break;					
				}
				
				dialog.dismiss();
				
				// Inicia o salvamento
				GlobaisLogger.SALVAR_LEITURA = true;
				MessageHandler.addMessage(context, R.string.carregando);
			}
		};
		
		String title = getString(R.string.salvar);
		String message = getString(R.string.escolher_nome);
		String saveButton = getString(R.string.salvar);
		String cancelButton = getString(R.string.cancelar);		
		// Prefilled with a name from the meter serial and time and fully selected, so typing
		// replaces it.
		input.setText(defaultFilename);
		input.selectAll();
		
		KDialogListener saveListener = new KDialogListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				String title = getString(R.string.escolher_formato);				
				// The format dialog cannot be cancelled, so once the name is accepted one of the
				// two formats must be chosen.
				AlertDialog.Builder formatDialog = KDialog.buildDialog(context, title);				
				formatDialog.setItems(itensLabel, itensListener);
				formatDialog.setCancelable(false);
				formatDialog.show();
								
				// show does not block, so the file name below is stored before the user picks a
				// format and before SALVAR_LEITURA is set.
				String filename = input.getText().toString();
				// An empty field falls back to the default name.
				if (filename.equals("")) { // Se campo ficar em branco
					filename = defaultFilename;
				}
				AuxLogger.filename = filename;
														
				// A continued reading is flagged to start again as soon as the name is accepted.
				if (logger.continuarLeitura) {
					GlobaisLogger.INICIAR_LEITURA = true;
				}
			}
		};
		
		KDialogListener cancelListener = new KDialogListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling clears the collected readings; no save is started.
				logger.clear();		
			}
		};
				
		AlertDialog.Builder saveDialog = KDialog.buildTwoOptionDialog(
				context, title, 
				message, saveButton, saveListener, cancelButton, 
				cancelListener);		
		// The EditText becomes the dialog's content so the name can be edited before saving.
		saveDialog.setView(input);
		saveDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			// The Up button behaves like Back and shows the exit confirmation.
			onBackPressed();
			break;

		case R.id.logger_leitura:
			startLogging();
			break;

		case R.id.logger_parar:
			// A manual stop passes false, so the selection screen returns and recording does not
			// resume after the save.
			stopLogging(false);
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Reports a save result: doInBackground has no work, so onPostExecute runs on the UI thread
	 * right after execute.
	 */
	public class SalvarLoggerTask extends AsyncTask<String, String, String> {

		boolean success;

		public SalvarLoggerTask(boolean status) {
			this.success = status;
		}

		@Override
		protected String doInBackground(String... values) {

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// Remove a mensagem exibida na tela
			MessageHandler.pollMessage();

			String title = getString(R.string.aviso);
			String message = (success)
					? getString(R.string.salvar_sucesso) : getString(R.string.salvar_falha);

			// During a timed session the result dialog is skipped, so the automatic save does not
			// wait for the user.
			if (!GlobaisLogger.TIMER_LEITURA) {			
				KDialog.buildOkDialog(context, title, message, null).show();		
			}
			
			// Resumes recording with the same selections when the stop was marked to continue.
			if (logger.continuarLeitura) {
				startLogging();
			}
		}
	}
		
	// ====================================================================================
	// 					MÉTODOS RECEBIDOS DE OUTRAS ACTIVITIES
	// ====================================================================================

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case Globais.REQUEST_ENABLE_BT: // Ativação do bluetooth
			requestBluetooth(resultCode);
			break;

		case Globais.REQUEST_LIST: // Lista de dispositivos
			requestList(resultCode);
			break;

		case Globais.REQUEST_RECONECTION: // Reconexão
			
			// The visualization flag stays true while the connection is tested and the dialog is
			// prepared, and is reset after show.
			Globais.camadaVisualizacao = true;
			String message = getString(R.string.conexao_estabelecida);
			// Built first with a placeholder message; the button and final message are chosen
			// below.
			AlertDialog.Builder dialog =
					KDialog.buildOkDialog(context, getString(R.string.conexao), message, null);
			Globais.conectado = Conexao.testarConexao();
			KDialogListener okListener;
			
			if (Globais.conectado) {
				
				// Even with a working link, a failed meter registration is treated as a failed
				// reconnection.
				boolean response = Funcoes.registrarMedidor();
				if (response) {

					okListener = new KDialogListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {

							// Recreates the communication objects without calling init, so the
							// screen and current selections are kept.
							Globais.contador = 0;
							comunicacaoLogger = null;
							System.gc();
							
							Globais.testarConexao = true;
							comunicacaoLogger = new ComunicacaoLogger();
							conexao = new Conexao(true);
						}
					};
					message = getString(R.string.conexao_estabelecida);
				
				} else {
					
					okListener = new KDialogListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// OK on a failed attempt goes back to handleConnectionLoss, which
							// either asks again or reconnects during a timed session.
							handleConnectionLoss();
						}
					};
					message = getString(R.string.falha_reconexao);
				}
				
			} else {

				okListener = new KDialogListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						handleConnectionLoss();
					}
				};
				KLog.e(TAG
						+ "onActivityResult() REQUEST_RECONECTION",
						"Comunicação está indisponível.");
				Conexao.desconectarRN(false, TAG
						+ "onActivityResult() REQUEST_RECONECTION");
				message = getString(R.string.falha_reconexao);
			}
			// The neutral button carries the chosen listener, and the message set here replaces
			// the placeholder.
			dialog.setNeutralButton(android.R.string.ok, okListener);
			dialog.setMessage(message);
			dialog.show();
			Globais.camadaVisualizacao = false;
			break;

		default:
			break;
		}
	}
	
}
