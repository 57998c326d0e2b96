/*
 * Keeps the app's shared state in public static fields and offers a few static helpers for time
 * stamps, screen size and view layout. Screens, connection code and communication code read and
 * write these fields directly, with no locking or accessor methods in this class. The string
 * constants give each screen and operation its own identifier. The mutable fields hold connection
 * flags, per-screen flags, settings read from the meter (starting at NaN or -1) and raw data
 * buffers. The helpers build on each other: getDiaHoraForMedia calls getDia and getHora and
 * rewrites their separators, so a change to either format also changes every generated name.
 */
package br.com.pelnovel.krondroid.util;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import br.com.pelnovel.krondroid.comunicacao.bridge.ModBus;
import br.com.pelnovel.krondroid.conexao.Port;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/*
 * @formatter:off
 * Classe Globais	
 * 
 * Responsabilidades:
 * 
 *  -> Concentrar informações estáticas que serão disponibilizadas para uso 
 *  geral do sistema
 * 	
 * @formatter:on
 */
public class Globais {
	// Strings da classe atual
	public static final String fragment = "fragment";
	public static final String screen = "screen";

	// Stream de dados determinística
	public static boolean demo = false;
	// Verifica o estado de conexão com o medidor
	public static boolean conectado = false;

	// Comunicação
	public static boolean haComunicao = false;
	// Checa a presença de hardware bluetooth no dispositivo
	public static boolean hardwareBluetooth = false;
	/**
	 * Shared key string, kept here so that the code that writes a value under this key and the
	 * code that reads it use the same text.
	 */
	public static final String DEFAULT_EXTRA_TAG = "sucesso";

	// Variável que contém o contexto atual
	public static Context contextoAtual;

	/**
	 * Tratamento de telas
	 */
	public static final String NEW_STATUS_INTENT = "br.com.pelnovel.krondroid.NEW_STATUS";
	/**
	 * Each connection-error constant is a separate identifier for the screen that hit the error.
	 * Code tells them apart by their string value, so every value must stay unique in this class.
	 */
	public static final String ERRO_CONEXAO = "br.com.pelnovel.krondroid.ERRO_CONEXAO";
	public static final String ERRO_CONEXAO_TELA_PRINCIPAL = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_PRINCIPAL";
	public static final String ERRO_CONEXAO_TELA_MEDIDOR = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_MEDIDOR";
	public static final String ERRO_CONEXAO_TELA_PRODIST = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_PRODIST";
	public static final String ERRO_CONEXAO_TELA_GRAFICOS = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_GRAFICOS";
	public static final String ERRO_CONEXAO_TELA_MEMORIA_AGREGACAO = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_MEMORIA_AGREGACAO";
	public static final String ERRO_CONEXAO_TELA_HARMONICOS = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_HARMONICOS";
	public static final String ERRO_CONEXAO_TELA_EVENTOS = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_EVENTOS";
	public static final String ERRO_CONEXAO_TELA_DIAGRAMA_FASORIAL = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_DIAGRAMA_FASORIAL";
	public static final String ERRO_CONEXAO_TELA_DESEQUILIBRIO = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_DESEQUILIBRIO";
	public static final String ERRO_CONEXAO_TELA_ENERGIAS_DEMANDAS = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_ENERGIAS_DEMANDAS";
	public static final String ERRO_CONEXAO_TELA_FATOR_POTENCIA = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_FATOR_POTENCIA";
	public static final String ERRO_CONEXAO_TELA_FLICKER = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_FLICKER";
	public static final String ERRO_CONEXAO_TELA_AGRUPAMENTOS = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_AGRUPAMENTOS";
	/**
	 * The value ends in an abbreviated suffix that differs from the constant's name, so searching
	 * the source for the value will not find the name.
	 */
	public static final String ERRO_CONEXAO_TELA_MEMORIA_MASSA = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_MM";
	public static final String ERRO_CONEXAO_TELA_MEDIDOR_MINMAX = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_MEDIDOR_MINMAX";
	public static final String ERRO_CONEXAO_TELA_PRODIST_MINMAX = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_PRODIST_MINMAX";
	public static final String ERRO_CONEXAO_TELA_PERCENTIL = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_PERCENTIL";
	public static final String ERRO_CONEXAO_TELA_CONFIGURACOES = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_CONFIGURACOES";
	public static final String ERRO_CONEXAO_TELA_CONFIGURACOES_CAMPANHA_MEDICAO = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_CONFIGURACOES_CAMPANHA_MEDICAO";
	public static final String ERRO_CONEXAO_TELA_CONFIGURACOES_PARAMETROS = "br.com.pelnovel.krondroid.ERRO_CONEXAO_TELA_CONFIGURACOES_PARAMETROS";

