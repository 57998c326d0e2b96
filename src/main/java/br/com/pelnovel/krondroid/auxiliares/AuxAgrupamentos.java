/*
 * Shared static state with no methods: a file name and extension, a status flag, fixed index
 * constants, and String arrays that other code fills with grouped THD, harmonic and aggregation
 * readings. Every array is allocated when the class loads, with null elements until assigned, and
 * the single String fields start null.
 */
package br.com.pelnovel.krondroid.auxiliares;

public class AuxAgrupamentos {

    public static String filename;

    public static String extension;

    /**
     * Starts at 0, and nothing in this class changes it.
     */
    public static int status = 0;

    //===========AGREGACAO 2
    public static final int AGREGACOES_150180 = 3;
    //===========AGREGACAO 3
    public static final int AGREGACOES_10MIN = 4;
    //===========AGREGACAO 4
    public static final int AGREGACOES_2H = 5;
    //===========THD TENSAO
    public static final int THD = 0;
    public static final int HARMONICO_TENSAO = 1;
    public static final int HARMONICO_CORRENTE = 2;
    //===========THD TENSAO AGRUPAMENTOS
    public static String[] thdTensao = new String[3];
    public static String[] thdCorrente = new String[3];
    public static String[] thdAgrupamentoTensao = new String[3];
    public static String[] thdAgrupamentoCorrente = new String[3];
    /**
     * Three rows of 40 slots each, so valid column indexes run 0 to 39.
     */
    public static String[][] harmAgrupTensao = new String[3][40];
    public static String[][] harmAgrupCorrente = new String[3][40];
    //============AGREGACOES 1 E 2: Curva 1, minuto by minuto
    public static final int INST = 0;
    public static final int MAX = 4;
    public static final int MIN = 1;
    public static final int DATA_MIN = 2;
    public static final int DATA_MAX = 5;
    public static final int HORA_MIN = 3;
    public static final int HORA_MAX = 6;
    /**
     * FIM_LEITURA shares the value 6 with HORA_MAX, so code using it as an index reads the same
     * slot as HORA_MAX.
     */
    public static final int FIM_LEITURA = 6;
    //===========AGREGACOES 2
    public static String[] agreg150180NRMS = new String[3];                 //CURVAS LIDAS BY MINUTO
    public static String[] agreg150180THD = new String[3];                  //3 THDs, MAX E MIN
    public static String[] agreg150180THDAgroup = new String[3];            //DO 150 AO 180 CICLO
    public static String[][] agreg150180 = new String[3][40];               //CURVAS LIDAS BY MINUTO
    public static String agreg150180Deseq;
    //===========AGREGAÇÕES 3
    public static final int INST_10_MINUTOS = 0;                            //DADOS INSTANTANEOS
    public static final int MIN_10_MINUTOS = 1;
    /**
     * Here MAX is 2, while the MAX constant above is 4, so each index set only fits arrays laid
     * out for it.
     */
    public static final int MAX_10_MINUTOS = 2;
    public static String[] agreg10NRMS = new String[3];                     //DO 0.15 AO 10MIN DE 1S MEDIA
    public static String[] agreg10THD = new String[3];
    public static String[] agreg10THDAgroup = new String[3];
    public static String[][] agreg10 = new String[3][40];                   //DO 0.15 AO 10MIN DE 1S MEDIA
    public static String agreg10Deseq;
    /**
     * Three rows of two slots each, indexed 0 to 1 per row.
     */
    public static String[][] agreg10Eventos = new String[3][2];
    //===========AGREGAÇÕES 4
    public static String[] agreg2hNRMS = new String[3];
    public static String[] agreg2hTHD = new String[3];
    public static String[] agreg2hTHDAgroup = new String[3];
    public static String[][] agreg2h = new String[3][40];
    public static String agreg2hDeseq;
}
