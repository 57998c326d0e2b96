/*
 * Connects the meter's min/max screen to the device over Modbus and to a report file. A single
 * coil write resets the stored minimums and maximums. Input-register reads fill the static arrays
 * of AuxMedidorMinimosMaximos with 37 formatted instantaneous values and 12 THD values each for
 * minimum and maximum. Those arrays are then written as a fixed-width .txt or a semicolon .csv
 * file on external storage. Each public entry point first clears its Globais request flag, then
 * does its work, and finally broadcasts an Intent carrying a boolean "sucesso" extra through
 * Globais.contextoAtual, so the report reflects whatever the last reads left in the arrays.
 */
package br.com.pelnovel.krondroid.comunicacao.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxMedidorMinimosMaximos;
import br.com.pelnovel.krondroid.model.Mapa;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.Storage;

import java.io.File;
import java.util.Formatter;

/**
 * Holds only static methods; all shared state lives in Globais and AuxMedidorMinimosMaximos, so
 * calls from different threads touch the same fields.
 */
public class MedidorMinMaxCB {

	/**
	 * Resets the meter's min/max registers and reports the outcome both as the return value and as
	 * a broadcast with the "_ZERAR" action.
	 */
	public static boolean zerarMinimosMaximos() {

		// The request flag is cleared before the device is contacted, so a failed write still
		// consumes the request and is reported only through the broadcast.
		Globais.TELA_MEDIDOR_MINIMOS_MAXIMOS_ZERAR = false;
		boolean sucesso = zerarMinMax();

		Intent intent = new Intent("br.com.pelnovel.krondroid.activities.MedidorMinMaxActivity_ZERAR");
		intent.putExtra("sucesso", sucesso);
		Globais.contextoAtual.sendBroadcast(intent);
		return sucesso;
	}

	private static boolean zerarMinMax() {

		// minimos e maximos
		int initReset = Globais.modbus.MB_ForceSingleCoil(Mapa.COIL_ZERAR_MIN_MAX[0], Mapa.COIL_ZERAR_MIN_MAX[1]);

		// The write counts as successful only when MB_ForceSingleCoil returns exactly 1; any other
		// return code is treated as failure.
		return initReset == 1 ? true : false;
	}

	/**
	 * Reads the minimums first and the maximums only if those succeed, then always broadcasts the
	 * result, whether it succeeded or failed.
	 */
	public static boolean lerMinimosMaximos() {

		// Cleared before reading, so the request is consumed even when both reads fail.
		Globais.TELA_MEDIDOR_MINIMOS_MAXIMOS_LER = false;
		// Starts true and is set false by whichever read fails first; lerMaximos is skipped
		// entirely when lerMinimos fails.
		boolean sucesso = true;

		// minimos instantaneas
		if (!lerMinimos()) {
			sucesso = false;
		}
		// maximos instantaneas
		else if (!lerMaximos()) {
			sucesso = false;
		}

		// This action string has no suffix, unlike the "_ZERAR" and "_SALVAR" broadcasts, so the
		// receiver must register for it exactly as written.
		Intent intent = new Intent("br.com.pelnovel.krondroid.activities.MedidorMinimosMaximos");
		intent.putExtra("sucesso", sucesso);
		Globais.contextoAtual.sendBroadcast(intent);
		return sucesso;
	}

	/**
	 * Reads two register blocks in order. If the first block is valid, instMin is overwritten
	 * before the second is requested. When the second block then fails, the method returns false
	 * but instMin already holds the new values while instMinTHD keeps the old ones.
	 */
	private static boolean lerMinimos() {

		boolean valido = false;
		byte[] buffTemp;

		buffTemp = Globais.modbus.MB_ReadInputRegister(Mapa.INSTANTANEAS1_MINIMOS);
		if (Funcoes.pacoteValido(buffTemp)) {

			AuxMedidorMinimosMaximos.instMin = tratarInstantaneas(buffTemp);
			buffTemp = Globais.modbus.MB_ReadInputRegister(Mapa.INSTANTANEAS2_MINIMOS);
			if (Funcoes.pacoteValido(buffTemp)) {

				AuxMedidorMinimosMaximos.instMinTHD = tratarInstantaneasTHD(buffTemp);
				valido = true;
			}
		}

		return valido;
	}