	/**
	 * These are plain strings that only look like class names. Nothing here resolves them as
	 * classes, so renaming a class does not change them, and they stay valid identifiers.
	 */
	public static final String VISUALIZACAO_MEDIDOR_MINIMOX_MAXIMOS = "br.com.pelnovel.krondroid.activities.MedidorMinimosMaximos";
	public static final String VISUALIZACAO_MEDIDOR = "br.com.pelnovel.krondroid.activities.Medidor";
	public static final String VISUALIZACAO_DIAGRAMA_FASORIAL = "br.com.pelnovel.krondroid.activities.DiagramaFasorial";
	public static final String VISUALIZACAO_DESEQUILIBRIO = "br.com.pelnovel.krondroid.activities.Desequilibrio";
	public static final String VISUALIZACAO_ENERGIAS_DEMANDAS = "br.com.pelnovel.krondroid.activities.EnergiasDemandas";
	public static final String VISUALIZACAO_FATOR_POTENCIA = "br.com.pelnovel.krondroid.activities.FatorPotencia";
	public static final String VISUALIZACAO_FLICKER = "br.com.pelnovel.krondroid.activities.Flicker";
	public static final String VISUALIZACAO_HARMONICOS = "br.com.pelnovel.krondroid.activities.Harmonicos";
	public static final String VISUALIZACAO_GRAFICOS = "br.com.pelnovel.krondroid.activities.Graficos";
	public static final String VISUALIZACAO_PRODIST_MINIMOS_MAXIMOS = "br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity";
	public static final String VISUALIZACAO_CONFIGURACOES = "br.com.pelnovel.krondroid.activities.Configuracoes";
	/**
	 * The suffixes after the screen name keep several actions of the same screen distinct while
	 * they share one prefix.
	 */
	public static final String VISUALIZACAO_PRODIST_MINIMOS_MAXIMOS_ATUALIZAR = "br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_ATUALIZAR";
	public static final String VISUALIZACAO_PRODIST_MINIMOS_MAXIMOS_CANCELAR = "br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_CANCELAR";
	public static final String VISUALIZACAO_PRODIST_MINIMOS_MAXIMOS_SALVAR = "br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_SALVAR";
	public static final String VISUALIZACAO_PRODIST_MINIMOS_MAXIMOS_LEITURA_FINALIZADA = "br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_LEITURA_FINALIZADA";

	public static final String VISUALIZACAO_MEDIDOR_MINIMOS_MAXIMOS_ZERAR = "br.com.pelnovel.krondroid.activities.MedidorMinMaxActivity_ZERAR";
	public static final String VISUALIZACAO_MEDIDOR_MINIMOS_MAXIMOS_SALVAR = "br.com.pelnovel.krondroid.activities.MedidorMinMaxActivity_SALVAR";

	/**
	 * The three numbered variants let each parameter page have its own identifier. They differ
	 * only in the final digit, so a typo here would route one page's event to another.
	 */
	public static final String VISUALIZACAO_CONFIGURACOES_PARAMETROS1 = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityParametros1";
	public static final String VISUALIZACAO_CONFIGURACOES_PARAMETROS2 = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityParametros2";
	public static final String VISUALIZACAO_CONFIGURACOES_PARAMETROS3 = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityParametros3";

	/**
	 * Campaign-of-measurement identifiers, one per sub-operation. They share a long common prefix,
	 * so only the suffix after the underscore tells them apart.
	 */
	public static final String VISUALIZACAO_CONFIGURACOES_CAMPANHA_MEDICAO_EVENTOS = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_EVENTOS";
	public static final String VISUALIZACAO_CONFIGURACOES_CAMPANHA_MEDICAO_PRODIST = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_PRODIST";
	public static final String VISUALIZACAO_CONFIGURACOES_CAMPANHA_MEDICAO_ZERAR_ENERGIAS_DEMANDAS = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_ZERAR_ENERGIAS_DEMANDAS";
	public static final String VISUALIZACAO_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_EVENTOS = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_APAGAR_EVENTOS";
	public static final String VISUALIZACAO_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_PRODIST = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_APAGAR_PRODIST";
	public static final String VISUALIZACAO_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_MEMORIA_MASSA = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_APAGAR_MEMORIA_MASSA";
	public static final String VISUALIZACAO_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS1 = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_PARAMETROS1";
	public static final String VISUALIZACAO_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS2 = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_PARAMETROS2";
	public static final String VISUALIZACAO_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS3 = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_PARAMETROS3";
	public static final String VISUALIZACAO_CONFIGURACOES_CAMPANHA_MEDICAO_RELOGIO = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_RELOGIO";
	public static final String VISUALIZACAO_CONFIGURACOES_CAMPANHA_MEDICAO_VALIDAR = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityCampanhaMedicao_VALIDAR";

	/**
	 * Unlike its neighbours, this value has no configuracoes sub-package in its path. It is still
	 * just a string, so only exact equality with the value matters.
	 */
	public static final String VISUALIZACAO_VALIDAR_PARAMETROS = "br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_VALIDACAO_PARAMETROS";

	public static final String VISUALIZACAO_CONFIG_EVENTOS_APAGAR = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityEventos_APAGAR";
	public static final String VISUALIZACAO_CONFIG_EVENTOS_CONFIGURAR = "br.com.pelnovel.krondroid.activities.configuracoes.ConfiguracoesActivityEventos_CONFIGURAR";
	/**
	 * These memory-mass configuration values also sit outside the configuracoes path. The FALHA
	 * and SUCESSO pair separates the two outcomes of the same operation.
	 */
	public static final String VISUALIZACAO_CONFIG_MEMORIA_MASSA_APAGAR = "br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_APAGAR";
	public static final String VISUALIZACAO_CONFIG_MEMORIA_MASSA_GRAVAR = "br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_GRAVAR";
	public static final String VISUALIZACAO_CONFIG_MEMORIA_MASSA_FALHA = "br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_FALHA";
	public static final String VISUALIZACAO_CONFIG_MEMORIA_MASSA_SUCESSO = "br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_SUCESSO";

	/**
	 * Short identifiers for the event screen's read, save and erase actions. They have no
	 * activities prefix, unlike the group above.
	 */
	public static final String VISUALIZACAO_EVENTOS_LER = "br.com.pelnovel.krondroid.EVENTOS_LER";
	public static final String VISUALIZACAO_EVENTOS_SALVAR = "br.com.pelnovel.krondroid.EVENTOS_SALVAR";
	public static final String VISUALIZACAO_EVENTOS_APAGAR = "br.com.pelnovel.krondroid.EVENTOS_APAGAR";

