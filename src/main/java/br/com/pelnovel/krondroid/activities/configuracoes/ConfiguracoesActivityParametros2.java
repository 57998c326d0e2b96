/*
 * Edits four meter options through radio groups: THD grouping, nominal frequency, reference
 * voltage and mass-memory storage type. setRadioButtons copies the state in Medidor into the
 * groups on every resume and again after each result. Alterar copies the selections into Globais,
 * together with four Medidor settings this screen does not show. It then queues a loading message
 * and raises Globais.TELA_CONFIGURACOES_PARAMETROS2_ALTERAR. The result arrives as a
 * "Configuracoes" broadcast, and ResultadoAlterarTask shows it in a dialog whose OK button reloads
 * the groups from Medidor.
 */
package br.com.pelnovel.krondroid.activities.configuracoes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.activities.MasterActivity;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

public class ConfiguracoesActivityParametros2 extends MasterActivity implements OnClickListener {
	private final String TAG = "ConfiguracoesActivityParametros2 ";
	private final Context context = this;
	
	/**
	 * Its color shows whether the storage-type group applies: yellow with mass memory, gray
	 * without.
	 */
	private TextView tvArmazenamentoMM;

	private RadioGroup rgTipoAgrupamento,rgFrequenciaNominal,rgTensaoRef,rgTipoArmazenamentoMM;
	
	private RadioButton rbThdGrupo,rbThdSubgrupo,rbFreq60Hertz,rbFreq50Hertz,rbMMLinear,rbMMCircular,rbTensaoDeslizante,rbTensaoFixa;
	private Button btSair,btAlterar;
	
	/**
	 * Created in the constructor so that register and unregister always use the same instance.
	 */
	private final BroadcastReceiver mReceiver;

