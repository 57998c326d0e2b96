/*
 * Runs a demo loop that feeds simulated readings to the processing step of whichever screen the
 * global flags mark as shown. The constructor starts a thread that makes the first call to run;
 * each later call is posted through a handler on the main looper every Globais.polling
 * milliseconds, so those calls run on the main thread. Setting Globais.KILL_THREAD_DEMONSTRACAO
 * ends the loop on the next call, which then clears the flag.
 */
package br.com.pelnovel.krondroid.demonstracao;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import br.com.pelnovel.krondroid.comunicacao.bridge.HarmonicosCB;
import br.com.pelnovel.krondroid.comunicacao.tratamento.DesequilibrioTratamentoBridge;
import br.com.pelnovel.krondroid.comunicacao.tratamento.DiagramaTratamentoBridge;
import br.com.pelnovel.krondroid.comunicacao.tratamento.EnergiasDemandasTratamentoBridge;
import br.com.pelnovel.krondroid.comunicacao.tratamento.FatorPotenciaTratamentoBridge;
import br.com.pelnovel.krondroid.comunicacao.tratamento.FlickerTratamentoBridge;
import br.com.pelnovel.krondroid.comunicacao.tratamento.GraficosTratamentoBridge;
import br.com.pelnovel.krondroid.comunicacao.tratamento.MedidorTratamentoBridge;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;

public class Demonstracao implements Runnable{
	
	private final String TAG = "Demonstração ";
	private Thread thread;
	
    //Handler que remove todas as callbacks e mensagens pendentes
 	private Handler handler = new Handler(Looper.getMainLooper()) {
 		public void handleMessage(Message msg) {
 			handler.removeCallbacksAndMessages(null);
 		}
     };
     
     public Demonstracao(){
     	this.thread = null;
 		// The thread field is always null at this point, so only the kill flag decides; if the
 		// flag is already set, no thread starts and the loop never begins.
 		if (this.thread == null && !Globais.KILL_THREAD_DEMONSTRACAO) {
 			this.thread = new Thread(this);
 			KLog.i(TAG, "Thread de demonstração criada!");
 			this.thread.start();
 		} 
     }

     public void run() {
     	if(Globais.KILL_THREAD_DEMONSTRACAO){
     		//matando a thread Demonstração e removendo todos os runnables que englobam ela
     		Funcoes.killMyThread(thread,TAG, Globais.contextoAtual);
     		// This goes through the handler so the pending repeat of this runnable is removed from
     		// the main-looper queue where it was posted.
     		handler.sendEmptyMessage(0);
 
 			// Clearing the flag lets a later instance start its own loop.
 			Globais.KILL_THREAD_DEMONSTRACAO = false;
     	}else{
     		KLog.i(TAG, "Thread de demonstração está viva e saudável.");
     		simular();
         	// This reschedules the same instance, so the loop keeps going until the kill flag is
         	// seen.
         	handler.postDelayed(this, Globais.polling);
     	}
     }
     
     private void simular(){
    	 // Only the first true screen flag is handled on each call. For example, if both
    	 // TELA_MEDIDOR and TELA_GRAFICOS are set, only the meter screen is simulated.
    	 if(Globais.TELA_MEDIDOR){
    		 // When demo is off, this only logs a warning, and the loop keeps running.
    		 if(Globais.demo){
    			MedidorTratamentoBridge tratamento = new MedidorTratamentoBridge();
 				tratamento.trataBufferMedidor();
    			
    			 KLog.i("Demonstração Medidor","simulado com sucesso");
    		 }else{
    			 KLog.w("Demonstração Medidor","falha na simulação");    			 
    		 }
    	 }else if(Globais.TELA_GRAFICOS){
    		 if(Globais.demo){
    			GraficosTratamentoBridge tratamento = new GraficosTratamentoBridge();
    			tratamento.trataBufferGraficos();
    			
				KLog.i("Demonstração Gráficos","simulado com sucesso");    			
    		 }else{
    			 KLog.w("Demonstração Gráficos","falha na simulação");    			 
    		 }
    	 }else if(Globais.TELA_DIAGRAMA_FASORIAL){
    		 if(Globais.demo){
    			 DiagramaTratamentoBridge tratamento = new DiagramaTratamentoBridge();
    			 tratamento.trataBufferDiagrama();
    			
				KLog.i("Demonstração Diagrama","simulado com sucesso");    			 
    		 }else{
    			 KLog.w("Demonstração Diagrama","falha na simulação");    			 
    		 }
    	 }else if(Globais.TELA_DESEQUILIBRIO){
    		 if(Globais.demo){
    			 DesequilibrioTratamentoBridge tratamento = new DesequilibrioTratamentoBridge();
    			 // Unlike the other screens, a successful simulation here is not logged.
    			 tratamento.trataBufferDesequilibrio();
    		 }else{
    			 KLog.w("Demonstração Desequilíbrio","falha na simulação");    			 
    		 }
    	 }else if(!Globais.TELA_CONFIGURACOES && !Globais.TELA_MEMORIA_AGREGACAO){
    		 if(Globais.TELA_ENERGIAS_DEMANDAS){
    			 if(Globais.demo){
    				EnergiasDemandasTratamentoBridge tratamento = new EnergiasDemandasTratamentoBridge();
        			tratamento.trataBufferEnergiasDemandas();
        			 
					KLog.i("Demonstração Energias e Demandas","simulado com sucesso");    	    				
						    				 
        		 }else{
        			 KLog.w("Demonstração Energias e Demandas","falha na simulação");  
        		 }    		 
    		 }else if(Globais.TELA_HARMONICOS){
    			 // Harmonics ignores the demo flag; the boolean returned by receberLeituras alone
    			 // picks the log message.
    			 if(HarmonicosCB.receberLeituras()){
					 KLog.i("Demonstração Harmônicos","simulado com sucesso");
				 }else{
					 KLog.w("Demonstração Harmônicos","falha na simulação");
				 }
    		 }else if(Globais.TELA_FATOR_POTENCIA){
    			 if(Globais.demo){ 
    				FatorPotenciaTratamentoBridge tratamento = new FatorPotenciaTratamentoBridge();
    				tratamento.trataBufferFP();    				
    				
    				KLog.i("Demonstração Fator de Potência","simulado com sucesso");    	    				
    				
    			 }else{
    				 KLog.w("Demonstração Fator de Potência","falha na simulação");    				 
    			 }
    				 			 
    		 }else if(Globais.TELA_FLICKER){
    			 if(Globais.demo){ 
    				FlickerTratamentoBridge tratamento = new FlickerTratamentoBridge();
    				tratamento.trataBufferFlicker();    				
    				
    				KLog.i("Demonstração Flicker","simulado com sucesso");    	    				
    				
    			 }else{
    				 KLog.w("Demonstração Flicker","falha na simulação");    				 
    			 }
    		 }
    	 }
     }

}