	public static final String VISUALIZACAO_PERCENTIL_RESULTADO_EXPORTAR = "br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_RESULTADO_EXPORTAR";
	/**
	 * The value leaves out the word RESULTADO that the constant name has. Code must compare
	 * against the constant, not a retyped string.
	 */
	public static final String VISUALIZACAO_PERCENTIL_RESULTADO_APAGAR = "br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_APAGAR";
	public static final String VISUALIZACAO_PERCENTIL_ATUALIZAR_PROGRESSO = "br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_ATUALIZAR_PROGRESSO";
	public static final String VISUALIZACAO_PERCENTIL_CANCELAR_LEITURA = "br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_CANCELAR_LEITURA";
	public static final String VISUALIZACAO_PERCENTIL_FIM_LEITURA = "br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_FIM_LEITURA";

	/**
	 * Same five-step pattern as the percentile group (export, erase, progress, cancel, end of
	 * reading), applied to the grouping screen.
	 */
	public static final String VISUALIZACAO_AGRUPAMENTOS_RESULTADO_EXPORTAR = "br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_RESULTADO_EXPORTAR";
	/**
	 * As with the percentile erase identifier, the value lacks RESULTADO.
	 */
	public static final String VISUALIZACAO_AGRUPAMENTOS_RESULTADO_APAGAR = "br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_APAGAR";
	public static final String VISUALIZACAO_AGRUPAMENTOS_ATUALIZAR_PROGRESSO = "br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_ATUALIZAR_PROGRESSO";
	public static final String VISUALIZACAO_AGRUPAMENTOS_CANCELAR_LEITURA = "br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_CANCELAR_LEITURA";
	public static final String VISUALIZACAO_AGRUPAMENTOS_FIM_LEITURA = "br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_FIM_LEITURA";

	/**
	 * Aggregation-memory identifiers covering save, erase, progress, cancel, finished, control
	 * block and in-progress states.
	 */
	public static final String VISUALIZACAO_MEMORIA_AGREGACAO_SALVAR = "br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_SALVAR";
	public static final String VISUALIZACAO_MEMORIA_AGREGACAO_APAGAR = "br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_APAGAR";
	public static final String VISUALIZACAO_MEMORIA_AGREGACAO_PROGRESSO = "br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_PROGRESSO";
	public static final String VISUALIZACAO_MEMORIA_AGREGACAO_CANCELAR = "br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_CANCELAR";
	public static final String VISUALIZACAO_MEMORIA_AGREGACAO_FINALIZADA = "br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_FINALIZADA";
	public static final String VISUALIZACAO_MEMORIA_AGREGACAO_CONTROLE = "br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_CONTROLE";
	public static final String VISUALIZACAO_MEMORIA_AGREGACAO_ANDAMENTO = "br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_ANDAMENTO";

	/**
	 * PRODIST identifiers. HIST_PROGRESSO is distinct from PROGRESSO, and FIM is distinct from
	 * FINALIZADA, so a receiver can tell the histogram progress and the final step apart.
	 */
	public static final String VISUALIZACAO_PRODIST_CONTROLE = "br.com.pelnovel.krondroid.PRODIST_CONTROLE";
	public static final String VISUALIZACAO_PRODIST_PROGRESSO = "br.com.pelnovel.krondroid.PRODIST_PROGRESSO";
	public static final String VISUALIZACAO_PRODIST_SALVAR = "br.com.pelnovel.krondroid.PRODIST_SALVAR";
	public static final String VISUALIZACAO_PRODIST_SALVAR_PDF = "br.com.pelnovel.krondroid.PRODIST_SALVAR_PDF";
	public static final String VISUALIZACAO_PRODIST_FINALIZADA = "br.com.pelnovel.krondroid.PRODIST_FINALIZADA";
	public static final String VISUALIZACAO_PRODIST_APAGAR = "br.com.pelnovel.krondroid.PRODIST_APAGAR";
	public static final String VISUALIZACAO_PRODIST_CANCELAR = "br.com.pelnovel.krondroid.PRODIST_CANCELAR";
	public static final String VISUALIZACAO_PRODIST_HIST_PROGRESSO = "br.com.pelnovel.krondroid.PRODIST_HIST_PROGRESSO";
	public static final String VISUALIZACAO_PRODIST_ANDAMENTO = "br.com.pelnovel.krondroid.PRODIST_ANDAMENTO";
	public static final String VISUALIZACAO_PRODIST_FIM = "br.com.pelnovel.krondroid.PRODIST_FIM";

	/**
	 * Memory-mass identifiers. The values abbreviate the name to MM, and the partitioned set below
	 * adds PARTICIONADA so that the two readings never share a value.
	 */
	public static final String VISUALIZACAO_MEMORIA_MASSA_CANCELAR = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_CANCELAR";
	public static final String VISUALIZACAO_MEMORIA_MASSA_BLOCO_DE_CONTROLE = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_BLOCO_DE_CONTROLE";
	public static final String VISUALIZACAO_MEMORIA_MASSA_INICIAR_LEITURA = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_INICIAR_LEITURA";
	public static final String VISUALIZACAO_MEMORIA_MASSA_LEITURA_CONCLUIDA = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_LEITURA_CONCLUIDA";
	public static final String VISUALIZACAO_MEMORIA_MASSA_PROGRESSO = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_PROGRESSO";
	public static final String VISUALIZACAO_MEMORIA_MASSA_EXPORTAR_RESULTADO = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_EXPORTAR_RESULTADO";
	public static final String VISUALIZACAO_MEMORIA_MASSA_APAGAR_RESULTADO = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_APAGAR_RESULTADO";

