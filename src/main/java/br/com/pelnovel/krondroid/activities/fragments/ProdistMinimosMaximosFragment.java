/*
 * Android fragment screen that reads per-phase (A, B, C) minimum and maximum values, shows
 * progress, lists the results and exports them to a file. Menu actions and incoming broadcasts are
 * its only triggers, and neither talks to other code directly: they set static flags in Globais
 * and read or write static fields of AuxProdistMinimosMaximos. Each broadcast action maps to a
 * small AsyncTask whose real work is mostly UI updates in onPreExecute or onPostExecute on the
 * main thread. The lifecycle hooks bracket this shared state: init and instanceViews set the
 * screen flags, resume and pause register and unregister the receiver, and destroy clears the
 * results and resets every flag.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxProdistMinimosMaximos;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ProdistMinimosMaximosFragment extends KFragment {

	private static final String 		TAG = "ProdistMinimosMaximosFragment ";
	private static final int 			LAYOUT = R.layout.fragment_prodist_minimos_maximos;
	private ListView 					lvMinimosMaximos;
	private MenuItem 					miAndamento, miFinalizada, miSalvar, miCancelar;
	private ProgressBar 				pbProgresso;
	private Activity 					activity;

	/**
	 * Packs the tag and layout id into the arguments bundle under the keys ArgumentTag and
	 * ArgumentLayout.
	 */
	public static ProdistMinimosMaximosFragment newInstance() {
		ProdistMinimosMaximosFragment fragment = new ProdistMinimosMaximosFragment();
		Bundle args = new Bundle();
		args.putString("ArgumentTag", TAG);
		args.putInt("ArgumentLayout", LAYOUT);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_prodist_minimos_maximos, menu);

		// All four items start disabled. BlocoControleTask, CancelarTask, IniciarLeituraTask and
		// LeituraFinalizadaTask enable them later, depending on the reading counts and the current
		// phase.
		miAndamento = menu.findItem(R.id.prodist_minimos_maximos_ler_andamento).setEnabled(false);
		miFinalizada = menu.findItem(R.id.prodist_minimos_maximos_ler_finalizada).setEnabled(false);
		miSalvar = menu.findItem(R.id.prodist_minimos_maximos_salvar).setEnabled(false);
		miCancelar = menu.findItem(R.id.prodist_minimos_maximos_cancelar).setEnabled(false);
	}

	@Override
	protected void init() {

		// Set before the views are built; destroy sets it back to false.
		Globais.TELA_PRODIST_MINIMOS_MAXIMOS = true;
		activity = getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	protected void instanceViews(View rootView) {

		lvMinimosMaximos = (ListView) rootView.findViewById(R.id.lv_minimos_maximos);
		
		pbProgresso = (ProgressBar) rootView.findViewById(R.id.pb_minimos_maximos);
		// Both stay hidden until a reading starts (progress bar) or finishes (list).
		pbProgresso.setVisibility(View.GONE);
		lvMinimosMaximos.setVisibility(View.GONE);

		if (Globais.demo)
			validarModoDemo();
		else {
			// Outside demo mode only the control-block flag starts true; reading, save and cancel
			// begin false.
			Globais.TELA_PRODIST_MINIMOS_MAXIMOS_BLOCO_CONTROLE = true;
			Globais.TELA_PRODIST_MINIMOS_MAXIMOS_LEITURA = false;
			Globais.TELA_PRODIST_MINIMOS_MAXIMOS_SALVAR = false;
			Globais.TELA_PRODIST_MINIMOS_MAXIMOS_CANCELAR = false;
		}
	}

	@Override
	protected void resume() {
		// Registration here is paired with unregistration in pause, so broadcasts are handled only
		// while resumed. The pair must stay balanced because unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		registerBroadcasts();
	}

	@Override
	protected void pause() {
		activity.unregisterReceiver(mReceiver);
	}

	@Override
	protected void destroy() {
		
		// Restores the polling rate lowered by IniciarLeituraTask and empties the shared results
		// so the next visit starts fresh.
		Globais.polling = Globais.normalPolling;
		AuxProdistMinimosMaximos.clear();

		Globais.TELA_PRODIST_MINIMOS_MAXIMOS = false;
		Globais.TELA_PRODIST_MINIMOS_MAXIMOS_BLOCO_CONTROLE = false;
		Globais.TELA_PRODIST_MINIMOS_MAXIMOS_CANCELAR = false;
		Globais.TELA_PRODIST_MINIMOS_MAXIMOS_LEITURA = false;
		Globais.TELA_PRODIST_MINIMOS_MAXIMOS_SALVAR = false;
	}

	private void validarModoDemo() {

	}

	private void retornarProdist() {

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out, R.anim.card_flip_left_in,
				R.anim.card_flip_left_out);
		// Replaces this screen inside frame_layout; there is no addToBackStack call, so back
		// navigation does not return here.
		ft.replace(R.id.frame_layout, ProdistFragment.newInstance());
		ft.commit();
	}

	private void iniciarLeitura(boolean andamento) {

		// The matching pollMessage call is in LeituraFinalizadaTask.onPostExecute.
		MessageHandler.addMessage(activity, R.string.carregando, true);

		Globais.TELA_PRODIST_MINIMOS_MAXIMOS_BLOCO_CONTROLE = false;
		new IniciarLeituraTask(andamento).execute("");
	}

	private void cancelarLeitura() {
		// Only raises the flag. Resetting the UI waits for the CANCELAR broadcast, which runs
		// CancelarTask.
		Globais.TELA_PRODIST_MINIMOS_MAXIMOS_CANCELAR = true;
	}

	/**
	 * Two-step dialog: the user first confirms a file name, then picks a format. Picking a format
	 * stores the extension, raises the save flag and drops the control-block flag. The outcome
	 * returns through the SALVAR broadcast and is handled by ExportarResultadoTask.
	 */
	private void exportarArquivo() {

		final EditText input = new EditText(activity);

		final KDialogListener itensListener = new KDialogListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Indices follow the order of itensLabel: 0 gives .txt, 1 gives .csv, and any
				// other index falls back to .txt.
				switch (which) {
					case 0:
						AuxProdistMinimosMaximos.extension = ".txt";
						break;

					case 1:
						AuxProdistMinimosMaximos.extension = ".csv";
						break;

					default:
						AuxProdistMinimosMaximos.extension = ".txt";
						break;
				}

				dialog.dismiss();

				Globais.TELA_PRODIST_MINIMOS_MAXIMOS_SALVAR = true;
				Globais.TELA_PRODIST_MINIMOS_MAXIMOS_BLOCO_CONTROLE = false;
				MessageHandler.addMessage(activity, R.string.salvando);
			}
		};

		// Uses the mode stored by IniciarLeituraTask for the last reading, so the label matches
		// the data being saved.
		final String	 semana = getString(AuxProdistMinimosMaximos.andamento ? R.string.andamento : R.string.finalizada);
		final String[] itensLabel = {getString(R.string.salvar_txt), getString(R.string.salvar_csv)};
		final String defaultFilename = Globais.getDiaHoraForMedia(Medidor.serieString + "_MinMaxTRP_" + semana);
		
		KDialogListener saveListener = new KDialogListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				String title = getString(R.string.escolher_formato);

				// Empty name falls back to the generated default
				AuxProdistMinimosMaximos.filename = input.getText().toString().equals("") ? defaultFilename
						: input.getText().toString();

				AlertDialog.Builder extDialog = KDialog.buildDialog(activity, title);
				extDialog.setItems(itensLabel, itensListener);
				// Not cancelable, so once a name is accepted the user must choose a format.
				extDialog.setCancelable(false);
				extDialog.show();
			}
		};

		String title = getString(R.string.salvar);
		String message = getString(R.string.escolher_nome);
		String saveButton = getString(R.string.salvar);
		String cancelButton = getString(R.string.cancelar);

		// A null listener on the cancel button just closes the dialog, and nothing is stored.
		AlertDialog.Builder saveDialog = KDialog.buildTwoOptionDialog(activity, title, message, saveButton, saveListener,
				cancelButton, null);
		// Prefilled and fully selected, so typing replaces the default while accepting keeps it.
		input.setText(defaultFilename);
		input.selectAll();
		saveDialog.setView(input);
		saveDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handled ids return true; any other id goes to the superclass.
		switch (item.getItemId()) {

			case R.id.prodist_minimos_maximos_tela_prodist:
				retornarProdist();
				break;

			case R.id.prodist_minimos_maximos_ler_andamento:
				iniciarLeitura(true);
				break;

			case R.id.prodist_minimos_maximos_ler_finalizada:
				iniciarLeitura(false);
				break;

			case R.id.prodist_minimos_maximos_cancelar:
				cancelarLeitura();
				break;

			case R.id.prodist_minimos_maximos_salvar:
				exportarArquivo();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void registerBroadcasts() {
		// The same receiver is registered once per action, and the single unregisterReceiver in
		// pause removes all five filters.
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity");
		activity.registerReceiver(mReceiver, filter);

		filter = new IntentFilter("br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_ATUALIZAR");
		activity.registerReceiver(mReceiver, filter);

		filter = new IntentFilter("br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_CANCELAR");
		activity.registerReceiver(mReceiver, filter);

		filter = new IntentFilter("br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_LEITURA_FINALIZADA");
		activity.registerReceiver(mReceiver, filter);

		filter = new IntentFilter("br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_SALVAR");
		activity.registerReceiver(mReceiver, filter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Each action starts a fresh task instance. For SALVAR, a missing "sucesso" extra
			// defaults to false and is reported as a failure.
			String rec = intent.getAction();

			if (rec.equals("br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity"))
				new BlocoControleTask().execute("");
			else if (rec.equals("br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_ATUALIZAR"))
				new AtualizarProgressBarTask().execute("");
			else if (rec.equals("br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_CANCELAR"))
				new CancelarTask().execute("");
			else if (rec.equals("br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_LEITURA_FINALIZADA"))
				new LeituraFinalizadaTask().execute("");
			else if (rec.equals("br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_SALVAR"))
				new ExportarResultadoTask(intent.getBooleanExtra("sucesso", false)).execute("");
		}
	};

	/**
	 * Shows the success or failure dialog in onPreExecute and polls away the saving message posted
	 * by exportarArquivo. The background step then raises the control-block flag again.
	 */
	public class ExportarResultadoTask extends AsyncTask<String, String, String> {

		boolean sucesso;

		ExportarResultadoTask(boolean ok) {
			sucesso = ok;
		}

		@Override
		protected void onPreExecute() {

			String title = getString(R.string.aviso);
			String message = getString(sucesso ? R.string.salvar_sucesso : R.string.salvar_falha);

			KDialog.buildOkDialog(activity, title, message, null).show();
			MessageHandler.pollMessage();
		}

		protected String doInBackground(String... urls) {

			Globais.TELA_PRODIST_MINIMOS_MAXIMOS_BLOCO_CONTROLE = true;
			return "";
		}
	}

	/**
	 * Builds a header row plus one row per entry. Row i reads index i from all six phase lists, so
	 * each list must hold at least minFaseA.size() entries.
	 */
	public class LeituraFinalizadaTask extends AsyncTask<String, String, SimpleAdapter> {

		@Override
		protected void onPreExecute() {

			pbProgresso.setProgress(0);
			pbProgresso.setVisibility(View.GONE);
		}

		@Override
		protected SimpleAdapter doInBackground(String... urls) {

			// The reading is over, so normal polling resumes before the rows are built.
			Globais.polling = Globais.normalPolling;

			HashMap<String, String> map = new HashMap<String, String>();
			ArrayList<HashMap<String, String>> alMinimosMaximos = new ArrayList<HashMap<String, String>>();

			String[] colunas = { "index", "minimos", "minimo fase a", "minimo fase b", "minimo fase c", "maximos",
					"maximo fase a", "maximo fase b", "maximo fase c" };
			int[] ids = { R.id.tv_indice, R.id.tv_minimos, R.id.tv_minimos_fase_a, R.id.tv_minimos_fase_b,
					R.id.tv_minimos_fase_c, R.id.tv_maximos, R.id.tv_maximos_fase_a, R.id.tv_maximos_fase_b,
					R.id.tv_maximos_fase_c };

			// In the header row, phase labels appear only above the minimum columns; the maximum
			// columns stay blank.
			map.put("index", getString(R.string.indice));
			map.put("minimos", "");
			map.put("minimo fase a", getString(R.string.fase_a));
			map.put("minimo fase b", getString(R.string.fase_b));
			map.put("minimo fase c", getString(R.string.fase_c));
			map.put("maximos", "");
			map.put("maximo fase a", "");
			map.put("maximo fase b", "");
			map.put("maximo fase c", "");
			alMinimosMaximos.add(map);

			for (int i = 0; i < AuxProdistMinimosMaximos.minFaseA.size(); i++) {

				int   x = i + 1;
				map = new HashMap<String, String>();

				// Pads the index to four characters: 7 becomes "7" plus three spaces, 42 gets two,
				// 123 gets one, and 1000 or more is left as is.
				if (x < 10)
					map.put("index", x + "   ");
				else if (x < 100)
					map.put("index", x + "  ");
				else if (x < 1000)
					map.put("index", x + " ");
				else
					map.put("index", "" + x);

				map.put("minimos", getString(R.string.minimos));
				map.put("minimo fase a", AuxProdistMinimosMaximos.minFaseA.get(i));
				map.put("minimo fase b", AuxProdistMinimosMaximos.minFaseB.get(i));
				map.put("minimo fase c", AuxProdistMinimosMaximos.minFaseC.get(i));
				map.put("maximos", getString(R.string.maximos));
				map.put("maximo fase a", AuxProdistMinimosMaximos.maxFaseA.get(i));
				map.put("maximo fase b", AuxProdistMinimosMaximos.maxFaseB.get(i));
				map.put("maximo fase c", AuxProdistMinimosMaximos.maxFaseC.get(i));
				alMinimosMaximos.add(map);
			}

			// SimpleAdapter binds colunas[k] to ids[k], so both arrays must keep the same length
			// and order.
			return new SimpleAdapter(activity, alMinimosMaximos, R.layout.prodist_minimos_maximos_list_item, colunas,
					ids);
		}

		protected void onPostExecute(SimpleAdapter adapter) {

			lvMinimosMaximos.setAdapter(null);
			lvMinimosMaximos.setAdapter(adapter);
			lvMinimosMaximos.setVisibility(View.VISIBLE);
			// Saving becomes possible only once results are on screen.
			miSalvar.setEnabled(true);
			Globais.TELA_PRODIST_MINIMOS_MAXIMOS_BLOCO_CONTROLE = true;
			MessageHandler.pollMessage();
		}
	}

	public class CancelarTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... urls) {

			// Runs off the main thread; the menu and progress-bar reset waits for onPostExecute.
			Globais.polling = Globais.normalPolling;
			AuxProdistMinimosMaximos.clear();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// The read items are re-enabled from whatever counts remain after clear.
			miAndamento.setEnabled(AuxProdistMinimosMaximos.quantidadeAndamento > 0);
			miFinalizada.setEnabled(AuxProdistMinimosMaximos.quantidadeFinalizada > 0);
			miSalvar.setEnabled(false);
			miCancelar.setEnabled(false);

			pbProgresso.setProgress(0);
			pbProgresso.setVisibility(View.GONE);
			Globais.TELA_PRODIST_MINIMOS_MAXIMOS_BLOCO_CONTROLE = true;
		}
	}

	public class AtualizarProgressBarTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// The progress value is applied in onPreExecute because that runs on the main thread;
			// the background step does nothing.
			pbProgresso.setProgress(AuxProdistMinimosMaximos.progresso);
		}

		@Override
		protected String doInBackground(String... urls) {
			return "";
		}
	}

	/**
	 * Rebuilds the in-progress item title as TRPandamento1, a space, the count, a space, then
	 * TRPandamento. For example, a count of 3 puts " 3 " between the two strings. The
	 * finished-reading item's title is not changed.
	 */
	public class BlocoControleTask extends AsyncTask<String, String, String> {

		protected String doInBackground(String... urls) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			String trp = getString(R.string.TRPandamento1) + " ";
			String qtdLeiturasAndamento = String.valueOf(AuxProdistMinimosMaximos.quantidadeAndamento) + " ";

			String trpAndamento = trp + qtdLeiturasAndamento + getString(R.string.TRPandamento);
			miAndamento.setTitle(trpAndamento);

			miAndamento.setEnabled(AuxProdistMinimosMaximos.quantidadeAndamento > 0);
			miFinalizada.setEnabled(AuxProdistMinimosMaximos.quantidadeFinalizada > 0);

			pbProgresso.setProgress(0);
		}
	}

	/**
	 * Prepares a reading. onPreExecute raises the view-layer flag and switches to low polling, the
	 * background step clears earlier results, and onPostExecute puts the screen into reading
	 * state.
	 */
	public class IniciarLeituraTask extends AsyncTask<String, String, String> {

		private boolean andamento;

		IniciarLeituraTask(boolean andamento) {
			this.andamento = andamento;
		}

		@Override
		protected void onPreExecute() {
			
			Globais.camadaVisualizacao = true;
			Globais.polling = Globais.lowPolling;
		}

		@Override
		protected String doInBackground(String... urls) {

			AuxProdistMinimosMaximos.clear();
			System.gc();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			AuxProdistMinimosMaximos.andamento = andamento;
			// Sets the progress maximum to the count for the chosen mode. For example, in-progress
			// mode with quantidadeAndamento of 5 gives a maximum of 5.
			AuxProdistMinimosMaximos.quantidadeLeiturasAtual = AuxProdistMinimosMaximos.andamento ?
					AuxProdistMinimosMaximos.quantidadeAndamento : AuxProdistMinimosMaximos.quantidadeFinalizada;

			pbProgresso.setMax(AuxProdistMinimosMaximos.quantidadeLeiturasAtual);
			pbProgresso.setVisibility(View.VISIBLE);

			lvMinimosMaximos.setAdapter(null);
			lvMinimosMaximos.setVisibility(View.GONE);
			// While reading, only cancel is enabled.
			miAndamento.setEnabled(false);
			miFinalizada.setEnabled(false);
			miSalvar.setEnabled(false);
			miCancelar.setEnabled(true);
			Globais.camadaVisualizacao = false;

			// Raised last, after the mode, counts and UI are in reading state.
			Globais.TELA_PRODIST_MINIMOS_MAXIMOS_LEITURA = true;
		}
	}
}
