/*
 * Reads power-quality event logs (sags, swells, and interruptions overall or per phase) from the
 * meter over Modbus and turns them into display rows held in AuxEventos.mEventList. It can save
 * those rows as a .txt or .csv file, write the event thresholds and nominal voltage, and clear the
 * meter's event memory. lerEvento picks a coil, a record size and header labels from
 * AuxEventos.eventoAtual. inicializarLeituraEventos then obtains the event count, and
 * realizarLeitura reads each file record through formatEvent. The file writers read only the
 * static state that lerEvento fills (mEventList, dia, hora, afundamentoElevacao), so they give
 * meaningful output only after a read. Busy status is polled at input register 33911, where 0
 * means free.
 */
package br.com.pelnovel.krondroid.comunicacao.bridge;

import android.content.Context;
import android.os.Environment;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxEventos;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;
import br.com.pelnovel.krondroid.util.Storage;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.HashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class EventosCB {

	private static final String TAG = "EventosCB ";

	/**
	 * Header labels for the current event type, assigned by reference from AuxEventos.label1 or
	 * label2, so writing faixa[0] also changes that shared array. lerEvento sets it and
	 * realizarLeitura reads it, so it must be set before realizarLeitura runs.
	 */
	private static String[] faixa;

	/**
	 * Returns true only when the meter reports at least one event of the selected type and the
	 * rows have been rebuilt. It returns false for eventoAtual -1, for a failed count read, and
	 * for zero events.
	 */
	public static boolean lerEvento() {

		boolean resultado = false;
		int qtResp = -1;
		int coil = -1;
		int sector = AuxEventos.eventoAtual;
		// The sector number doubles as the file number for MB_ReadFileRecord. qtResp is passed as
		// that call's third argument: 9 for sags and swells, 11 for interruptions.
		switch (sector) {
		// No event selected, so it returns before any Modbus traffic.
		case -1:
			return resultado;
		case 19: // afundamento
			qtResp = 9;
			coil = 101;
			// True selects the five-column layout with the extra "fourth" (phase) column.
			// Interruptions use four columns.
			AuxEventos.afundamentoElevacao = true;
			faixa = AuxEventos.label1;
			// Sags and swells put the title in both column 0 and column 3 of label1.
			faixa[0] = faixa[3] = Globais.contextoAtual
					.getString(R.string.afundamento_title);
			break;
		case 20: // elevacao
			qtResp = 9;
			coil = 102;
			AuxEventos.afundamentoElevacao = true;
			faixa = AuxEventos.label1;
			faixa[0] = faixa[3] = Globais.contextoAtual
					.getString(R.string.elevacao_title);
			break;
		case 21: // interrupcao
			qtResp = 11;
			coil = 103;
			AuxEventos.afundamentoElevacao = false;
			faixa = AuxEventos.label2;
			faixa[0] = Globais.contextoAtual
					.getString(R.string.interrupcao_title);
			break;
		case 22: // interrupcao fase1
			qtResp = 11;
			AuxEventos.afundamentoElevacao = false;
			coil = 104;
			faixa = AuxEventos.label2;
			faixa[0] = Globais.contextoAtual
					.getString(R.string.interrupcao_fase1_title);
			break;
		case 23: // interrupcao fase2
			qtResp = 11;
			AuxEventos.afundamentoElevacao = false;
			coil = 105;
			faixa = AuxEventos.label2;
			faixa[0] = Globais.contextoAtual
					.getString(R.string.interrupcao_fase2_title);
			break;
		case 24: // interrupcao fase3
			qtResp = 11;
			AuxEventos.afundamentoElevacao = false;
			coil = 106;
			faixa = AuxEventos.label2;
			faixa[0] = Globais.contextoAtual
					.getString(R.string.interrupcao_fase3_title);
			break;
		default:
			break;
		}

		// amount is -1 on an invalid packet or exception, otherwise the count read from register
		// 33916. Only a positive count leads to reading records.
		int amount = inicializarLeituraEventos(coil);
		KLog.i("Quantidade eventos: ", String.valueOf(amount));
		if (amount > 0) { // quantidade de eventos de um determinado tipo
			// lerHoraAtualDisp never returns null. On failure dia and hora become empty strings
			// rather than keeping old values.
			String[] horaDisp = lerHoraAtualDisp();
			if (horaDisp != null) {
				AuxEventos.dia = horaDisp[0];
				AuxEventos.hora = horaDisp[1];
			}

			realizarLeitura(sector, qtResp, amount);

			KLog.i(TAG, "Fim da leitura de eventos");
			resultado = true;
		}
		return resultado;
	}

	/**
	 * Waits until register 33911 reads 0, forces the event-type coil, waits for 0 again, and only
	 * then reads the count at 33916. It returns -1 on any invalid packet or exception. Neither
	 * wait loop has a retry limit: it keeps polling while valid packets report a nonzero status.
	 */
	private static int inicializarLeituraEventos(int coil) {
		int qtd = -1;
		byte[] bMemo;
		// aguarda a memoria do medidor ficar livre
		do {
			bMemo = Globais.modbus.MB_ReadInputRegister(33911, 1);
			if (!Funcoes.pacoteValido(bMemo))
				return qtd;
		} while (Funcoes.TwobyteArrayToInt(bMemo, 1) != 0x0000);
		try {
			// The second wait makes sure the count is read only after the status returns to 0
			// following the coil write.
			Globais.modbus.MB_ForceSingleCoil(coil, 1);
			do {
				bMemo = Globais.modbus.MB_ReadInputRegister(33911, 1);
				if (!Funcoes.pacoteValido(bMemo))
					return qtd;
			} while (Funcoes.TwobyteArrayToInt(bMemo, 1) != 0x0000);
			bMemo = Globais.modbus.MB_ReadInputRegister(33916, 1);
			if (Funcoes.pacoteValido(bMemo))
				qtd = Funcoes.TwobyteArrayToInt(bMemo, 1);
			else
				qtd = -1;
			// Normalises any negative value to -1, so callers only need to test for a value above
			// 0.
			if (qtd < 0)
				qtd = -1;
		} catch (Exception e ) {
			KLog.e(TAG + "fazerProcedimento()", e.getMessage());
		}
		return qtd;
	}

	/**
	 * Clears mEventList, adds a header row built from faixa, then adds one row per event. Records
	 * are requested with index 0..amount-1, while the displayed counter is x+1. An invalid packet
	 * still adds a row, filled with failure text, and the loop continues. An exception stops the
	 * loop and keeps only the rows added so far.
	 */
	private static void realizarLeitura(int sector, int qtResp, int amount) {
		String[] format = new String[5];

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("counter", faixa[0]);
		map.put("first", faixa[1]);
		map.put("second", faixa[2]);
		map.put("third", faixa[3]);
		// The "fourth" key exists only for sags and swells. Both file writers test the same flag
		// before reading it, so the flag and the keys must stay in agreement.
		if (AuxEventos.afundamentoElevacao)
			map.put("fourth", faixa[4]);

		AuxEventos.mEventList.clear();

		AuxEventos.mEventList.add(map);

		for (int x = 0; x < amount; x++) {
			try {
				KLog.i("Lendo evento: ", "" + (x + 1));
				byte[] bEvento = Globais.modbus.MB_ReadFileRecord(
						sector, x, qtResp);
				if (Funcoes.pacoteValido(bEvento)) {
					format = formatEvent(sector, x + 1, bEvento);
				} else {
					// The array is reused, so a failed record overwrites all five entries,
					// including the unused fifth one for interruptions.
					for (int i = 0; i < format.length; i++)
						format[i] = "<falha na leitura>";
				}
				map = new HashMap<String, String>();
				map.put("counter", format[0]);
				map.put("first", format[1]);
				map.put("second", format[2]);
				map.put("third", format[3]);
				if (AuxEventos.afundamentoElevacao)
					map.put("fourth", format[4]);
				AuxEventos.mEventList.add(map);
			} catch (Exception e) {
				KLog.e(TAG + "realizarLeitura()", e.getMessage());
				break;
			}
		}
	}

	/**
	 * Reads three input registers from 33913. It joins formatted entries 1–3 with slashes as the
	 * date and entries 4–6 with colons as the time.
	 */
	private static String[] lerHoraAtualDisp() {
		String[] resp = { "", "" };

		try {
			byte[] bTempo = Globais.modbus.MB_ReadInputRegister(33913, 3);
			if (Funcoes.pacoteValido(bTempo)) {
				String[] estampaTempo = formatTimeStamp(bTempo);
				resp[0] = estampaTempo[1] + "/" + estampaTempo[2] + "/"
						+ estampaTempo[3];
				resp[1] = estampaTempo[4] + ":" + estampaTempo[5] + ":"
						+ estampaTempo[6];
			}
		} catch (Exception e) {
			KLog.e(TAG + "lerHoraAtualDisp()", e.getMessage());
		}
		return resp;
	}

	/**
	 * Entry 0 is skipped and left null. Every other byte becomes two lowercase hex digits, so 0x09
	 * gives "09", 0x25 gives "25" and 0x0A gives "0a". The output array has the same length as the
	 * packet, so callers index it by byte position.
	 */
	private static String[] formatTimeStamp(byte[] b) {
		String[] response = new String[b.length];
		for (int i = 1; i < b.length; i++) {
			try {
				response[i] = Integer.toHexString(b[i] & 0xff);
				if (response[i].length() < 2)
					response[i] = "0" + response[i];
			} catch (Exception ex) {
				response[i] = "<falha na formatação>";
				KLog.e(TAG + "formatTimeStamp()", ex.getMessage());
			}
		}
		return response;
	}

	/**
	 * Fields are taken by fixed byte positions. For sags and swells, bytes 2–4 form a date, 5–7 a
	 * time with bytes 8–9 after the comma, and 10–14 a second time-style field. A float at byte 15
	 * is scaled and suffixed with a unit prefix and "V", and byte 1 names the phases. For
	 * interruptions, bytes 1–8 and 9–16 form two date-time stamps, 17–21 a time-style field, and
	 * column 4 is left empty.
	 */
	private static String[] formatEvent(int evento, int pos, byte[] b) {
		String[] responseArray = new String[5];
		String[] formatedArray = null;
		formatedArray = formatTimeStamp(b);

		DecimalFormat format = new DecimalFormat("#0.000");
		double valor;

		// Pads the counter to two digits: 7 becomes "07", while 12 stays "12".
		responseArray[0] = (pos < 10) ? "0" + pos : String.valueOf(pos);

		switch (evento) {
		case 19: // afundamento
		case 20: // elevacao
			responseArray[1] = formatedArray[2] + "/" + formatedArray[3] + "/"
					+ formatedArray[4] + "\n" + formatedArray[5] + ":"
					+ formatedArray[6] + ":" + formatedArray[7] + ","
					+ formatedArray[8] + formatedArray[9];
			responseArray[2] = formatedArray[10] + ":" + formatedArray[11]
					+ ":" + formatedArray[12] + "," + formatedArray[13]
					+ formatedArray[14];
			valor = Funcoes.byteArrayToFloat(b, 15);
			responseArray[3] = format.format(Funcoes.scaleNumber(valor)) + " "
					+ Funcoes.validateScale(valor) + "V";
			// Byte 1 acts as phase bits: 1 is Va, 2 is Vb and 4 is Vc, so 5 (1+4) gives "Va/Vc"
			// and 7 gives all three. Zero, negative values and values above 7 give "Nenhuma".
			switch (b[1]) {
			case 1:
				responseArray[4] = "Va";
				break;
			case 2:
				responseArray[4] = "Vb";
				break;
			case 3:
				responseArray[4] = "Va/Vb";
				break;
			case 4:
				responseArray[4] = "Vc";
				break;
			case 5:
				responseArray[4] = "Va/Vc";
				break;
			case 6:
				responseArray[4] = "Vb/Vc";
				break;
			case 7:
				responseArray[4] = "Va/Vb/Vc";
				break;
			default:
				responseArray[4] = "Nenhuma";
				break;
			}
			break;

		case 21: // interrupcao
		case 22: // interrupcao fase1
		case 23: // interrupcao fase2
		case 24: // interrupcao fase3
			responseArray[1] = formatedArray[1] + "/" + formatedArray[2] + "/"
					+ formatedArray[3] + "\n" + formatedArray[4] + ":"
					+ formatedArray[5] + ":" + formatedArray[6] + ","
					+ formatedArray[7] + formatedArray[8];
			responseArray[2] = formatedArray[9] + "/" + formatedArray[10] + "/"
					+ formatedArray[11] + "\n" + formatedArray[12] + ":"
					+ formatedArray[13] + ":" + formatedArray[14] + ","
					+ formatedArray[15] + formatedArray[16];
			responseArray[3] = formatedArray[17] + ":" + formatedArray[18]
					+ ":" + formatedArray[19] + "," + formatedArray[20]
					+ formatedArray[21];
			responseArray[4] = "";
			break;
		}
		return responseArray;
	}

	/**
	 * Writes AuxEventos.filename plus the extension under the external-storage folder
	 * KronDroid/Eventos. It returns false if the storage or path check fails. An extension other
	 * than .csv or .txt saves empty content, and an unlisted event type leaves the tag empty.
	 */
	public static boolean salvarEvento() {
		boolean ok = false;
		Context context = Globais.contextoAtual;
		String filename = AuxEventos.filename;
		if (Storage.checkState()) {
			String tag = "";
			String ext = AuxEventos.extension;
			switch (AuxEventos.eventoAtual) {
			case 19: // afundamento
				tag = context.getString(R.string.afundamento);
				break;
			case 20: // elevacao
				tag = context.getString(R.string.elevacao);
				break;
			case 21: // interrupcao
				tag = context.getString(R.string.interrupcao);
				break;
			case 22: // interrupcao_fase1
				tag = context.getString(R.string.interrupcao_fase1);
				break;
			case 23: // interrupcao_fase2
				tag = context.getString(R.string.interrupcao_fase2);
				break;
			case 24: // interrupcao_fase3
				tag = context.getString(R.string.interrupcao_fase3);
				break;
			}
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/KronDroid/Eventos";
			File file = new File(path, filename + ext);
			if (Storage.checkPath(path)) {
				String conteudo = "";
				if (ext.equals(".csv"))
					conteudo = prepararArquivoCsv(tag,
							AuxEventos.afundamentoElevacao);
				else if (ext.equals(".txt"))
					conteudo = prepararArquivoTxt(tag,
							AuxEventos.afundamentoElevacao);
				ok = Storage.saveAsText(file, conteudo, TAG + "salvarEvento()");
			}
		}
		return ok;
	}

	/**
	 * Each cell is padded to at least 30 characters and followed by ";". Table cells get a leading
	 * tab, and embedded newlines become spaces so each event stays on one line. The column check
	 * reads the AuxEventos flag, not the parameter.
	 */
	private static String prepararArquivoTxt(String tag,
			boolean afundamentoElevacao) {
		StringBuffer temp = new StringBuffer();
		Formatter formatter = new Formatter(temp);
		Context c = Globais.contextoAtual;
		String tab = "\t";
		String space = ";";
		String formatoCampo = "%-30s" + space;
		String jumpLine = System.getProperty("line.separator");

		formatter.format(formatoCampo, c.getString(R.string.serie_)
				+ Medidor.serieString);
		formatter.format(jumpLine);
		formatter.format(formatoCampo, c.getString(R.string.data_) + AuxEventos.dia);
		formatter.format(jumpLine);
		formatter.format(formatoCampo, c.getString(R.string.hora_) + AuxEventos.hora);
		formatter.format(jumpLine);
		formatter.format(formatoCampo, c.getString(R.string.evento) + " " + tag);
		formatter.format(jumpLine);
		formatter.format(jumpLine);

		// Row 0 is the header built from faixa, so the labels print before the events.
		for (int i = 0; i < AuxEventos.mEventList.size(); i++) {
			HashMap<String, String> map = AuxEventos.mEventList.get(i);
			formatter.format(formatoCampo,
					tab + map.get("counter").replace('\n', ' '));
			formatter.format(formatoCampo,
					tab + map.get("first").replace('\n', ' '));
			formatter.format(formatoCampo,
					tab + map.get("second").replace('\n', ' '));
			formatter.format(formatoCampo,
					tab + map.get("third").replace('\n', ' '));
			if (AuxEventos.afundamentoElevacao)
				formatter.format(formatoCampo,
						tab + map.get("fourth").replace('\n', ' '));
			formatter.format(jumpLine);
		}
		formatter.format(jumpLine);
		formatter.close();
		return temp.toString();
	}

	/**
	 * The comment's spreadsheet concern is handled by wrapping values as ="...", so the date and
	 * time text is kept as written. The third column is wrapped only for interruptions, where it
	 * is a time; for sags and swells it is a voltage.
	 */
	private static String prepararArquivoCsv(String tag,
			boolean afundamentoElevacao) {
		StringBuffer temp = new StringBuffer();
		Formatter formatter = new Formatter(temp);
		// OMITE CARACTERES IMPRESSOS À VISTA QUANDO ABRE-SE O ARQUIVO NO EXCEL
		Context c = Globais.contextoAtual;
		String space = ";";
		String prefixoAspas = "=\"";
		String sufixoAspas = "\"";
		String prefixoTerceiro = "";
		String sufixoTerceiro = "";
		String jumpLine = System.getProperty("line.separator");
		if (!afundamentoElevacao) {
			prefixoTerceiro = "=\"";
			sufixoTerceiro = "\"";
		}

		// The leading "sep=;" line declares the semicolon delimiter to the spreadsheet.
		formatter.format("%s", "sep=;" + jumpLine);
		formatter.format("%s", c.getString(R.string.serie_)
				+ Medidor.serieString + space + jumpLine);
		formatter.format("%s", c.getString(R.string.data_) + prefixoAspas
				+ AuxEventos.dia + sufixoAspas + space + jumpLine);
		formatter.format("%s", c.getString(R.string.hora_) + AuxEventos.hora
				+ space + jumpLine);
		formatter.format("%s", c.getString(R.string.evento) + tag + space
				+ jumpLine);
		formatter.format("%s", jumpLine);

		for (int i = 0; i < AuxEventos.mEventList.size(); i++) {
			HashMap<String, String> map = AuxEventos.mEventList.get(i);
			formatter.format("%s",
					map.get("counter").replace('\n', ' ') + space);
			formatter.format("%s", prefixoAspas
					+ map.get("first").replace('\n', ' ') + sufixoAspas + space);
			formatter.format("%s", prefixoAspas
					+ map.get("second").replace('\n', ' ') + sufixoAspas + space);
			formatter.format("%s", prefixoTerceiro
					+ map.get("third").replace('\n', ' ') + sufixoTerceiro + space);
			if (AuxEventos.afundamentoElevacao)
				formatter.format("%s",
						map.get("fourth").replace('\n', ' ') + space);
			formatter.format("%s", jumpLine);
		}
		formatter.close();
		return temp.toString();
	}

	/**
	 * Writes six thresholds in three pairs. Each float's bytes are reversed, and each 8-byte pair
	 * goes to four registers starting at 42011, then 42015, then 42019. A failed pair returns
	 * false at once, leaving earlier pairs written and Medidor unchanged. Medidor's thresholds are
	 * updated once all three pairs succeed, even if the later nominal-voltage write at 40008
	 * fails.
	 */
	public static boolean configurarEvento() {
		String tag = "configurarEvento()";
		byte[] buffer_out = new byte[8];
		int j = 0;
		byte[] buffIn = null;
		byte[] aux;
		int reg = 42011;
		float valores[] = { Globais.limiteAfundamento,
				Globais.histereseAfundamento, Globais.limiteElevacao,
				Globais.histereseElevacao, Globais.limiteInterrupcao,
				Globais.histereseInterrupcao };
		for (int i = 0; i < valores.length; i++) {
			aux = Funcoes.floatToByteArray(valores[i]);
			// inverte a ordem dos bytes para a escrita
			for (int indice = aux.length - 1; indice >= 0; indice--)
				buffer_out[j++] = aux[indice];
			// a cada par de valores realiza a escrita multipla no medidor
			if (i % 2 == 1)
			{
				// salva no medidor
				buffIn = null;
				// Each exception is only logged, leaving buffIn null, so the validity check below
				// turns any failure into a false return.
				try {
					buffIn = Globais.modbus.MB_PresetMultipleRegister(reg, 4,
							buffer_out);
				} catch (CancellationException e) {
					KLog.e(TAG + tag, "CancellationException");
				} catch (InterruptedException e) {
					KLog.e(TAG + tag, "InterruptedException");
				} catch (ExecutionException e) {
					KLog.e(TAG + tag, "ExecutionException");
				} catch (TimeoutException e) {
					KLog.e(TAG + tag, "TimeoutException");
				} catch (Exception ex) {
					KLog.e(TAG + tag, ex.getMessage());
				}
				// verificando a confirmacao da gravacao
				if (Funcoes.pacoteValido(buffIn))
					;
				else
					return false;
				// Resets the buffer for the next pair and advances by 4 registers, two per float.
				j = 0;
				reg += 4;
				buffer_out = new byte[8];
			}
		}
		Medidor.limiteAfundamento = Globais.limiteAfundamento;
		Medidor.histereseAfundamento = Globais.histereseAfundamento;
		Medidor.limiteElevacao = Globais.limiteElevacao;
		Medidor.histereseElevacao = Globais.histereseElevacao;
		Medidor.limiteInterrupcao = Globais.limiteInterrupcao;
		Medidor.histereseInterrupcao = Globais.histereseInterrupcao;
		aux = Funcoes.floatToByteArray(Globais.tensaoNominal);
		// Same byte reversal as the threshold loop, packed directly into a 4-byte buffer for two
		// registers.
		buffer_out = new byte[] { aux[3], aux[2], aux[1], aux[0] };
		buffIn = null;
		try {
			buffIn = Globais.modbus.MB_PresetMultipleRegister(40008, 2,
					buffer_out);
		} catch (CancellationException e) {
			KLog.e(TAG + tag, "CancellationException");
		} catch (InterruptedException e) {
			KLog.e(TAG + tag, "InterruptedException");
		} catch (ExecutionException e) {
			KLog.e(TAG + tag, "ExecutionException");
		} catch (TimeoutException e) {
			KLog.e(TAG + tag, "TimeoutException");
		} catch (Exception ex) {
			KLog.e(TAG + tag, ex.getMessage());
		}
		boolean sucesso;
		if (Funcoes.pacoteValido(buffIn)) {
			sucesso = true;
			Medidor.tensaoNominal = Globais.tensaoNominal;
		} else
			sucesso = false;
		return sucesso;
	}

	/**
	 * Waits for memory to be free, forces coil 100, and waits again. It returns true only if the
	 * last status read was 0. The loops also stop on a null or invalid packet, leaving statusMemo
	 * at its last valid value (or -1), which then yields false. An exception also returns false.
	 */
	public static boolean apagarEvento() {
		try {
			int statusMemo = -1;
			byte[] bMemo;
			while ((bMemo = Globais.modbus.MB_ReadInputRegister(33911, 1)) != null) {
				if (Funcoes.pacoteValido(bMemo)) {
					statusMemo = Funcoes.TwobyteArrayToInt(bMemo, 1);
					if (statusMemo == 0x0000)
						break;
				} else
					break;
			}
			// This runs even if the first wait ended on a bad packet instead of a free status.
			Globais.modbus.MB_ForceSingleCoil(100, 1);
			while ((bMemo = Globais.modbus.MB_ReadInputRegister(33911, 1)) != null) {
				if (Funcoes.pacoteValido(bMemo)) {
					statusMemo = Funcoes.TwobyteArrayToInt(bMemo, 1);
					if (statusMemo == 0x0000)
						break;
				} else
					break;
			}
			boolean sucesso = false;
			if (statusMemo == 0)
				sucesso = true;

			return sucesso;
		} catch (Exception e) {
			KLog.e(TAG + "apagarEvento()", e.getMessage());
		}
		return false;
	}

}
