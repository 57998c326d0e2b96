/*
 * Runs a polling loop that talks to the connected device every Globais.polling milliseconds, doing
 * whatever the screen and action flags in Globais ask for. The constructor starts a thread whose
 * run() launches a ComunicacaoTask. The task does one cycle in the background and then posts this
 * Runnable again on a main-looper Handler, so each cycle schedules the next. A cycle reads the
 * parameters, carries out any pending configuration request, then does the read, write, export or
 * erase that the active screen asks for through the bridge classes. Results reach the screens as
 * broadcasts whose action names the receiver, and setting Globais.KILL_THREAD_COMUNICACAO stops
 * the loop at the next cycle.
 */
package br.com.pelnovel.krondroid.comunicacao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import br.com.pelnovel.krondroid.comunicacao.bridge.AgrupamentosCB;
import br.com.pelnovel.krondroid.comunicacao.bridge.ComunicationBridge;
import br.com.pelnovel.krondroid.comunicacao.bridge.EventosCB;
import br.com.pelnovel.krondroid.comunicacao.bridge.HarmonicosCB;
import br.com.pelnovel.krondroid.comunicacao.bridge.MedidorMinMaxCB;
import br.com.pelnovel.krondroid.comunicacao.bridge.MemoriaAgregacaoCB;
import br.com.pelnovel.krondroid.comunicacao.bridge.MemoriaMassaCB;
import br.com.pelnovel.krondroid.comunicacao.bridge.MemoriaMassaParticionadaCB;
import br.com.pelnovel.krondroid.comunicacao.bridge.PercentilCB;
import br.com.pelnovel.krondroid.comunicacao.bridge.ProdistCB;
import br.com.pelnovel.krondroid.comunicacao.bridge.ProdistMinMaxCB;
import br.com.pelnovel.krondroid.comunicacao.tratamento.DesequilibrioTratamentoBridge;
import br.com.pelnovel.krondroid.comunicacao.tratamento.DiagramaTratamentoBridge;
import br.com.pelnovel.krondroid.comunicacao.tratamento.EnergiasDemandasTratamentoBridge;
import br.com.pelnovel.krondroid.comunicacao.tratamento.FatorPotenciaTratamentoBridge;
import br.com.pelnovel.krondroid.comunicacao.tratamento.FlickerTratamentoBridge;
import br.com.pelnovel.krondroid.comunicacao.tratamento.GraficosTratamentoBridge;
import br.com.pelnovel.krondroid.comunicacao.tratamento.MedidorTratamentoBridge;
import br.com.pelnovel.krondroid.conexao.Conexao;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;

/**
 * Serves both as the body of the first thread and as the Runnable that is posted again through
 * handler for every later cycle.
 */
public class Comunicacao implements Runnable {
	
	/**
	 * Prefix for log tags; comunicar() appends the call name to it, for example TAG +
	 * "Medidor.leituraInstantanea".
	 */
	private final String TAG = "Comunicação ";
    
    /**
     * Bound to the main looper, so the delayed re-posts of this Runnable call run() on the main
     * thread; its message handling only clears every pending callback, which is how a stop request
     * cancels the next scheduled cycle.
     */
    private Handler handler;
    /**
     * The thread started by the constructor; it is handed to Funcoes.killMyThread when the loop is
     * stopped.
     */
    private Thread thread = null;    
    /**
     * Counts consecutive cycles that found Globais.conectado false; a connected cycle resets it to
     * 0, and reaching 3 triggers the disconnect and the error broadcast.
     */
    private int errorCounterComunicacao = 0;
    
    /**
     * Building an instance starts the loop at once, unless a stop has already been requested.
     */
    public Comunicacao() {
        handler = new Handler(Looper.getMainLooper()) 
        {
        	@Override
            public void handleMessage(Message msg){
                // Passing null removes every callback and message of this handler, including the
                // pending postDelayed cycle, so no further run() fires after sendEmptyMessage(0).
                handler.removeCallbacksAndMessages(null);
            }
        };
        
        // In a new instance thread is still null here, so only the kill flag decides; if that flag
        // is already set, no thread starts and no cycle is ever scheduled.
        if(thread == null && !Globais.KILL_THREAD_COMUNICACAO) {
    		thread = new Thread((Runnable) this);
    		KLog.i(TAG, "Thread de comunicação criada");
    		thread.start();	
        }
    }

    /**
     * Each call starts one cycle by executing a new ComunicacaoTask; an AsyncTask instance can be
     * executed only once, so every cycle needs a new one.
     */
    public void run () {
    	new ComunicacaoTask().execute("");    	
    }

	/**
	 * One polling cycle: doInBackground does the device work and schedules the next cycle; it does
	 * not use its String parameters, and its return value is always an empty string.
	 */
	public class ComunicacaoTask extends AsyncTask<String, String, String> {
    	
    	private final String TAG = "ComunicacaoTask ";
    	