	public ConfiguracoesActivityParametros2(){
		super();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("br.com.pelnovel.krondroid.activities.Configuracoes")){
					boolean b = intent.getBooleanExtra("sucesso", false);
					// The missing-extra default of false is reported as a failure; the dialog is
					// built on the UI thread in onPostExecute.
					new ResultadoAlterarTask(b).execute("");
				}	
			}
		};
	}
	
	@Override
	public void onCreate(Bundle b) {
		try{
			super.onCreate(b);
			Globais.TELA_CONFIGURACOES_PARAMETROS = true;
			ConfiguracoesActivityParametros2.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.configuracoes_param2);
			instanciarViews();
		}catch(Exception e){
			KLog.e(TAG + "onCreate()", e.getMessage());
		}
	}
	
	@Override
	public void onResume() {
		try{
			super.onResume();
			registrarBroadcast();	
			// Runs after registration on each resume, so the groups show Medidor's current values
			// each time the screen comes back.
			setRadioButtons();
		}catch(Exception e){
			KLog.e(TAG + "onResume()", e.getMessage());
		}
	}

	@Override
	public void onPause() {
		try{
			super.onPause();
			unregisterReceiver(mReceiver);	
		}catch(Exception e){
			KLog.e(TAG + "onPause()", e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
		Globais.TELA_CONFIGURACOES_PARAMETROS = false;
	}

	private void instanciarViews(){		
		tvArmazenamentoMM = (TextView) findViewById(R.id.armazenamento_mm_tv);
		
		rgTipoAgrupamento = (RadioGroup) findViewById(R.id.tipo_agrupamento_rg);
		rbThdGrupo = (RadioButton) findViewById(R.id.grupo_radio);
		rbThdSubgrupo = (RadioButton) findViewById(R.id.subgrupo_radio);
		
		rgFrequenciaNominal = (RadioGroup) findViewById(R.id.frequencia_nominal_rg);
		rbFreq60Hertz = (RadioButton) findViewById(R.id.sessenta_radio);
		rbFreq50Hertz = (RadioButton) findViewById(R.id.cinquenta_radio);
		
		rgTipoArmazenamentoMM = (RadioGroup) findViewById(R.id.tipo_armazenamento_mm_rg);
		rbMMLinear = (RadioButton) findViewById(R.id.linear_radio);
		rbMMCircular = (RadioButton) findViewById(R.id.circular_radio);
		
		rgTensaoRef = (RadioGroup) findViewById(R.id.tensao_referencia_rg);
		rbTensaoDeslizante = (RadioButton) findViewById(R.id.deslizante_radio);
		rbTensaoFixa = (RadioButton) findViewById(R.id.fixa_radio);		
		
		btSair = (Button) findViewById(R.id.sair_button); 
		btSair.setOnClickListener(this);
		btAlterar = (Button) findViewById(R.id.alterar_button); 
		btAlterar.setOnClickListener(this);	
	}

	/**
	 * In each group, a true Medidor flag checks the first option and false checks the second, e.g.
	 * freq60Hertz false checks 50 Hz.
	 */
	private void setRadioButtons(){
		int rb;
	    if(Medidor.thdGrupo)
	    	rb = rbThdGrupo.getId();
	    else
	    	rb = rbThdSubgrupo.getId();
		
		rgTipoAgrupamento.check(rb);
	    
	    if(Medidor.freq60Hertz)
	    	rb = rbFreq60Hertz.getId();
	    else
	    	rb = rbFreq50Hertz.getId();
	    
	    rgFrequenciaNominal.check(rb);
	    
	    if(Medidor.tensaoRefDeslizante)
	    	rb = rbTensaoDeslizante.getId();
	    else
	    	rb = rbTensaoFixa.getId();
	    
	    rgTensaoRef.check(rb);
		
		// Without mass memory both storage buttons are disabled and, below, the group is left with
		// nothing checked.
		rbMMLinear.setEnabled(Medidor.memoriaDeMassa);
	    rbMMCircular.setEnabled(Medidor.memoriaDeMassa);
	    
	    if(Medidor.memoriaDeMassa){   
	    	tvArmazenamentoMM.setTextColor(Globais.CORES_AMARELO_KRON);
	    	if(Medidor.mmLinear)
	    		rb = rbMMLinear.getId();
	    	else
	    		rb = rbMMCircular.getId();
	    	
	    	rgTipoArmazenamentoMM.check(rb);  
	    }else{
	    	rgTipoArmazenamentoMM.clearCheck();
	    	tvArmazenamentoMM.setTextColor(Globais.CORES_CINZA);
	    }	
	}
	
	private void registrarBroadcast(){
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.Configuracoes");
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sair_button:
				finish();
				break;
			case R.id.alterar_button:
				habilitarEscrita();
				break;
			default:
			    break;
		}
	}

	/**
	 * Does nothing unless isComunicationOk(false) returns true, so no message is queued and no
	 * flag is raised in that case.
	 */
	public void habilitarEscrita() {
		if(isComunicationOk(false)){
			// Each value is read from the button standing for true, so a group with nothing
			// checked yields false.
			Globais.thdGrupo = rbThdGrupo.isChecked();
			Globais.freq60Hertz = rbFreq60Hertz.isChecked();
			Globais.tensaoRefDeslizante = rbTensaoDeslizante.isChecked();
			// When the meter has no mass memory the disabled group is not read, and the meter's
			// current mmLinear is kept.
			Globais.mmLinear = (Medidor.memoriaDeMassa) ? rbMMLinear.isChecked() : Medidor.mmLinear;
		    
			// This screen has no controls for these four settings, so they are copied unchanged
			// from Medidor.
			Globais.expurgaTRP = Medidor.expurgaTRP;
			Globais.trpLinear = Medidor.trpLinear;
			Globais.eventosLinear = Medidor.eventosLinear;
			Globais.flicker230V = Medidor.flicker230V;
			
			MessageHandler.addMessage(context, R.string.carregando);
			Globais.TELA_CONFIGURACOES_PARAMETROS2_ALTERAR = true;
		}
	}

	public class ResultadoAlterarTask extends AsyncTask<String, String, String>
	{
		boolean ok = false;
		
		public ResultadoAlterarTask(boolean b){
			super();
			ResultadoAlterarTask.this.ok = b;
		}	
		
		@Override
		protected void onPreExecute() {
			// Removes the loading message queued by habilitarEscrita.
			MessageHandler.pollMessage();
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			return null;
		}
		
		@Override
		protected void onPostExecute(String s) {
			String title = getString(R.string.aviso);
			String m = ok ? getString(R.string.parametros_alterados_sucesso) : getString(R.string.parametros_alterados_falha);
			
			KDialogListener listener = new KDialogListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Re-reads Medidor, so after a failure the buttons fall back to the meter's
					// values instead of the unsent selection.
					setRadioButtons();
				}	
			};
			
			AlertDialog.Builder dialog = KDialog.buildOkDialog(context, title, m,listener);
			dialog.show();
		}
		
	}
	
}
