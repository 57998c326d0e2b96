/*
 * Shared static counters, buffers and lists with no methods. They start at zero, empty or null,
 * and any caller may read or reset them.
 */
package br.com.pelnovel.krondroid.auxiliares;

import br.com.pelnovel.krondroid.model.Medidor;

import java.util.ArrayList;

public class AuxMMAgregacao {

    public static String[] grandezaPRODISTA;
    public static String[] grandezaPRODISTB;
    public static String[] grandezaPRODISTC;
    public static int contadorGrandezas = 0;
    public static int valoresLidos = 0;
    public static int grandezasArmazenadas = 0;
    public static int blocoCounter = 0;
    public static int setorCounter = 0;
    public static int quantidadeMaximaGrandezas = 0;
    public static int setorInicioSemanaAndamento = 0;
    public static int setorInicioSemanaFinalizada = 0;
    public static int blocoSemanaEmAndamento = 0;
    public static int blocoSemanaFinalizada = 0;

    /**
     * Nineteen counters, all zero until written.
     */
    public static int[] qtdBlocosNoSetor = new int[19];
    public static Object[] linhaGrandeza;
    public static String[] identificadores;
    /**
     * Three preset counts, 60, 60 and 43, indexed 0 to 2.
     */
    public static short[] quantidade = new short[]{60, 60, 43};
    public static byte[] buffHora = new byte[6];
    public static ArrayList<String> iData = new ArrayList<>();
    public static ArrayList<String> iHora = new ArrayList<>();

    /**
     * The export's name: the save dialog sets it to the typed text, or to the default shown in the
     * field when the text is emptied.
     */
    public static String fileName = Medidor.serieString;
    public static String extension = "";  //.coe
    public static boolean cancelar = false;
}