    	public ComunicacaoTask() {
		}
    	
		@Override
		protected String doInBackground(String... urls) {
			
			// Stop request: the flag is reset so a later Comunicacao can start again, the handler
			// message clears the pending cycle, and the thread is ended; this path posts no new
			// cycle.
			if(Globais.KILL_THREAD_COMUNICACAO) {
                Globais.KILL_THREAD_COMUNICACAO = false;
                handler.sendEmptyMessage(0);
                Funcoes.killMyThread(thread, "Comunicação", Globais.contextoAtual);
            } else {            
				// Skips device traffic while the visualization or connection layer is active, but
				// still reschedules below, so polling goes on until they finish; camadaComunicacao
				// marks this layer as busy while the work runs.
				if(!Globais.camadaVisualizacao && !Globais.camadaConexao) {
					Globais.camadaComunicacao = true;
					KLog.i(TAG, "Thread de comunicação está viva e saudável");					
					// Only a connected cycle talks to the device and clears the error count.
					if(Globais.conectado) {
						errorCounterComunicacao = 0;						
						comunicar();						
					} else {
						errorCounterComunicacao++;
						KLog.e(TAG, "Contagem de erros: " + errorCounterComunicacao);
					}
					// Example: three disconnected cycles in a row give counts 1, 2 and 3, and the
					// third one disconnects and broadcasts ERRO_CONEXAO. Because only a connected
					// cycle resets the count, each further disconnected cycle also reaches this
					// branch.
					if(errorCounterComunicacao >= 3) {
                        Conexao.desconectarRN(true, "ComunicacaoTask doInBackground()");
						KLog.e(TAG, "Erro de comunicação - Enviando Broadcast");
						
						// Screens listening for this action learn that the connection was dropped.
						Intent intent = new Intent("br.com.pelnovel.krondroid.ERRO_CONEXAO");					
						Globais.contextoAtual.sendBroadcast(intent);
					}
					// Cleared after the work, including the error handling, so the other layers
					// see this one as busy for the whole cycle.
					Globais.camadaComunicacao = false;
				}
                
				// Reposts this Runnable after Globais.polling milliseconds on every path except
				// the stop path, whether or not the device was contacted.
				handler.postDelayed((Runnable) Comunicacao.this, Globais.polling);
            }
			
			return "";
		}
    }
    
