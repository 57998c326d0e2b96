/*
 * Lists the meter's register blocks, each as a two-element array holding a start address and a
 * count. Related blocks sit back to back or at fixed offsets. Several small blocks lie inside a
 * larger one, so the same registers can be read alone or as part of a bigger read.
 */
package br.com.pelnovel.krondroid.model;

public class Mapa {
	
	// cada entrada: { endereço inicial, quantidade de registros }
	
	public static final int [] PARAMETROS_NUMERO_SERIE = { 30001, 2 };	
	/**
	 * Begins right after PARAMETROS, which covers 40001 to 40007.
	 */
	public static final int [] PARAMETROS_TENSAO_NOMINAL= { 40008, 2 };
	public static final int [] PARAMETROS_LIMITES_HISTERESES= { 42011, 12 };
	public static final int [] PARAMETROS_PRODIST= { 42031, 9 };
	public static final int [] PARAMETROS_ETHERNET  = { 43101, 6 };
	public static final int [] PARAMETROS_DATA_HORA= { 42001, 4 };
	
	public static final int [] PARAMETROS= { 40001, 7 };
	public static final int [] DESCRICAO_BLUETOOTH= { 43001, 8 };
	public static final int [] SENHA_BLUETOOTH= { 43011, 8 };
	
	
	
	public static final int [] BLOCO_CONTROLE= { 33931, 23 };
	public static final int [] BLOCO_CONTROLE_PRODIST_ANDAMENTO= { 31608, 2 };
	public static final int [] BLOCO_CONTROLE_PRODIST_FINALIZADA= { 30608, 2 };
	
	public static final int [] DESEQUILIBRIO= { 30075, 2 };
	public static final int [] DIAGRAMA_FASORIAL= { 33843, 12 };
	public static final int [] DIAGRAMA_FASORIAL_AMPLITUDES= { 30005, 22 };
	
	/**
	 * Covers 30001 to 30076, so PARAMETROS_NUMERO_SERIE, DIAGRAMA_FASORIAL_AMPLITUDES (30005 to
	 * 30026) and DESEQUILIBRIO (30075 to 30076) fall inside it. Its minimum and maximum copies
	 * start 1002 and 2002 higher.
	 */
	public static final int [] INSTANTANEAS_1= { 30001, 76 };
	public static final int [] INSTANTANEAS1_MINIMOS= { 31003, 74 };
	public static final int [] INSTANTANEAS1_MAXIMOS= { 32003, 74 };
	/**
	 * The name marks this one as a coil: a single item at address 53 rather than a register block.
	 */
	public static final int [] COIL_ZERAR_MIN_MAX = {53, 1};
	
	/**
	 * Its minimum and maximum blocks sit 200 and 400 above it.
	 */
	public static final int [] INSTANTANEAS_2= { 33001, 12 };
	public static final int [] INSTANTANEAS2_MINIMOS= { 33201, 12 };
	public static final int [] INSTANTANEAS2_MAXIMOS= { 33401, 12 };
	
	public static final int [] ENERGIAS_DEMANDAS= { 30201, 16 };
	
	/**
	 * Starts at the same address as POTENCIA_REATIVA_TRIFASICA, which is just its first two
	 * registers.
	 */
	public static final int [] FATOR_POTENCIA = { 30043, 32 };
	public static final int [] FLICKER= { 30083, 12 };
	public static final int [] POTENCIA_REATIVA_TRIFASICA= { 30043, 2 };
	
	/**
	 * Voltage blocks step by 80 from 34001, and the current blocks continue the same run from
	 * 34241 to 34480.
	 */
	public static final int [] AGRUPAMENTO_HARMONICO_TENSAO_1= { 34001, 80 };
	public static final int [] AGRUPAMENTO_HARMONICO_TENSAO_2= { 34081, 80 };
	public static final int [] AGRUPAMENTO_HARMONICO_TENSAO_3= { 34161, 80 };
	/**
	 * Minimum blocks keep the 80 spacing but start two in and read 12; each maximum block is its
	 * minimum plus 1000.
	 */
	public static final int [] AGRUPAMENTO_HARMONICO_MINIMOS_TENSAO_1= { 35003, 12 };
	public static final int [] AGRUPAMENTO_HARMONICO_MINIMOS_TENSAO_2= { 35083, 12 };
	public static final int [] AGRUPAMENTO_HARMONICO_MINIMOS_TENSAO_3= { 35163, 12 };
	public static final int [] AGRUPAMENTO_HARMONICO_MAXIMOS_TENSAO_1= { 36003, 12 };
	public static final int [] AGRUPAMENTO_HARMONICO_MAXIMOS_TENSAO_2= { 36083, 12 };
	public static final int [] AGRUPAMENTO_HARMONICO_MAXIMOS_TENSAO_3= { 36163, 12 };
	
	public static final int [] AGRUPAMENTO_HARMONICO_CORRENTE_1= { 34241, 80 };
	public static final int [] AGRUPAMENTO_HARMONICO_CORRENTE_2= { 34321, 80 };
	public static final int [] AGRUPAMENTO_HARMONICO_CORRENTE_3= { 34401, 80 };
	public static final int [] AGRUPAMENTO_HARMONICO_MINIMOS_CORRENTE_1= { 35243, 12 };
	public static final int [] AGRUPAMENTO_HARMONICO_MINIMOS_CORRENTE_2= { 35323, 12 };
	public static final int [] AGRUPAMENTO_HARMONICO_MINIMOS_CORRENTE_3= { 35403, 12 };
	public static final int [] AGRUPAMENTO_HARMONICO_MAXIMOS_CORRENTE_1= { 36243, 12 };
	public static final int [] AGRUPAMENTO_HARMONICO_MAXIMOS_CORRENTE_2= { 36323, 12 };
	public static final int [] AGRUPAMENTO_HARMONICO_MAXIMOS_CORRENTE_3= { 36403, 12 };
	
	/**
	 * The nine aggregation blocks tile 37001 to 37780 without gaps: 37001 + 86 = 37087, and 37173
	 * + 88 = 37261, where the 10-minute set begins.
	 */
	public static final int [] AGREGACOES_150180_1= { 37001, 86 };
	public static final int [] AGREGACOES_150180_2= { 37087, 86 };
	public static final int [] AGREGACOES_150180_3= { 37173, 88 };
	
	public static final int [] AGREGACOES_10MIN_1= { 37261, 86 };
	public static final int [] AGREGACOES_10MIN_2= { 37347, 86 };
	public static final int [] AGREGACOES_10MIN_3= { 37433, 88 };
	
	public static final int [] AGREGACOES_2H_1= { 37521, 86 };
	public static final int [] AGREGACOES_2H_2= { 37607, 86 };
	public static final int [] AGREGACOES_2H_3= { 37693, 88 };
	
	public static final int [] AGREGACOES_10MIN_EVENTOS= { 37983, 8 };
	
	public static final int [] SEQUENCIA_PONTOFLUTUANTE = { 42901, 1 };

}