	/**
	 * Mirrors lerMinimos for the maximum blocks, with the same partial-update behaviour on instMax
	 * and instMaxTHD.
	 */
	private static boolean lerMaximos() {

		boolean valido = false;
		byte[] buffTemp;

		buffTemp = Globais.modbus.MB_ReadInputRegister(Mapa.INSTANTANEAS1_MAXIMOS);
		if (Funcoes.pacoteValido(buffTemp)) {

			AuxMedidorMinimosMaximos.instMax = tratarInstantaneas(buffTemp);
			buffTemp = Globais.modbus.MB_ReadInputRegister(Mapa.INSTANTANEAS2_MAXIMOS);
			if (Funcoes.pacoteValido(buffTemp)) {

				AuxMedidorMinimosMaximos.instMaxTHD = tratarInstantaneasTHD(buffTemp);
				valido = true;
			}
		}

		return valido;
	}

	/**
	 * Decodes 37 four-byte floats starting at offset 1, so byte 0 of the packet is skipped. For
	 * example, i = 2 reads bytes 9 to 12. The buffer therefore needs at least 149 bytes.
	 */
	private static String[] tratarInstantaneas(byte[] b) {

		String[] s = new String[37];
		float f;

		for (int i = 0; i < s.length; i++) {

			f = Funcoes.byteArrayToFloat(b, (i * 4) + 1);

			// NaN readings are stored as the literal text "NaN", which the report builders later
			// test for so that they add no "%" sign.
			if (f == Float.NaN || String.valueOf(f).equals("NaN"))
				s[i] = "NaN";
			else {

				// Each cell is the scaled value formatted with format_3, a space, and the suffix
				// returned by validateScale for the unscaled value.
				s[i] = Funcoes.format_3.format(Funcoes.scaleNumber(f)) + " " + Funcoes.validateScale(f);
			}

			// In demo mode the formatted number always replaces the "NaN" text set above.
			if (Globais.demo) {

				s[i] = Funcoes.format_3.format(Funcoes.scaleNumber(f)) + " " + Funcoes.validateScale(f);
			}
		}

		return s;
	}

	/**
	 * Decodes 12 two-byte integers starting at offset 1 and multiplies each by 0.01. For example,
	 * a raw 1234 becomes 12.34 and is formatted with format_2. The buffer needs at least 25 bytes.
	 */
	private static String[] tratarInstantaneasTHD(byte[] b) {

		String[] s = new String[12];
		float f;
		boolean nan;

		for (int i = 0; i < s.length; i++) {

			f = Funcoes.TwobyteArrayToInt(b, (i * 2) + 1) * .01f;

			nan = f == Float.NaN || String.valueOf(f).equals("NaN") ? true : false;
			s[i] = nan ? "NaN" : Funcoes.format_2.format(f);

			if (Globais.demo) {

				f = Funcoes.TwobyteArrayToInt(b, (i * 2) + 1) * .01f;

				nan = f == Float.NaN || String.valueOf(f).equals("NaN") ? true : false;
				s[i] = nan ? "NaN" : Funcoes.format_2.format(f);
			}
		}

		return s;
	}

	/**
	 * The file is written only when Storage.checkState and Storage.checkPath both pass; success
	 * then depends solely on Storage.saveAsText. Name and extension come from
	 * AuxMedidorMinimosMaximos.
	 */
	public static boolean salvarArquivo() {

		Globais.TELA_MEDIDOR_MINIMOS_MAXIMOS_SALVAR = false;
		boolean sucesso = false;
		String fName = AuxMedidorMinimosMaximos.fileName;

		if (Storage.checkState()) {

			String ext = AuxMedidorMinimosMaximos.extension;
			String caminho = Environment.getExternalStorageDirectory().getPath() + "/KronDroid/Medidor";
			File file = new File(caminho, fName + ext);

			if (Storage.checkPath(caminho)) {

				String conteudo = "";
				// The extension must match ".csv" or ".txt" exactly, including case and the dot.
				// Any other value, for example ".CSV", saves an empty file.
				if (ext.equals(".csv"))
					conteudo = prepararArquivoCsv();
				else if (ext.equals(".txt"))
					conteudo = prepararArquivoTxt();
				sucesso = Storage.saveAsText(file, conteudo, "MedidorMinMaxCB salvarArquivo()");
			}
		}

		Intent intent = new Intent("br.com.pelnovel.krondroid.activities.MedidorMinMaxActivity_SALVAR");
		intent.putExtra("sucesso", sucesso);
		Globais.contextoAtual.sendBroadcast(intent);
		return sucesso;
	}

