/*
 * Tables of register positions for instant readings, one group per TL suffix. Each MAPEAMENTOS
 * array pairs a general position list with a THD list. MAPAS holds the two matching register
 * blocks from Mapa, indexed the same way.
 */
package br.com.pelnovel.krondroid.logger;

import br.com.pelnovel.krondroid.model.Mapa;

public class LoggerMap {

    /**
     * TL00
     */
    public static final int[] LEITURAS_INSTANTANEAS_TL00 = {5, 9, 13, 17, 21, 25, 29, 33, 37, 41, 45, 49, 53, 57, 61,
            65, 69, 73, 77, 81, 85, 89, 93, 97, 101, 105, 109, 113, 117, 121, 125, 129, 133, 137, 141, 145, 149};

    /**
     * THD positions step by 2, while the general lists step by 4.
     */
    public static final int[] LEITURAS_INSTANTANEAS_THD = {1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23};


    /**
     * TL01 and TL02 are subsets of the TL00 positions, and their THD lists are subsets of
     * LEITURAS_INSTANTANEAS_THD.
     */
    public static final int[] LEITURAS_INSTANTANEAS_TL01 = {21, 29, 37, 41, 49, 53, 65, 73, 81, 89, 97, 105, 113, 121, 129, 137, 145, 149}; // 18

    public static final int[] LEITURAS_INSTANTANEAS_THD_TL01 = {1, 5, 7, 11, 13, 17, 19, 23};


    public static final int[] LEITURAS_INSTANTANEAS_TL02 = {21, 41, 53, 65, 73, 89, 105, 121, 137, 149}; // 10

    public static final int[] LEITURAS_INSTANTANEAS_THD_TL02 = {1, 7, 13, 19};


    /**
     * TL48 and TL49 hold identical position lists, and their THD lists equal
     * LEITURAS_INSTANTANEAS_THD.
     */
    public static final int[] LEITURAS_INSTANTANEAS_TL48 = {5, 9, 13, 17, 33, 37, 41, 45, 49, 53, 65, 69, 73, 77, 81, 85, 89, 93, 97, 101, 105, 109, 113, 117, 121, 125, 129, 133, 137, 141, 145, 149};

    public static final int[] LEITURAS_INSTANTANEAS_THD_TL48 = {1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23};

    /**
     * Declared as int[][]: index 0 is the general list and index 1 the THD list. LoggerCB uses
     * only the length of MAPEAMENTOS_TL00, and each index also selects a MAPAS block and a
     * decoder.
     */
    public static final int[] MAPEAMENTOS_TL00[] = {LEITURAS_INSTANTANEAS_TL00, LEITURAS_INSTANTANEAS_THD};
    public static final int[] MAPEAMENTOS_TL01[] = {LEITURAS_INSTANTANEAS_TL01, LEITURAS_INSTANTANEAS_THD_TL01};
    public static final int[] MAPEAMENTOS_TL02[] = {LEITURAS_INSTANTANEAS_TL02, LEITURAS_INSTANTANEAS_THD_TL02};
    public static final int[] MAPEAMENTOS_TL48[] = {LEITURAS_INSTANTANEAS_TL48, LEITURAS_INSTANTANEAS_THD_TL48};

    /**
     * TL49
     */

    public static final int[] LEITURAS_INSTANTANEAS_TL49 = {5, 9, 13, 17, 33, 37, 41, 45, 49, 53, 65, 69, 73, 77, 81, 85, 89, 93, 97, 101, 105, 109, 113, 117, 121, 125, 129, 133, 137, 141, 145, 149};

    public static final int[] LEITURAS_INSTANTANEAS_THD_TL49 = {1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23};

    public static final int[] MAPEAMENTOS_TL49[]                   = {LEITURAS_INSTANTANEAS_TL49, LEITURAS_INSTANTANEAS_THD_TL49};


    /**
     * Parallel to the MAPEAMENTOS arrays: block 0 is read for the general list and block 1 for
     * THD, and it is passed to MB_ReadInputRegister.
     */
    public static final int[][] MAPAS = {Mapa.INSTANTANEAS_1, Mapa.INSTANTANEAS_2};
}
