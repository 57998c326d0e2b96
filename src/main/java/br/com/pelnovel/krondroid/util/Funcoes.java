/*
 * Static helpers used across the app. They convert between ints, shorts and floats and byte
 * arrays, format measured values with k/M/G prefixes and fixed decimals, decode instantaneous
 * readings from meter byte buffers, and provide small UI, thread and string utilities. The reading
 * path is a chain: instToString calls instToStringArray, which decodes a float with
 * byteArrayToFloat, picks its prefix with validateScale, divides it with scaleNumber and formats
 * it with formatDecimalDefault. registrarMedidor queries the meter through Globais.modbus, fills
 * static Medidor fields, then asks ComunicationBridge to read parameters. Byte order differs
 * between helpers, so each reader must be paired with a writer that uses the same order.
 */
package br.com.pelnovel.krondroid.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import br.com.pelnovel.krondroid.comunicacao.bridge.ComunicationBridge;
import br.com.pelnovel.krondroid.model.Medidor;

import java.text.DecimalFormat;
import java.util.Arrays;

public class Funcoes {

	/**
	 * Prefix joined to each method's own tag in the KLog calls below.
	 */
	private static final String TAG = "Funções ";

	static String SPF;

	/**
	 * Shared by every formatting method here; they format with the default locale's decimal
	 * separator.
	 */
	public static DecimalFormat	format_1	= new DecimalFormat("#0.0");
	public static DecimalFormat	format_2	= new DecimalFormat("#0.00");
	public static DecimalFormat	format_3	= new DecimalFormat("#0.000");

	/**
	 * Convert int to 2 bytes. MSB first.
	 */
	public static byte[] intToTwoBytes(int v) {
		byte[] result = new byte[2];
		int len = result.length;
		for (int i = 0; i < len; ++i) {
			// Fills from the last slot backwards, so the least significant byte ends up at index
			// 1; bits above 16 are dropped, e.g. 0x12345 gives {0x23, 0x45}.
			result[len - i - 1] = (byte) (v & 0xFF);
			v >>= 8;
		}
		return result;
	}

	/**
	 * Convert int to 4 bytes. MSB first.
	 */
	public static byte[] intToFourBytes(int v) {
		byte[] result = new byte[4];
		int len = result.length;
		for (int i = 0; i < len; ++i) {
			result[len - i - 1] = (byte) (v & 0xFF);
			v >>= 8;
		}
		return result;
	}

	public static int byteArrayToIt(byte[] b, int offset) {

		int value = 0;
		for (int i = 0; i < 2; i++) {
			int shift = (1 - i) * 8;
			// Takes the high byte from b[offset] and the low byte from b[offset - 1], so the
			// caller must pass offset >= 1.
			value += (b[i == 0 ? offset: offset - 1] & 0x000000FF) << shift;
		}
		return value;
	}

