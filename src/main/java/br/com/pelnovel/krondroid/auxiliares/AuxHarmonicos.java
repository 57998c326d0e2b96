/*
 * Shared static display state with no methods: three String arrays left null until assigned, a
 * position, a range, three flags and six zero-filled 40-element float arrays.
 */
package br.com.pelnovel.krondroid.auxiliares;

public class AuxHarmonicos {


    public static String[] inst;
    public static String[] thd;
    public static String[] thdAgrup;

    public static int posicaoAtual = 0;
    public static double rangeMax = 100.0;
    public static boolean blink = false;
    public static boolean extrapolation = false;
    public static boolean mostrarFundamental = true;

    public static float[] faseVA = new float[40];
    public static float[] faseVB = new float[40];
    public static float[] faseVC = new float[40];
    public static float[] faseIA = new float[40];
    public static float[] faseIB = new float[40];
    public static float[] faseIC = new float[40];
}