	public static final String VISUALIZACAO_MEMORIA_MASSA_PARTICIONADA_CANCELAR = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_CANCELAR";
	public static final String VISUALIZACAO_MEMORIA_MASSA_PARTICIONADA_BLOCO_DE_CONTROLE = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_BLOCO_DE_CONTROLE";
	public static final String VISUALIZACAO_MEMORIA_MASSA_PARTICIONADA_INICIAR_LEITURA = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_INICIAR_LEITURA";
	public static final String VISUALIZACAO_MEMORIA_MASSA_PARTICIONADA_LEITURA_CONCLUIDA = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_LEITURA_CONCLUIDA";
	public static final String VISUALIZACAO_MEMORIA_MASSA_PARTICIONADA_PROGRESSO = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_PROGRESSO";
	public static final String VISUALIZACAO_MEMORIA_MASSA_PARTICIONADA_EXPORTAR_RESULTADO = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_EXPORTAR_RESULTADO";
	public static final String VISUALIZACAO_MEMORIA_MASSA_PARTICIONADA_APAGAR_RESULTADO = "br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_APAGAR_RESULTADO";

	public static final String PREFS_NAME = "MyPrefsFile";

	/**
	 * All three start false. Nothing in this class sets or reads them, so their effect depends
	 * entirely on the thread code that writes and checks them.
	 */
	public static boolean KILL_THREAD_CONEXAO = false;
	public static boolean KILL_THREAD_COMUNICACAO = false;
	public static boolean KILL_THREAD_DEMONSTRACAO = false;

	/**
	 * One flag per screen or per screen action, all starting false. This class never reads them,
	 * so each screen's own code decides when to raise and clear its flag.
	 */
	public static boolean MAIN = false;
	public static boolean TELA_PRINCIPAL = false;
	public static boolean TELA_MEDIDOR = false;
	public static boolean TELA_DIAGRAMA_FASORIAL = false;
	public static boolean TELA_DESEQUILIBRIO = false;
	public static boolean TELA_ENERGIAS_DEMANDAS = false;
	public static boolean TELA_FATOR_POTENCIA = false;
	public static boolean TELA_FLICKER = false;
	public static boolean TELA_MEDIDOR_MINIMOS_MAXIMOS = false;
	public static boolean TELA_MEDIDOR_MINIMOS_MAXIMOS_LER = false;
	public static boolean TELA_MEDIDOR_MINIMOS_MAXIMOS_ZERAR = false;
	public static boolean TELA_MEDIDOR_MINIMOS_MAXIMOS_SALVAR = false;
	public static boolean TELA_MEMORIA_MASSA = false;
	public static boolean TELA_MEMORIA_MASSA_PARTICIONADA = false;
	public static boolean TELA_EVENTOS = false;
	public static boolean TELA_PRODIST = false;
	public static boolean TELA_HARMONICOS = false;
	public static boolean TELA_GRAFICOS = false;

	/**
	 * Settings flags, all false at start. Each ALTERAR flag has a matching VALIDAR_ALTERACAO flag,
	 * which separates requesting a change from confirming it.
	 */
	public static boolean TELA_CONFIGURACOES = false;

	public static boolean TELA_CONFIGURACOES_PARAMETROS = false;
	public static boolean TELA_CONFIGURACOES_CAMPANHA_MEDICAO = false;
	public static boolean TELA_CONFIGURACOES_CAMPANHA_MEDICAO_VALIDAR = false;
	public static boolean TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS1 = false;
	public static boolean TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS2 = false;
	public static boolean TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PARAMETROS3 = false;
	public static boolean TELA_CONFIGURACOES_CAMPANHA_MEDICAO_EVENTOS = false;
	public static boolean TELA_CONFIGURACOES_CAMPANHA_MEDICAO_PRODIST = false;
	public static boolean TELA_CONFIGURACOES_CAMPANHA_MEDICAO_RELOGIO = false;
	public static boolean TELA_CONFIGURACOES_CAMPANHA_MEDICAO_ZERAR_ENERGIAS_DEMANDAS = false;
	public static boolean TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_EVENTOS = false;
	public static boolean TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_PRODIST = false;
	public static boolean TELA_CONFIGURACOES_CAMPANHA_MEDICAO_APAGAR_MEMORIA_MASSA = false;
	public static boolean TELA_CONFIGURACOES_PARAMETROS1 = false;
	public static boolean TELA_CONFIGURACOES_PARAMETROS2 = false;
	public static boolean TELA_CONFIGURACOES_PARAMETROS3 = false;
	public static boolean TELA_CONFIGURACOES_ETHERNET = false;
	public static boolean TELA_CONFIGURACOES_ETHERNET_ALTERAR = false;
	public static boolean TELA_CONFIGURACOES_ETHERNET_VALIDAR_ALTERACAO = false;
	public static boolean TELA_CONFIGURACOES_PARAMETROS1_ALTERAR = false;
	public static boolean TELA_CONFIGURACOES_PARAMETROS1_VALIDAR_ALTERACAO = false;
	public static boolean TELA_CONFIGURACOES_PARAMETROS2_ALTERAR = false;
	public static boolean TELA_CONFIGURACOES_PARAMETROS2_VALIDAR_ALTERACAO = false;
	public static boolean TELA_CONFIGURACOES_PARAMETROS3_ALTERAR = false;
	public static boolean TELA_CONFIGURACOES_PARAMETROS3_VALIDAR_ALTERACAO = false;
	public static boolean TELA_CONFIGURACOES_BLUETOOTH = false;
	public static boolean TELA_CONFIGURACOES_BLUETOOTH_ALTERAR = false;
	public static boolean TELA_CONFIGURACOES_BLUETOOTH_ADMIN = false;
	public static boolean TELA_CONFIGURACOES_BLUETOOTH_VALIDAR_ALTERACAO = false;
	public static boolean TELA_CONFIGURACOES_PRODIST = false;
	public static boolean TELA_CONFIGURACOES_RELOGIO = false;
	public static boolean TELA_CONFIGURACOES_EVENTOS = false;
	public static boolean TELA_CONFIGURACOES_EVENTOS_CONFIGURAR = false;
	public static boolean TELA_CONFIGURACOES_EVENTOS_APAGAR = false;
	public static boolean TELA_CONFIGURACOES_MM_AGREGACAO = false;
	public static boolean TELA_CONFIGURACOES_ENERGIAS_DEMANDAS = false;

