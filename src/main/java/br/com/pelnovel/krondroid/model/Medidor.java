/*
 * Holds the connected meter's identity, settings and limits as global static fields shared across
 * the program. Most start at -1, NaN or empty text until set. The initializer derives the feature
 * flags from versao, and the serial number is kept both as an int and as zero-padded text.
 */
package br.com.pelnovel.krondroid.model;

public class Medidor {
    public static int mod = -1;
    public static int modulosEspeciais = 0;//0x00
    
    public static boolean memoriaDeMassa = false;
	public static boolean memoriaDeAgregacao = false;
	public static boolean medidorKonect = false;
	public static boolean DHCP = false;
	
    public static int endereco = -1;
    public static int versao = -1;
    public static int firmware = -1;
    
    public static int serieInt = -1;
    public static String serieString = "";
    
    public static String descricao;
    public static String senha;
    
    public static float TP = Float.NaN;
    public static float TC = Float.NaN;
    
    public static int KE = -1;
    public static int TL = -1;
    public static int TI = -1;
    
    public static String ip = "";
    public static String mascara = "";
    public static String gateway = "";
    
	public static byte spfProg0;
	public static byte spfProg1;
	public static byte spfProg2;
	public static byte spfProg3;
	public static byte SeqPFPadrao;
	
	public static boolean thdGrupo = true;
	public static boolean freq60Hertz = true;
	public static boolean mmLinear = true;
	public static boolean tensaoRefDeslizante = true;
	public static boolean expurgaTRP = true;
	public static boolean trpLinear = true;
	public static boolean eventosLinear = true;
	public static boolean flicker230V = true;
	
	public static float tensaoNominal = Float.NaN;

	public static float limiteAfundamento = Float.NaN;
	public static float histereseAfundamento = Float.NaN;

	public static float limiteElevacao = Float.NaN;
	public static float histereseElevacao = Float.NaN;

	public static float limiteInterrupcao = Float.NaN;
	public static float histereseInterrupcao = Float.NaN;

	public static float limiteSuperiorPrecaria = Float.NaN;

	public static float limiteSuperiorAdequada = Float.NaN;

	public static float limiteInferiorAdequada= Float.NaN;

	public static float limiteInferiorPrecaria = Float.NaN;
	
	public static int qtdDrpDrc = -1;
	
	public static int hora = -1;
	public static int minuto = -1;
	public static int dia = -1;
	public static int mes = -1;
	public static int ano = -1;
	
	/**
	 * Must run after versao is set: it clears the three feature flags, resets SeqPFPadrao to 0x55
	 * and then sets flags from versao. For example, 40 enables aggregation memory only, 49 mass
	 * memory only, and 255 both konect and mass memory. Any other value, including the initial -1,
	 * leaves all three false.
	 */
	public static void inicializaCaracteristicasDoMedidor() {
		
		memoriaDeMassa = false;
		memoriaDeAgregacao = false;
		
		medidorKonect = false;
		
		SeqPFPadrao = 0x55;
		
		if (Medidor.versao == 23 || Medidor.versao == 24 || Medidor.versao == 40 || Medidor.versao == 48){
			memoriaDeAgregacao = true;	
		}else if (Medidor.versao == 32 || Medidor.versao == 49){
			memoriaDeMassa = true;	
		}
	
		if (Medidor.versao == 255){
			medidorKonect = true;
			memoriaDeMassa = true;
		}
		
	}
	
	/**
	 * Left-pads with zeros to seven characters, so 12345 becomes "0012345". A value with seven or
	 * more digits is kept as is, since the loop then runs zero times.
	 */
	public static void setSerialNumber (int serial) {
    	String sn = String.valueOf(serial);
    	serieString = "";//inicializa texto do numero de serie
    	for (int i=0; i < (7-sn.length()); i++)
    		serieString += "0"; //adiciona 0 à esquerda
    	serieString += sn;
    	//seta o número de série inteiro
    	serieInt = serial;
    }
	
}