	public static int byteArrayToInt(byte[] b, int offset) {

		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (3 - i) * 8;
			// Big-endian over b[offset..offset+3]; byte 0x01,0x00,0x00,0x00 yields 16777216, and a
			// top byte of 0x80 or more makes the result negative.
			value += (b[i+offset] & 0x000000FF) << shift;
		}
		return value;
	}

	public static int TwobyteArrayToInt(byte[] b, int offset){

		// Unsigned big-endian 16-bit value, always 0..65535; {0x01, 0x02} gives 258.
		return  (b[offset] & 0xFF ) << 8 | (b[offset+1] & 0xFF);

	}

	public static float byteArrayToFloat(byte[] aBytes, int offset){

		float ff=0f;
		try{
			
			// Little-endian, least significant byte first, so this reads the reverse of what
			// floatToByteArray writes.
			int tempbits = (aBytes[offset + 0] & 0xff) | ((aBytes[offset + 1] & 0xff) << 8) | ((aBytes[offset + 2] & 0xff) << 16) | ((aBytes[offset + 3] & 0xff) << 24);
			// Any exception, such as an index out of range, is swallowed and the method returns
			// 0f.
			ff = Float.intBitsToFloat(tempbits);

		}catch(Exception e){}

		return ff;	
	}


	public static short byteArrayToShort(byte[] b, int offset) {

		short value = 0;
		try{
			for (int i = 0; i < 2; i++) {
				int shift = (1 - i) * 8;
				// Big-endian; if the second byte is out of range, the exception leaves only the
				// high byte already added.
				value += (short)((b[i+offset] & 0x000000FF) << shift);
			}
		}catch(Exception e){}
		return value;

	}


	public static byte[] intToByteArray(int param) {
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++) {
			int offset = (result.length - 1 - i) * 8;
			// Most significant byte first, the same layout as intToFourBytes; >>> keeps sign bits
			// from leaking into lower bytes.
			result[i] = (byte) ((param >>> offset) & 0xFF);
		}
		return result;
	}


	public static byte[] floatToByteArray(float f) {
		// The raw IEEE bits are written big-endian, so byteArrayToFloat cannot read this array
		// back unchanged.
		int i = Float.floatToRawIntBits(f);
		return intToByteArray(i);
	}


	/**
	 * An instance method, unlike the rest; it picks an SI prefix from the magnitude and reapplies
	 * the sign, e.g. -2500 becomes -2.5 formatted as "-2.500 k".
	 */
	public String WritePot10Double(double fvalue)
	{
		String Unidade;
		double Svalue;
		int sinal=fvalue<0?-1:1;

		Svalue=Math.abs(fvalue);

		// Values below 1 are shown in thousandths: 0.5 gives "500.000 m"; 0 also takes this branch
		// and gives "0.000 m".
		if (Svalue<1.){
			Unidade=format_3.format(Svalue*1000.*sinal)+" m"; }
		else if((Svalue>=1)&&(Svalue<1000.)){
			Unidade=format_3.format(Svalue*sinal);
			Unidade=Unidade+" "; }
		else if((Svalue>=1000.)&&(Svalue<1000000.)){
			Unidade=format_3.format((Svalue/1000.)*sinal)+" k"; }
		else if((Svalue>=1000000.)&&(Svalue<1000000000.)){
			Unidade=format_3.format((Svalue/1000000.)*sinal)+" M"; }
		else {
			Unidade=format_3.format((Svalue/1000000000.)*sinal)+" G";
		}
		return Unidade;
	}



	//SAO FUNCOES REQUEST ELEMENTO	(SM)	
	public static double scaleNumber(double d)
	{
		double resp = d;
		if(d!=0.)
		{			

			// Uses the same thresholds as validateScale, so the divided value and its prefix
			// letter always match; 2500 becomes 2.5, while 999 is left unchanged.
			if( (d>=1000. && d<1000000.) || (d<=-1000 && d>-1000000))
				resp=d*0.001;
			else if( (d>=1000000. && d<1000000000.) || (d<=-1000000 && d>-1000000000))
				resp=d*0.000001;
			else if( d>=1000000000 || d<=-1000000000)
				resp=d*0.000000001;
		}

		return resp;	

	}

	public static String validateScale(double d)
	{
		String resp = "";
		if(d!=0.)
		{			

			if( (d>=1000. && d<1000000.) || (d<=-1000 && d>-1000000))
				resp = "k";
			else if( (d>=1000000. && d<1000000000.) || (d<=-1000000 && d>-1000000000))
				resp = "M";
			else if( d>=1000000000 || d<=-1000000000)
				resp = "G";
		}

		return resp;	

	}
	
	public static String validateScaleED(double d)
	{
		String resp = "";
		if(d!=0.)
		{			

			if( (d>=0. && d<1000000.) || (d<=-1000 && d>-1000000))
				resp = "k";
			else if( (d>=1000000. && d<1000000000.) || (d<=-1000000 && d>-1000000000))
				resp = "M";
			else if( d>=1000000000 || d<=-1000000000)
				resp = "G";
		}

		return resp;	

	}
	
	public static String formatDecimalDefault(double d)
	{

		// Keeps roughly four significant digits: 5.12345 gives "5.123", 45.678 gives "45.68",
		// 456.78 gives "456.8".
		String resp = d+" ";

		if(d>0)
		{
			if(d<10)
				resp=format_3.format(d);
			else if(d>=10 && d<100)
				resp=format_2.format(d);
			else if(d>=100)
				resp=format_1.format(d);					
		}
		else if(d<0)
		{
			if(d>-10)
				resp=format_3.format(d);
			else if(d<=-10 && d>-100)
				resp=format_2.format(d);
			else if(d<=-100)
				resp=format_1.format(d);					
		}
		else
			resp="0.000";

		return resp;					
	}


	//SAO FUNCOES REQUEST ELEMENTO (FIM)



	// 2 casas decimais com vírgula
	public static String formatTwoDecimalPlaces(double d)
	{
		// Swaps a period for a comma; if the locale already formats with a comma, the string is
		// returned unchanged.
		return format_2.format(d).replace('.', ',');
	}

	// 3 casas decimais com vírgula
	public static String formatThreeDecimalPlaces(double d)
	{
		return format_3.format(d).replace('.', ',');
	}

	public static String[] instToStringArray(byte[] b, int offset)
	{

		String signal = "";
		String[] returnArray = new String[3];

		float fValue = Funcoes.byteArrayToFloat(b,offset);

		// The sign is removed before scaling, so the prefix and decimals depend only on the
		// magnitude, and "-" is returned as its own element.
		if(fValue<0){signal="-"; fValue=(fValue*-1f);}
		String scale = Funcoes.validateScale(fValue);
		// Float bytes for -2500 give {"-", "2.500", "k"}.
		double dValue = Funcoes.scaleNumber((double) fValue);
		String sValue = Funcoes.formatDecimalDefault(dValue);

		returnArray[0] = signal;
		returnArray[1] = sValue;
		returnArray[2] = scale;

		return returnArray;
	}


	public static String instToString(byte[] b, int offset, String measure)
	{

		String[] str = Funcoes.instToStringArray(b, offset);

		// With measure "V", the example above becomes "-2.500 kV".
		return str[0]+str[1]+" "+str[2]+measure;
	}


	public static String[] THDToFloatString(byte[] b, int offset)
	{

		String signal = " ";
		String[] returnArray = new String[3];

		// The raw value is in hundredths: 1234 becomes 12.34, and results above 100 are capped at
		// 100.
		float fValue = Funcoes.TwobyteArrayToInt(b,offset);

		if(fValue<0){signal="-"; fValue=(fValue*-1f);}
		double dValue = (double) (fValue*0.01);

		if(dValue>100)
		{
			dValue = 100;
		}


		String sValue = Funcoes.formatDecimalDefault(dValue);

		returnArray[0] = signal;
		returnArray[1] = sValue;
		returnArray[2] = "";

		return returnArray;
	}



	public static int intRegraTres(int valorAtual, int valorTotal, int constante)
	{
		// Integer arithmetic truncates, e.g. (3*100)/8 = 37; a zero valorTotal throws
		// ArithmeticException.
		return (valorAtual*constante)/valorTotal;
	}

	public static float floatRegraTres(float valorAtual, float valorTotal, float constante)
	{
		// The ratio is truncated to a whole number before widening back, so (1/3)*100 returns
		// 33.0.
		return (int)((valorAtual/valorTotal)*constante);
	}

	public static double doubleRegraTres(double valorAtual, double valorTotal, double constante)
	{
		return (int)((valorAtual/valorTotal)*constante);
	}

	public static int findIndexOf(Object[] arrayDeObjetos, Object objetoBuscado)
	{
		int index = -1;

		int tam = arrayDeObjetos.length;

		for(int i=0; i < tam; i++)
		{
			// Calls equals on each element, so a null element throws NullPointerException; returns
			// the first match, or -1 if none.
			if(arrayDeObjetos[i].equals(objetoBuscado))
			{
				index=i;
				break;
			}
		}

		return index;					
	}


	public static String buildBluetoothString(String str)
	{	
		return buildBluetoothString(str.toCharArray());
	} 


	public static String buildBluetoothString(char[] charArray)
	{
		String string = "";
		char[] arrayOut= new char[16];
		Arrays.fill(arrayOut, (char)0);

		// Copies at most 15 characters into a 16-slot buffer, so the result is always 16
		// characters with NUL padding and a NUL in the last slot; "ABC" is followed by 13 NULs.
		for (int i=0; i<15; i++)
		{
			if(i<charArray.length){arrayOut[i] = charArray[i];}
		}
		string = new String(arrayOut); //transforma um vetor de caracteres em uma string
		return string;
	} 


	public static boolean registrarMedidor()
	{
		final String TAG = "registrarMedidor() ";
		boolean ok = false;

		try{

			// Reads bytes 1 to 3 of the Modbus Report Slave ID reply, masked to 0..255, as model,
			// version and firmware.
			byte[] temp = (byte[]) Globais.modbus.MB_ReportSlaveId();

			Medidor.endereco = 1;

			Medidor.mod = (byte)temp[1] & 0xFF;

			Medidor.versao = (byte)temp[2] & 0xFF;

			Medidor.firmware = (byte)temp[3] & 0xFF;

			KLog.i(Funcoes.TAG+TAG+"End", String.valueOf(Medidor.endereco));

			KLog.i(Funcoes.TAG+TAG+"Mod", String.valueOf(Medidor.mod));

			KLog.i(Funcoes.TAG+TAG+"Versão", String.valueOf(Medidor.versao));

			KLog.i(Funcoes.TAG+TAG+"Firmware", String.valueOf(Medidor.firmware));

			// Takes element 1 of the reply to a one-register read at input register 38102.
			Medidor.modulosEspeciais = Globais.modbus.MB_ReadInputRegister(38102, 1)[1];

			// Returns true only if reading parameters succeeds; the Medidor fields set above stay
			// filled even when it fails.
			if(!ComunicationBridge.lerParametros()){
				ok = false;
			}else{
				//garante a existência dos parâmetros mínimos

				Medidor.inicializaCaracteristicasDoMedidor();

				ok = true;
			}

		}catch(Exception e){
			// Any exception, including a short reply array, is logged and the method returns
			// false.
			KLog.e(Funcoes.TAG+TAG,e.getMessage());
		}
		return ok;
	}

	//retorna true se o pacote for válido 
	public static boolean pacoteValido(byte[] buff){

		boolean ok;
		if(buff!=null){
			// The byte is signed, so a first byte of 0x80 or above counts as invalid; a
			// zero-length array throws.
			if(buff[0]>0){
				ok = true;
			}else
				ok = false;
		}else
			ok = false;

		return ok;
	}


	//método auxiliar para validar data e hora no filtro 
	public static boolean validarDataHora(String dIni, String hIni, String dFin, String hFin){

		//data: dia nas posições 0-1, mês nas posições 3-4, ano nas posições 6-7
		//hora será assim: 01:56:00 

		boolean ok;
		int[] ini = new int[6];
		int[] fin = new int[6];

		try{

			//inicia as instâncias com a data/hora inicial
			ini[0] = Integer.parseInt(dIni.substring(6, 8)); //ano
			// Needs dd/mm/yy and hh:mm:ss layouts; a short or non-numeric string throws and the
			// method returns false.
			ini[1] = Integer.parseInt(dIni.substring(3, 5)); //mês
			ini[2] = Integer.parseInt(dIni.substring(0, 2)); //dia
			ini[3] = Integer.parseInt(hIni.substring(0, 2)); //hora
			ini[4] = Integer.parseInt(hIni.substring(3, 5)); //minuto
			ini[5] = Integer.parseInt(hIni.substring(6, 8)); //segundo

			//inicia as instâncias com a data/hora final
			fin[0] = Integer.parseInt(dFin.substring(6, 8)); //ano
			fin[1] = Integer.parseInt(dFin.substring(3, 5)); //mês
			fin[2] = Integer.parseInt(dFin.substring(0, 2)); //dia
			fin[3] = Integer.parseInt(hFin.substring(0, 2)); //hora
			fin[4] = Integer.parseInt(hFin.substring(3, 5)); //minuto
			fin[5] = Integer.parseInt(hFin.substring(6, 8)); //segundo

			//datas/horas iguais também são válidas
			ok = true;

			// Compares fields from year down to second, and the first difference decides: 05/03/24
			// against 01/04/24 is true because 3 < 4, whatever the days are.
			for(int i=0;i<ini.length;i++){

				// "verde" todas as comparações serão true
				if(ini[i] < fin[i]){

					ok = true;
					break;

				// "amarelo" se iguais, depende das próximas comparações
				}else
					if(ini[i] > fin[i]){
						KLog.w(Funcoes.TAG+"validarDataHora()","Posição fora da ordem cronológica (em ano/mês/dia/hora/min/seg): "+(i+1));
						ok = false;
						break;
					}

			}	                     

		}catch(Exception e){
			KLog.e(Funcoes.TAG+"validarDataHora()",e.getMessage());
			ok = false;
		}	                     		

		return ok;

	}

	//mata a thread passada
	public static void killMyThread(Thread rThread,String nomeTela,Context contexto){

		if(rThread!=null){
			try {
				// Interrupting only asks the thread to stop; it ends once its own code reacts to
				// the interrupt.
				rThread.interrupt();

				if(!rThread.isAlive() && rThread.isInterrupted()){
					KLog.i(nomeTela,"Thread nunca viveu.");			           			
				}else{
					KLog.i(nomeTela,"Thread viva");
					// join has no timeout, so the caller blocks until the thread ends; if the
					// caller itself is interrupted, the general catch logs the
					// InterruptedException.
					rThread.join();//garante o término da thread passada 

					if(rThread.isAlive() || !rThread.isInterrupted()){
						KLog.i(nomeTela,"Thread continua viva...");
					}

					KLog.i(nomeTela,"Thread morta.");
				}

			} catch (UnsupportedOperationException e1) {
				KLog.e(nomeTela,"Funções killMyThread() UnsupportedOperationException");
			}catch (Exception e2) {
				KLog.e(nomeTela,"Funções killMyThread() Exception: "+e2.getMessage());
			}	  

		} 
 
	}
	
	//CORES//

	public static int enabledColorWhite(boolean enabled)
	{
		int cor;
		
		if(enabled)
			cor = Globais.CORES_BRANCO;
		else
			cor = Globais.CORES_CINZA;
			
		return cor;
	}

	public static int enabledColorYellow(boolean enabled)
	{
		int cor;
		
		if(enabled)
			cor = Globais.CORES_AMARELO_KRON;
		else
			cor = Globais.CORES_CINZA;
			
		return cor;
	}

	//BUTTON//

	public static void setButtonStatus(Button button, boolean status)
	{

		if(button != null)
		{
			button.setEnabled(status);
			// Disabled buttons get CORES_CINZA_KRON, not the CORES_CINZA used by the enabledColor
			// helpers.
			button.setTextColor(status ? Globais.CORES_AMARELO_KRON : Globais.CORES_CINZA_KRON);
		}

	}

	public static void setButtonStatus(Button button, boolean status, View.OnClickListener listener)
	{

		if(button != null)
		{
			setButtonStatus(button, status);
			// The listener is attached even when status is false; a null button is ignored.
			button.setOnClickListener(listener);
		}

	}

	//CRIPTOGRAFIA//
	
	public static String criptografar(String entrada) {
		
        // pegando uma cópia dos caracteres da String
        char[] caracteres = entrada.toCharArray();
        // alterando o valor dos caracteres
        for(int i = 0; i < caracteres.length; i++){
            caracteres[i] += 3;
        }
        return new String(caracteres);
		
		
	}

}