	/**
	 * Builds the text report in fixed-width form: each cell is left-padded to 30 characters and
	 * followed by ";". A header with series, date and time comes first, then a minimums section
	 * and a maximums section with identical layout.
	 */
	private static String prepararArquivoTxt() {

		Context c = Globais.contextoAtual;
		StringBuffer temp = new StringBuffer();
		Formatter formatter = new Formatter(temp);
		String aux;
		boolean nan;

		formatter.format("%-30s;%n", c.getString(R.string.serie_) + Medidor.serieString);
		formatter.format("%-30s;%n", c.getString(R.string.data_) + Globais.getDia());
		formatter.format("%-30s;%n", c.getString(R.string.hora_) + Globais.getHora());
		formatter.format("%n%n");

		// minimos
		formatter.format("%-30s;%n", c.getString(R.string.minimos));
		formatter.format("%n");

		// tensao FN e FF
		aux = extractText(c, R.string.min_max_tensao, false, 0, 7, 3);
		formatter.format("%s", aux);

		// corrente
		aux = extractText(c, R.string.min_max_corrente, false, 7, 12, 8);
		formatter.format("%s", aux);

		// potencias
		aux = extractText(c, R.string.min_max_potencias, false, 16, 28, 19, 23);
		formatter.format("%s", aux);

		// fator de potencia
		aux = extractText(c, R.string.min_max_fator_potencia, false, 28, 36, 31);
		formatter.format("%s", aux);

		// frequencia
		formatter.format("%-30s;%n", c.getString(R.string.min_max_frequencia));
		// Frequency uses indices 12 and 15, which fall outside every extractText range, so it is
		// assembled by hand.
		aux = AuxMedidorMinimosMaximos.instLabel[12];
		aux += AuxMedidorMinimosMaximos.instMin[12];
		aux += AuxMedidorMinimosMaximos.instUnidade[12];
		formatter.format("%-30s;", aux);

		aux = AuxMedidorMinimosMaximos.instLabel[15];
		aux += AuxMedidorMinimosMaximos.instMin[15];
		aux += AuxMedidorMinimosMaximos.instUnidade[15];
		formatter.format("%-30s;", aux);
		formatter.format("%n%n");

		// THD
		aux = extractTextTHD(c, false);
		formatter.format("%s", aux);

		// desequilibrio
		formatter.format("%-30s;%n", c.getString(R.string.desequilibrio));
		aux = AuxMedidorMinimosMaximos.instMin[36];
		// Only the "NaN" text test can match here; when it matches, the "%" suffix is omitted.
		nan = aux == String.valueOf(Float.NaN) || String.valueOf(aux).equals("NaN") ? true : false;
		aux = AuxMedidorMinimosMaximos.instLabel[36] + AuxMedidorMinimosMaximos.instMin[36];
		aux += nan ? "" : "%";
		formatter.format("%-30s;", aux);

		formatter.format("%n%n%n");

		// maximos
		formatter.format("%-30s;%n", c.getString(R.string.maximos));
		formatter.format("%n");

		// tensao FN e FF
		aux = extractText(c, R.string.min_max_tensao, true, 0, 7, 3);
		formatter.format("%s", aux);

		// corrente
		aux = extractText(c, R.string.min_max_corrente, true, 7, 12, 8);
		formatter.format("%s", aux);

		// potencias
		aux = extractText(c, R.string.min_max_potencias, true, 16, 28, 19, 23);
		formatter.format("%s", aux);

		// fator de potencia
		aux = extractText(c, R.string.min_max_fator_potencia, true, 28, 36, 31);
		formatter.format("%s", aux);

		// frequencia
		formatter.format("%-30s;%n", c.getString(R.string.min_max_frequencia));
		aux = AuxMedidorMinimosMaximos.instLabel[12];
		aux += AuxMedidorMinimosMaximos.instMax[12];
		aux += AuxMedidorMinimosMaximos.instUnidade[12];
		formatter.format("%-30s;", aux);

		aux = AuxMedidorMinimosMaximos.instLabel[15];
		aux += AuxMedidorMinimosMaximos.instMax[15];
		aux += AuxMedidorMinimosMaximos.instUnidade[15];
		formatter.format("%-30s;", aux);
		formatter.format("%n%n");

		// THD
		aux = extractTextTHD(c, true);
		formatter.format("%s", aux);

		// desequilibrio
		formatter.format("%-30s;%n", c.getString(R.string.desequilibrio));
		aux = AuxMedidorMinimosMaximos.instMax[36];
		nan = aux == String.valueOf(Float.NaN) || String.valueOf(aux).equals("NaN") ? true : false;
		aux = AuxMedidorMinimosMaximos.instLabel[36] + AuxMedidorMinimosMaximos.instMax[36];
		aux += nan ? "" : "%";
		formatter.format("%-30s;", aux);

		// Closing the Formatter leaves its StringBuffer intact, so the text is still read
		// afterwards.
		formatter.close();
		return temp.toString();
	}

