/*
 * Reads grouped measurement data from the meter as Modbus input registers, turns it into display
 * strings and exports those strings to a text or CSV file. `ler` is a step machine keyed on
 * `AuxAgrupamentos.status`: each call runs one read step (THDs, voltage harmonics, current
 * harmonics, then the 150/180, 10 min and 2 h aggregations). A step writes its results into static
 * `AuxAgrupamentos` fields and advances `status` only when every packet it reads is valid. Screens
 * follow along through broadcast intents for progress, cancellation and end of reading. `exportar`
 * later formats those same static fields, so its output reflects whatever the reading steps last
 * stored.
 */
package br.com.pelnovel.krondroid.comunicacao.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxAgrupamentos;
import br.com.pelnovel.krondroid.model.Mapa;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;
import br.com.pelnovel.krondroid.util.Storage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.Formatter;

/**
 * Leitura e exportação dos Agrupamentos do medidor.
 */
public class AgrupamentosCB {
	
	/**
	 * The trailing space separates the class name from the method name when `exportar` logs with
	 * `TAG+"Exportar()"`.
	 */
	private static final String TAG = "AgrupamentosCB ";
	
	/** Faz a leitura dos Agrupamentos. */
	public static boolean ler(){
		// Cancellation is checked before any read. Both screen flags are cleared, so the next
		// reading starts uncancelled, and `false` is returned without touching `status`.
		if (Globais.TELA_AGRUPAMENTOS_CANCELAR_LEITURA) {
			Globais.TELA_AGRUPAMENTOS_LEITURA = false;
			Globais.TELA_AGRUPAMENTOS_CANCELAR_LEITURA = false;
			Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_CANCELAR_LEITURA");
			Globais.contextoAtual.sendBroadcast(intent);
		
			return false;
		}
		
		// One step per call. Steps 0 to 5 return `true` whether or not their packets were valid; a
		// failed step leaves `status` unchanged, so the next call retries that same step from its
		// first read.
		switch (AuxAgrupamentos.status) {
		case 0:
			KLog.i(TAG, "Leitura dos THDs");
			leituraTHDs();
			break;
		case 1:
			KLog.i(TAG, "Leitura dos Harmônicos de Tensão");
			leituraHarmonicosTensao();
			break;
		case 2:				
			KLog.i(TAG, "Leitura dos Harmônicos de Corrente");
			leiturasHarmonicoCorrente();
			break;
		case 3:
			KLog.i(TAG, "Leitura das Agregações 150/180");
			leiturasAgregacao150180();
			break;
		case 4:
			KLog.i(TAG, "Leitura das Agregações 10min");
			leiturasAgregacao10min();
			break;
		case 5:
			KLog.i(TAG, "Leitura das Agregações 2h");
			leiturasAgregacao2h();
			break;
		// Status 6 is only reached after all six steps have advanced. `status` is not reset here,
		// so repeated calls keep re-sending the end broadcast until other code changes it.
		case 6:
			KLog.i(TAG, "Fim da leitura");
			Globais.TELA_AGRUPAMENTOS_LEITURA = false;
			// Informa a tela 'Agrupamentos' que a leitura foi finalizada
			Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_FIM_LEITURA");
			Globais.contextoAtual.sendBroadcast(intent);
			return true;
		// Any status outside 0..6 stops the reading with `false` and sends no broadcast.
		default:
			return false;
		}
		return true;
	}
	
