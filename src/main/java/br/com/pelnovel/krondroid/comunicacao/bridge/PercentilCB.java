/*
 * Reads one day of weekly percentile power-quality data from the meter over Modbus on each call of
 * ler() and stores it in static arrays of AuxPercentil, then writes all eight stored slots to a
 * text or CSV file in exportar(). ler() derives register addresses from AuxPercentil.dia and
 * isAndamento, reads three phase blocks and a timestamp, advances dia and reports progress, end or
 * cancel by broadcast. exportar() formats the slots in order 0 to 7 through textFile or csvFile,
 * and each of those nulls its slot after formatting it. The slots must therefore be filled again
 * by ler() before another export.
 */
package br.com.pelnovel.krondroid.comunicacao.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxPercentil;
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
import java.util.Formatter;

public class PercentilCB {

	private final static String TAG = "PercentilCB ";

	/**
	 * Performs one step of the weekly read and returns true only when every phase block and the
	 * timestamp came back valid. The caller repeats it until the end broadcast, which comes after
	 * eight successful steps.
	 */
	public static boolean ler() {

		boolean resultado = false;

		// A pending cancel is handled before any Modbus traffic: both screen flags are cleared,
		// the cancel broadcast is sent and false is returned without advancing dia.
		if (Globais.TELA_PERCENTIL_CANCELAR_LEITURA) {
			Globais.TELA_PERCENTIL_LEITURA = false;
			Globais.TELA_PERCENTIL_CANCELAR_LEITURA = false;

			Intent i = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_CANCELAR_LEITURA");
			Globais.contextoAtual.sendBroadcast(i);
			return resultado;
		}

		// Slot in the AuxPercentil arrays that this step fills; dia 1..7 map to slots 0..6 and dia
		// 0 maps to slot 7.
		int index = getIndex();
		// Phases A and B need 86 registers (172 bytes), which covers the three leading floats and
		// 40 harmonics up to byte 172.
		int quantidadeLeitura = 86;
		// Semana finalizada fica 3000 registradores adiante da semana em andamento
		int enderecoLeitura = (getEnderecoLeitura() + (AuxPercentil.isAndamento ? 0 : 3000));

		// Phase blocks lie 100 registers apart; for example dia 2 of a finished week reads from
		// 40601 + 3000 = 43601, then 43701 and 43801.
		for (int i = 0; i < 3; i++) {//Trifásico
            final byte[] buffTemp = Globais.modbus.MB_ReadInputRegister((enderecoLeitura + (100 * i)), quantidadeLeitura);

			// An invalid packet aborts the step with dia unchanged, so the next call reads the
			// same day again from phase A.
			if (!Funcoes.pacoteValido(buffTemp)) {
				return resultado;
			}

			extrairHarmonicas(buffTemp, i, index);

			// Raised after the second phase so only phase C reads 94 registers; the extra 8
			// registers hold the unbalance float and three Pst floats at bytes 173 to 188.
			if (i == 1) {
				quantidadeLeitura = 94;
			}

		}

        // The timestamp occupies 3 registers (6 bytes), one byte each for day, month, year, hour,
        // minute and second.
        quantidadeLeitura = 3;
        enderecoLeitura = (getEnderecoEstampaTempo() + (AuxPercentil.isAndamento ? 0 : 3000));
        final byte[] buffTemp = Globais.modbus.MB_ReadInputRegister(enderecoLeitura, quantidadeLeitura);

		if (Funcoes.pacoteValido(buffTemp)) {
			resultado = true;
			extrairEstampaTempo(buffTemp, index);
			// dia advances only after a complete, valid day; reaching 8 wraps it to 0 and ends the
			// read, so one full read is eight successful calls.
			AuxPercentil.dia++;

			Intent i;

			if (AuxPercentil.dia == 8) {
				AuxPercentil.dia = 0;
				Globais.TELA_PERCENTIL_LEITURA = false;
				i = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_FIM_LEITURA");
			} else {
				i = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_PERCENTIL_ATUALIZAR_PROGRESSO");
			}

			Globais.contextoAtual.sendBroadcast(i);
		}

		return resultado;
	}

