/*
 * Holds shared static state for the per-phase minimum and maximum readings, kept as string lists,
 * along with counters and the parts of an output file name. clear resets the progress, the current
 * reading count and all six lists. It leaves the other counters, the andamento flag and the file
 * name unchanged.
 */
package br.com.pelnovel.krondroid.auxiliares;

import java.util.ArrayList;

public class AuxProdistMinimosMaximos {

    public static ArrayList<String> minFaseA = new ArrayList<>();
    public static ArrayList<String> minFaseB = new ArrayList<>();
    public static ArrayList<String> minFaseC = new ArrayList<>();
    public static ArrayList<String> maxFaseA = new ArrayList<>();
    public static ArrayList<String> maxFaseB = new ArrayList<>();
    public static ArrayList<String> maxFaseC = new ArrayList<>();
    public static int quantidadeAndamento;
    public static int quantidadeFinalizada;
    public static int lei1;
    public static int lei2;
    public static int quantidadeLeiturasAtual;
    public static int progresso;
    public static boolean andamento;
    public static String filename = "";
    public static String extension = "";

    public static void clear() {
        progresso = 0;
        quantidadeLeiturasAtual = 0;
        minFaseA.clear();
        minFaseB.clear();
        minFaseC.clear();
        maxFaseA.clear();
        maxFaseB.clear();
        maxFaseC.clear();
    }
}