	public static boolean TELA_CONFIGURACOES_MEMORIA_MASSA = false;
	public static boolean TELA_CONFIGURACOES_MEMORIA_MASSA_GRAVAR = false;
	public static boolean TELA_CONFIGURACOES_MEMORIA_MASSA_APAGAR = false;
	public static boolean TELA_CONFIGURACOES_MEMORIA_MASSA_BLOCO_CONTROLE = false;
	/**
	 * Flags for the read, save and erase actions of the events screen, separate from the
	 * configuration-side event flags above.
	 */
	public static boolean TELA_EVENTOS_LER = false;
	public static boolean TELA_EVENTOS_SALVAR = false;
	public static boolean TELA_EVENTOS_APAGAR = false;

	/**
	 * Percentile flags: a bloco-controle step, reading, cancel, export and erase. All are false
	 * until screen code sets them.
	 */
	public static boolean TELA_PERCENTIL = false;
	public static boolean TELA_PERCENTIL_BLOCO_CONTROLE = false;
	public static boolean TELA_PERCENTIL_LEITURA = false;
	public static boolean TELA_PERCENTIL_CANCELAR_LEITURA = false;
	public static boolean TELA_PERCENTIL_EXPORTAR = false;
	public static boolean TELA_PERCENTIL_APAGAR = false;

	public static boolean TELA_AGRUPAMENTOS = false;
	public static boolean TELA_AGRUPAMENTOS_LEITURA = false;
	public static boolean TELA_AGRUPAMENTOS_CANCELAR_LEITURA = false;
	public static boolean TELA_AGRUPAMENTOS_EXPORTAR = false;
	public static boolean TELA_AGRUPAMENTOS_APAGAR = false;

	public static boolean TELA_MEMORIA_AGREGACAO = false;
	public static boolean TELA_MEMORIA_AGREGACAO_CONTROLE = false;
	public static boolean TELA_MEMORIA_AGREGACAO_ANDAMENTO = false;
	public static boolean TELA_MEMORIA_AGREGACAO_FINALIZADA = false;
	public static boolean TELA_MEMORIA_AGREGACAO_SALVAR = false;
	public static boolean TELA_MEMORIA_AGREGACAO_APAGAR = false;

	/**
	 * PRODIST flags include a separate SALVAR_PDF flag next to SALVAR, so the two kinds of save
	 * can be in progress independently.
	 */
	public static boolean TELA_PRODIST_CONTROLE = false;
	public static boolean TELA_PRODIST_HISTOGRAMA = false;
	public static boolean TELA_PRODIST_ANDAMENTO = false;
	public static boolean TELA_PRODIST_FINALIZADA = false;
	public static boolean TELA_PRODIST_SALVAR = false;
	public static boolean TELA_PRODIST_SALVAR_PDF = false;
	public static boolean TELA_PRODIST_APAGAR = false;
	public static boolean TELA_PRODIST_MINIMOS_MAXIMOS = false;
	public static boolean TELA_PRODIST_MINIMOS_MAXIMOS_BLOCO_CONTROLE = false;
	public static boolean TELA_PRODIST_MINIMOS_MAXIMOS_LEITURA = false;
	public static boolean TELA_PRODIST_MINIMOS_MAXIMOS_CANCELAR = false;
	public static boolean TELA_PRODIST_MINIMOS_MAXIMOS_SALVAR = false;

	/**
	 * Memory-mass flags split reading into a pre-reading stage and the reading proper.
	 * LEITURA_AVANCADA appears only in this non-partitioned set.
	 */
	public static boolean TELA_MEMORIA_MASSA_BLOCO_CONTROLE = false;
	public static boolean TELA_MEMORIA_MASSA_PRE_LEITURA_ANDAMENTO = false;
	public static boolean TELA_MEMORIA_MASSA_LEITURA_ANDAMENTO = false;
	public static boolean TELA_MEMORIA_MASSA_LEITURA_AVANCADA = false;
	public static boolean TELA_MEMORIA_MASSA_CANCELAR_LEITURA = false;
	public static boolean TELA_MEMORIA_MASSA_EXPORTAR = false;
	public static boolean TELA_MEMORIA_MASSA_APAGAR = false;