	/** Exporta os Agrupamentos. */
	public static boolean exportar(){
		boolean result = false;
		// The name and extension come from `AuxAgrupamentos`, and the file goes under
		// `KronDroid/Agrupamentos` on external storage.
		String filename = AuxAgrupamentos.filename;
		
		// Verifica o armazenamento externo
		if (Storage.checkState()){
			String path = Environment.getExternalStorageDirectory().getPath();
			String caminho = path + "/KronDroid/Agrupamentos";
			String extension = AuxAgrupamentos.extension;
			// `file` is built before the `try` so the `IOException` handler can name it in the
			// log.
			File file = new File (caminho, filename + extension);

			try {
			
				// Verifica e cria o caminho se necessário
				if (Storage.checkPath(caminho)){
					
					// `FileOutputStream` creates or truncates the file before the extension is
					// checked. The content is encoded as UTF-16 rather than the platform default.
					Writer output = new BufferedWriter (new OutputStreamWriter (new FileOutputStream (file), "UTF-16"));
	
					// extensão .txt
					if (extension.equals(".txt")){
						output.write(textFile());	
					} 
					// extensão .csv
					else if (extension.equals(".csv")){
						output.write(csvFile());
					} else {
						output.close();
						return false;
					}
	
					
					// Flushing before `close` pushes the `BufferedWriter` contents to disk.
					// `result` becomes `true` only after both calls succeed.
					output.flush();
					output.close();
	
					result = true;
				}
			} catch (IOException ex) {
				result = false;
				KLog.e(TAG+"Exportar()", "Erro ao escrever " + file, ex);
			} catch (Exception ex){
				result = false;
				KLog.e(TAG+"Exportar()", ex.getMessage());
			}
		}
		
		return result;
	}
	
	/**
	 * One packet holds all four three-phase THD groups. `THDToFloatString` is read at offsets 1,
	 * 3, 5 for voltage THD, 7, 9, 11 for current, 13, 15, 17 and 19, 21, 23 for the grouped ones.
	 * Only element `[1]` of its result is kept.
	 */
	private static void leituraTHDs(){
		Intent atualizarProgresso = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_ATUALIZAR_PROGRESSO");
		
		byte[] buffTemp = Globais.modbus.MB_ReadInputRegister(Mapa.INSTANTANEAS_2);
		
		if (Funcoes.pacoteValido(buffTemp)){
			for (int i = 0; i < 3; i++){
				AuxAgrupamentos.thdTensao[i] = Funcoes.THDToFloatString(buffTemp, 1 + i * 2)[1] + " %";
				AuxAgrupamentos.thdCorrente[i] = Funcoes.THDToFloatString(buffTemp, 7 + i * 2)[1] + " %";

				AuxAgrupamentos.thdAgrupamentoTensao[i] = Funcoes.THDToFloatString(buffTemp, 13 + i * 2)[1] + " %";
				AuxAgrupamentos.thdAgrupamentoCorrente[i] = Funcoes.THDToFloatString(buffTemp, 19 + i * 2)[1] + " %";
			}

			// `status` advances and progress is broadcast only for a valid packet; otherwise
			// nothing changes and `ler` repeats this step.
			AuxAgrupamentos.status++;
			Globais.contextoAtual.sendBroadcast(atualizarProgresso);
		}
	}
	
	/**
	 * Three reads, one per phase, each carrying 40 floats at offsets 1, 5, ..., 157 (`j*4+1`).
	 */
	private static void leituraHarmonicosTensao(){
		Intent atualizarProgresso = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_ATUALIZAR_PROGRESSO");
		
		int[][] mapaHarmonicosTensao = { Mapa.AGRUPAMENTO_HARMONICO_TENSAO_1, Mapa.AGRUPAMENTO_HARMONICO_TENSAO_2, Mapa.AGRUPAMENTO_HARMONICO_TENSAO_3 };
		byte[] buffTemp = null;
		
		for (int i = 0; i < 3; i++) {
			
			buffTemp = Globais.modbus.MB_ReadInputRegister(mapaHarmonicosTensao[i]);

			// An invalid phase packet aborts the whole step, but phases already parsed keep their
			// new strings. The retry rereads all three.
			if (!Funcoes.pacoteValido(buffTemp))
				return;
			
			for (int j = 0; j < 40; j++){
				// Each value is multiplied by 100 and given two decimals with a comma. For example
				// 0.0123 becomes 1.23, shown as "1,23 %".
				float aux = Funcoes.byteArrayToFloat(buffTemp, (j * 4 + 1))*100;
				String temp = Funcoes.formatTwoDecimalPlaces(aux);
				AuxAgrupamentos.harmAgrupTensao[i][j] = temp.replace('.', ',') + " %";
			}
		}
		AuxAgrupamentos.status++;
		Globais.contextoAtual.sendBroadcast(atualizarProgresso);
	}


