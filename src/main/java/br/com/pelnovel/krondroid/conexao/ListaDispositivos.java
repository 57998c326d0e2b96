package br.com.pelnovel.krondroid.conexao;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.controle.DispBluetoothBD;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

import java.util.Set;

/**
 * Popula um ListView com os dispositivos pareados.
 * Salva no banco o dispositivo e trava o pareamento.
 */
public class ListaDispositivos extends Activity implements
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private final String TAG = "ListaDispositivos ";
	/**
	 * The activity is its own context; every dialog and the DispBluetoothBD use it.
	 */
	private final Context context = this;

	private CheckBox cbFilter;
	private Button btQuestion;
	private ArrayAdapter<String> pairedDevsAdapter;
	private ListView lvPairedDevs;
	/**
	 * false: this instance is only used to launch ConnectionTask and never starts the polling
	 * thread.
	 */
	private Conexao conexao = new Conexao(false);

	/**
	 * Sent back on Back when a link already exists, so the caller can tell this apart from a plain
	 * cancel.
	 */
	public static final int USER_ALREADY_CONNECTED = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// While this flag is set, Conexao.run() skips its connection test.
			Globais.camadaVisualizacao = true;

			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.device_list);

			instanciarViews();
		} catch (Exception e) {
			KLog.e(TAG + "onCreate()", e.getMessage());
		}
	}

	@Override
	public void onStart() {
		try {
			super.onStart();

			//Instancia as variáveis do Business na Activity.
			Conexao.ihmBusiness = new DispBluetoothBD(context);
			// Must run before an item is tapped: setDatabaseDevice writes into this model and
			// saves it through ihmBusiness.
			Conexao.dispBluetoothModel = Conexao.ihmBusiness.getWSParameter();

		} catch (Exception e) {
			KLog.e(TAG + "onStart()", e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		if (Globais.conectado) {
			setResult(USER_ALREADY_CONNECTED);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (Conexao.bluetoothAdapter != null) {
			Conexao.bluetoothAdapter.cancelDiscovery();
		}

		// One receiver is registered for three filters, and a single unregister removes all of
		// them.
		unregisterReceiver(mReceiver);

		Globais.camadaVisualizacao = false;
	}

	private void instanciarViews() {

		String filtro = getString(R.string.filtro_bluetooth) + " ";
		// The prefix filter comes from shared preferences and defaults to "MULTK"; it is read on
		// every create, so a changed keyword shows up the next time the list opens.
		Globais.filtroBluetooth = getSharedPreferences("MyPrefsFile", MODE_PRIVATE)
				.getString("krondroid.palavra_chave", "MULTK");

		cbFilter = (CheckBox) findViewById(R.id.filtro_check_box);
		cbFilter.setOnCheckedChangeListener(this);
		cbFilter.setText(filtro + Globais.filtroBluetooth);

		btQuestion = (Button) findViewById(R.id.question_button);
		btQuestion.setOnClickListener(this);

		pairedDevsAdapter = new ArrayAdapter<>(
				context, R.layout.device_name);

		lvPairedDevs = (ListView) findViewById(R.id.paired_devices);
		lvPairedDevs.setAdapter(pairedDevsAdapter);
		lvPairedDevs.setOnItemClickListener(this);

		registrarBroadcasts();

		// The adapter is set before buildPairedDevsList, which reads it; if the device has no
		// Bluetooth it is null and the NPE is caught by onCreate.
		Conexao.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// The list first opens unfiltered, matching the checkbox's initial unchecked state.
		buildPairedDevsList(false);
	}

	private void registrarBroadcasts() {
		//Registra os broadcasts de alterações de status da conexão
		//se necessário. Hablita a receptoção dos broadcasts de intents
		//que forem especificados anteriornemte.
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Only the NEW_STATUS filter has an effect; nothing here starts discovery, so the two
		// discovery broadcasts arrive only if a scan is started elsewhere.
		this.registerReceiver(mReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		filter = new IntentFilter("br.com.pelnovel.krondroid.NEW_STATUS");
		registerReceiver(this.mReceiver, filter);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// 96 is the request code used by restartActivity for the enable-Bluetooth prompt.
		case Globais.REQUEST_ENABLE_BT:

			if (resultCode == RESULT_OK) {
				restartActivity();

			} else if (resultCode == RESULT_CANCELED) {
				String title = getString(R.string.aviso);
				String message = getString(R.string.bluetooth_off);
				KDialog.buildOkDialog(context, title, message, null).show();
			}

			break;
		}
	}

	private void restartActivity() {

		Conexao.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (Conexao.bluetoothAdapter.isEnabled()) {
			// Once Bluetooth is on, the activity restarts so that onCreate rebuilds the list from
			// the bonded set.
			finish();
			startActivity(getIntent());

		} else {
			// Solicita ao usuário que ative o Bluetooth.
			Intent enableBT = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);

			startActivityForResult(enableBT, Globais.REQUEST_ENABLE_BT);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Exibe os itens pareados na ListView correspondente
		buildPairedDevsList(isChecked);
	}

	/**
	 * Constrói a lista de dispositivos pareados e aplica ou não o filtro,
	 * conforme parâmetro.
	 *
	 * @param applyFilter
	 *            TRUE para aplicar o filtro; FALSE para pegar o padrão do
	 *            sistema operacional
	 */
	private void buildPairedDevsList(boolean applyFilter) {
		// Obtém uma lista de dispositivos pareados
		Set<BluetoothDevice> pairedDevices = Conexao.bluetoothAdapter
				.getBondedDevices();

		//Obtém o booleano que indica se existem dispositivos pareados
		boolean hasBluetoothDevs = checkPairedDevices(pairedDevices);

		//Se existirem... faça...
		if (hasBluetoothDevs) {
			//Se for para aplicar o filtro... faça...
			if (applyFilter) {
				// Matching is a case-sensitive prefix test on the device name, and devices with no
				// name are always left out.
				addItemOnList(pairedDevices, Globais.filtroBluetooth);
			}

			// Se não for para aplicar... faça a lista completa...
			else {
				addItemOnList(pairedDevices);
			}

			//Se não existirem dispositivos pareados ainda.
		} else {

			String title = getString(R.string.aviso);
			String message = getString(R.string.sem_dispositivos_pareados);
			KDialogListener okListener = new KDialogListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With nothing paired the screen has nothing to offer, so OK closes it.
					finish();
				}
			};

			KDialog.buildOkDialog(context, title, message, okListener).show();
		}
	}

	/**
	 * Checa se há dispositivos pareados e informa o resultado.
	 *
	 * @param pairedDevices
	 *            o conjunto de dados que contém os nomes e MAC
	 *            (Bluetooth)...
	 * @return um booleano indicando se há nomes no conjunto.
	 */
	private boolean checkPairedDevices(Set<BluetoothDevice> pairedDevices) {
		// Both a null set and an empty set count as no paired devices.
		return ((pairedDevices != null) && (pairedDevices.size() > 0));
	}

	/**
	 * @param pairedDev
	 *            o conjunto de dados que contém os nomes e MAC (Bluetooth).
	 */
	private void addItemOnList(Set<BluetoothDevice> pairedDev) {

		pairedDevsAdapter.clear();

		for (BluetoothDevice device : pairedDev) {
			appendItem(device);
		}
	}

	/**
	 * @param pairedDevices
	 *            o conjunto de dados que contém os nomes e MAC (Bluetooth)...
	 * @param filtro
	 *            a palavra chave...
	 */
	private void addItemOnList(Set<BluetoothDevice> pairedDevices, String filtro) {

		pairedDevsAdapter.clear();

		for (BluetoothDevice device : pairedDevices) {
			String name = device.getName();

			if (name != null && name.startsWith(filtro)) {
				appendItem(device);
			}
		}
	}

	private void appendItem(BluetoothDevice device) {
		// Each row holds the name and the MAC on separate lines; getSelectedDeviceAddress relies
		// on the MAC being at the end.
		pairedDevsAdapter.add(device.getName() + "\n" + device.getAddress());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//Cria a conexão a partir do item selecionado.
		realizarConexao((TextView) view);
	}

	/**
	 * Cria a conexão a partir do item selecionado.
	 *
	 * @param textView
	 *            A textView selecionada pelo usuário
	 */
	private void realizarConexao(TextView textView) {
		// Discovery is stopped and the old link dropped before the new device is saved and
		// ConnectionTask starts.
		Conexao.bluetoothAdapter.cancelDiscovery();
		Conexao.desconectarRN(false, "ListaDispositivos realizarConexao()");

		String address = getSelectedDeviceAddress(textView);
		setDatabaseDevice(address);

		conectar();
	}

	/**
	 * Retorna uma string com o endereço do dispositivo selecionado
	 *
	 * @param textView
	 *            A textView selecionada pelo usuário
	 * @return Uma string com o MAC selecionado
	 */
	private String getSelectedDeviceAddress(TextView textView) {
		String info = ((TextView) textView).getText().toString();
		// A MAC in the form "00:11:22:33:44:55" is exactly 17 characters, so the last 17
		// characters of "Nome\n00:11:22:33:44:55" are the address. A row shorter than 17
		// characters throws.
		return info.substring(info.length() - 17);
	}

	/**
	 * Extrai os dados do item selecionado e os injeta no Model Bluetooth
	 * Setando as configurações no Model Bluetooth, salva no banco de dados
	 *
	 * @param address
	 *            MAC address do dispositivo selecionado
	 */
	private void setDatabaseDevice(String address) {
		BluetoothDevice device = Conexao.bluetoothAdapter.getRemoteDevice(address);
		// Obtém o nome do device e o MAC
		String name = device.getName();
		String mac = device.getAddress();

		Conexao.selectedDevice = device;
		Conexao.dispBluetoothModel.setDeviceName(name);
		Conexao.dispBluetoothModel.setMacAddress(mac);

		// The chosen device is saved to the database, because ConnectionTask reads the device to
		// connect to from there rather than from this model.
		Conexao.ihmBusiness.updateWSParameter(Conexao.dispBluetoothModel);
	}

	/**
	 * Inicia a conexão com o dispositivo pareado
	 */
	private void conectar() {
		conexao.inicializaTask(context);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.question_button:

			actionQuestionButton();

			break;
		}
	}

	private void actionQuestionButton() {
		String title = getString(R.string.palavra_chave);
		String message = getString(R.string.palavra_chave_info);
		KDialog.buildOkDialog(context, title, message, null).show();
	}

	// The BroadcastReceiver that listens for discovered devices, connection
	// status changes and the end of discovery
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// TODO colocar o popup que exibe o porgress bar indeterminado
			}

			else if ("br.com.pelnovel.krondroid.NEW_STATUS".equals(action)) {
				// Any status change, success or failure, ends the list screen; the caller checks
				// Globais.conectado.
				finish();
			}

			// When discovery is finished, hide the progress indicator
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				// TODO colocar o popup indicando que a busca terminou
			}
		}
	};
}