	/**
	 * The partitioned memory-mass set mirrors the plain one and adds INICIAR_PARAR_GRAVACAO, a
	 * single flag for both starting and stopping recording.
	 */
	public static boolean TELA_MEMORIA_MASSA_PARTICIONADA_BLOCO_CONTROLE = false;
	public static boolean TELA_MEMORIA_MASSA_PARTICIONADA_PRE_LEITURA_ANDAMENTO = false;
	public static boolean TELA_MEMORIA_MASSA_PARTICIONADA_LEITURA_ANDAMENTO = false;
	public static boolean TELA_MEMORIA_MASSA_PARTICIONADA_CANCELAR_LEITURA = false;
	public static boolean TELA_MEMORIA_MASSA_PARTICIONADA_EXPORTAR = false;
	public static boolean TELA_MEMORIA_MASSA_PARTICIONADA_APAGAR = false;
	public static boolean TELA_MEMORIA_MASSA_PARTICIONADA_INICIAR_PARAR_GRAVACAO = false;

	/**
	 * Single cancel flag shared by every screen that checks it, starting false.
	 */
	public static boolean CANCELAR = false;

	/**
	 * These start as empty strings rather than null, so callers can concatenate or compare them
	 * without a null check.
	 */
	public static String descricao = "";
	public static String senha = "";

	/**
	 * Each flag pairs with the string above it of the same subject, starting false.
	 */
	public static boolean alterarDescricao = false;
	public static boolean alterarSenha = false;
	public static final String senhaMestra = "nork0";

	public static String filtroBluetooth = "MULTK";

	// Tratamento dos parâmetros de rede
	public static String ip = "";
	/**
	 * Network settings start empty. DHCP has no initializer, so Java gives it false.
	 */
	public static String mascara = "";
	public static String gateway = "";
	public static boolean DHCP;

	/**
	 * All of these option flags start true until values read from the device overwrite them.
	 */
	public static boolean thdGrupo = true;
	public static boolean freq60Hertz = true;
	public static boolean mmLinear = true;
	public static boolean tensaoRefDeslizante = true;
	public static boolean expurgaTRP = true;
	public static boolean trpLinear = true;
	public static boolean eventosLinear = true;
	public static boolean flicker230V = true;

	/**
	 * NaN marks a value not yet known. Because NaN compares unequal to everything, itself
	 * included, a test like tensaoNominal == Float.NaN is always false, so check with Float.isNaN.
	 * Any <, > or == test involving NaN is also false.
	 */
	public static float tensaoNominal = Float.NaN;
	public static float limiteAfundamento = Float.NaN;
	public static float histereseAfundamento = Float.NaN;

	/**
	 * Same NaN start for the swell threshold and its hysteresis.
	 */
	public static float limiteElevacao = Float.NaN;
	public static float histereseElevacao = Float.NaN;

	/**
	 * Interruption threshold and the four range limits also start as NaN. Range checks made before
	 * they are set will all evaluate false.
	 */
	public static float limiteInterrupcao = Float.NaN;
	public static float histereseInterrupcao = Float.NaN;
	public static float limiteSuperiorAdequada = Float.NaN;
	public static float limiteInferiorAdequada = Float.NaN;
	public static float limiteSuperiorPrecaria = Float.NaN;
	public static float limiteInferiorPrecaria = Float.NaN;

	/**
	 * -1 marks a value not yet set, since it falls outside every valid time or count. If mes is
	 * passed on to getDiaDaSemana, it must follow Calendar's zero-based months.
	 */
	public static int qtdDrpDrc = -1;
	public static int hora = -1;
	public static int minuto = -1;
	public static int dia = -1;
	public static int mes = -1;
	public static int ano = -1;

	/**
	 * Reset request flags for the energy and demand counters, all false. Each one covers a single
	 * counter, so several can be requested at once.
	 */
	public static boolean resetEAP = false;
	public static boolean resetEAN = false;
	public static boolean resetERP = false;
	public static boolean resetERN = false;
	public static boolean resetDA = false;
	public static boolean resetMDA = false;
	public static boolean resetDS = false;
	public static boolean resetMDS = false;

	/**
	 * -1 marks the value as unset, as with the fields above.
	 */
	public static int valorIA = -1;

	// Grandezas da memória de massa
	public static int[] mmGrandezas = new int[] { 0xFF, 0xFF, 0xFF, 0xFF,
			0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF };

	/**
	 * No initializer, so every buffer is null until communication code assigns one. Readers must
	 * check for null before indexing.
	 */
	public static byte[] buffInst;
	public static byte[] buffEnergiasDemandas;
	public static byte[] buffFatorPotencia;
	public static byte[] buffDesequilibrio;
	public static byte[] buffDiagrama;
	public static byte[] buffDiagramaAmplitudes;
	public static byte[] buffTHD;
	public static byte[] buffFlicker;
	public static byte[] buffQ0;

	/**
	 * Three layer flags, all false at start, one per layer named: view, communication and
	 * connection.
	 */
	public static boolean camadaVisualizacao = false;
	public static boolean camadaComunicacao = false;
	public static boolean camadaConexao = false;

	/**
	 * Starts true, unlike the other connection flags.
	 */
	public static boolean testarConexao = true;

	// Condicional para definir o tamanho da tela do seu dispositivo
	public static final int UNKNOWN_SCREEN = 0;
	/**
	 * These values match Android's SCREENLAYOUT_SIZE constants numerically (SMALL=1, NORMAL=2,
	 * LARGE=3, XLARGE=4, UNDEFINED=0), so getScreenSize returns the same numbers the platform
	 * uses.
	 */
	public static final int SMALL_SCREEN = 1;
	public static final int NORMAL_SCREEN = 2;
	public static final int LARGE_SCREEN = 3;
	public static final int XLARGE_SCREEN = 4;