	/**
	 * Writes the eight slots into one file under the percentile folder and returns true only if
	 * every slot was written; any failure returns false.
	 */
	public static boolean exportar() {
		boolean resultado = false;
		final String filename = AuxPercentil.filename;

		if (Storage.checkState()) {
			final String caminho = Environment.getExternalStorageDirectory().getPath() + "/KronDroid/Percentil";
			final String extension = AuxPercentil.extension;
			final File arquivoPercentil = new File(caminho, filename + extension);

			try {

				if (Storage.checkPath(caminho)) {

					// The file is opened as UTF-16 and any existing file with the same name is
					// overwritten from the start.
					final Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(arquivoPercentil), "UTF-16"));

					// Slot 0 goes first because textFile and csvFile emit the file header only for
					// slot 0.
					for (int i = 0; i < 8; i++) {

						final String conteudo;

						// Any extension other than .csv or .txt closes the writer and returns
						// false on the first iteration.
						if (extension.equals(".csv")) {
							conteudo = csvFile(i);
						} else if (extension.equals(".txt")) {
							conteudo = textFile(i);
						} else {
							out.close();
							return false;
						}

						// Each day is written and flushed as soon as it is formatted.
						out.write(conteudo);
						out.flush();
					}

					out.close();

					resultado = true;
				}

			} catch (IOException e) {

				resultado = false;

				KLog.e(TAG + "Exportar()", "Erro ao escrever " + arquivoPercentil, e);

			} catch (Exception e) {

				resultado = false;

				KLog.e(TAG + "Exportar()", e.getMessage());

			}

		}

		return resultado;
	}

	// *************************************************************************//
	// ************************* Funções Auxiliares ****************************//
	// *************************************************************************//
	private static void extrairHarmonicas(byte[] b, int i, int index) {

		// Byte 0 is skipped and floats start at byte 1, four bytes each; voltage is kept as read
		// while THD and grouped THD are divided by 100.
		float f = Funcoes.byteArrayToFloat(b, 1);
		AuxPercentil.tensao[index][i] = Funcoes.formatThreeDecimalPlaces(f);

		f = Funcoes.byteArrayToFloat(b, 5);
		f /= 100;
		AuxPercentil.thd[index][i] = Funcoes.formatThreeDecimalPlaces(f);

		f = Funcoes.byteArrayToFloat(b, 9);
		f /= 100;
		AuxPercentil.thdAgrupamento[index][i] = Funcoes.formatThreeDecimalPlaces(f);

		// The 40 harmonic floats sit at bytes 13, 17, ..., 169 and are multiplied by 100; they are
		// stored as harmonicas[slot][order][phase].
		for (int j = 0; j < 40; j++) {
			f = Funcoes.byteArrayToFloat(b, (13 + (4 * j)));
			f *= 100;

			AuxPercentil.harmonicas[index][j][i] = Funcoes.formatThreeDecimalPlaces(f);
		}

		// Only the phase C block (i == 2) is long enough to carry the unbalance and the three Pst
		// values, so these are filled once per day.
		if (i == 2) {

			f = Funcoes.byteArrayToFloat(b, 173);
			AuxPercentil.desequilibrio[index] = Funcoes.formatThreeDecimalPlaces(f);

			for (int j = 0; j < 3; j++) {
				f = Funcoes.byteArrayToFloat(b, 177 + (4 * j));
				AuxPercentil.pst[index][j] = Funcoes.formatThreeDecimalPlaces(f);
			}

		}

	}

	private static void extrairEstampaTempo(byte[] b, int index) {

		// Each byte is shown as two hex digits, so a byte 0x25 prints as "25" and a full stamp
		// reads like 25/06/19 14:07:00.
		String dia = extrairHexString(b[1]);
		String mes = extrairHexString(b[2]);
		String ano = extrairHexString(b[3]);

		String hora = extrairHexString(b[4]);
		String minuto = extrairHexString(b[5]);
		String segundo = extrairHexString(b[6]);

		AuxPercentil.estampaTempo[index] = dia + "/" + mes + "/" + ano + " " + hora + ":" + minuto + ":" + segundo;

	}

	private static String extrairHexString(byte b) {

		// Masking with 0xff removes sign extension, so byte -1 gives "ff" rather than "ffffffff".
		String s = Integer.toHexString((int) b & 0xff);

		// Single hex digits are left-padded, so 0x7 becomes "07".
		if (s.length() < 2) {
			s = "0" + s;
		}

		return s;
	}

	/**
	 * Start register of each day's phase A block for the in-progress week; a dia outside 0..7
	 * yields 0.
	 */
	private static int getEnderecoLeitura() {

		int enderecoLeitura = 0;

		switch (AuxPercentil.dia) {
			case 0:
				enderecoLeitura = 40001;
				break;

			case 1:
				enderecoLeitura = 40301;
				break;

			case 2:
				enderecoLeitura = 40601;
				break;

			case 3:
				enderecoLeitura = 41001;
				break;

			case 4:
				enderecoLeitura = 41301;
				break;

			case 5:
				enderecoLeitura = 41601;
				break;

			case 6:
				enderecoLeitura = 42001;
				break;

			case 7:
				enderecoLeitura = 42301;
				break;

			default:
				break;
		}

		return enderecoLeitura;
	}

	/**
	 * Timestamps are 3 registers apart starting at 42601 for dia 1; dia 0 and dia 7 both use
	 * 42619.
	 */
	private static int getEnderecoEstampaTempo() {

		int enderecoEstampaTempo = 0;

		switch (AuxPercentil.dia) {
			case 0:
			case 7:
				enderecoEstampaTempo = 42619;

				break;

			case 1:
				enderecoEstampaTempo = 42601;
				break;

			case 2:
				enderecoEstampaTempo = 42604;
				break;

			case 3:
				enderecoEstampaTempo = 42607;
				break;

			case 4:
				enderecoEstampaTempo = 42610;
				break;

			case 5:
				enderecoEstampaTempo = 42613;
				break;

			case 6:
				enderecoEstampaTempo = 42616;
				break;

			default:
				break;
		}

		return enderecoEstampaTempo;
	}

	/**
	 * Worked cases: dia 0 becomes 8 and then 7, dia 3 becomes 2.
	 */
	private static int getIndex() {
		int index = 0;

		if (AuxPercentil.dia == 0) {
			index = 8;
		} else {
			index = AuxPercentil.dia;
		}

		index--;
		return index;
	}

	/**
	 * Builds one day's text block with every field left-aligned and padded to 16 characters,
	 * followed by ';'.
	 */
	private static String textFile(int diaIndice) {
		final StringBuffer temp = new StringBuffer();
		final Formatter formatter = new Formatter(temp);

		String formatSpecial = "%-16s;";
		String jumpLine = System.getProperty("line.separator");

		Context c = Globais.contextoAtual;

		// Only slot 0 carries the header, with wider 30-character fields, each of the first three
		// on its own line, followed by three blank lines.
		if (diaIndice == 0) {//Cabeçalho do Arquivo
			formatSpecial = "%-30s;";
			formatSpecial += jumpLine;

			formatter.format(formatSpecial, c.getString(R.string.serie_) + Medidor.serieString);
			formatter.format(formatSpecial, c.getString(R.string.data_) + Globais.getDia());
			formatter.format(formatSpecial, c.getString(R.string.hora_) + Globais.getHora());
			// The width returns to 16 so the week label and all later rows share the day layout.
			formatSpecial = "%-16s;";
			formatter.format(formatSpecial, c.getString(AuxPercentil.isAndamento ? R.string.semana_andamento : R.string.semana_finalizada));
			formatter.format(jumpLine);
			formatter.format(jumpLine);
			formatter.format(jumpLine);
		}

		// Slot 7 holds the reading taken with dia 0 and is labelled as the weekly indicator; other
		// slots are labelled day 1 to 7.
		if (diaIndice == 7) {
			formatter.format(formatSpecial, c.getString(R.string.indicador_semanal));
		} else {
			formatter.format(formatSpecial, c.getString(R.string.dia) + " " + String.valueOf(diaIndice + 1));
		}

		formatter.format(jumpLine);
		formatter.format(formatSpecial, c.getString(R.string.estampa_tempo));
		formatter.format(formatSpecial, AuxPercentil.estampaTempo[diaIndice]);
		formatter.format(jumpLine);
		formatter.format(formatSpecial, c.getString(R.string.leituras));
		formatter.format(formatSpecial, c.getString(R.string.faseA));
		formatter.format(formatSpecial, c.getString(R.string.faseB));
		formatter.format(formatSpecial, c.getString(R.string.faseC));
		formatter.format(jumpLine);

		formatter.format(formatSpecial, c.getString(R.string.tensao));
		formatter.format(formatSpecial, AuxPercentil.tensao[diaIndice][0]);
		formatter.format(formatSpecial, AuxPercentil.tensao[diaIndice][1]);
		formatter.format(formatSpecial, AuxPercentil.tensao[diaIndice][2]);
		formatter.format(jumpLine);

		formatter.format(formatSpecial, c.getString(R.string.pst));
		formatter.format(formatSpecial, AuxPercentil.pst[diaIndice][0]);
		formatter.format(formatSpecial, AuxPercentil.pst[diaIndice][1]);
		formatter.format(formatSpecial, AuxPercentil.pst[diaIndice][2]);
		formatter.format(jumpLine);

		formatter.format(formatSpecial, c.getString(R.string.thd));
		formatter.format(formatSpecial, AuxPercentil.thd[diaIndice][0]);
		formatter.format(formatSpecial, AuxPercentil.thd[diaIndice][1]);
		formatter.format(formatSpecial, AuxPercentil.thd[diaIndice][2]);
		formatter.format(jumpLine);

		formatter.format(formatSpecial, c.getString(R.string.thd_agrupamento));
		formatter.format(formatSpecial, AuxPercentil.thdAgrupamento[diaIndice][0]);
		formatter.format(formatSpecial, AuxPercentil.thdAgrupamento[diaIndice][1]);
		formatter.format(formatSpecial, AuxPercentil.thdAgrupamento[diaIndice][2]);
		formatter.format(jumpLine);

		formatter.format(formatSpecial, c.getString(R.string.desequilibrio_default));
		formatter.format(formatSpecial, AuxPercentil.desequilibrio[diaIndice]);
		formatter.format(jumpLine);

		// One row per harmonic order H1 to H40, holding the label followed by phases A, B and C.
		for (int i = 0; i < 40; i++) {

			for (int j = 0; j < 3; j++) {

				if (j == 0) {
					formatter.format(formatSpecial, "H" + String.valueOf(i + 1));
				}

				formatter.format(formatSpecial, AuxPercentil.harmonicas[diaIndice][i][j]);
			}

			formatter.format(jumpLine);
		}

		// The slot's arrays are released once formatted, so this slot can be formatted only once
		// after each read.
		AuxPercentil.tensao[diaIndice] = null;
		AuxPercentil.pst[diaIndice] = null;
		AuxPercentil.thd[diaIndice] = null;
		AuxPercentil.thdAgrupamento[diaIndice] = null;
		AuxPercentil.desequilibrio[diaIndice] = null;

		AuxPercentil.estampaTempo[diaIndice] = null;
		AuxPercentil.harmonicas[diaIndice] = null;

		// A blank line separates consecutive day blocks.
		formatter.format(jumpLine);

		formatter.close();

		return temp.toString();
	}

	/**
	 * Produces the same rows and order as textFile, but with unpadded cells separated by ';'.
	 */
	private static String csvFile(int diaIndice) {
		final StringBuffer temp = new StringBuffer();
		final Formatter formatter = new Formatter(temp);

		Context c = Globais.contextoAtual;

		String formatSpecial = "%s;";
		String separator = "sep=;";
		String separator2 = ";";
		String jumpLine = System.getProperty("line.separator");

		// "sep=;" as the first line tells spreadsheet programs such as Excel to split cells on
		// ';'.
		if (diaIndice == 0) {//Cabeçalho do Arquivo
			formatter.format("%s", separator);
			formatter.format(jumpLine);
			// Label and value are joined with ';' inside one argument, so they land in two
			// adjacent cells.
			formatter.format(formatSpecial, c.getString(R.string.serie_) + separator2 + Medidor.serieString);
			formatter.format(jumpLine);
			formatter.format(formatSpecial, c.getString(R.string.data_) + separator2 + Globais.getDia());
			formatter.format(jumpLine);
			formatter.format(formatSpecial, c.getString(R.string.hora_) + separator2 + Globais.getHora());
			formatter.format(jumpLine);
			formatter.format(formatSpecial, c.getString(AuxPercentil.isAndamento ? R.string.semana_andamento : R.string.semana_finalizada));
			formatter.format(jumpLine);
			formatter.format(jumpLine);
			formatter.format(jumpLine);
		}

		if (diaIndice == 7) {
			formatter.format(formatSpecial, c.getString(R.string.indicador_semanal));
		} else {
			formatter.format(formatSpecial, c.getString(R.string.dia) + " " + String.valueOf(diaIndice + 1));
		}

		formatter.format(jumpLine);
		formatter.format(formatSpecial, c.getString(R.string.estampa_tempo));
		formatter.format(formatSpecial, AuxPercentil.estampaTempo[diaIndice]);
		formatter.format(jumpLine);
		formatter.format(formatSpecial, c.getString(R.string.leituras));
		formatter.format(formatSpecial, c.getString(R.string.faseA));
		formatter.format(formatSpecial, c.getString(R.string.faseB));
		formatter.format(formatSpecial, c.getString(R.string.faseC));
		formatter.format(jumpLine);

		formatter.format(formatSpecial, c.getString(R.string.tensao));
		formatter.format(formatSpecial, AuxPercentil.tensao[diaIndice][0]);
		formatter.format(formatSpecial, AuxPercentil.tensao[diaIndice][1]);
		formatter.format(formatSpecial, AuxPercentil.tensao[diaIndice][2]);
		formatter.format(jumpLine);

		formatter.format(formatSpecial, c.getString(R.string.pst));
		formatter.format(formatSpecial, AuxPercentil.pst[diaIndice][0]);
		formatter.format(formatSpecial, AuxPercentil.pst[diaIndice][1]);
		formatter.format(formatSpecial, AuxPercentil.pst[diaIndice][2]);
		formatter.format(jumpLine);

		formatter.format(formatSpecial, c.getString(R.string.thd));
		formatter.format(formatSpecial, AuxPercentil.thd[diaIndice][0]);
		formatter.format(formatSpecial, AuxPercentil.thd[diaIndice][1]);
		formatter.format(formatSpecial, AuxPercentil.thd[diaIndice][2]);
		formatter.format(jumpLine);

		formatter.format(formatSpecial, c.getString(R.string.thd_agrupamento));
		formatter.format(formatSpecial, AuxPercentil.thdAgrupamento[diaIndice][0]);
		formatter.format(formatSpecial, AuxPercentil.thdAgrupamento[diaIndice][1]);
		formatter.format(formatSpecial, AuxPercentil.thdAgrupamento[diaIndice][2]);
		formatter.format(jumpLine);

		formatter.format(formatSpecial, c.getString(R.string.desequilibrio_default));
		formatter.format(formatSpecial, AuxPercentil.desequilibrio[diaIndice]);
		formatter.format(jumpLine);

		for (int i = 0; i < 40; i++) {

			for (int j = 0; j < 3; j++) {

				if (j == 0) {
					formatter.format(formatSpecial, "H" + String.valueOf(i + 1));
				}

				formatter.format(formatSpecial, AuxPercentil.harmonicas[diaIndice][i][j]);
			}

			formatter.format(jumpLine);
		}

		// As in textFile, the slot is cleared after formatting.
		AuxPercentil.tensao[diaIndice] = null;
		AuxPercentil.pst[diaIndice] = null;
		AuxPercentil.thd[diaIndice] = null;
		AuxPercentil.thdAgrupamento[diaIndice] = null;
		AuxPercentil.desequilibrio[diaIndice] = null;

		AuxPercentil.estampaTempo[diaIndice] = null;
		AuxPercentil.harmonicas[diaIndice] = null;

		formatter.format(jumpLine);

		formatter.close();

		return temp.toString();
	}

}
