/*
 * Static String arrays for minimum, maximum, label and unit values, with 37 slots in the main set
 * and 12 in the THD set, which has no unit array.
 */
package br.com.pelnovel.krondroid.auxiliares;

public class AuxMedidorMinimosMaximos {


    public static String[] instMin = new String[37];
    public static String[] instMinTHD = new String[12];

    public static String[] instMax = new String[37];
    public static String[] instMaxTHD = new String[12];

    public static String[] instLabel = new String[37];
    public static String[] instLabelTHD = new String[12];

    public static String[] instUnidade = new String[37];

    public static String fileName = "";
    public static String extension = "";
}