	// Tipo de conexão
	public static final int KONECT_NORMAL = 0;
	/**
	 * Connection types numbered from 0, with KONECT_NORMAL as 0, the same value an int field has
	 * when it is never assigned.
	 */
	public static final int KONECT_SOLAR = 1;
	public static final int KONECT_MBOX = 2;

	public static int TI;
	public static float TC;
	public static float TP;
	public static int TL;
	public static boolean TLfoiAlterado = false;

	// Constantes para extensões dos arquivos de leitura
	public static final String KRN = ".krn";
	/**
	 * Java charset names. UTF-16 in Java encodes with a leading byte-order mark. ISO-8859-1 maps
	 * each byte 0-255 to exactly one char, so bytes read and written with it round-trip unchanged.
	 */
	public static final String ENCODING = "UTF-16";
	public static final String ENCODINGKRN = "ISO-8859-1";
	public static final String CSV = ".csv";
	public static final String TXT = ".txt";

	// Palava chave para leitura das análises quando lidas a partir de um arquivo
	public static final String PALAVRA_CHAVE = "krondroid.palavra_chave";
	/**
	 * Fixed key strings used to tag stored values. Changing either text makes data saved under the
	 * old text unreadable by name.
	 */
	public static final String SP_FUNDO_DE_ESCALA = "Fundo de Escala";
	public static final String VALORES_FATOR_POTENCIA = "valores em matriz[2][2][4] do fator de potência";

	/**
	 * Identifiers for the PRODIST print-and-save steps, ending with PRINTS_FIM. Unlike the other
	 * TELA_ members, these are final strings, not flags.
	 */
	public static final String TELA_PRODIST_TENSAO_PRINT_GRAVA = "br.com.pelnovel.krondroid.TELA_PRODIST_TENSAO_PRINT_GRAVA";
	public static final String TELA_PRODIST_HISTB_PRINT_GRAVA = "br.com.pelnovel.krondroid.TELA_PRODIST_HISTB_PRINT_GRAVA";
	public static final String TELA_PRODIST_HISTC_PRINT_GRAVA = "br.com.pelnovel.krondroid.TELA_PRODIST_HISTC_PRINT_GRAVA";
	public static final String TELA_PRODIST_PRINTS_FIM = "br.com.pelnovel.krondroid.TELA_PRODIST_PRINTS_FIM";

	// Código de comunicação concorrente com a interface gráfica do usuário
	public static final int REQUEST_ENABLE_BT = 96;
	/**
	 * Request codes passed to activity-result calls must differ so each result can be matched to
	 * its request. The three codes (96, 97, 100) are distinct.
	 */
	public static final int REQUEST_RECONECTION = 97;
	public static final int REQUEST_LIST = 100;

	// Domínio de comunicação via socket
	public static Port porta;
	// Instancia da refência da biblioteca Bridge
	public static ModBus modbus;
	// Socket bluetooth da conexão com o medidor
	public static BluetoothSocket mBluetoothSocket;

	// Contador e Polling do OnCreate dasa classes
	public static int contador = 0;
	/**
	 * polling starts equal to normalPolling. Because it is mutable, code can switch it to
	 * lowPolling and back. The fields carry no unit here.
	 */
	public static long lowPolling = 30;
	public static long normalPolling = 1000;
	public static long polling = 1000;

	// Paleta de cores para interface gráfica
	public static final int CORES_BRANCO = Color.rgb(255, 255, 255);
	/**
	 * Color.rgb packs the components into an ARGB int with alpha 0xFF, so CORES_VERMELHO is
	 * 0xFFFF0000 and CORES_AZUL_KRON (1, 108, 160) is 0xFF016CA0.
	 */
	public static final int CORES_PRETO = Color.rgb(0, 0, 0);
	public static final int CORES_VERMELHO = Color.rgb(255, 0, 0);
	public static final int CORES_VERDE = Color.rgb(0, 255, 0);
	public static final int CORES_AZUL = Color.rgb(0, 0, 255);
	/**
	 * Not pure yellow: green is 215, not 255, which gives 0xFFFFD700.
	 */
	public static final int CORES_AMARELO = Color.rgb(255, 215, 0);
	public static final int CORES_CINZA = Color.rgb(80, 80, 80);
	public static final int CORES_AZUL_KRON = Color.rgb(1, 108, 160);
	public static final int CORES_CINZA_KRON = Color.rgb(88, 88, 88);
	public static final int CORES_AMARELO_KRON = Color.rgb(254, 250, 119);

	public static final int CORES_AZUL_SECUNDARIO = Color.rgb(0, 0, 128);
	/**
	 * Despite its name, this is mid gray (128, 128, 128), and it sits beside the half-intensity
	 * blue and red.
	 */
	public static final int CORES_BRANCO_SECUNDARIO = Color.rgb(128, 128, 128);
	public static final int CORES_VERMELHO_SECUNDARIO = Color.rgb(128, 0, 0);