	/**
	 * Same layout and scaling as the voltage harmonics, filling `harmAgrupCorrente` from the three
	 * current register maps.
	 */
	private static void leiturasHarmonicoCorrente(){
		Intent atualizarProgresso = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_ATUALIZAR_PROGRESSO");
		
		int[][] mapaHarmonicosCorrente = { Mapa.AGRUPAMENTO_HARMONICO_CORRENTE_1, Mapa.AGRUPAMENTO_HARMONICO_CORRENTE_2, Mapa.AGRUPAMENTO_HARMONICO_CORRENTE_3 };
		int[][] mapaMinimosCorrente = { Mapa.AGRUPAMENTO_HARMONICO_MINIMOS_CORRENTE_1, Mapa.AGRUPAMENTO_HARMONICO_MINIMOS_CORRENTE_2, Mapa.AGRUPAMENTO_HARMONICO_MINIMOS_CORRENTE_3 };
		int[][] mapaMaximosCorrente = { Mapa.AGRUPAMENTO_HARMONICO_MAXIMOS_CORRENTE_1, Mapa.AGRUPAMENTO_HARMONICO_MAXIMOS_CORRENTE_2, Mapa.AGRUPAMENTO_HARMONICO_MAXIMOS_CORRENTE_3 };
		byte[] buffTemp = null;
		
		for (int i = 0; i < 3; i++){
			
			buffTemp = Globais.modbus.MB_ReadInputRegister(mapaHarmonicosCorrente[i]);
			
			if (!Funcoes.pacoteValido(buffTemp))
				return;
			
			for (int j = 0; j < 40; j++){
				float aux =  Funcoes.byteArrayToFloat(buffTemp, (j * 4 + 1))*100;
				String temp = Funcoes.formatTwoDecimalPlaces(aux);
				AuxAgrupamentos.harmAgrupCorrente[i][j] = temp.replace('.', ',') + " %";
			}
		}
		
		AuxAgrupamentos.status++;
		
		Globais.contextoAtual.sendBroadcast(atualizarProgresso);
		
	}
	
	
	/**
	 * One read per phase. The float at offset 1 is the NRMS voltage, offsets 5 and 9 are THD and
	 * grouped THD (divided by 100), and 40 harmonic floats start at offset 13.
	 */
	private static void leiturasAgregacao150180(){
		Intent atualizarProgresso = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_ATUALIZAR_PROGRESSO");
		
		int[][] mapaAgregacoes = { Mapa.AGREGACOES_150180_1, Mapa.AGREGACOES_150180_2, Mapa.AGREGACOES_150180_3 };
		byte[] buffTemp = null;
			
		for (int i = 0; i < 3; i++){

			buffTemp = Globais.modbus.MB_ReadInputRegister(mapaAgregacoes[i]);
			
			
			if (!Funcoes.pacoteValido(buffTemp)){
				return;
			}
			
			float aux = Funcoes.byteArrayToFloat(buffTemp, 1);
			// `scaleNumber` reduces the value and `validateScale` supplies the matching prefix
			// written before "V". The number is formatted with three decimals, and its dot is not
			// replaced.
			AuxAgrupamentos.agreg150180NRMS[i] = String.valueOf(Funcoes.formatThreeDecimalPlaces(Funcoes.scaleNumber(aux))) + " " + Funcoes.validateScale(aux) + "V";
	
			String temp = Funcoes.formatThreeDecimalPlaces(Funcoes.byteArrayToFloat(buffTemp, 5) / 100);
			AuxAgrupamentos.agreg150180THD[i] = temp.replace('.', ',') + " %";
			
			temp = Funcoes.formatThreeDecimalPlaces(Funcoes.byteArrayToFloat(buffTemp, 9) / 100);
			AuxAgrupamentos.agreg150180THDAgroup[i] = temp.replace('.', ',') + " %";
			
			for (int j = 0; j < 40; j++){
				// Harmonic j sits at `j*4+13`, so the last one (j=39) ends just before offset 173.
				temp = Funcoes.formatTwoDecimalPlaces(Funcoes.byteArrayToFloat(buffTemp, (j * 4 + 13))*100);
				AuxAgrupamentos.agreg150180[i][j] = temp.replace('.', ',') + " %";
			}
			
			// Only the third phase's packet is read for the unbalance value, a float at offset 173
			// formatted without scaling. It is one value shared by all phases.
			if (i == 2){
				temp = Funcoes.formatThreeDecimalPlaces(Funcoes.byteArrayToFloat(buffTemp, 173));
				AuxAgrupamentos.agreg150180Deseq = temp.replace('.', ',') + " %";
			}
		}
		
		AuxAgrupamentos.status++;
		Globais.contextoAtual.sendBroadcast(atualizarProgresso);
		
	}