    /**
     * One cycle of device work in two stages: a pending configuration request under
     * TELA_CONFIGURACOES, then the work of the single active screen chosen by the else-if chain
     * from TELA_MEDIDOR down to TELA_AGRUPAMENTOS. The stages are independent, so both may run in
     * one cycle. Most one-shot requests clear their flag before the bridge call, so they run once
     * whether they succeed or fail; continuous reads keep their flags and repeat each cycle.
     */
    private void comunicar() {
		// Parameters are read at the start of every cycle except while a mass memory read is in
		// progress.
		if(!Globais.TELA_MEMORIA_MASSA_LEITURA_ANDAMENTO)
			ComunicationBridge.lerParametros();
		if(Globais.TELA_CONFIGURACOES) {			
			if(Globais.TELA_CONFIGURACOES_PARAMETROS) {
				if(Globais.TELA_CONFIGURACOES_BLUETOOTH) {					
					if(Globais.TELA_CONFIGURACOES_BLUETOOTH_ALTERAR) {
						// Cleared before the call, so the write is tried only once; the broadcast
						// tells the settings screen how it went.
						Globais.TELA_CONFIGURACOES_BLUETOOTH_ALTERAR = false;
                        boolean result = ComunicationBridge.alterarDescricaoSenhaBluetooth();
						validarResultadoLeitura("Configurações alterarDescricaoSenhaBluetooth()", result,
                                "br.com.pelnovel.krondroid.activities.Configuracoes");
					} else if(Globais.TELA_CONFIGURACOES_BLUETOOTH_ADMIN) {
                        // This request only clears its flag; no device call is made for it here.
                        Globais.TELA_CONFIGURACOES_BLUETOOTH_ADMIN = false;
                    } else if(Globais.TELA_CONFIGURACOES_BLUETOOTH_VALIDAR_ALTERACAO) {
                        Globais.TELA_CONFIGURACOES_BLUETOOTH_VALIDAR_ALTERACAO = false;
                        boolean result = ComunicationBridge.validarDescricaoSenhaBluetooth();
                        validarResultadoLeitura("Configurações validarDescricaoSenhaBluetooth()", result,
                                "br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_VALIDACAO_PARAMETROS");
                    }
					
				}				
				else if(Globais.TELA_CONFIGURACOES_PARAMETROS1) {					
					if(Globais.TELA_CONFIGURACOES_PARAMETROS1_ALTERAR) {
						Globais.TELA_CONFIGURACOES_PARAMETROS1_ALTERAR = false;
                        boolean result = ComunicationBridge.alterarParametros1();
						validarResultadoLeitura("Configurações alterarParametros1()", result,
                                "br.com.pelnovel.krondroid.activities.Configuracoes");
					} else if(Globais.TELA_CONFIGURACOES_PARAMETROS1_VALIDAR_ALTERACAO) {
						Globais.TELA_CONFIGURACOES_PARAMETROS1_VALIDAR_ALTERACAO = false;
                        boolean result = ComunicationBridge.validarParametros1();
						validarResultadoLeitura("Configurações validarParametros1()", result,
                                "br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_VALIDACAO_PARAMETROS");
					}					
				}
				else if(Globais.TELA_CONFIGURACOES_PARAMETROS2_ALTERAR || Globais.TELA_CONFIGURACOES_PARAMETROS3_ALTERAR) {
					Globais.TELA_CONFIGURACOES_PARAMETROS2_ALTERAR = false;
                    Globais.TELA_CONFIGURACOES_PARAMETROS3_ALTERAR = false;
                    boolean result = ComunicationBridge.alterarParametros2e3();
                    validarResultadoLeitura("Configurações alterarParametros2e3", result,
                            "br.com.pelnovel.krondroid.activities.Configuracoes");
                }
				else if(Globais.TELA_CONFIGURACOES_ETHERNET_VALIDAR_ALTERACAO) {
					Globais.TELA_CONFIGURACOES_ETHERNET_VALIDAR_ALTERACAO = false;
					// Ethernet validation makes no device call here and always reports success.
					boolean result = true;
					validarResultadoLeitura("Configurações validarParametrosEthernet()", result,
                            "br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_VALIDACAO_PARAMETROS");

				} else if(Globais.TELA_CONFIGURACOES_ETHERNET_ALTERAR) {
					Globais.TELA_CONFIGURACOES_ETHERNET_ALTERAR = false;
					boolean result = ComunicationBridge.alterarParametrosEthernet();
					validarResultadoLeitura("ConfiguracoesActivityEthernet", result,
                            "br.com.pelnovel.krondroid.activities.Configuracoes");
				}

				else if(Globais.TELA_CONFIGURACOES_PRODIST) {
					Globais.TELA_CONFIGURACOES_PRODIST = false;
					boolean result = ComunicationBridge.alterarParametrosProdist();
					validarResultadoLeitura("Configurações alterarParametrosProdist", result,
                            "br.com.pelnovel.krondroid.activities.Configuracoes");
				}
				else if(Globais.TELA_CONFIGURACOES_RELOGIO) {
					Globais.TELA_CONFIGURACOES_RELOGIO = false;
					boolean result = ComunicationBridge.alterarRelogio();
					validarResultadoLeitura("Configurações alterarRelogio", result,
                            "br.com.pelnovel.krondroid.activities.Configuracoes");
				}
				else if(Globais.TELA_CONFIGURACOES_ENERGIAS_DEMANDAS) {				
					Globais.TELA_CONFIGURACOES_ENERGIAS_DEMANDAS = false;
					boolean result = ComunicationBridge.resetEnergiasDemandas();
					validarResultadoLeitura("Configurações resetEnergiasDemandas", result,
                            "br.com.pelnovel.krondroid.activities.Configuracoes");
				} 
				else if(Globais.TELA_CONFIGURACOES_MEMORIA_MASSA) {					
					// Unlike the other requests, a failed identification sets its flag back to
					// true, so it is retried on the next cycle; only a success sends a broadcast.
					if(Globais.TELA_CONFIGURACOES_MEMORIA_MASSA_BLOCO_CONTROLE) {
						Globais.TELA_CONFIGURACOES_MEMORIA_MASSA_BLOCO_CONTROLE = false;
						boolean result = MemoriaMassaCB.identificarGrandezas();						
						if(result) {						
							Intent intent = new Intent("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_SUCESSO");
		    				Globais.contextoAtual.sendBroadcast(intent);
		    				KLog.i(TAG + "Configuracoes identificarGrandezas", "lido com sucesso");	
						} else {	
							Globais.TELA_CONFIGURACOES_MEMORIA_MASSA_BLOCO_CONTROLE = true;
							KLog.w(TAG + "Configuracoes identificarGrandezas", "falha na leitura"); 
						}
					}
					else if(Globais.TELA_CONFIGURACOES_MEMORIA_MASSA_GRAVAR) {
						Globais.TELA_CONFIGURACOES_MEMORIA_MASSA_GRAVAR = false;
						boolean result = MemoriaMassaCB.alterarGrandezas();						
						// Success and failure go to two different broadcast actions rather than
						// through the sucesso extra.
						if(result) {
							KLog.i(TAG + "Configuracoes alterarGrandezas", "alterado com sucesso");							
							Intent intent = new Intent("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_GRAVAR");
			    			Globais.contextoAtual.sendBroadcast(intent);
						} else {
							KLog.w(TAG + "Configuracoes alterarGrandezas", "falha na alteração");
							Intent intent = new Intent("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_FALHA");
		    				Globais.contextoAtual.sendBroadcast(intent);
						}
					}
					else if(Globais.TELA_CONFIGURACOES_MEMORIA_MASSA_APAGAR) {
						Globais.TELA_CONFIGURACOES_MEMORIA_MASSA_APAGAR = false;
						// The erase result reaches the settings screen through the sucesso extra.
						boolean result = MemoriaMassaCB.apagarMemoria();
						validarResultadoLeitura("Configurações MemoriaMassaCB.apagarMemoria()",
								result,	"br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_APAGAR");
					}
				}
				else if(Globais.TELA_CONFIGURACOES_EVENTOS) {				
					// Configure and erase are checked in that order, so only one event request
					// runs per cycle.
					if(Globais.TELA_CONFIGURACOES_EVENTOS_CONFIGURAR) {					
						Globais.TELA_CONFIGURACOES_EVENTOS_CONFIGURAR = false;
						boolean result = EventosCB.configurarEvento();
						validarResultadoLeitura("EventosCB.configurarEvento()", result,
                                "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityEventos_CONFIGURAR");
					}
					else if(Globais.TELA_CONFIGURACOES_EVENTOS_APAGAR) {					
						Globais.TELA_CONFIGURACOES_EVENTOS_APAGAR = false;
						boolean result = EventosCB.apagarEvento();
						validarResultadoLeitura("EventosCB.apagarEvento()", result,
                                "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityEventos_APAGAR");
					}
				}
				else if(Globais.TELA_CONFIGURACOES_MM_AGREGACAO) {					
					// This branch erases the aggregation memory and reports to the general
					// settings action.
					Globais.TELA_CONFIGURACOES_MM_AGREGACAO = false;
					boolean result = MemoriaAgregacaoCB.apagarMemoria();
					validarResultadoLeitura("Configurações MemoriaAgregacaoCB.apagarMemoria()",
							result, "br.com.pelnovel.krondroid.activities.Configuracoes");
				}
			}
			else if(Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO) {
			// Measurement campaign requests reuse the settings bridge calls but report to their
			// own broadcast actions, one request per cycle in the order below.
			if(Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS1) {				
				Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS1 = false;
                boolean result = ComunicationBridge.alterarParametros1();
                validarResultadoLeitura("Configurações Campanha de Medição " +
                        "ComunicationBridge.alterarParametros1()", result,
                        "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_PARAMETROS1");
			}
			else if(Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS2 ||
						Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS3) {
				Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS2 = false;
                Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS3 = false;
                boolean result = ComunicationBridge.alterarParametros2e3();
                validarResultadoLeitura("Configurações Campanha de Medição " +
                        "ComunicationBridge.alterarParametros2e3()", result,
                        "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_PARAMETROS2");
			}
			else if(Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_EVENTOS) {				
				Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_EVENTOS = false;
				boolean result = EventosCB.configurarEvento();
				validarResultadoLeitura("Configurações Campanha de Medição " +
						"EventosCB.configurarEvento()", result,
                        "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_EVENTOS");
			}
			else if(Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PRODIST) {				
				Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PRODIST = false;
				boolean result = ComunicationBridge.alterarParametrosProdist();
				validarResultadoLeitura("Configurações Campanha de Medição " +
						"ComunicationBridge.alterarParametrosProdist()", result,
                        "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_PRODIST");
			}
			else if(Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_RELOGIO) {				
				Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_RELOGIO = false;
				boolean result = ComunicationBridge.alterarRelogio();
				validarResultadoLeitura("Configurações Campanha de Medição " +
						"ComunicationBridge.alterarRelogio()", result,
                        "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_RELOGIO");
			}
			else if(Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_ZERAR_ENERGIAS_DEMANDAS) {				
				Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_ZERAR_ENERGIAS_DEMANDAS = false;
				boolean result = ComunicationBridge.resetEnergiasDemandas();
				validarResultadoLeitura("Configurações Campanha de Medição " +
						"ComunicationBridge.resetEnergiasDemandas()", result,
                        "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_ZERAR_ENERGIAS_DEMANDAS");
			}
			else if(Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_EVENTOS) {				
				Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_EVENTOS = false;
				boolean result = EventosCB.apagarEvento();
				validarResultadoLeitura("Configurações Campanha de Medição " +
						"EventosCB.apagarEvento()", result,
                        "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_APAGAR_EVENTOS");
			}
			else if(Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_PRODIST) {				
				// The PRODIST erase request is served by the aggregation memory erase call.
				Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_PRODIST = false;
				boolean result = MemoriaAgregacaoCB.apagarMemoria();
				validarResultadoLeitura("Configurações Campanha de Medição " +
						"MemoriaAgregacaoCB.apagarMemoria()", result,
                        "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_APAGAR_PRODIST");
			}
			else if(Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_MEMORIA_MASSA) {				
				Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_MEMORIA_MASSA = false;
				boolean result = MemoriaMassaCB.apagarMemoria();
				validarResultadoLeitura("Configurações Campanha de Medição " +
						"MemoriaMassaCB.apagarMemoria()", result,
                        "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_APAGAR_MEMORIA_MASSA");
			}
			else if(Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_VALIDAR) {
				Globais.TELA_CONFIGURACOES_CAMPANHA_MEDICAO_VALIDAR = false;
				// Validation reads parameters 1 back and reports to the campaign validation
				// action.
				boolean result = ComunicationBridge.validarParametros1();
				validarResultadoLeitura("Configurações Campanha de Medição " +
						"ComunicationBridge.validarParametros1()", result,
                        "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_VALIDAR");
			}
			}
		}
		
		// The processing object runs only after a successful read; on failure nothing is
		// processed, and since TELA_MEDIDOR is not cleared the read is tried again next cycle.
		if(Globais.TELA_MEDIDOR) {			                
			if(ComunicationBridge.leituraInstantaneas()) {
				MedidorTratamentoBridge mTrataBridge = new MedidorTratamentoBridge();
				mTrataBridge.trataBufferMedidor();
				KLog.i(TAG + "Medidor.leituraInstantanea", "lido com sucesso");
			} else {
				KLog.w(TAG + "Medidor.leituraInstantanea", "falha na leitura");
			}
		}
		else if(Globais.TELA_MEDIDOR_MINIMOS_MAXIMOS) {			
			// The LER, ZERAR and SALVAR flags are not cleared in this method, so whichever is set
			// is repeated each cycle while it stays set.
			if(Globais.TELA_MEDIDOR_MINIMOS_MAXIMOS_LER) {															
				if(MedidorMinMaxCB.lerMinimosMaximos()) {
					KLog.i(TAG + "MedidorMinMax.lerMinimosMaximos", "lido com sucesso");																																		
				} else {
					KLog.w(TAG + "MedidorMinMax.lerMinimosMaximos", "falha na leitura");
				}
			} else if(Globais.TELA_MEDIDOR_MINIMOS_MAXIMOS_ZERAR) {                
                if(MedidorMinMaxCB.zerarMinimosMaximos()) {
                    KLog.i(TAG + "MedidorMinMaxCB.zerarMinMax", "lido com sucesso");
                } else {
                    KLog.w(TAG + "MedidorMinMaxCB.zerarMinMax", "falha na leitura");
                }
            } else if(Globais.TELA_MEDIDOR_MINIMOS_MAXIMOS_SALVAR) {
				if(MedidorMinMaxCB.salvarArquivo()) {
					KLog.i(TAG + "MedidorMinMaxCB.salvarArquivo", "lido com sucesso");
				} else {
					KLog.w(TAG + "MedidorMinMaxCB.salvarArquivo", "falha na leitura");
				}
			}
		}
		else if(Globais.TELA_GRAFICOS) {						
			// Graphics use the same instantaneous read as the meter screen, with a different
			// processing object.
			if(ComunicationBridge.leituraInstantaneas()) {
				GraficosTratamentoBridge gTrataBridge = new GraficosTratamentoBridge();
				gTrataBridge.trataBufferGraficos();
				KLog.i(TAG + "Graficos.leituraInstantanea", "lido com sucesso");
			} else {
				KLog.w(TAG + "Graficos.leituraInstantanea", "falha na leitura");
			}
		}
		else if(Globais.TELA_DIAGRAMA_FASORIAL) {
			// Phasor diagram, imbalance, energies, power factor and flicker below all follow the
			// same pattern: a dedicated read, then a processing object only on success.
			if(ComunicationBridge.leituraDiagrama()) {
				DiagramaTratamentoBridge dTrataBridge = new DiagramaTratamentoBridge();
				dTrataBridge.trataBufferDiagrama();
				KLog.i(TAG + "ComunicationBridge.leituraDiagrama", "lido com sucesso");
			} else {
				KLog.w(TAG + "ComunicationBridge.leituraDiagrama", "falha na leitura");
			}
		}
		else if(Globais.TELA_DESEQUILIBRIO) {
			if(ComunicationBridge.leituraDesequilibrio()) {
				DesequilibrioTratamentoBridge dTrataBridge = new DesequilibrioTratamentoBridge();
				dTrataBridge.trataBufferDesequilibrio();
				KLog.i(TAG + "ComunicationBridge.leituraDesequilibrio", "lido com sucesso");
			} else {
				KLog.w(TAG + "ComunicationBridge.leituraDesequilibrio", "falha na leitura");
			}
		}
		else if(Globais.TELA_HARMONICOS) {			
			// Harmonic readings need no separate processing object here; the bridge call alone
			// handles them.
			if(HarmonicosCB.receberLeituras()) {
				KLog.i(TAG + "HarmonicosCB.receberLeituras", "lido com sucesso");
			} else {
				KLog.w(TAG + "HarmonicosCB.receberLeituras", "falha na leitura");
			}												
			
		} else if(Globais.TELA_MEMORIA_AGREGACAO) {
			// The control block comes first and a success is announced with
			// MEMORIA_AGREGACAO_CONTROLE; the finished and in-progress cases both call leitura,
			// passing false and true.
			if(Globais.TELA_MEMORIA_AGREGACAO_CONTROLE) {
				if(MemoriaAgregacaoCB.lerBlocoControle()) {
					KLog.i(TAG + "MemoriaAgregacaoCB.lerBlocoControle", "lido com sucesso");
					
					Intent intent = new Intent("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_CONTROLE");									
					Globais.contextoAtual.sendBroadcast(intent);
					
				} else {
					KLog.w(TAG + "MemoriaAgregacaoCB.lerBlocoControle", "falha na leitura");
				}
			} else if(Globais.TELA_MEMORIA_AGREGACAO_FINALIZADA) {							
				if(MemoriaAgregacaoCB.leitura(false)) {
					KLog.i(TAG + "MemoriaAgregacaoCB.leitura()", "lido com sucesso");
				} else {
					KLog.w(TAG + "MemoriaAgregacaoCB.leitura()", "falha na leitura");
				}							
			} else if(Globais.TELA_MEMORIA_AGREGACAO_ANDAMENTO) {				
				if(MemoriaAgregacaoCB.leitura(true)) {
					KLog.i(TAG + "MemoriaAgregacaoCB.leitura()", "lido com sucesso");
				} else {
					KLog.w(TAG + "MemoriaAgregacaoCB.leitura()", "falha na leitura");
				}
			} else if(Globais.TELA_MEMORIA_AGREGACAO_SALVAR) {
				// Export is retried each cycle while TELA_MEMORIA_AGREGACAO_SALVAR stays set,
				// since it is not cleared here.
				if(MemoriaAgregacaoCB.exportar()) {
					KLog.i(TAG + "MemoriaAgregacaoCB.exportar()", "salvo com sucesso");
				} else {
					KLog.w(TAG + "MemoriaAgregacaoCB.exportar()", "erro ao salvar");
				}
			} else if(Globais.TELA_MEMORIA_AGREGACAO_APAGAR) {
                // This method does not clear TELA_MEMORIA_AGREGACAO_APAGAR, unlike the erase
                // requests of the event and mass memory screens.
                boolean result = MemoriaAgregacaoCB.apagarMemoria();
                validarResultadoLeitura("MemoriaAgregacaoCB.apagarMemoria()", result,
                    "br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_APAGAR");
            }			
		} else if(Globais.TELA_EVENTOS) {			
			// Event requests are one-shot: each flag is cleared before its call and the result is
			// broadcast to its own action.
			if(Globais.TELA_EVENTOS_LER) {
				Globais.TELA_EVENTOS_LER = false;				
				boolean result = EventosCB.lerEvento();
				validarResultadoLeitura("EventosCB.lerEvento()", result,
                        "br.com.pelnovel.krondroid.EVENTOS_LER");
			}
			else if(Globais.TELA_EVENTOS_SALVAR) {
				Globais.TELA_EVENTOS_SALVAR = false;

				boolean result = EventosCB.salvarEvento();
				validarResultadoLeitura("EventosCB.salvarEvento()", result,
						"br.com.pelnovel.krondroid.EVENTOS_SALVAR");
			}
			else if(Globais.TELA_EVENTOS_APAGAR) {															
				Globais.TELA_EVENTOS_APAGAR = false;
				boolean result = EventosCB.apagarEvento();
				validarResultadoLeitura("EventosCB.apagarEvento()", result,
						"br.com.pelnovel.krondroid.EVENTOS_APAGAR");
			}
		} else if(Globais.TELA_PRODIST) {			
			
			// CANCELAR puts the PRODIST screen back into its control block state, so the check
			// below reads the control block in this same cycle.
			if(Globais.CANCELAR) {
				Globais.CANCELAR = false;
				Globais.TELA_PRODIST_CONTROLE = true;
				Globais.TELA_PRODIST_FINALIZADA = false;
				Globais.TELA_PRODIST_ANDAMENTO = false;
			}
		
			// Order matters: the control block wins over every other state; finished or
			// in-progress data are read only while the histogram is not shown, and the histogram
			// only while one of those two states is set.
			if(Globais.TELA_PRODIST_CONTROLE) {
				boolean result = ProdistCB.leituraBlocoControle();
				validarResultadoLeitura("ProdistCB.leituraBlocoControle()", result,
						"br.com.pelnovel.krondroid.PRODIST_CONTROLE");
			} else if(Globais.TELA_PRODIST_FINALIZADA && !Globais.TELA_PRODIST_HISTOGRAMA) {
				if(ProdistCB.leituraProdist()) {
					KLog.i(TAG + "Prodist Finalizada", "lido com sucesso");
				} else {
					KLog.w(TAG + "Prodist Finalizada", "falha na leitura");
				}
			} else if(Globais.TELA_PRODIST_ANDAMENTO && !Globais.TELA_PRODIST_HISTOGRAMA) {
				if(ProdistCB.leituraProdist()) {
					KLog.i(TAG + "Prodist Andamento", "lido com sucesso");							
				} else {
					KLog.w(TAG + "Prodist Andamento", "falha na leitura");
				}
			} else if(Globais.TELA_PRODIST_HISTOGRAMA
                        && (Globais.TELA_PRODIST_ANDAMENTO || Globais.TELA_PRODIST_FINALIZADA)) {
				if(ProdistCB.leituraHistograma()) {
					KLog.i(TAG + "ProdistCB.leituraHistograma()", "lido com sucesso");		
				} else {
					KLog.w(TAG + "ProdistCB.leituraHistograma()", "falha na leitura");
				}
			} else if(Globais.TELA_PRODIST_SALVAR) {
				// Saving a file and saving a PDF are reached only when none of the read states
				// above apply.
				if(ProdistCB.salvarArquivo()) {
					KLog.i(TAG + "ProdistCB.salvarArquivo()", "lido com sucesso");
				} else {
					KLog.w(TAG + "ProdistCB.salvarArquivo()", "falha na leitura");
				}							
			} else if(Globais.TELA_PRODIST_SALVAR_PDF) {
				if(ProdistCB.salvarPDF()) {
					KLog.i(TAG + "ProdistCB.salvarPDF()", "lido com sucesso");
				} else {
					KLog.w(TAG + "ProdistCB.salvarPDF()", "falha na leitura");
				}							
			}
		} else if(Globais.TELA_PRODIST_MINIMOS_MAXIMOS) {			
		
			// CANCELAR returns to the control block state, which the next check reads in the same
			// cycle.
			if(Globais.CANCELAR) {
				Globais.CANCELAR = false;
				Globais.TELA_PRODIST_MINIMOS_MAXIMOS_BLOCO_CONTROLE = true;
				Globais.TELA_PRODIST_MINIMOS_MAXIMOS_LEITURA = false;								
			}
									
			if(Globais.TELA_PRODIST_MINIMOS_MAXIMOS_BLOCO_CONTROLE) {
				boolean result = ProdistMinMaxCB.lerBlocoControle();
				validarResultadoLeitura("ProdistMinMaxCB.lerBlocoControle()", result,
						"br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity");
			} else if(Globais.TELA_PRODIST_MINIMOS_MAXIMOS_LEITURA) {
				// Its result is neither checked nor broadcast here.
				ProdistMinMaxCB.leitura();				
			} else if(Globais.TELA_PRODIST_MINIMOS_MAXIMOS_SALVAR) {
				boolean result = ProdistMinMaxCB.salvarArquivo();
				validarResultadoLeitura("ProdistMinMaxCB.salvarArquivo()", result,
						"br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_SALVAR");
			}
		} else if(Globais.TELA_ENERGIAS_DEMANDAS) {			
			if(ComunicationBridge.leituraEnergiasDemandas()) {
				EnergiasDemandasTratamentoBridge eTrataBridge = new EnergiasDemandasTratamentoBridge();
				eTrataBridge.trataBufferEnergiasDemandas();
				KLog.i(TAG + "leituraEnergiasDemandas()", "lido com sucesso");
			} else {
				KLog.w(TAG + "leituraEnergiasDemandas()", "falha na leitura");
			}
		} else if(Globais.TELA_FATOR_POTENCIA) {
			if(ComunicationBridge.leituraFatorPotencia()) {
				FatorPotenciaTratamentoBridge fpTrataBridge = new FatorPotenciaTratamentoBridge();
				fpTrataBridge.trataBufferFP();
				KLog.i(TAG + "leituraFatorPotencia()", "lido com sucesso");
			} else {
				KLog.w(TAG + "leituraFatorPotencia()", "falha na leitura");
			}
		} else if(Globais.TELA_FLICKER) {
			if(ComunicationBridge.leituraFlicker()) {
				FlickerTratamentoBridge flTrataBridge = new FlickerTratamentoBridge();
				flTrataBridge.trataBufferFlicker();
				KLog.i(TAG + "leituraFlicker()", "lido com sucesso");
			} else {
				KLog.w(TAG + "leituraFlicker()", "falha na leitura");
			}
		} else if(Globais.TELA_MEMORIA_MASSA) {
			// Mass memory steps are tried in the order control block, pre-read, read, advanced
			// read, export, erase; only one runs per cycle and, except for erase, this method
			// leaves their flags unchanged.
			if(Globais.TELA_MEMORIA_MASSA_BLOCO_CONTROLE) {
                MemoriaMassaCB.lerQuantidade();
			} else if(Globais.TELA_MEMORIA_MASSA_PRE_LEITURA_ANDAMENTO) {
                MemoriaMassaCB.realizarPreLeitura();
			} else if(Globais.TELA_MEMORIA_MASSA_LEITURA_ANDAMENTO) {
                MemoriaMassaCB.lerMM();
			} else if(Globais.TELA_MEMORIA_MASSA_LEITURA_AVANCADA) {
                MemoriaMassaCB.lerMMAvancada();
			} else if(Globais.TELA_MEMORIA_MASSA_EXPORTAR) {
                MemoriaMassaCB.exportar();
			} else if(Globais.TELA_MEMORIA_MASSA_APAGAR) {
				Globais.TELA_MEMORIA_MASSA_APAGAR = false;
				boolean result = MemoriaMassaCB.apagarMemoria();
				validarResultadoLeitura("MemoriaMassaCB.apagarMemoria()", result,
						"br.com.pelnovel.krondroid.VISUALIZACAO_MM_APAGAR_RESULTADO");
			}
		} else if(Globais.TELA_MEMORIA_MASSA_PARTICIONADA) {
			// This is a separate if, not part of the chain below, so the quantity read can run in
			// the same cycle as one of the following steps.
			if(Globais.TELA_MEMORIA_MASSA_PARTICIONADA_BLOCO_CONTROLE) {
                MemoriaMassaParticionadaCB.lerQuantidade();
			}
			// Starting or stopping recording takes priority over the pre-read, read, export and
			// erase steps.
			if(Globais.TELA_MEMORIA_MASSA_PARTICIONADA_INICIAR_PARAR_GRAVACAO) {
                MemoriaMassaParticionadaCB.iniciarPararGravavao();
			} else if(Globais.TELA_MEMORIA_MASSA_PARTICIONADA_PRE_LEITURA_ANDAMENTO) {
                MemoriaMassaParticionadaCB.realizarPreLeitura();
			} else if(Globais.TELA_MEMORIA_MASSA_PARTICIONADA_LEITURA_ANDAMENTO) {
                MemoriaMassaParticionadaCB.lerMM();
			} else if(Globais.TELA_MEMORIA_MASSA_PARTICIONADA_EXPORTAR) {
                MemoriaMassaParticionadaCB.exportar();
			} else if(Globais.TELA_MEMORIA_MASSA_PARTICIONADA_APAGAR) {
				Globais.TELA_MEMORIA_MASSA_PARTICIONADA_APAGAR = false;
				boolean result = MemoriaMassaCB.apagarMemoria();
				validarResultadoLeitura("MemoriaMassaCB.apagarMemoria()", result,
						"br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_APAGAR_RESULTADO");
			}
		} else if(Globais.TELA_PERCENTIL) {
			// Reading repeats each cycle while its flag is set; export is one-shot and reports
			// through a broadcast.
			if(Globais.TELA_PERCENTIL_LEITURA) {
                PercentilCB.ler();
			} else if(Globais.TELA_PERCENTIL_EXPORTAR) {
				Globais.TELA_PERCENTIL_EXPORTAR = false;
				boolean result = PercentilCB.exportar();
				validarResultadoLeitura("PercentilCB.exportar()", result,
						"br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_RESULTADO_EXPORTAR");
			}
		} else if(Globais.TELA_AGRUPAMENTOS) {
			// Same scheme as the percentile screen: continuous reading, one-shot export.
			if(Globais.TELA_AGRUPAMENTOS_LEITURA) {
                AgrupamentosCB.ler();
			} else if(Globais.TELA_AGRUPAMENTOS_EXPORTAR) {
				Globais.TELA_AGRUPAMENTOS_EXPORTAR = false;
				boolean result = AgrupamentosCB.exportar();
				validarResultadoLeitura("AgrupamentosCB.exportar()", result,
						"br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_RESULTADO_EXPORTAR");
			}
		}
	}
	
	/**
	 * Logs the outcome under TAG plus callBridge and broadcasts an intent whose action is
	 * classActivity; a false result is broadcast as well, so receivers learn either outcome from
	 * the extra.
	 */
	private void validarResultadoLeitura(String callBridge, boolean result,
                                         String classActivity) {
		
		Intent intent = new Intent(classActivity);
		
		if(result) {
			KLog.i(TAG + callBridge, "Operação realizada com sucesso");
		} else {
			KLog.w(TAG + callBridge, "Falha ao realizar operação");
		}
		
		// The boolean extra "sucesso" carries result, for example false after a failed erase.
		intent.putExtra("sucesso", result);

		// Uses Globais.contextoAtual, so that context has to be set before any cycle reaches a
		// broadcast.
		Globais.contextoAtual.sendBroadcast(intent);
	}
}