	//Retorna o tipo de dispositivo
	public static int getScreenSize(Context context){
		// screenLayout packs several properties into one int, including size, long/notlong and
		// layout direction.
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		
		// Masking keeps only the size bits. Without it, a normal-size long screen would match no
		// case and fall into default.
		switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return SMALL_SCREEN;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return NORMAL_SCREEN;
			
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return LARGE_SCREEN;
			
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return XLARGE_SCREEN;
		// Covers SCREENLAYOUT_SIZE_UNDEFINED (0) and any size value added to the platform later.
		default:
			return UNKNOWN_SCREEN;
		}
	}

	/**
	 * 
	 * @return hora do dia do qual o dispositivo se encontra
	 */
	public static String getHora() {
		// HOUR_OF_DAY gives 0-23 in the device's default time zone, so the result is 24-hour.
		int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int minutes = Calendar.getInstance().get(Calendar.MINUTE);
		int seconds = Calendar.getInstance().get(Calendar.SECOND);

		String hora;

		// Two-digit padding by hand: hours 9, minutes 5, seconds 7 give "09:05:07", while 14, 30,
		// 45 give "14:30:45".
		if (hours < 10)
			hora = "0";
		else
			hora = "";

		// Adding the int to a String concatenates rather than sums, so 9 becomes "09:" after the
		// padding.
		hora += hours + ":";

		if (minutes < 10)
			hora += "0";
		hora += minutes + ":";

		if (seconds < 10)
			hora += "0";
		hora += seconds;

		return hora;
	}

	/**
	 * 
	 * @return dia do dispositivo
	 */
	public static String getDia() {
		// A new formatter is built on every call, so no SimpleDateFormat instance is shared
		// between threads.
		Date data = new Date();
		// The pattern gives a four-digit year and two-digit month and day, separated by slashes.
		// Locale.US keeps ASCII digits whatever the device locale.
		SimpleDateFormat formataData = new SimpleDateFormat("yyyy/MM/dd",
				Locale.US);
		String dia = formataData.format(data);

		return dia;
	}

	/**
	 * The result runs 1 for Monday to 7 for Sunday. mes must be zero-based (0 for January), as
	 * Calendar.set expects.
	 */
	public static int getDiaDaSemana(int dia, int mes, int ano) {
		Calendar calendario = Calendar.getInstance();
		// Only year, month and day are set. Calendar is lenient by default, so out-of-range values
		// roll over; for example, day 32 of month 0 becomes day 1 of month 1.
		calendario.set(ano, mes, dia);
		// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday. Subtracting 1 gives Sunday 0 and
		// Saturday 6.
		int diaDaSemana = calendario.get(Calendar.DAY_OF_WEEK) - 1;
		// Moves Sunday from 0 to 7, so the week runs Monday=1 to Sunday=7.
		if (diaDaSemana == 0)
			diaDaSemana = 7;

		return diaDaSemana;
	}

	/**
	 * 
	 * @return nome formado pela tela, pelo dia e pela hora do dispositivo,
	 *         sem os separadores ':' da hora.
	 */
	public static String getDiaHoraForMedia(String tela) {
		// Gera a data e a hora
		String diaAtual = getDia().replace('/', '-');
		// The file name ends up with no ':' or '/'. For example, "09:05:07" plus "s" becomes
		// "09h05:07s" after the first replaceFirst and "09h05m07s" after the second, giving a name
		// like tela_YYYY-MM-DD_09h05m07s.
		String horaAtual = getHora() + "s";
		// replaceFirst takes a regex, but ':' has no special meaning in one. The first call swaps
		// only the hour separator, so the order of these two calls decides which separator gets
		// 'h' and which gets 'm'.
		horaAtual = horaAtual.replaceFirst(":", "h");
		horaAtual = horaAtual.replaceFirst(":", "m");

		String fileName = tela + "_" + diaAtual + "_" + horaAtual;

		return fileName;
	}

	/**
	 * Calculate the visable left position of a view relative to its root
	 * parent.
	 * 
	 * @param myView the view to calculate the position of
	 * @return the calculated left position
	 */
	public static int getRelativeLeft(View myView) {
		// The recursion adds each ancestor's left offset until it reaches the view whose parent is
		// the root. The root's own offset is not added. For example, a view at left 10 inside a
		// layout at left 20 that sits directly under the root returns 30.
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft()
					+ getRelativeLeft((View) myView.getParent());
	}

	/**
	 * Calculate the visable top position of a view relative to its root parent.
	 * 
	 * @param myView the view to calculate the position of
	 * @return the calculated top position
	 */
	public static int getRelativeTop(View myView) {
		// Same climb as getRelativeLeft, summing top offsets. For example, top 15 inside a layout
		// at top 40 under the root gives 55.
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop()
					+ getRelativeTop((View) myView.getParent());
	}

	/**
	 * Sets the visibility of a view or, for a group with children, of its
	 * descendant views.
	 * 
	 * @param v the view to change visibility
	 * @param visibility the visibility of 'v'
	 */
	public static void setVisibility(View v, int visibility) {
		// Only leaf views and empty groups get the new visibility. A group with children passes it
		// to them and keeps its own. For example, a layout holding a TextView and an empty
		// FrameLayout changes both children but not itself.
		ViewGroup group = null;

		try {
			// A plain View fails this cast with ClassCastException. The catch below then applies
			// the visibility to the view itself.
			group = (ViewGroup) v;
			int count = group.getChildCount();

			// An empty group is treated as a leaf, so its own visibility changes.
			if (count > 0)
				for (int i = 0; i < count; i++) {
					setVisibility(group.getChildAt(i), visibility);
					// Logs once per child, after that child's whole subtree has been processed.
					KLog.v("setVisibility", "recursive call");
				}
			else
				v.setVisibility(visibility);
		} catch (Exception e) {
			// Reached for non-group views, and also if any call in the try throws. Each recursive
			// call handles its own exceptions, so a failure deep in the tree does not stop the
			// loop over siblings.
			v.setVisibility(visibility);
		}
	}

}