	/**
	 * Same three-phase parsing as the 150/180 step into the `agreg10*` fields. An extra events
	 * packet must also be valid before `status` advances.
	 */
	private static void leiturasAgregacao10min(){
		Intent atualizarProgresso = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_ATUALIZAR_PROGRESSO");
		
		int[][] mapaAgregacoes = { Mapa.AGREGACOES_10MIN_1, Mapa.AGREGACOES_10MIN_2, Mapa.AGREGACOES_10MIN_3 };
		byte[] buffTemp = null;
		
		for (int i = 0; i < 3; i++){

			buffTemp = Globais.modbus.MB_ReadInputRegister(mapaAgregacoes[i]);
			
			
			if (!Funcoes.pacoteValido(buffTemp)){
				return;
			}
			
			float aux = Funcoes.byteArrayToFloat(buffTemp, 1);
			AuxAgrupamentos.agreg10NRMS[i] = String.valueOf(Funcoes.formatThreeDecimalPlaces(Funcoes.scaleNumber(aux))) + " " + Funcoes.validateScale(aux) + "V";
	
			String temp = Funcoes.formatThreeDecimalPlaces(Funcoes.byteArrayToFloat(buffTemp, 5) / 100);
			AuxAgrupamentos.agreg10THD[i] = temp.replace('.', ',') + " %";
			
			temp = Funcoes.formatThreeDecimalPlaces(Funcoes.byteArrayToFloat(buffTemp, 9) / 100);
			AuxAgrupamentos.agreg10THDAgroup[i] = temp.replace('.', ',') + " %";
			
			for (int j = 0; j < 40; j++){
				temp = Funcoes.formatTwoDecimalPlaces(Funcoes.byteArrayToFloat(buffTemp, (j * 4 + 13))*100);
				AuxAgrupamentos.agreg10[i][j] = temp.replace('.', ',') + " %";
			}
			
			if (i == 2){
				temp = Funcoes.formatThreeDecimalPlaces(Funcoes.byteArrayToFloat(buffTemp, 173));
				AuxAgrupamentos.agreg10Deseq = temp.replace('.', ',') + " %";
			}
		}
		
		// Eventos
		buffTemp = Globais.modbus.MB_ReadInputRegister(Mapa.AGREGACOES_10MIN_EVENTOS);
		
		if (!Funcoes.pacoteValido(buffTemp))
			return;
		
		// Byte 3 is overwritten with byte 4, so the status loop below reads its third flag from
		// byte 4 of the packet.
		buffTemp[3] = buffTemp[4];
		
		// Preenche o array de eventos
		for (int i = 0; i < 3; i++){
			String evento;
			// Bit 0x02 of bytes 1, 2 and 3 flags whether an event occurred on each phase, choosing
			// between the two localized strings.
			boolean statusEvento = ( (buffTemp[i + 1] & 0x02) == 0x02) ? true : false;
			
			if (statusEvento)
				evento = Globais.contextoAtual.getString(R.string.houve_evento);
			else
				evento = Globais.contextoAtual.getString(R.string.nao_houve_evento);
			
			AuxAgrupamentos.agreg10Eventos[i][0] = evento;
			
			// Estampa tempo do evento
			byte hor = buffTemp[i * 4 + 7];
			byte min = buffTemp[i * 4 + 8];
			byte seg = buffTemp[i * 4 + 5];
			byte mil = buffTemp[i * 4 + 6];

			// The bytes are packed BCD: the low nibble is the units digit.
			byte hor2 = (byte) (hor & 0x0F);
			byte min2 = (byte) (min & 0x0F);
			byte seg2 = (byte) (seg & 0x0F);
			byte mil2 = (byte) (mil & 0x0F);
			
			// The high nibble is the tens digit. For a byte 0x45 this gives 4*10, and adding the
			// low nibble 5 yields 45.
			hor = (byte) ( ((int) (hor >> 4) & 0x0F) * 10);
			min = (byte) ( ((int) (min >> 4) & 0x0F) * 10);
			seg = (byte) ( ((int) (seg >> 4) & 0x0F) * 10);
			mil = (byte) ( ((int) (mil >> 4) & 0x0F) * 10);
			
			hor = (byte) (hor + hor2);
			min = (byte) (min + min2);
			seg = (byte) (seg + seg2);
			mil = (byte) (mil + mil2);

			// "#00" pads to at least two digits, so 7 prints as "07" and the stamp reads like
			// "08:05:07,45".
			DecimalFormat formatEstampa3 = new DecimalFormat ("#00");
			String sHora = formatEstampa3.format(hor);
			String sMin = formatEstampa3.format(min);
			String sSeg = formatEstampa3.format(seg);
			String sMil = formatEstampa3.format(mil);
			
			AuxAgrupamentos.agreg10Eventos[i][1] = sHora + ":" + sMin + ":" + sSeg + "," + sMil;
		}
		
		AuxAgrupamentos.status++;
		Globais.contextoAtual.sendBroadcast(atualizarProgresso);
		
	}


