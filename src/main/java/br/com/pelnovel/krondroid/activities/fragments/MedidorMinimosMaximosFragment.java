/*
 * Shows a meter's recorded minimum and maximum readings in a three-column list, and starts
 * reading, resetting and exporting them from the options menu. Each menu action only raises a flag
 * in Globais, and for reading and saving also posts a MessageHandler message. The outcome comes
 * back as one of three broadcasts, and its boolean "sucesso" extra sets the dialog shown by
 * AtualizarTelaTask, ZerarTask or ExportacaoTask. Labels and units live in static arrays of
 * AuxMedidorMinimosMaximos, which instanceViews fills before any list is built; values come from
 * that class's instMin/instMax arrays. The receiver is registered in resume and unregistered in
 * pause, so results broadcast while paused are not handled here.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxMedidorMinimosMaximos;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MedidorMinimosMaximosFragment extends KFragment {

    private static final String TAG = "MedidorMinimosMaximosFragment ";
    private static final int LAYOUT = R.layout.fragment_medidor_minimos_maximos;
    private Activity activity;
    private SimpleAdapter adapter;
    private ListView lvMinimosMaximos;
    /**
     * Starts disabled in onCreateOptionsMenu, and only AtualizarTelaTask changes it, so export is
     * offered only after a successful read.
     */
    private MenuItem miSalvar;
    /**
     * These initial sizes match the 37 and 12 label slots filled in instanciarAuxiliares.
     * instanceViews replaces both arrays with string-array resources, whose lengths then govern
     * the large-screen labels.
     */
    private String[] labels = new String[37];
    private String[] labelsTHD = new String[12];

    /**
     * Puts the tag and layout resource into the arguments bundle, which Android keeps with the
     * fragment when it is recreated, instead of passing them through a constructor.
     */
    public static MedidorMinimosMaximosFragment newInstance() {
        MedidorMinimosMaximosFragment fragment = new MedidorMinimosMaximosFragment();

        Bundle args = new Bundle();
        args.putString("ArgumentTag", TAG);
        args.putInt("ArgumentLayout", LAYOUT);
        fragment.setArguments(args);

        return fragment;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_medidor_minimos_maximos, menu);

		// Export stays off until values have been read, because nothing exists to save before
		// then.
		miSalvar = menu.findItem(R.id.medidor_minimos_maximos_salvar).setEnabled(false);

		// In demo mode reading and resetting are disabled, and the list holds the fixed values
		// that validarModoDemo writes instead.
		if (Globais.demo) {
			menu.findItem(R.id.medidor_minimos_maximos_ler).setEnabled(false);
			menu.findItem(R.id.medidor_minimos_maximos_reset).setEnabled(false);
		}
	}

	@Override
	protected void init() {
		// Raised for the fragment's lifetime and cleared in destroy, so the flag tells other code
		// whether this screen exists.
		Globais.TELA_MEDIDOR_MINIMOS_MAXIMOS = true;
		activity = getActivity();

		// Awake Options Menu
		setHasOptionsMenu(true);
	}

	@Override
	protected void instanceViews(View v) {
		lvMinimosMaximos = (ListView) v.findViewById(R.id.lv_minimos_maximos);
		// Full labels from resources are used on large screens, and the short labels set by
		// instanciarAuxiliares serve smaller ones.
		labels = getResources().getStringArray(R.array.label_instantaneas);
		labelsTHD = getResources().getStringArray(R.array.label_instantaneas_thd);
		// Must run before validarModoDemo and any AtualizarTelaTask, since both index instLabel,
		// instLabelTHD and instUnidade.
		instanciarAuxiliares();

		if(Globais.demo){
			validarModoDemo();
		}
	}

	@Override
	protected void resume() {
		// Registration is paired with the unregister in pause, so the receiver is live only
		// between resume and pause.
		registerBroadcasts();
	}

	@Override
	protected void pause() {
		// One unregisterReceiver call removes this receiver from all three filters added in
		// registerBroadcasts.
		activity.unregisterReceiver(mReceiver);
	}

	@Override
	protected void destroy() {
		Globais.TELA_MEDIDOR_MINIMOS_MAXIMOS = false;
	}

	// Recebe os resultados de leitura, zeragem e exportação.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action maps to one task. A missing "sucesso" extra counts as failure. The ""
			// passed to execute is ignored, and each task does all its work in onPreExecute, on
			// the UI thread.
			String rec = intent.getAction();
			if (rec.equals("br.com.pelnovel.krondroid.activities.MedidorMinimosMaximos")) {
				new AtualizarTelaTask(intent.getBooleanExtra("sucesso", false)).execute("");
			} else if (rec.equals("br.com.pelnovel.krondroid.activities.MedidorMinMaxActivity_ZERAR")) {
				new ZerarTask(intent.getBooleanExtra("sucesso", false)).execute("");
			} else if (rec.equals("br.com.pelnovel.krondroid.activities.MedidorMinMaxActivity_SALVAR")) {
				new ExportacaoTask(intent.getBooleanExtra("sucesso", false)).execute("");
			}
		}
	};

	/**
	 * Writes the short labels and unit suffixes into static arrays indexed like instMin and
	 * instMax. For example, index 7 pairs label "I0: " with unit "A". Entries 28 to 36 get an
	 * empty unit, so power factors and unbalance show bare numbers.
	 */
	private void instanciarAuxiliares() {
		AuxMedidorMinimosMaximos.instLabel[0] = "V0: ";
		AuxMedidorMinimosMaximos.instLabel[1] = "Vab: ";
		AuxMedidorMinimosMaximos.instLabel[2] = "Vbc: ";
		AuxMedidorMinimosMaximos.instLabel[3] = "Vca: ";
		AuxMedidorMinimosMaximos.instLabel[4] = "Va: ";
		AuxMedidorMinimosMaximos.instLabel[5] = "Vb: ";
		AuxMedidorMinimosMaximos.instLabel[6] = "Vc: ";
		AuxMedidorMinimosMaximos.instLabel[7] = "I0: ";
		AuxMedidorMinimosMaximos.instLabel[8] = "IN: ";
		AuxMedidorMinimosMaximos.instLabel[9] = "Ia: ";
		AuxMedidorMinimosMaximos.instLabel[10] = "Ib: ";
		AuxMedidorMinimosMaximos.instLabel[11] = "Ic: ";
		AuxMedidorMinimosMaximos.instLabel[12] = "Freq: ";
		AuxMedidorMinimosMaximos.instLabel[13] = "Freq2: ";
		AuxMedidorMinimosMaximos.instLabel[14] = "Freq3: ";
		AuxMedidorMinimosMaximos.instLabel[15] = "Freq-IEC: ";
		AuxMedidorMinimosMaximos.instLabel[16] = "P0: ";
		AuxMedidorMinimosMaximos.instLabel[17] = "Pa: ";
		AuxMedidorMinimosMaximos.instLabel[18] = "Pb: ";
		AuxMedidorMinimosMaximos.instLabel[19] = "Pc: ";
		AuxMedidorMinimosMaximos.instLabel[20] = "Q0: ";
		AuxMedidorMinimosMaximos.instLabel[21] = "Qa: ";
		AuxMedidorMinimosMaximos.instLabel[22] = "Qb: ";
		AuxMedidorMinimosMaximos.instLabel[23] = "Qc: ";
		AuxMedidorMinimosMaximos.instLabel[24] = "S0: ";
		AuxMedidorMinimosMaximos.instLabel[25] = "Sa: ";
		AuxMedidorMinimosMaximos.instLabel[26] = "Sb: ";
		AuxMedidorMinimosMaximos.instLabel[27] = "Sc: ";
		AuxMedidorMinimosMaximos.instLabel[28] = "FP0: ";
		AuxMedidorMinimosMaximos.instLabel[29] = "FPa: ";
		AuxMedidorMinimosMaximos.instLabel[30] = "FPb: ";
		AuxMedidorMinimosMaximos.instLabel[31] = "FPc: ";
		AuxMedidorMinimosMaximos.instLabel[32] = "FP0-D: ";
		AuxMedidorMinimosMaximos.instLabel[33] = "FPa-D: ";
		AuxMedidorMinimosMaximos.instLabel[34] = "FPb-D: ";
		AuxMedidorMinimosMaximos.instLabel[35] = "FPc-D: ";
		AuxMedidorMinimosMaximos.instLabel[36] = "Deseq. U: ";

		// Total Harmonic Distortion
		AuxMedidorMinimosMaximos.instLabelTHD[0] = "Va: ";
		AuxMedidorMinimosMaximos.instLabelTHD[1] = "Vb: ";
		AuxMedidorMinimosMaximos.instLabelTHD[2] = "Vc: ";
		AuxMedidorMinimosMaximos.instLabelTHD[3] = "Ia: ";
		AuxMedidorMinimosMaximos.instLabelTHD[4] = "Ib: ";
		AuxMedidorMinimosMaximos.instLabelTHD[5] = "Ic: ";

		// InterHarmônicas
		AuxMedidorMinimosMaximos.instLabelTHD[6] = "Va: ";
		// These repeat the names of entries 0 to 5, so on small screens the harmonic and
		// interharmonic rows differ only by their position in the list.
		AuxMedidorMinimosMaximos.instLabelTHD[7] = "Vb: ";
		AuxMedidorMinimosMaximos.instLabelTHD[8] = "Vc: ";
		AuxMedidorMinimosMaximos.instLabelTHD[9] = "Ia: ";
		AuxMedidorMinimosMaximos.instLabelTHD[10] = "Ib: ";
		AuxMedidorMinimosMaximos.instLabelTHD[11] = "Ic: ";

		// Suffixes are appended straight after each value: indices 0-6 volts, 7-11 amperes, 12-15
		// hertz, then W, VAr and VA in groups of four.
		AuxMedidorMinimosMaximos.instUnidade[0] = "V";
		AuxMedidorMinimosMaximos.instUnidade[1] = "V";
		AuxMedidorMinimosMaximos.instUnidade[2] = "V";
		AuxMedidorMinimosMaximos.instUnidade[3] = "V";
		AuxMedidorMinimosMaximos.instUnidade[4] = "V";
		AuxMedidorMinimosMaximos.instUnidade[5] = "V";
		AuxMedidorMinimosMaximos.instUnidade[6] = "V";
		AuxMedidorMinimosMaximos.instUnidade[7] = "A";
		AuxMedidorMinimosMaximos.instUnidade[8] = "A";
		AuxMedidorMinimosMaximos.instUnidade[9] = "A";
		AuxMedidorMinimosMaximos.instUnidade[10] = "A";
		AuxMedidorMinimosMaximos.instUnidade[11] = "A";
		AuxMedidorMinimosMaximos.instUnidade[12] = "Hz";
		AuxMedidorMinimosMaximos.instUnidade[13] = "Hz";
		AuxMedidorMinimosMaximos.instUnidade[14] = "Hz";
		AuxMedidorMinimosMaximos.instUnidade[15] = "Hz";
		AuxMedidorMinimosMaximos.instUnidade[16] = "W";
		AuxMedidorMinimosMaximos.instUnidade[17] = "W";
		AuxMedidorMinimosMaximos.instUnidade[18] = "W";
		AuxMedidorMinimosMaximos.instUnidade[19] = "W";
		AuxMedidorMinimosMaximos.instUnidade[20] = "VAr";
		AuxMedidorMinimosMaximos.instUnidade[21] = "VAr";
		AuxMedidorMinimosMaximos.instUnidade[22] = "VAr";
		AuxMedidorMinimosMaximos.instUnidade[23] = "VAr";
		AuxMedidorMinimosMaximos.instUnidade[24] = "VA";
		AuxMedidorMinimosMaximos.instUnidade[25] = "VA";
		AuxMedidorMinimosMaximos.instUnidade[26] = "VA";
		AuxMedidorMinimosMaximos.instUnidade[27] = "VA";
		AuxMedidorMinimosMaximos.instUnidade[28] = "";
		AuxMedidorMinimosMaximos.instUnidade[29] = "";
		AuxMedidorMinimosMaximos.instUnidade[30] = "";
		AuxMedidorMinimosMaximos.instUnidade[31] = "";
		AuxMedidorMinimosMaximos.instUnidade[32] = "";
		AuxMedidorMinimosMaximos.instUnidade[33] = "";
		AuxMedidorMinimosMaximos.instUnidade[34] = "";
		AuxMedidorMinimosMaximos.instUnidade[35] = "";
		AuxMedidorMinimosMaximos.instUnidade[36] = "";
	}

	// Atualiza a tela com os valores lidos do medidor
	public class AtualizarTelaTask extends AsyncTask<String, String, String> {
		/**
		 * Outcome taken from the broadcast. It decides the dialog text and whether the list is
		 * rebuilt at all.
		 */
		boolean sucesso;

		AtualizarTelaTask(boolean ok) {
			sucesso = ok;
		}

		/**
		 * Rebuilds the list in a fixed order: a header row, voltages and currents 0-11, active,
		 * reactive and apparent power 16-27, power factors 28-35, frequencies 12 and 15, one
		 * percent row per THD label, then unbalance 36. With the 12 short THD labels this gives
		 * 1+12+12+8+2+12+1 = 48 rows.
		 */
		private void atualizarTela() {
			ArrayList<HashMap<String, String>> mMedidorList = new ArrayList<>();
			HashMap<String, String> map;
			String[] colunas = new String[] { "name", "min", "max" };

			// The adapter wraps mMedidorList itself, so rows added below still appear once it is
			// attached at the end. The view is detached meanwhile, so it never shows the
			// half-built list.
			adapter = new SimpleAdapter(activity, mMedidorList,
					R.layout.row_minmax, colunas,
					new int[] { R.id.NAME, R.id.MIN, R.id.MAX });
			lvMinimosMaximos.setAdapter(null);

			int a;
			String[] arrayI;
			String[] arrayII;

			boolean small = false;

			// Any size below SCREENLAYOUT_SIZE_LARGE counts as small and gets the short labels.
			if (Globais.getScreenSize(activity) < Configuration.SCREENLAYOUT_SIZE_LARGE)
				small = true;

			if (small) {
				arrayI = AuxMedidorMinimosMaximos.instLabel;
			} else {
				arrayI = labels;
			}

			if (small) {
				arrayII = AuxMedidorMinimosMaximos.instLabelTHD;
			} else {
				arrayII = labelsTHD;
			}

				// Leitura Valores Instantaneos
				map = new HashMap<String, String>();
				map.put("name", getString(R.string.registro));
				map.put("min", getString(R.string.minimos));
				map.put("max", getString(R.string.maximos));
				mMedidorList.add(map);

				// Tensão e corrente
				for (a = 0; a < 12; a++) {
					map = new HashMap<String, String>();
					map.put("name", arrayI[a]);
					// Each cell is the stored value followed directly by its unit. For index 1
					// that is instMin[1] followed by "V", with no space.
					map.put(
                            "min",
                            AuxMedidorMinimosMaximos.instMin[a]
							+ AuxMedidorMinimosMaximos.instUnidade[a]);
					map.put(
                            "max",
                            AuxMedidorMinimosMaximos.instMax[a]
							+ AuxMedidorMinimosMaximos.instUnidade[a]);
					mMedidorList.add(map);
				}

				// Potencias Ativas
				for (a = 16; a <= 19; a++) {
					map = new HashMap<String, String>();
					map.put("name", arrayI[a]);
					map.put(
                            "min",
                            AuxMedidorMinimosMaximos.instMin[a]
							+ AuxMedidorMinimosMaximos.instUnidade[a]);
					map.put(
                            "max",
                            AuxMedidorMinimosMaximos.instMax[a]
							+ AuxMedidorMinimosMaximos.instUnidade[a]);
					mMedidorList.add(map);
				}

				// Potencias Reativas
				for (a = 20; a <= 23; a++) {
					map = new HashMap<String, String>();
					map.put("name", arrayI[a]);
					map.put(
                            "min",
                            AuxMedidorMinimosMaximos.instMin[a]
							+ AuxMedidorMinimosMaximos.instUnidade[a]);
					map.put(
                            "max",
                            AuxMedidorMinimosMaximos.instMax[a]
							+ AuxMedidorMinimosMaximos.instUnidade[a]);
					mMedidorList.add(map);
				}

				// Potencias Aparentes
				for (a = 24; a <= 27; a++) {
					map = new HashMap<String, String>();
					map.put("name", arrayI[a]);
					map.put(
                            "min",
                            AuxMedidorMinimosMaximos.instMin[a]
							+ AuxMedidorMinimosMaximos.instUnidade[a]);
					map.put(
                            "max",
                            AuxMedidorMinimosMaximos.instMax[a]
							+ AuxMedidorMinimosMaximos.instUnidade[a]);
					mMedidorList.add(map);
				}

				// Fator de Potencia
				for (a = 28; a <= 35; a++) {
					map = new HashMap<String, String>();
					map.put("name", arrayI[a]);
					map.put(
                            "min",
                            AuxMedidorMinimosMaximos.instMin[a]
							+ AuxMedidorMinimosMaximos.instUnidade[a]);
					map.put(
                            "max",
                            AuxMedidorMinimosMaximos.instMax[a]
							+ AuxMedidorMinimosMaximos.instUnidade[a]);
					mMedidorList.add(map);
				}

				// Frequência
				map = new HashMap<String, String>();
				// Only the first frequency (12) and Freq-IEC (15) are listed. Freq2 and Freq3 at
				// 13 and 14 are never shown.
				map.put("name", arrayI[12]);
				map.put(
                        "min",
                        AuxMedidorMinimosMaximos.instMin[12]
						+ AuxMedidorMinimosMaximos.instUnidade[12]);
				map.put(
                        "max",
                        AuxMedidorMinimosMaximos.instMax[12]
						+ AuxMedidorMinimosMaximos.instUnidade[12]);
				mMedidorList.add(map);

				map = new HashMap<String, String>();
				map.put("name", arrayI[15]);
				map.put(
                        "min",
                        AuxMedidorMinimosMaximos.instMin[15]
						+ AuxMedidorMinimosMaximos.instUnidade[15]);
				map.put(
                        "max",
                        AuxMedidorMinimosMaximos.instMax[15]
						+ AuxMedidorMinimosMaximos.instUnidade[15]);
				mMedidorList.add(map);

				// Harmônicas e interharmônicas
				for (a = 0; a < (arrayII.length); a++) {
					map = new HashMap<String, String>();
					map.put("name", arrayII[a]);
					// THD cells get a fixed "%" instead of an instUnidade suffix.
					map.put("min", AuxMedidorMinimosMaximos.instMinTHD[a] + "%");
					map.put("max", AuxMedidorMinimosMaximos.instMaxTHD[a] + "%");
					mMedidorList.add(map);
				}

				// Desequilíbrio de tensão
				map = new HashMap<String, String>();
				map.put("name", arrayI[36]);
				map.put(
                        "min",
                        AuxMedidorMinimosMaximos.instMin[36]
						+ AuxMedidorMinimosMaximos.instUnidade[36]);
				map.put(
                        "max",
                        AuxMedidorMinimosMaximos.instMax[36]
						+ AuxMedidorMinimosMaximos.instUnidade[36]);
				mMedidorList.add(map);

			// Populating the list view
			lvMinimosMaximos.setAdapter(adapter);
		}

		@Override
		protected String doInBackground(String... params) {
			// Nothing runs in the background here; every effect of the task happens in
			// onPreExecute.
			return "";
		}

		@Override
		protected void onPreExecute() {
			String title = getString(R.string.aviso);
			String message;

			// The list is rebuilt only on success. A failed read leaves the previous values on
			// screen but disables export.
			if (sucesso) {
				message = getString(R.string.ler_sucesso);
				atualizarTela();
				miSalvar.setEnabled(true);
			} else {
				message = getString(R.string.ler_falha);
				miSalvar.setEnabled(false);
			}

			KDialog.buildOkDialog(activity, title, message, null).show();
			// Counterpart to the MessageHandler.addMessage call in iniciarLeitura.
			MessageHandler.pollMessage();
		}
	}

	/**
	 * Reports the result of the export requested in exportarArquivo. Apart from the dialog and the
	 * message poll, it changes no state.
	 */
	public class ExportacaoTask extends AsyncTask<String, String, String> {
		boolean sucesso;

		ExportacaoTask(boolean ok) {
			sucesso = ok;
		}

		@Override
		protected void onPreExecute() {
			String title = getString(R.string.aviso);
			String message = getString(sucesso ? R.string.salvar_sucesso : R.string.salvar_falha);

			KDialog.buildOkDialog(activity, title, message, null).show();
			MessageHandler.pollMessage();
		}

		@Override
		protected String doInBackground(String... params) {
			return "";
		}
	}

	// Exibe o resultado do comando de zerar os valores mínimos e máximos
	// e, ao confirmar, inicia uma nova leitura.
	public class ZerarTask extends AsyncTask<String, String, String> {
		boolean sucesso;

		ZerarTask(boolean ok) {
			sucesso = ok;
		}

		@Override
		protected void onPreExecute() {
			String title = getString(R.string.aviso);
			String message = getString(sucesso ? R.string.zerar_sucesso : R.string.zerar_falha);
			// Confirming starts a new read whether or not the reset succeeded, so the list is
			// refreshed with what the meter holds afterwards. No message is polled, because
			// iniciarReset posts none.
			KDialogListener okListener = new KDialogListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					iniciarLeitura();
				}
			};

		    KDialog.buildOkDialog(activity, title, message, okListener).show();
		}

		@Override
		protected String doInBackground(String... params) {
			return "";
		}
	}

	/**
	 * Requests a read by raising a global flag rather than talking to the meter here. The result
	 * arrives as the MedidorMinimosMaximos broadcast, and AtualizarTelaTask polls the loading
	 * message posted below.
	 */
	private void iniciarLeitura() {
		Globais.TELA_MEDIDOR_MINIMOS_MAXIMOS_LER = true;
        MessageHandler.addMessage(activity, R.string.carregando);
	}

	/**
	 * Only "yes" raises the reset flag, and "no" does nothing. The outcome returns as the ZERAR
	 * broadcast handled by ZerarTask.
	 */
	private void iniciarReset() {
		String title = getString(R.string.aviso);
		String message = getString(R.string.zerar_min_max_dialog);
		KDialogListener yesListener = new KDialogListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Globais.TELA_MEDIDOR_MINIMOS_MAXIMOS_ZERAR = true;
			}
		};

		KDialog.buildYesNoDialog(activity, title, message, yesListener, null).show();
	}

	// Popup para o usuário escolher o nome e o formato (txt ou csv) do
	// arquivo exportado.
	private void exportarArquivo() {
		// Two dialogs run in sequence. Save on the name dialog opens a format list, and only
		// picking a format raises the save flag and posts the saving message. Cancel on the first
		// dialog ends the flow with nothing set.
		final EditText input = new EditText(activity);
		// Reused when the user clears the field, so an export always gets a name.
		final String defaultFileName = Globais.getDiaHoraForMedia(Medidor.serieString + "_MedidorMinMax");
		final String[] itensLabel = {getString(R.string.salvar_txt), getString(R.string.salvar_csv)};

		KDialogListener itensListener = new KDialogListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// which is the tapped position in itensLabel: 0 gives .txt and 1 gives .csv; any
				// other position falls back to .txt.
				switch (which) {
					case 0:
						AuxMedidorMinimosMaximos.extension = ".txt";
						break;
					case 1:
						AuxMedidorMinimosMaximos.extension = ".csv";
						break;
					default:
						AuxMedidorMinimosMaximos.extension = ".txt";
						break;
				}
				dialog.dismiss();
				// Raised only after fileName (set in saveListener) and extension are both stored,
				// so both are in place when the save is flagged.
				Globais.TELA_MEDIDOR_MINIMOS_MAXIMOS_SALVAR = true;
				MessageHandler.addMessage(activity, R.string.salvando);
			}
		};

		KDialogListener saveListener = new KDialogListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String fileName = input.getText().toString();
				String extDialogLbl = getString(R.string.escolher_formato);

				// An empty field falls back to the default name; any other text is used exactly as
				// typed. The format is chosen separately in the next dialog.
				AuxMedidorMinimosMaximos.fileName = fileName.equals("") ? defaultFileName : fileName;
				AlertDialog.Builder extDialog = KDialog.buildDialog(activity, extDialogLbl);
				extDialog.setItems(itensLabel, itensListener);
				// Not cancelable and with no buttons, so once Save is pressed the user must pick a
				// format.
				extDialog.setCancelable(false);
				extDialog.show();
			}
		};

		String title = getString(R.string.salvar);
		String message = getString(R.string.escolher_nome);
		String posButton = getString(R.string.salvar);
		String negButton = getString(R.string.cancelar);
		AlertDialog.Builder saveDialog = KDialog.buildTwoOptionDialog(activity, title, message,
				posButton, saveListener, negButton, null);
		// Pre-filled and fully selected, so typing replaces the default name at once.
		input.setText(defaultFileName);
		input.selectAll();
		saveDialog.setView(input);
		saveDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment fragment;
		FragmentTransaction ft;

		// Returns true for the four items handled here and defers any other item to the
		// superclass.
		switch (item.getItemId()) {
            case R.id.medidor_minimos_maximos_tela_medidor:
                fragment = MedidorFragment.newInstance();
                ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out,
                                           R.anim.card_flip_left_in, R.anim.card_flip_left_out);
                // Swaps this fragment in frame_layout for the main meter screen, with card-flip
                // animations.
                ft.replace(R.id.frame_layout, fragment);
                ft.commit();
                break;
            case R.id.medidor_minimos_maximos_ler:
                iniciarLeitura();
                break;
            case R.id.medidor_minimos_maximos_reset:
                iniciarReset();
                break;
            case R.id.medidor_minimos_maximos_salvar:
                exportarArquivo();
                break;
            default:
                return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * One receiver serves three actions, and onReceive tells them apart by the intent action.
	 */
	private void registerBroadcasts() {
		IntentFilter intentFilter = new IntentFilter("br.com.pelnovel.krondroid.activities.MedidorMinimosMaximos");
		activity.registerReceiver(mReceiver, intentFilter);
		intentFilter = new IntentFilter("br.com.pelnovel.krondroid.activities.MedidorMinMaxActivity_ZERAR");
		activity.registerReceiver(mReceiver, intentFilter);
		intentFilter = new IntentFilter("br.com.pelnovel.krondroid.activities.MedidorMinMaxActivity_SALVAR");
		activity.registerReceiver(mReceiver, intentFilter);
	}

	// Popula a ListView com valores fictícios no modo demonstração
	private void validarModoDemo() {
		// Builds the same layout as atualizarTela, but with fixed strings that use a comma as the
		// decimal separator, plus the usual unit suffixes.
		String[] arrayI;
		String[] arrayII;
		boolean small = false;
		ArrayList<HashMap<String, String>> mMedidorList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		String[] colunas = new String[] { "name", "min", "max" };
		int i, a;

		adapter = new SimpleAdapter(activity, mMedidorList,
				R.layout.row_minmax, colunas, new int[] { R.id.NAME, R.id.MIN,
				R.id.MAX });
		lvMinimosMaximos.setAdapter(null);

		if (Globais.getScreenSize(activity) < Configuration.SCREENLAYOUT_SIZE_LARGE)
			small = true;

		if (small) {
			arrayI = AuxMedidorMinimosMaximos.instLabel;
		} else {
			arrayI = labels;
		}

		if (small) {
			arrayII = AuxMedidorMinimosMaximos.instLabelTHD;
		} else {
			arrayII = labelsTHD;
		}

		map.put("name", getString(R.string.registro));
		map.put("min", getString(R.string.minimos));
		map.put("max", getString(R.string.maximos));
		mMedidorList.add(map);

		// Tensão e corrente
		for (a = 0; a < 12; a++) {
			map = new HashMap<String, String>();
			map.put("name", arrayI[a]);
			map.put("min",  "00,10"+AuxMedidorMinimosMaximos.instUnidade[a]);
			map.put("max",  "22,13" + AuxMedidorMinimosMaximos.instUnidade[a]);
			mMedidorList.add(map);
		}

		// This single loop over 16 to 35 covers the power and power-factor rows that atualizarTela
		// adds in four loops, so the row order still matches.
		for (a = 16; a < 36; a++) {
			map = new HashMap<String, String>();
			map.put("name", arrayI[a]);
			map.put("min",  "00,12"+AuxMedidorMinimosMaximos.instUnidade[a]);
			map.put("max",  "12,32" + AuxMedidorMinimosMaximos.instUnidade[a]);
			mMedidorList.add(map);
		}

		map = new HashMap<String, String>();
		map.put("name", arrayI[12]);
		map.put("min",  "0,21"+AuxMedidorMinimosMaximos.instUnidade[12]);
		map.put("max",  "00,03" + AuxMedidorMinimosMaximos.instUnidade[12]);
		mMedidorList.add(map);

		map = new HashMap<String, String>();
		map.put("name", arrayI[15]);
		map.put("min",  "00,43"+AuxMedidorMinimosMaximos.instUnidade[15]);
		map.put("max",  "12,40" + AuxMedidorMinimosMaximos.instUnidade[15]);
		mMedidorList.add(map);

		// Every THD row gets the same fixed percentages, for as many rows as the chosen label
		// array has.
		for(i=0;i<arrayII.length;i++) {
			map = new HashMap<String, String>();
			map.put("name", arrayII[i]);
			map.put("min",  "09,43%");
			map.put("max",  "32,4%");
			mMedidorList.add(map);
		}
			map = new HashMap<String, String>();
			map.put("name", arrayI[36]);
			map.put("min",  "0,1"+AuxMedidorMinimosMaximos.instUnidade[36]);
			map.put("max",  "32,43" + AuxMedidorMinimosMaximos.instUnidade[36]);
			mMedidorList.add(map);

		// Populating the list view
		lvMinimosMaximos.setAdapter(adapter);	
	}
}
