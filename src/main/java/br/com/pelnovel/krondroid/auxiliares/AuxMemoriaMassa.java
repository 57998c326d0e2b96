/*
 * Shared static state with no methods: header and status strings, block and sector counters, a
 * response buffer, ten byG integers, and ten groups of three String lists. Numeric fields start at
 * zero, object fields start null unless allocated here, and the lists start empty. Any caller may
 * read or write any field, and nothing here clears the lists, so their contents stay until other
 * code empties them.
 */
package br.com.pelnovel.krondroid.auxiliares;

import br.com.pelnovel.krondroid.model.Medidor;

import java.util.ArrayList;

public class AuxMemoriaMassa {



    public static String statusMMPart;
    public static boolean MMParticionada;
    public static int registros;
    public static String statusGravacao;
    public static String horaFinal;
    public static String dataFinal;
    public static String horaInicial;
    public static String dataInicial;
    public static int bloco;

    public static int blocoCount;
    /**
     * Null until assigned, unlike bufHora, which starts as six zero bytes.
     */
    public static byte[] bufResp;
    public static int byG1;
    public static int byG2;
    public static int byG3;
    public static int byG4;
    public static int byG5;
    public static int byG6;
    public static int byG7;
    public static int byG8;
    public static int byG9;
    public static int byG10;

    public static String MA;

    public static int areaSelecionadaMMPart;
    public static String nomeAreaSelecionada;
    /**
     * One shared instance, created when the class loads and reused by every caller.
     */
    public static GrandezasMemoriaMassa aux = new GrandezasMemoriaMassa();
    public static int qntdBlocosNaAreaSelecionada;

    public static byte[] bufHora = new byte[6];

    /**
     * Copies the value of Medidor.serieString once, when the class loads. Later changes to
     * serieString do not update this field.
     */
    public static String fileName = Medidor.serieString;
    public static String extension = "";  //.coe
    public static int andamento, qntdSetoresNaMemoria;
    /**
     * Ten counters, indexed 0 to 9, all zero at first.
     */
    public static int[] qntdBlocoPorArea = new int[10];

    /**
     * Ten tag slots and thirteen column-title slots, all null until filled.
     */
    public static String[] TAGS = new String[10];
    public static int gCount;
    public static float value;
    public static int quantidadeTotal;
    public static int valorIA;
    public static int setorI;

    public static String[] colunaTitulo = new String[13];
    public static boolean cancelar = false;
    public static ArrayList<String> iData = new ArrayList<>();
    public static ArrayList<String> iHora = new ArrayList<>();

    //variaveis de Array de Strings

    public static ArrayList<String> grandeza_um= new ArrayList<>();
    public static ArrayList<String> grandeza_um_mediaMin= new ArrayList<>();
    public static ArrayList<String> grandeza_um_mediaMax= new ArrayList<>();

    public static ArrayList<String> grandeza_dois= new ArrayList<>();
    public static ArrayList<String> grandeza_dois_mediaMin= new ArrayList<>();
    public static ArrayList<String> grandeza_dois_mediaMax= new ArrayList<>();

    public static ArrayList<String> grandeza_tres= new ArrayList<>();
    public static ArrayList<String> grandeza_tres_mediaMin= new ArrayList<>();
    public static ArrayList<String> grandeza_tres_mediaMax= new ArrayList<>();

    public static ArrayList<String> grandeza_quatro= new ArrayList<>();
    public static ArrayList<String> grandeza_quatro_mediaMin= new ArrayList<>();
    public static ArrayList<String> grandeza_quatro_mediaMax= new ArrayList<>();

    public static ArrayList<String> grandeza_cinco= new ArrayList<>();
    public static ArrayList<String> grandeza_cinco_mediaMin= new ArrayList<>();
    public static ArrayList<String> grandeza_cinco_mediaMax= new ArrayList<>();

    public static ArrayList<String> grandeza_seis= new ArrayList<>();
    public static ArrayList<String> grandeza_seis_mediaMin= new ArrayList<>();
    public static ArrayList<String> grandeza_seis_mediaMax= new ArrayList<>();

    public static ArrayList<String> grandeza_sete= new ArrayList<>();
    public static ArrayList<String> grandeza_sete_mediaMin= new ArrayList<>();
    public static ArrayList<String> grandeza_sete_mediaMax= new ArrayList<>();

    public static ArrayList<String> grandeza_oito= new ArrayList<>();
    public static ArrayList<String> grandeza_oito_mediaMin= new ArrayList<>();
    public static ArrayList<String> grandeza_oito_mediaMax= new ArrayList<>();

    public static ArrayList<String> grandeza_nove= new ArrayList<>();
    public static ArrayList<String> grandeza_nove_mediaMin= new ArrayList<>();
    public static ArrayList<String> grandeza_nove_mediaMax= new ArrayList<>();

    public static ArrayList<String> grandeza_dez= new ArrayList<>();
    public static ArrayList<String> grandeza_dez_mediaMin= new ArrayList<>();
    public static ArrayList<String> grandeza_dez_mediaMax= new ArrayList<>();




}