	/**
	 * Same parsing as the 150/180 step, filling the `agreg2h*` fields. No events packet is read
	 * for this interval.
	 */
	private static void leiturasAgregacao2h(){
		Intent atualizarProgresso = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_AGRUPAMENTOS_ATUALIZAR_PROGRESSO");
		
		int[][] mapaAgregacoes = { Mapa.AGREGACOES_2H_1, Mapa.AGREGACOES_2H_2, Mapa.AGREGACOES_2H_3 };
		byte[] buffTemp = null;
			
		for (int i = 0; i < 3; i++){

			buffTemp = Globais.modbus.MB_ReadInputRegister(mapaAgregacoes[i]);
			
			if (!Funcoes.pacoteValido(buffTemp)){
				return;
			}
			
			float aux = Funcoes.byteArrayToFloat(buffTemp, 1);
			AuxAgrupamentos.agreg2hNRMS[i] = String.valueOf(Funcoes.formatThreeDecimalPlaces(Funcoes.scaleNumber(aux))) + " " + Funcoes.validateScale(aux) + "V";
	
			String temp = Funcoes.formatThreeDecimalPlaces(Funcoes.byteArrayToFloat(buffTemp, 5) / 100);
			AuxAgrupamentos.agreg2hTHD[i] = temp.replace('.', ',') + " %";
			
			temp = Funcoes.formatThreeDecimalPlaces(Funcoes.byteArrayToFloat(buffTemp, 9) / 100);
			AuxAgrupamentos.agreg2hTHDAgroup[i] = temp.replace('.', ',') + " %";
			
			for (int j = 0; j < 40; j++){
				temp = Funcoes.formatTwoDecimalPlaces(Funcoes.byteArrayToFloat(buffTemp, (j * 4 + 13))*100);
				AuxAgrupamentos.agreg2h[i][j] = temp.replace('.', ',') + " %";
			}
			
			if (i == 2){
				temp = Funcoes.formatThreeDecimalPlaces(Funcoes.byteArrayToFloat(buffTemp, 173));
				AuxAgrupamentos.agreg2hDeseq = temp.replace('.', ',') + " %";
			}
		}
		
		AuxAgrupamentos.status++;
		Globais.contextoAtual.sendBroadcast(atualizarProgresso);
		
	}
	
