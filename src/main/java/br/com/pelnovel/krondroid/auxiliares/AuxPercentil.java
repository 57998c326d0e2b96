/*
 * Shared static percentile state with no methods: eight timestamp and unbalance slots, eight-row
 * arrays of three values, and an 8×40×3 harmonic table.
 */
package br.com.pelnovel.krondroid.auxiliares;

public class AuxPercentil {

    public static String[] estampaTempo = new String[8];
    public static String[][] pst = new String[8][3];
    public static String[][] thd = new String[8][3];
    public static String[][] tensao = new String[8][3];
    public static String[][] thdAgrupamento = new String[8][3];
    public static String[] desequilibrio = new String[8];
    public static String[][][] harmonicas = new String[8][40][3];
    public static int dia = 0;
    public static boolean isAndamento = false;

    public static String filename;
    public static String extension;
}
