/*
 * Screen that drives the reading, saving, cancelling and erasing of the meter's aggregation
 * memory. It does none of that work itself: it raises and lowers static flags in Globais and
 * AuxMMAgregacao, and code elsewhere acts on them, then reports back through broadcasts. A
 * CONTROLE broadcast fills in the block counts and enables the matching menu items. A read request
 * prepares the shared buffers and raises the ANDAMENTO or FINALIZADA flag, and PROGRESSO
 * broadcasts move the bar. When the read ends, a name dialog and then a format dialog set the file
 * name and extension and raise SALVAR, and the SALVAR, CANCELAR or APAGAR broadcasts return the
 * screen to its control state. The receiver exists only between resume and pause, so broadcasts
 * sent while the screen is paused never reach it.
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
import br.com.pelnovel.krondroid.auxiliares.AuxMMAgregacao;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;

public class MemoriaAgregacaoFragment extends KFragment {
	private static final String TAG = "MemoriaAgregacaoFragment ";
	private static final int LAYOUT = R.layout.fragment_memoria_agregacao;
	private ProgressBar pbProgresso;
	private EditText etAndamento, etFinalizada;
	private Activity activity;
	/**
	 * Menu item references, filled in on each menu inflation; the tasks and
	 * validaAndamentoFinalizada toggle them as the screen moves between idle, reading and saving.
	 */
	private MenuItem miLerAndamento, miLerFinalizada, miApagar, miCancelar;

	//Cria uma nova instancia
	public static MemoriaAgregacaoFragment newInstance(){
		// Tag and layout travel in the arguments bundle under the keys ArgumentTag and
		// ArgumentLayout, so any reader must use exactly these strings.
		MemoriaAgregacaoFragment fragment = new MemoriaAgregacaoFragment();	
		Bundle bundle = new Bundle();
		bundle.putString("ArgumentTag", TAG);
		bundle.putInt("ArgumentLayout", LAYOUT);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/*
	 * Menu operations
	 *************************************************************************************************************/
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);	
		// Clearing first removes any items already present, so repeated inflation does not stack
		// duplicate entries in the menu.
		menu.clear();
		inflater.inflate(R.menu.menu_memoria_agregacao, menu); 
		// Re-fetched on every inflation, so the fields always point at the items of the menu
		// currently shown.
		miLerAndamento = menu.findItem(R.id.memoria_agregacao_ler_andamento);
		miLerFinalizada = menu.findItem(R.id.memoria_agregacao_ler_finalizada);
		miApagar = menu.findItem(R.id.memoria_agregacao_apagar);
		miCancelar = menu.findItem(R.id.memoria_agregacao_cancelar);
		
		//Recursos desativados o boot.
		miLerAndamento.setEnabled(false);
		// Both read items and cancel start disabled until a CONTROLE broadcast lets
		// validaAndamentoFinalizada enable them from the block counts; erase keeps whatever state
		// the menu resource gives it.
		miLerFinalizada.setEnabled(false);
		miCancelar.setEnabled(false);
		
		// Group 0 is the default group of items declared without a group id, so demo mode disables
		// every such item at once.
		if(Globais.demo){
			menu.setGroupEnabled(0, false);
		}
	}
	
	/*
	 * Classe principal
	 *************************************************************************************************************/
	@Override
	protected void init() 
	{	
		// Raised when the screen opens and lowered in destroy; activity is cached here because the
		// dialogs, the menu listeners and the receiver registration all need it.
		Globais.TELA_MEMORIA_AGREGACAO = true;
		this.activity = this.getActivity();
		setHasOptionsMenu(true);
		
		boolean ck14540 = Medidor.versao == 40 || Medidor.versao == 48;
		
		//Inicializa a quantidade de caracteres que cada tipo de média possui
		AuxMMAgregacao.quantidade[0] = 60;
		// The counts live in a shared static array and are rewritten on every init, so they follow
		// whatever Medidor.versao holds when the screen opens.
		AuxMMAgregacao.quantidade[1] = 60;
		// For versions 40 and 48 the third count and the maximum both shrink by 15: 28 instead of
		// 43, and 147 instead of 162.
		AuxMMAgregacao.quantidade[2] = (short) (ck14540 ? 28 : 43);
		AuxMMAgregacao.quantidadeMaximaGrandezas = ck14540 ? 147 : 162;
	}

	@Override
	protected void instanceViews(View v) 
	{
		pbProgresso = (ProgressBar) v.findViewById(R.id.pb_memoria_agregacao);	
		etAndamento = (EditText) v.findViewById(R.id.et_andamento);			
		etFinalizada = (EditText) v.findViewById(R.id.et_finalizada);	
		// The CONTROLE flag is raised only after the EditTexts are bound, because
		// BlocoControleTask writes the block counts into them.
		Globais.TELA_MEMORIA_AGREGACAO_CONTROLE = true;
	}

	@Override
	protected void resume() 
	{
		// The receiver is added on every resume and removed in pause, so broadcasts arrive only
		// while the screen is in the foreground.
		registerBroadcasts();
	}

	@Override
	protected void pause() 
	{
		// unregisterReceiver drops every filter the receiver was registered with, so this one call
		// undoes all seven registrations made in registerBroadcasts.
		activity.unregisterReceiver(mReceiver);
	}
	
	@Override
	protected void destroy() 
	{	
		//Resetando o polling
		Globais.polling = Globais.normalPolling;
		//Resetando as flags
		Globais.TELA_MEMORIA_AGREGACAO = false;
		// On close, polling returns to normal after LeituraTask lowered it, and all six screen
		// flags set in this class go down, so no outside code keeps acting for this screen.
		Globais.TELA_MEMORIA_AGREGACAO_CONTROLE = false;
		Globais.TELA_MEMORIA_AGREGACAO_ANDAMENTO = false;
		Globais.TELA_MEMORIA_AGREGACAO_FINALIZADA = false;		
		Globais.TELA_MEMORIA_AGREGACAO_SALVAR = false;
		Globais.TELA_MEMORIA_AGREGACAO_APAGAR = false;
		
	}

	/*
	 * Auxiliary methods
	 *************************************************************************************************************/	
	
	private void leitura(boolean andamento) 
	{
		// The empty string is only a placeholder argument; all of the task's work happens in its
		// callbacks and in doInBackground, which reads no parameters.
		new LeituraTask(andamento).execute("");
	}
		
	/**
	 * Erases nothing itself: confirming raises APAGAR and lowers CONTROLE for outside code to act
	 * on, and the result comes back as an APAGAR broadcast with a sucesso extra; the no button has
	 * no listener, so choosing it changes no flag.
	 */
	private void apagarMemoria() 
	{
		//Mostra uma mensagem para confirmar a ação do usuário	
		String title = getString(R.string.aviso);
		String message = getString(R.string.apagar_memoria_confirmacao);		

		//Ambos os listeners do botão
		KDialogListener yesListener = new KDialogListener(){
			@Override
			public void onClick(DialogInterface d, int i) {				
				Globais.TELA_MEMORIA_AGREGACAO_APAGAR = true;
				Globais.TELA_MEMORIA_AGREGACAO_CONTROLE = false;
				// The loading message queued here pairs with the pollMessage call in
				// ResultadoApagarTask once the erase result arrives.
				MessageHandler.addMessage(activity, R.string.carregando);
			}};
		KDialogListener noListener = null;
		
		//Gerando e exibindo o alerta
		KDialog.buildYesNoDialog(activity, title, message, yesListener, noListener).show();		
	}
	
	private void cancelarLeitura() 
	{
		// Only a request to stop; the read is considered stopped when the CANCELAR broadcast runs
		// CancelarTask, which clears this flag and recomputes the menu from the block counts.
		AuxMMAgregacao.cancelar = true;
		miCancelar.setEnabled(false);
		miApagar.setEnabled(true);
	}
	
	private void validaAndamentoFinalizada() 
	{
		// Each read item is enabled only if its block count is above zero, and erase if either one
		// is; for example, in-progress 0 and finished 3 enables read-finished and erase, while
		// both 0 disables all three.
		boolean hasAndamento = AuxMMAgregacao.blocoSemanaEmAndamento > 0;
		boolean hasFinalizada = AuxMMAgregacao.blocoSemanaFinalizada > 0;
		miCancelar.setEnabled(false);
		miLerAndamento.setEnabled(hasAndamento);
		miLerFinalizada.setEnabled(hasFinalizada);
		miApagar.setEnabled(hasAndamento || hasFinalizada ? true : false);
	}
	
	/*
	 * Event actions
	 *************************************************************************************************************/	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Only the four ids of this screen's menu are consumed here; any other item goes to the
		// superclass, whose answer is returned.
		boolean consumed = true;	
		switch(item.getItemId()){
		case R.id.memoria_agregacao_ler_finalizada:
			leitura(false);
			break;		
		case R.id.memoria_agregacao_ler_andamento:
			leitura(true);
			break;
		case R.id.memoria_agregacao_apagar:
			apagarMemoria();
			break;
		case R.id.memoria_agregacao_cancelar:
			cancelarLeitura();
			break;		
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}
	
	/*
	 * Metodos inerentes aos broadcast
	 **************************************************************************************************************/
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){	
		@Override
		public void onReceive(Context context,Intent intent) 
		{
			// Every action tested below must also be registered in registerBroadcasts or it is
			// never delivered; each branch only starts a task, whose UI work runs in onPreExecute
			// or onPostExecute.
			String rec = intent.getAction();		
			//Mensagens para o menu
			if(rec.equals("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_CONTROLE")){
				new BlocoControleTask().execute("");
			}
			//Mensagem vinda da leitura da memoria
			else if(rec.equals("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_FINALIZADA")){
				new SalvarFinalizadaTask().execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_ANDAMENTO")){
				new SalvarAndamentoTask().execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_SALVAR")){
				// A missing sucesso extra reads as false, so the user sees the failure message.
				boolean sucesso = intent.getBooleanExtra("sucesso", false);
				new ResultadoSalvarTask(sucesso).execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_CANCELAR")){
				new CancelarTask().execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_APAGAR")){
				boolean sucesso = intent.getBooleanExtra("sucesso", false);
				new ResultadoApagarTask(sucesso).execute("");
			}
			else if(rec.equals("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_PROGRESSO")){
				// The progress value comes from the shared valoresLidos counter at the moment of
				// the broadcast, not from the intent.
				int valores = AuxMMAgregacao.valoresLidos;
				new AtualizarProgressBar(valores).execute("");
			}
		}		
	};
	
	/*
	 * Tasks
	 *************************************************************************************************************/	
	public class AtualizarProgressBar extends AsyncTask<String, String, String>
	{
		/**
		 * Value to show, measured against the maximum LeituraTask set to the block count; for
		 * example, a max of 10 and a value of 4 fills 40% of the bar.
		 */
		int progressBarCounter;
		
		AtualizarProgressBar(int i){
			progressBarCounter = i;
		}
		
		@Override
		protected void onPreExecute(){
			// Set in onPreExecute, which runs on the main thread when execute is called, because a
			// view cannot be touched from doInBackground.
			pbProgresso.setProgress(progressBarCounter);
		}
		
		@Override
		protected String doInBackground(String... values){
						
			return "";
		}
	}
	
	public class BlocoControleTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... arg0){
			return "";
		}
		
		/**
		 * Shows the block counts the outside code stored in AuxMMAgregacao and then derives the
		 * menu states from those same counts.
		 */
		@Override
		protected void onPostExecute(String result){
			
			// The empty-string concatenation turns the int count into text for the EditText.
			etFinalizada.setText(""+AuxMMAgregacao.blocoSemanaFinalizada);
			etAndamento.setText(""+AuxMMAgregacao.blocoSemanaEmAndamento);
			
			//Apenas habilitas os botões
			validaAndamentoFinalizada();
		}
	}
	
	public class LeituraTask extends AsyncTask<String, String, String>
	{
		/**
		 * Captured once in onPreExecute so that the progress maximum and the buffer sizes in
		 * doInBackground use the same value.
		 */
		int blocosSemana;
		boolean andamento;
		
		public LeituraTask(boolean andamento){
			this.andamento = andamento;
		}
		
		@Override
		protected void onPreExecute(){	
			
			//Setando a quantidade de blocos a ser lida separada
			blocosSemana = andamento ? AuxMMAgregacao.blocoSemanaEmAndamento : AuxMMAgregacao.blocoSemanaFinalizada;
			
			//Habilitando a tela de controle do usuário
			Globais.camadaVisualizacao = true;
			// Polling is lowered for the read and goes back to normal on destroy, when a save
			// dialog is cancelled, or after the save result.
			Globais.polling = Globais.lowPolling;
			
			//Habilita e desabilita alguns menus
			miApagar.setEnabled(false);
			miLerFinalizada.setEnabled(false);
			miLerAndamento.setEnabled(false);
			// While a read runs, cancel is the only one of the four items left enabled.
			miCancelar.setEnabled(true);
			
			//Setando os valores da progress bar
			pbProgresso.setMax(blocosSemana);
			// Progress restarts at 0 against a maximum equal to the number of blocks to read.
			pbProgresso.setProgress(0);			
		}
		
		@Override
		protected String doInBackground(String... params){
			
			// The old results are dropped and new arrays sized to one entry per block are made; a
			// block count of zero gives empty arrays rather than an error.
			AuxMMAgregacao.iData.clear();
			AuxMMAgregacao.iHora.clear();
			AuxMMAgregacao.valoresLidos = 0;
			AuxMMAgregacao.grandezaPRODISTA = new String[blocosSemana];
			AuxMMAgregacao.grandezaPRODISTB = new String[blocosSemana];
			AuxMMAgregacao.grandezaPRODISTC = new String[blocosSemana];
			AuxMMAgregacao.linhaGrandeza = new  Object[blocosSemana];
			// The read starts at the first sector of whichever week was chosen, the in-progress
			// one or the finished one.
			AuxMMAgregacao.setorCounter = andamento ? AuxMMAgregacao.setorInicioSemanaAndamento : AuxMMAgregacao.setorInicioSemanaFinalizada;
			
			// The garbage collector is asked to reclaim the replaced arrays before the new read
			// fills the new ones.
			System.gc();			

			return "";
		}
		
		@Override
		protected void onPostExecute(String result){	
			// The flags go up only here, after doInBackground has prepared the buffers, so the
			// outside reader never sees a half-reset state; exactly one of ANDAMENTO or FINALIZADA
			// is raised and CONTROLE drops.
			Globais.camadaVisualizacao = false;
			Globais.TELA_MEMORIA_AGREGACAO_CONTROLE = false;
			Globais.TELA_MEMORIA_AGREGACAO_ANDAMENTO = andamento;
			Globais.TELA_MEMORIA_AGREGACAO_FINALIZADA = !andamento;			
		}
	}
	
	/**
	 * Chains two dialogs: the first takes a file name, and its save button opens a format list,
	 * whose choice sets the extension and finally raises SALVAR.
	 */
	public class SalvarFinalizadaTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute(){
			
			//Habilitando a tela de controle do usuário
			Globais.camadaVisualizacao = true;
			
			//Setando os valores da progress bar
			pbProgresso.setProgress(pbProgresso.getMax());
			
			final EditText input = new EditText(activity);
			// The default file name is built from the meter serial plus a label and passed through
			// getDiaHoraForMedia.
			final String rawMMAgregacao = Medidor.serieString +"_"+ getString(R.string.finalizada_salvar);
			final String defaultFilename = Globais.getDiaHoraForMedia(rawMMAgregacao);
			final String[] itensLabel = {getString(R.string.salvar_txt),getString(R.string.salvar_csv)};

			//Listener dos botoes
			KDialogListener itensListener = new KDialogListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					switch(which){
					// Index 0 gives .txt and 1 gives .csv; any other index also falls back to
					// .txt.
					case 0: AuxMMAgregacao.extension = ".txt"; break;
					case 1: AuxMMAgregacao.extension = ".csv"; break;
					default: AuxMMAgregacao.extension = ".txt";
					}	
					dialog.dismiss();				

					//Seta o salvamento das medias
					Globais.TELA_MEMORIA_AGREGACAO_SALVAR = true;
					//Desabilitando a tela de controle do usuário
					Globais.camadaVisualizacao = false;
					//Envia mensagem ao usuário
					MessageHandler.addMessage(activity, R.string.salvando);
				}
			};
			
			KDialogListener saveListener = new KDialogListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{		
					//Atualiza o nome do arquivo
					AuxMMAgregacao.fileName = input.getText().toString().equals("") ? defaultFilename : input.getText().toString();

					//Ultima janela para escolher a extensao da mmagregacao
					String title = getString(R.string.escolher_formato);
					AlertDialog.Builder saveDialog = KDialog.buildDialog(activity, title);
					saveDialog.setItems(itensLabel, itensListener);
					// A non-cancelable list forces a choice, because without one SALVAR is never
					// raised and nothing gets saved.
					saveDialog.setCancelable(false);

					//Exibe o dialog
					saveDialog.show();
				}
			};

			//Listener dos botoes
			KDialogListener cancelListener = new KDialogListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					//Resetando o polling
					Globais.polling = Globais.normalPolling;
					//Resetando as flags
					Globais.TELA_MEMORIA_AGREGACAO_ANDAMENTO = false;
					Globais.TELA_MEMORIA_AGREGACAO_FINALIZADA = false;
					Globais.TELA_MEMORIA_AGREGACAO_SALVAR = false;
					// Cancelling abandons the save: polling returns to normal, the read and save
					// flags drop, and CONTROLE goes back up to refresh the block counts.
					Globais.TELA_MEMORIA_AGREGACAO_CONTROLE = true;		
				}
			};
			
			//Mostra uma krondialog padrao
			String title = getString(R.string.salvar);
			String message = getString(R.string.escolher_nome);	
			String save = getString(R.string.salvar);
			String cancel = getString(R.string.cancelar);
			AlertDialog.Builder alert = KDialog.buildTwoOptionDialog(activity, title, message, save, saveListener, cancel, cancelListener);

			//Setting a Text View		
			input.setText(defaultFilename);
			// The field is pre-filled with the default name, so pressing save without editing
			// keeps it.
			alert.setView(input);		

			//Mostrando o alerta
			alert.show();
		}
		
		@Override
		protected String doInBackground(String... params){
			
			// Runs right after onPreExecute shows the dialog, without waiting for the user, so
			// these flags are already down while the name dialog is still open.
			System.gc();

			//Desabilita as flags			
			Globais.TELA_MEMORIA_AGREGACAO_ANDAMENTO = false;
			Globais.TELA_MEMORIA_AGREGACAO_FINALIZADA = false;		
			Globais.TELA_MEMORIA_AGREGACAO_CONTROLE = false;		

			return "";
		}
		
		@Override
		protected void onPostExecute(String result){
			// May run while the dialog is still open; the format listener lowers
			// camadaVisualizacao again once a format is picked.
			pbProgresso.setProgress(0);
			Globais.camadaVisualizacao = false;
		}

		@Override
		public void onCancelled()
		{
			// If the task is cancelled, all four flags drop and CONTROLE stays false.
			Globais.TELA_MEMORIA_AGREGACAO_ANDAMENTO = false;
			Globais.TELA_MEMORIA_AGREGACAO_FINALIZADA = false;
			Globais.TELA_MEMORIA_AGREGACAO_CONTROLE = false;
			Globais.TELA_MEMORIA_AGREGACAO_SALVAR = false;
		}
	}
	
	/**
	 * Same dialog chain as SalvarFinalizadaTask with the in-progress label; on cancellation,
	 * though, CONTROLE goes back up and camadaVisualizacao drops.
	 */
	public class SalvarAndamentoTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute(){
			
			//Habilitando a tela de controle do usuário
			Globais.camadaVisualizacao = true;
			
			//Setando os valores da progress bar
			pbProgresso.setProgress(pbProgresso.getMax());
			
			final EditText input = new EditText(activity);
			// The default name is built from the meter serial plus the in-progress label, passed
			// through getDiaHoraForMedia.
			final String rawMMAgregacao = Medidor.serieString +"_"+ getString(R.string.andamento_salvar);
			final String inputString = Globais.getDiaHoraForMedia(rawMMAgregacao);
			final String[] itensLabel = {getString(R.string.salvar_txt),getString(R.string.salvar_csv)};

			//Listener dos botoes
			KDialogListener itensListener = new KDialogListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					switch(which){
					case 0: AuxMMAgregacao.extension = ".txt"; break;
					case 1: AuxMMAgregacao.extension = ".csv"; break;
					default: AuxMMAgregacao.extension = ".txt";
					}	
					dialog.dismiss();				

					//Seta o salvamento das medias
					Globais.TELA_MEMORIA_AGREGACAO_SALVAR = true;
					//Desabilitando a tela de controle do usuário
					Globais.camadaVisualizacao = false;
					//Envia mensagem ao usuário
					MessageHandler.addMessage(activity, R.string.salvando);
				}
			};
			
			KDialogListener saveListener = new KDialogListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{		
					//Atualiza o nome do arquivo
					AuxMMAgregacao.fileName = input.getText().toString().equals("") ? inputString : input.getText().toString();

					//Ultima janela para escolher a extensao da mmagregacao
					String title = getString(R.string.escolher_formato);					
					AlertDialog.Builder saveDialog = KDialog.buildDialog(activity, title);
					saveDialog.setItems(itensLabel, itensListener);
					saveDialog.setCancelable(false);

					//Exibe o dialog
					saveDialog.show();
				}
			};
			
			//Listener dos botoes
			KDialogListener cancelListener = new KDialogListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					//Resetando o polling
					Globais.polling = Globais.normalPolling;
					//Resetando as flags
					Globais.TELA_MEMORIA_AGREGACAO_ANDAMENTO = false;
					Globais.TELA_MEMORIA_AGREGACAO_FINALIZADA = false;
					Globais.TELA_MEMORIA_AGREGACAO_SALVAR = false;
					Globais.TELA_MEMORIA_AGREGACAO_CONTROLE = true;	
				}
			};
			
			//Mostra uma krondialog padrao
			String title = getString(R.string.salvar);
			String message = getString(R.string.escolher_nome);	
			String save = getString(R.string.salvar);
			String cancel = getString(R.string.cancelar);
			AlertDialog.Builder alert = KDialog.buildTwoOptionDialog(activity, title, message, save, saveListener, cancel, cancelListener);

			//Setting a Text View		
			input.setText(inputString);
			alert.setView(input);		

			//Mostrando o alerta
			alert.show();	
		}
		
		@Override
		protected String doInBackground(String... params){
			
			System.gc();

			//Desabilita as flags			
			Globais.TELA_MEMORIA_AGREGACAO_ANDAMENTO = false;
			Globais.TELA_MEMORIA_AGREGACAO_FINALIZADA = false;		
			Globais.TELA_MEMORIA_AGREGACAO_CONTROLE = false;	

			return "";
		}
		
		@Override
		protected void onPostExecute(String result){
			pbProgresso.setProgress(0);
			Globais.camadaVisualizacao = false;
		}

		@Override
		public void onCancelled()
		{
			Globais.TELA_MEMORIA_AGREGACAO_ANDAMENTO = false;
			Globais.TELA_MEMORIA_AGREGACAO_FINALIZADA = false;
			Globais.TELA_MEMORIA_AGREGACAO_SALVAR = false;
			// Unlike the finished-save task, cancellation here restores the control state by
			// raising CONTROLE.
			Globais.TELA_MEMORIA_AGREGACAO_CONTROLE = true;		
			Globais.camadaVisualizacao = false;
		}
	}
	
	/**
	 * Shows the save result as soon as execute is called, then returns the screen to its control
	 * state in the background.
	 */
	public class ResultadoSalvarTask extends AsyncTask<String, String, String>
	{
		boolean sucesso;
		
		ResultadoSalvarTask(boolean ok){
			sucesso = ok;
		}
		
		@Override
		protected void onPreExecute(){
			//Habilitando a camada de visualizacao
			Globais.camadaVisualizacao = true;
			//Titulo da mensagem
			String title = getString(R.string.aviso);
			//Define a mensagem de saida dependendo o sucesso da operacao
			String message = getString(sucesso ? R.string.salvar_sucesso : R.string.salvar_falha);		
			//Constroe o buidler do alerta com os valores de acima
			AlertDialog.Builder alerta = KDialog.buildOkDialog(activity, title, message, null);	
			//Apresenta o alerta ao usuário
			alerta.show();
			//Poll message
			MessageHandler.pollMessage();
		}
		
		@Override
		protected String doInBackground(String... params){
			//Habilita a leitura das medias de acordo
			Globais.TELA_MEMORIA_AGREGACAO_SALVAR = false;
			// SALVAR drops and CONTROLE goes up, so outside code can refresh the block counts, and
			// the next CONTROLE broadcast re-enables the menu.
			Globais.TELA_MEMORIA_AGREGACAO_CONTROLE = true;
			//Resetando o polling
			Globais.polling = Globais.normalPolling;
			//Desabilitando a camada
			Globais.camadaVisualizacao = false;
			return "";
		}
	}
	
	/**
	 * Clears the progress bar and recomputes the menu first, then resets the read and save flags
	 * in the background, and only then clears the cancel request.
	 */
	public class CancelarTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute(){	
			//Habilitando a tela de controle do usuário
			Globais.camadaVisualizacao = true;
			//Zerando a progress bar
			pbProgresso.setProgress(0);
			//Faz a validação dos botoes
			validaAndamentoFinalizada();
		}
		
		@Override
		protected String doInBackground(String... params){
			
			//Habilita as novas leituras
			Globais.TELA_MEMORIA_AGREGACAO_ANDAMENTO = false;
			Globais.TELA_MEMORIA_AGREGACAO_FINALIZADA = false;
			Globais.TELA_MEMORIA_AGREGACAO_SALVAR = false;
			Globais.TELA_MEMORIA_AGREGACAO_CONTROLE = true;	
			
			return "";
		}
		
		@Override
		protected void onPostExecute(String result){
			// Cleared last, after the flags are reset, so the next LeituraTask starts without a
			// pending cancel request.
			AuxMMAgregacao.cancelar = false;
			Globais.camadaVisualizacao = false;
		}
	}
	
	public class ResultadoApagarTask extends AsyncTask<String, String, String>
	{
		/**
		 * Defaults to false, but the constructor always overwrites it with the value from the
		 * broadcast.
		 */
		boolean sucesso = false;
		
		ResultadoApagarTask(boolean ok){
			this.sucesso = ok;
		}
		
		@Override
		protected String doInBackground(String... arg0){
			
			//Habilita as novas leituras
			Globais.TELA_MEMORIA_AGREGACAO_ANDAMENTO = false;
			// Unlike the save result, the flags are reset before the alert appears: APAGAR drops
			// along with the read and save flags, and CONTROLE goes up.
			Globais.TELA_MEMORIA_AGREGACAO_FINALIZADA = false;
			Globais.TELA_MEMORIA_AGREGACAO_SALVAR = false;
			Globais.TELA_MEMORIA_AGREGACAO_APAGAR = false;
			Globais.TELA_MEMORIA_AGREGACAO_CONTROLE = true;	
			
			return "";
		}
		
		/**
		 * The alert is built after doInBackground, on the main thread, and pollMessage pairs with
		 * the loading message queued in apagarMemoria.
		 */
		@Override
		protected void onPostExecute(String result){
			//Titulo da mensagem
			String title = getString(R.string.aviso);
			//Define a mensagem de saida dependendo o sucesso da operacao
			String message = getString(sucesso ? R.string.apagar_memoria_sucesso : R.string.apagar_memoria_falha);
			//Constroe o buidler do alerta com os valores de acima
			AlertDialog.Builder alerta = KDialog.buildOkDialog(activity, title, message, null);		
			//Apresenta o alerta ao usuário
			alerta.show();		
			//Poll a mensagem
			MessageHandler.pollMessage();
		}
	}
	
	/*
	 * Broadcasters
	 *************************************************************************************************************/
	private void registerBroadcasts() 
	{
		// One receiver gets seven separate registrations, each with a single action; together they
		// cover every action onReceive tests for.
		IntentFilter filterFinalizada = new IntentFilter("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_FINALIZADA");
		activity.registerReceiver(mReceiver, filterFinalizada);
		
		IntentFilter filterAndamento = new IntentFilter("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_ANDAMENTO");
		activity.registerReceiver(mReceiver, filterAndamento);
		
		IntentFilter filterControle = new IntentFilter("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_CONTROLE");
		activity.registerReceiver(mReceiver, filterControle);
		
		IntentFilter filterProgresso = new IntentFilter("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_PROGRESSO");
		activity.registerReceiver(mReceiver, filterProgresso);
		
		IntentFilter filterSalvar = new IntentFilter("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_SALVAR");
		activity.registerReceiver(mReceiver, filterSalvar);	
		
		IntentFilter filterCancelar = new IntentFilter("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_CANCELAR");
		activity.registerReceiver(mReceiver, filterCancelar);	
		
		IntentFilter filterApagar = new IntentFilter("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_APAGAR");
		activity.registerReceiver(mReceiver, filterApagar);	
		
	}	
}