	/**
	 * Writes one row per array element. The label is `grandeza`, a 1-based index, a space,
	 * `identif` and `space`, followed by the value and a line separator. For `thdTensao` with
	 * grandeza "U" the rows are labelled "U1 …", "U2 …", "U3 …".
	 */
	private static Formatter formatStrings(Formatter f, String format, String space, String[] array, String grandeza, String identif){
		String jumpLine = System.getProperty("line.separator");
		
		for (int i = 0; i < array.length; i++){
			f.format(format, grandeza + (i+1)+" "+identif+space);
			f.format(format, array[i]);
			f.format(jumpLine);
		}
		return f;
	}
	
	/**
	 * Two-level version for the per-phase harmonic tables. The second index is appended after
	 * `identif`, so phase 1 harmonic 1 is labelled like "U1 <thd_agrup>H1".
	 */
	private static Formatter formatStrings(Formatter f, String format, String space, String[][] array, String grandeza, String identif){
		String jumpLine = System.getProperty("line.separator");
		
		for (int i = 0; i < array.length; i++){
			for (int j = 0; j < array[i].length; j++){
				f.format(format, grandeza + (i+1)+" "+identif+(j+1)+space);
				f.format(format, array[i][j]);
				f.format(jumpLine);
			}
			
		}
		return f;
	}
	
	/**
	 * Writes the three phase blocks of one aggregation interval. An optional event/timestamp block
	 * comes first, then NRMS, THD, grouped THD, unbalance and the harmonic list labelled "U1_1"
	 * onward. Two blank lines close the section.
	 */
	private static Formatter formatAgregacoes(Formatter f, String format, String space, String grandeza, String[][] agreg, String[] nrms, String[] thd, String[] thdAgrup, String deseq, String[][] eventos){
		String jumpLine = System.getProperty("line.separator");
		
		for (int i = 0; i < 3; i++){
			
			// Eventos
			if (eventos != null){
				f.format(format, Globais.contextoAtual.getString(R.string.evento)+space);
				f.format(format, Globais.contextoAtual.getString(R.string.estampa_tempo));
				f.format(jumpLine);
				f.format(format, eventos[i][0]+space);
				f.format(format, eventos[i][1]);
				f.format(jumpLine);
				f.format(jumpLine);
			}
			
			f.format(format, grandeza);
			f.format(jumpLine);
			f.format(format, "U"+(i+1)+Globais.contextoAtual.getString(R.string.nrms)+space);
			f.format(format, (nrms[i]));
			f.format(jumpLine);
			
			// THD
			f.format(format, Globais.contextoAtual.getString(R.string.thd).toString()+".U"+(i+1)+space);
			f.format(format, (thd[i]));
			f.format(jumpLine);
			
			// THD Agrupado
			f.format(format, Globais.contextoAtual.getString(R.string.thd_agrup).toString()+"U"+(i+1)+space);
			f.format(format, (thdAgrup[i]));
			f.format(jumpLine);
			
			// Desequilibrio
			f.format(format, Globais.contextoAtual.getString(R.string.desequilibrio_default).toString()+" V"+space);
			// The same unbalance string is repeated in every phase block because a single value
			// exists per interval.
			f.format(format, (deseq));
			f.format(jumpLine);
			
			// Harmonicos agrupados
			f.format(jumpLine);
			f.format(format, grandeza);
			f.format(jumpLine);
			for (int j = 0; j < agreg[i].length; j++){
				f.format(format, "U"+(i+1)+"_"+(j+1)+space);
				f.format(format, (agreg[i][j]));
				f.format(jumpLine);
			}		
			f.format(jumpLine);
		}
		
		f.format(jumpLine);
		f.format(jumpLine);
		
		return f;
	}
	
	
	