	/**
	 * Builds a semicolon CSV in which every row carries the minimum cells and then the maximum
	 * cells. The separators are chosen so that each maximum lands five columns right of its
	 * minimum, matching the second title written by extractTitleCsv. For example, minimum
	 * frequency index 12 sits in column 1 and maximum index 12 in column 6.
	 */
	private static String prepararArquivoCsv() {

		Context c = Globais.contextoAtual;
		StringBuffer temp = new StringBuffer();
		Formatter formatter = new Formatter(temp);
		String aux;

		// The "sep=;" first line tells spreadsheet programs to split on semicolons.
		formatter.format("%s", "sep=;\n");
		formatter.format("%s", c.getString(R.string.serie_) + Medidor.serieString + "\n");
		formatter.format("%s", c.getString(R.string.data_) + Globais.getDia() + "\n");
		formatter.format("%s", c.getString(R.string.hora_) + Globais.getHora());
		formatter.format("%n%n");
		formatter.format("%s", c.getString(R.string.minimos));
		formatter.format("%s", ";;;;;");
		formatter.format("%s", c.getString(R.string.maximos));
		formatter.format("%n%n");

		// tensao FN
		aux = extractTitleCsv(c, R.string.min_max_tensao);
		formatter.format("%s", aux);

		for (int i = 0; i < 4; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMin[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}

		// After four minimum cells one empty cell (column 5) pushes the maximums to column 6.
		formatter.format("%s", ";");
		for (int i = 0; i < 4; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMax[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%n");

		// tensao FF
		formatter.format("%s", ";");
		for (int i = 4; i < 7; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMin[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}

		formatter.format("%s", ";;");
		for (int i = 4; i < 7; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMax[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%n%n");

		// corrente
		aux = extractTitleCsv(c, R.string.min_max_corrente);
		formatter.format("%s", aux);

		for (int i = 7; i < 9; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMin[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}

		// Two cells leave the cursor at column 3, so three separators are needed to reach column
		// 6.
		formatter.format("%s", ";;;");
		for (int i = 7; i < 9; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMax[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%n");

		for (int i = 9; i < 12; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMin[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}

		formatter.format("%s", ";;");
		for (int i = 9; i < 12; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMax[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%n%n");

		// potencias
		aux = extractTitleCsv(c, R.string.min_max_potencias);
		formatter.format("%s", aux);

		int i;

		for (i = 16; i < 20; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMin[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%s", ";");
		for (i = 16; i < 20; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMax[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%n");

		for (i = 20; i < 24; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMin[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%s", ";");
		for (i = 20; i < 24; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMax[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%n");

		for (i = 24; i < 28; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMin[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%s", ";");
		for (i = 24; i < 28; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMax[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%n%n");

		// fator de potencia
		aux = extractTitleCsv(c, R.string.min_max_fator_potencia);
		formatter.format("%s", aux);

		for (i = 28; i < 32; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMin[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%s", ";");
		for (i = 28; i < 32; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMax[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%n");

		for (i = 32; i < 36; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMin[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%s", ";");
		for (i = 32; i < 36; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[i] + AuxMedidorMinimosMaximos.instMax[i] + AuxMedidorMinimosMaximos.instUnidade[i] + ";");
		}
		formatter.format("%n%n");

		// frequencia
		aux = extractTitleCsv(c, R.string.min_max_frequencia);
		formatter.format("%s", aux);

		// Cell 12 has no trailing ";", so ";;" places index 15 in column 3 and ";;;" places
		// maximum 12 in column 6.
		formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[12] + AuxMedidorMinimosMaximos.instMin[12] + AuxMedidorMinimosMaximos.instUnidade[12]);
		formatter.format("%s", ";;");
		formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[15] + AuxMedidorMinimosMaximos.instMin[15] + AuxMedidorMinimosMaximos.instUnidade[15]);
		formatter.format("%s", ";;;");
		formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[12] + AuxMedidorMinimosMaximos.instMax[12] + AuxMedidorMinimosMaximos.instUnidade[12]);
		formatter.format("%s", ";;");
		formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[15] + AuxMedidorMinimosMaximos.instMax[15] + AuxMedidorMinimosMaximos.instUnidade[15]);
		formatter.format("%n%n");

		// THD
		aux = extractTitleCsv(c, R.string.min_max_thd);
		formatter.format("%s", aux);
		// THD rows start one column in, so minimum THD occupies columns 2 to 4 and maximum THD
		// columns 7 to 9.
		formatter.format("%s", ";");

		for (i = 0; i < 3; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabelTHD[i] + AuxMedidorMinimosMaximos.instMinTHD[i] + "%;");
		}
		formatter.format("%s", ";;");

		for (i = 0; i < 3; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabelTHD[i] + AuxMedidorMinimosMaximos.instMaxTHD[i] + "%;");
		}
		formatter.format("%n");
		formatter.format("%s", ";");

		for (i = 3; i < 6; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabelTHD[i] + AuxMedidorMinimosMaximos.instMinTHD[i] + "%;");
		}
		formatter.format("%s", ";;");

		for (i = 3; i < 6; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabelTHD[i] + AuxMedidorMinimosMaximos.instMaxTHD[i] + "%;");
		}
		formatter.format("%n%n");

		// THD Agrupamento
		aux = extractTitleCsv(c, R.string.min_max_thd_agrupamento);
		formatter.format("%s", aux);
		formatter.format("%s", ";");

		for (i = 6; i < 9; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabelTHD[i] + AuxMedidorMinimosMaximos.instMinTHD[i] + "%;");
		}
		formatter.format("%s", ";;");

		for (i = 6; i < 9; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabelTHD[i] + AuxMedidorMinimosMaximos.instMaxTHD[i] + "%;");
		}
		formatter.format("%n");
		formatter.format("%s", ";");

		for (i = 9; i < 12; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabelTHD[i] + AuxMedidorMinimosMaximos.instMinTHD[i] + "%;");
		}
		formatter.format("%s", ";;");

		for (i = 9; i < 12; i++) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabelTHD[i] + AuxMedidorMinimosMaximos.instMaxTHD[i] + "%;");
		}
		formatter.format("%n%n");

		// desequilibrio
		aux = extractTitleCsv(c, R.string.min_max_desequilibrio);
		formatter.format("%s", aux);
		formatter.format("%s", ";");

		// As in the text report, "%" is appended only when the stored value is not the "NaN" text.
		if (AuxMedidorMinimosMaximos.instMin[36] != String.valueOf(Float.NaN) && !String.valueOf(AuxMedidorMinimosMaximos.instMin[36]).equals("NaN")) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[36] + AuxMedidorMinimosMaximos.instMin[36] + "%");
		} else {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[36] + AuxMedidorMinimosMaximos.instMin[36]);
		}

		// Minimum imbalance sits in column 2; these five separators put the maximum in column 7.
		formatter.format("%s", ";;;;;");

		if (AuxMedidorMinimosMaximos.instMax[36] != String.valueOf(Float.NaN) && !String.valueOf(AuxMedidorMinimosMaximos.instMax[36]).equals("NaN")) {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[36] + AuxMedidorMinimosMaximos.instMax[36] + "%");
		} else {

			formatter.format("%s", AuxMedidorMinimosMaximos.instLabel[36] + AuxMedidorMinimosMaximos.instMax[36]);
		}

		formatter.close();
		return temp.toString();
	}

	/**
	 * Extract a block of text. Can be in min or max format.
	 *
	 * @param max
	 *            true if max, false if min
	 * @param ini
	 *            start index of Values
	 * @param fim
	 *            end index of Values
	 * @param jump
	 *            index to jump line
	 * @return a field data
	 */
	private static String extractText(Context c, int id, boolean max, int ini, int fim, int... jump) {

		// Writes the title line, then one padded cell per index from ini up to fim - 1, and a line
		// break after every index listed in jump. For example, ini 0, fim 7 and jump 3 gives cells
		// 0 to 3, a break, cells 4 to 6, and then the closing "%n%n" ends the row and adds a blank
		// line.
		StringBuffer temp = new StringBuffer();
		Formatter formatter = new Formatter(temp);
		String aux;

		formatter.format("%-30s;%n", c.getString(id));
		for (; ini < fim; ini++) {

			aux = AuxMedidorMinimosMaximos.instLabel[ini];
			aux += max ? AuxMedidorMinimosMaximos.instMax[ini] : AuxMedidorMinimosMaximos.instMin[ini];
			aux += AuxMedidorMinimosMaximos.instUnidade[ini];
			formatter.format("%-30s;", aux);

			for (int i : jump) {

				if (ini == i)
					formatter.format("%n");
			}
		}

		formatter.format("%n%n");
		formatter.close();
		return temp.toString();
	}

	/**
	 * Writes the 12 THD cells with "%" appended. Breaks after indices 2 and 8 split each group
	 * into rows of three. After index 5 a blank line and the grouping title start the second
	 * group, so the layout is rows 0 to 2 and 3 to 5 under THD, then rows 6 to 8 and 9 to 11 under
	 * the grouping title.
	 */
	private static String extractTextTHD(Context c, boolean max) {

		StringBuffer temp = new StringBuffer();
		Formatter formatter = new Formatter(temp);
		String aux;

		formatter.format("%-30s;%n", c.getString(R.string.min_max_thd));

		for (int i = 0; i < 12; i++) {

			aux = AuxMedidorMinimosMaximos.instLabelTHD[i];
			aux += max ? AuxMedidorMinimosMaximos.instMaxTHD[i] : AuxMedidorMinimosMaximos.instMinTHD[i];
			aux += "%";
			formatter.format("%-30s;", aux);

			if (i == 2 || i == 8) {

				formatter.format("%n");
			}

			if (i == 5) {

				formatter.format("%n%n");
				formatter.format("%-30s;%n", c.getString(R.string.min_max_thd_agrupamento));
			}
		}

		formatter.format("%n%n");
		formatter.close();
		return temp.toString();
	}

	/**
	 * Puts the title in column 1 and again in column 6, which is the column where every maximum
	 * block starts.
	 */
	private static String extractTitleCsv(Context c, int id) {

		String title = c.getString(id);
		String aux = title;
		aux += ";;;;;";
		aux += title;
		aux += "\n";

		return aux;
	}

	/**
	 * Builds the CSV title row, then all minimum cells for ini to fim - 1 followed by sepCount
	 * semicolons, then the maximum cells and the same semicolons, with no line break after them.
	 * For example, ini 7, fim 9 and sepCount 3 places minimums in columns 1 to 2 and maximums from
	 * column 6.
	 */
	private static String extractTextCsv(Context c, int id, int ini, int fim, int sepCount) {

		String auxMin = "";
		String auxMax = "";
		String sep = "";
		StringBuffer temp = new StringBuffer();
		Formatter formatter = new Formatter(temp);

		String title = c.getString(id);
		String aux = title;
		aux += ";;;;;";
		aux += title;
		aux += "\n";
		formatter.format("%s", aux);

		int i;
		for (i = ini; i < fim; i++) {

			auxMin += AuxMedidorMinimosMaximos.instLabel[i];
			auxMin += AuxMedidorMinimosMaximos.instMin[i];
			auxMin += AuxMedidorMinimosMaximos.instUnidade[i];
			auxMin += ";";

			auxMax += AuxMedidorMinimosMaximos.instLabel[i];
			auxMax += AuxMedidorMinimosMaximos.instMax[i];
			auxMax += AuxMedidorMinimosMaximos.instUnidade[i];
			auxMax += ";";
		}

		for (i = 0; i < sepCount; i++)
			sep += ";";

		auxMin += sep;
		auxMax += sep;
		formatter.format("%s", auxMin);
		formatter.format("%s", auxMax);

		formatter.close();
		return temp.toString();
	}
}