	// EXPORTACAO EM ARQUIVOS
	//------------------------------------
	private static String textFile(){
		// The `Formatter` writes into a `StringBuffer`. Closing it later does not discard the
		// buffered text, which is returned as a `String`.
		StringBuffer temp = new StringBuffer();
		Formatter agrupamentosDialog = new Formatter(temp);
		
		Context c = Globais.contextoAtual;
		String space = "";
		// Each field is left-justified to 30 characters and then followed by ';'. For example "U1
		// THD" gets 24 padding spaces before the ';', so columns line up while the row still
		// splits on ';'.
		String format = "%-30s;";
		String jumpLine = System.getProperty("line.separator");
		
		// Header rows hold the meter serial number and the date and time of the export, followed
		// by a blank line.
		agrupamentosDialog.format(format, c.getString(R.string.serie_) + Medidor.serieString);
		agrupamentosDialog.format(jumpLine);
		agrupamentosDialog.format(format, c.getString(R.string.data_) + Globais.getDia());
		agrupamentosDialog.format(jumpLine);
		agrupamentosDialog.format(format, c.getString(R.string.hora_) + Globais.getHora());
		agrupamentosDialog.format(jumpLine);
		agrupamentosDialog.format(jumpLine);
		
		// THDs e THD's de agrupamento
		formatStrings(agrupamentosDialog, format, space, AuxAgrupamentos.thdTensao, "U", c.getString(R.string.thd));
		formatStrings(agrupamentosDialog, format, space, AuxAgrupamentos.thdCorrente, "I", c.getString(R.string.thd));
		formatStrings(agrupamentosDialog, format, space, AuxAgrupamentos.thdAgrupamentoTensao, "U", c.getString(R.string.thd_agrup));
		formatStrings(agrupamentosDialog, format, space, AuxAgrupamentos.thdAgrupamentoCorrente, "I", c.getString(R.string.thd_agrup));
		
		// Harmonicos
		formatStrings(agrupamentosDialog, format, space, AuxAgrupamentos.harmAgrupTensao, "U", c.getString(R.string.thd_agrup)+"H");
		formatStrings(agrupamentosDialog, format, space, AuxAgrupamentos.harmAgrupCorrente, "I", c.getString(R.string.thd_agrup)+"H");
		
		agrupamentosDialog.format(jumpLine);
		String s;
		// 150/180
		s = c.getString(R.string.grandeza_150180);
		// The aggregation sections appear in read order, 150/180, 10 min and 2 h, and only the 10
		// min section includes events.
		formatAgregacoes(
				agrupamentosDialog, format, space, s,
				AuxAgrupamentos.agreg150180, AuxAgrupamentos.agreg150180NRMS, AuxAgrupamentos.agreg150180THD, AuxAgrupamentos.agreg150180THDAgroup, AuxAgrupamentos.agreg150180Deseq, null);
	
		// 10m
		s = c.getString(R.string.grandeza_10min);
		formatAgregacoes(
				agrupamentosDialog, format, space, s,
				AuxAgrupamentos.agreg10, AuxAgrupamentos.agreg10NRMS, AuxAgrupamentos.agreg10THD, AuxAgrupamentos.agreg10THDAgroup, AuxAgrupamentos.agreg10Deseq, AuxAgrupamentos.agreg10Eventos);
		
		// 2h
		s = c.getString(R.string.grandeza_2h);
		formatAgregacoes(
				agrupamentosDialog, format, space, s,
				AuxAgrupamentos.agreg2h, AuxAgrupamentos.agreg2hNRMS, AuxAgrupamentos.agreg2hTHD, AuxAgrupamentos.agreg2hTHDAgroup, AuxAgrupamentos.agreg2hDeseq, null);
		
		agrupamentosDialog.format(jumpLine);
		
		agrupamentosDialog.close();
		
		return temp.toString();
	}
	
	
	/**
	 * Same content and order as `textFile`, but a plain "%s" with ';' as `space` yields unpadded
	 * "label;value" rows.
	 */
	private static String csvFile(){
		StringBuffer temp = new StringBuffer();
		Formatter agrupamentosDialog = new Formatter(temp);

		Context c = Globais.contextoAtual;
		String space = ";";
		String format = "%s"; // no space
		String jumpLine = System.getProperty("line.separator");
		
		// The leading "sep=;" line declares ';' as the separator to spreadsheet applications that
		// open the CSV.
		agrupamentosDialog.format("%s", "sep=;"+jumpLine);
		// Header rows are written as single cells with no separator after them.
		agrupamentosDialog.format(format, c.getString(R.string.serie_) + Medidor.serieString);
		agrupamentosDialog.format(jumpLine);
		agrupamentosDialog.format(format, c.getString(R.string.data_) + Globais.getDia());
		agrupamentosDialog.format(jumpLine);
		agrupamentosDialog.format(format, c.getString(R.string.hora_) + Globais.getHora());
		agrupamentosDialog.format(jumpLine);
		agrupamentosDialog.format(jumpLine);
		
		// THDs e THD's de agrupamento
		formatStrings(agrupamentosDialog, format, space, AuxAgrupamentos.thdTensao, "U", c.getString(R.string.thd));
		formatStrings(agrupamentosDialog, format, space, AuxAgrupamentos.thdCorrente, "I", c.getString(R.string.thd));
		formatStrings(agrupamentosDialog, format, space, AuxAgrupamentos.thdAgrupamentoTensao, "U", c.getString(R.string.thd_agrup));
		formatStrings(agrupamentosDialog, format, space, AuxAgrupamentos.thdAgrupamentoCorrente, "I", c.getString(R.string.thd_agrup));
		
		// Harmonicos
		formatStrings(agrupamentosDialog, format, space, AuxAgrupamentos.harmAgrupTensao, "U", c.getString(R.string.thd_agrup)+"H");
		formatStrings(agrupamentosDialog, format, space, AuxAgrupamentos.harmAgrupCorrente, "I", c.getString(R.string.thd_agrup)+"H");
		
		agrupamentosDialog.format(jumpLine);
		String s;
		// 150/180
		s = c.getString(R.string.grandeza_150180);
		formatAgregacoes(
				agrupamentosDialog, format, space, s,
				AuxAgrupamentos.agreg150180, AuxAgrupamentos.agreg150180NRMS, AuxAgrupamentos.agreg150180THD, AuxAgrupamentos.agreg150180THDAgroup, AuxAgrupamentos.agreg150180Deseq, null);

		// 10m
		s = c.getString(R.string.grandeza_10min);
		formatAgregacoes(
				agrupamentosDialog, format, space, s,
				AuxAgrupamentos.agreg10, AuxAgrupamentos.agreg10NRMS, AuxAgrupamentos.agreg10THD, AuxAgrupamentos.agreg10THDAgroup, AuxAgrupamentos.agreg10Deseq, AuxAgrupamentos.agreg10Eventos);
		
		// 2h
		s = c.getString(R.string.grandeza_2h);
		formatAgregacoes(
				agrupamentosDialog, format, space, s,
				AuxAgrupamentos.agreg2h, AuxAgrupamentos.agreg2hNRMS, AuxAgrupamentos.agreg2hTHD, AuxAgrupamentos.agreg2hTHDAgroup, AuxAgrupamentos.agreg2hDeseq, null);
		
		agrupamentosDialog.format(jumpLine);
		
		agrupamentosDialog.close();
		
		return temp.toString();
	}
	
	private static String generateFile (String format, String space){
		return "something";
	}
}
