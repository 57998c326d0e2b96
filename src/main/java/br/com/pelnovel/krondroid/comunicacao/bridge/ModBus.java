/*
 * Builds Modbus RTU request frames, sends them through the shared port in Globais.porta, reads the
 * reply with MB_receber, and checks the reply before returning data or an ErrorCodes value. Each
 * request method fills a byte array with slave address, function code and fields, then appends the
 * CRC from MB_CalcCRC with its two halves in the reverse order of the other 16-bit fields. Most
 * replies are checked in this order: length, slave address, exception bit, function code, CRC and
 * echoed fields. Register reads return an array whose first byte is a count and whose remaining
 * bytes are the data, or a one-byte array holding an error code, and several methods share the
 * ReturnBuffer field for this. The serial-number requests use address 0, and MB_ReadAddress and
 * MB_ReadConfigDisp each make an MB_ReadNSerie round trip before sending their own frame.
 */
package br.com.pelnovel.krondroid.comunicacao.bridge;

import br.com.pelnovel.krondroid.model.ErrorCodes;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class ModBus {
	int iNSerie;
	/**
	 * Number of bit steps per byte in MB_CalcCRC; the inner loop there runs j from 1 to NUM_SHIFT.
	 */
	int NUM_SHIFT = 8;
	int POLINOMIAL = 40961;

	/**
	 * Supplies the result codes written into the first byte of failure results.
	 */
	ErrorCodes Erro = new ErrorCodes();

	/**
	 * Result array shared by the read methods. Each call assigns a new array before writing to it,
	 * so arrays already returned to callers are not changed by later calls.
	 */
	byte[] ReturnBuffer = new byte[1];

	/**
	 * Reads up to tamanho bytes from the shared port. When the read throws any of the four caught
	 * exceptions it logs the exception and returns null, and the caller's later buffer_in.length
	 * then throws a NullPointerException.
	 */
	private byte[] MB_receber(int tamanho) {
		byte[] result = null;
		try {
			result = Globais.porta.receber(tamanho);
		} catch (InterruptedException e) {
			KLog.i("ModBus InterruptedException", e.getMessage());
		} catch (ExecutionException e) {
			KLog.i("ModBus ExecutionException", e.getMessage());
		} catch (CancellationException e) {
			KLog.i("ModBus CancellationException", e.getMessage());
		} catch (TimeoutException e) {
			KLog.i("ModBus TimeoutException", e.getMessage());
		}
		return result;
	}

	// CRC-16 Modbus (reflected polynomial 0xA001, initial value 0xFFFF)
	int MB_CalcCRC(int Length, byte[] ptr_num) {
		int cont;
		int i;
		int j;
		int checksum = 65535;

		// Table of unsigned byte values with room for 256 bytes. A Length above 256 throws inside
		// the try, the empty catch swallows it, and a partial checksum is returned, which is why
		// callers reject frames over 256 bytes before calling.
		int[] aux = new int[256];

		try {
			// Converts each signed byte to 0..255, for example byte -1 becomes 255, so XOR into
			// the checksum never sets the upper bits.
			for (cont = 0; cont < Length; cont++) {
				if (ptr_num[cont] < 0) {
					aux[cont] = ((int) ptr_num[cont]) + 256;
				} else {
					aux[cont] = ((int) ptr_num[cont]);
				}

			}

			for (i = 0; i < Length; i++) {
				checksum ^= aux[i];
				// Worked step for a first byte of 0x01: 0xFFFF ^ 0x01 = 0xFFFE; its low bit is 0,
				// so it shifts to 0x7FFF; its low bit is 1, so it becomes 0x3FFF ^ 0xA001 =
				// 0x9FFE, and so on for eight steps.
				for (j = 1; j < (NUM_SHIFT + 1); j++) {
					if ((checksum & 1) == 0)
						checksum >>= 1;
					else
						checksum = (char) ((checksum >> 1) ^ POLINOMIAL);
				}
			}
		} catch (Exception ex) {
		}
		return checksum;
	}

	/**
	 * Sends function 5 (force single coil) to slave 1 and returns 1 when the device echoes the
	 * exact request. Otherwise it returns an ErrorCodes value.
	 */
	public int MB_ForceSingleCoil(int iCoil, int iState) {
		byte buffer_out[] = new byte[8];
		byte buffer_in[] = new byte[8];
		byte aux[] = new byte[2];

		byte resultado;

		// Converts the one-based coil number to the zero-based wire address, so coil 1 is sent as
		// address 0.
		aux = Funcoes.intToTwoBytes(iCoil - 1);

		buffer_out[0] = 1;
		buffer_out[1] = 5;
		buffer_out[2] = aux[0];
		buffer_out[3] = aux[1];
		// The Modbus standard encodes ON as 0xFF00 and OFF as 0x0000; any iState other than 1 is
		// sent as OFF.
		if (iState == 1) {
			buffer_out[4] = (byte) 255;
			buffer_out[5] = 0;
		} else {
			buffer_out[4] = 0;
			buffer_out[5] = 0;
		}

		int crc = MB_CalcCRC(6, buffer_out);

		aux = Funcoes.intToTwoBytes(crc);

		// CRC halves are written opposite to the address halves, matching the low-byte-first CRC
		// order of Modbus RTU. Every reply check below compares them in the same order.
		buffer_out[6] = aux[1];
		buffer_out[7] = aux[0];

		Globais.porta.enviar(buffer_out);
		try {
			// Waits 50 ms after sending before reading; an interrupt only shortens the wait.
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}

		int Num_Bytes;
		buffer_in = MB_receber(8);

		Num_Bytes = buffer_in.length;

		// A normal reply echoes all 8 request bytes; an exception reply is 5 bytes (address,
		// function | 0x80, code, CRC).
		if ((Num_Bytes != 8) && (Num_Bytes != 5))
			resultado = Erro.ERRO_COMUNICACAO;
		else if (buffer_in[0] != buffer_out[0])
			resultado = Erro.ERRO_MENSAGEM;
		else if ((buffer_in[1] & 0x80) != 0) {
			// With the high bit set, byte 2 is the standard exception code: 1, 2 and 3 get their
			// own results and any other code gives ERRO_MENSAGEM.
			if (((buffer_in[1] & 0x7F)) != buffer_out[1])
				resultado = Erro.ERRO_MENSAGEM;
			else if (buffer_in[2] == 0x01)
				resultado = Erro.ILEGAL_FUNCTION;
			else if (buffer_in[2] == 0x02)
				resultado = Erro.ILEGAL_DATA_ADDRESS;
			else if (buffer_in[2] == 0x03)
				resultado = Erro.ILEGAL_DATA_VALUE;
			else
				resultado = Erro.ERRO_MENSAGEM;
		} else if (buffer_in[1] != buffer_out[1])
			resultado = Erro.ERRO_MENSAGEM;
		else {

			// The CRC is taken over the first 6 reply bytes and compared with bytes 6 and 7, and
			// then the address and value must match what was sent.
			int crc1 = MB_CalcCRC(6, buffer_in);

			aux = Funcoes.intToTwoBytes(crc1);

			if (aux[1] != buffer_in[6])
				resultado = Erro.ERRO_MENSAGEM;
			else if (aux[0] != buffer_in[7])
				resultado = Erro.ERRO_MENSAGEM;
			else if ((buffer_in[2] != buffer_out[2])
					|| (buffer_in[3] != buffer_out[3])
					|| (buffer_in[4] != buffer_out[4])
					|| (buffer_in[5] != buffer_out[5]))
				resultado = Erro.ERRO_MENSAGEM;
			else
				resultado = 1;
		}
		// The byte code widens to int, so 1 means success and any other value is the chosen error
		// code.
		return (resultado);
	}

	/**
	 * Sends function 16 (preset multiple registers) to slave 1, writing iNReg registers taken from
	 * pbyBuffer. On success it returns {4, addrHi, addrLo, qtyHi, qtyLo} from the echo; otherwise
	 * it returns a one-byte error array. Port exceptions from the receive step are thrown to the
	 * caller.
	 */
	public byte[] MB_PresetMultipleRegister(int iRegIni, int iNReg,
			byte[] pbyBuffer) throws CancellationException,
			InterruptedException, ExecutionException, TimeoutException {

		// The frame is 7 header bytes, 2 bytes per register and 2 CRC bytes; for 3 registers that
		// is 15 bytes.
		byte[] buffer_out = new byte[9 + 2 * iNReg];
		byte buffer_in[];
		byte[] aux = new byte[2];
		// Local result buffer; the ReturnBuffer field is not touched here
		byte[] ReturnBuffer;

		int i, k, tentativas;
		tentativas = 0;
		// Holding register numbers are one-based from 40001, so 40001 becomes wire address 0 and
		// 40010 becomes 9.
		aux = Funcoes.intToTwoBytes(iRegIni - 40000 - 1);

		buffer_out[0] = 1;
		buffer_out[1] = 16;
		buffer_out[2] = aux[0];
		buffer_out[3] = aux[1];
		aux = Funcoes.intToTwoBytes(iNReg);
		buffer_out[4] = aux[0];
		buffer_out[5] = aux[1];
		// Data byte count; the cast keeps only the low 8 bits.
		buffer_out[6] = (byte) (iNReg * 2);

		// pbyBuffer must hold at least 2*iNReg bytes, or this copy throws
		// ArrayIndexOutOfBoundsException.
		for (k = 0, i = 7; k < iNReg * 2; k++, i++)
			buffer_out[i] = pbyBuffer[k];

		// Stops frames that MB_CalcCRC's 256-entry table cannot hold. For example, 124 registers
		// give 255 bytes and pass, while 125 give 257 and return ERRO_MENSAGEM.
		if ((iNReg * 2 + 7) > 256) {
			ReturnBuffer = new byte[1];
			ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
			return ReturnBuffer;
		}

		int crc = MB_CalcCRC(iNReg * 2 + 7, buffer_out);

		aux = Funcoes.intToTwoBytes(crc);

		// After the copy, i equals 7 + 2*iNReg, so the CRC fills the last two slots of the 9 +
		// 2*iNReg array.
		buffer_out[i++] = aux[1];
		buffer_out[i] = aux[0];

		Globais.porta.enviar(buffer_out);
		int Num_Bytes;
		do {

			// Reads from the port directly instead of through MB_receber, so its exceptions leave
			// through the throws clause.
			buffer_in = Globais.porta.receber(8);

			Num_Bytes = buffer_in.length;

			// Any reply of 3 bytes or fewer returns at once. Otherwise the result holds one count
			// byte plus the reply minus address, function and CRC: 5 bytes for an 8-byte echo, or
			// 2 bytes for a 5-byte exception reply.
			if (Num_Bytes <= 3) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
				return ReturnBuffer;
			} else {
				ReturnBuffer = new byte[Num_Bytes - 3];
			}

		} while (((++tentativas) != 10) && (Num_Bytes == 0));

		if ((Num_Bytes != 8) && (Num_Bytes != 5)) {
			ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
			return ReturnBuffer;
		} else if (buffer_in[0] != buffer_out[0]) {
			ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
			return ReturnBuffer;
		} else if ((buffer_in[1] & 0x80) != 0) {
			// Here only exception code 3 maps to ILEGAL_DATA_VALUE; codes 1, 2 and others all
			// report ERRO_MENSAGEM.
			if (((buffer_in[1] & 0x7F)) != buffer_out[1]) {
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;
			} else if (buffer_in[2] == 0x01) {
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;

			} else if (buffer_in[2] == 0x02) {
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;

			} else if (buffer_in[2] == 0x03) {
				ReturnBuffer[0] = Erro.ILEGAL_DATA_VALUE;
				return ReturnBuffer;

			}

			else {
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;
			}
		} else if (buffer_in[1] != buffer_out[1]) {
			ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
			return ReturnBuffer;
		} else {

			int crc1 = MB_CalcCRC(6, buffer_in);

			aux = Funcoes.intToTwoBytes(crc1);
			if (aux[1] != buffer_in[6]) {
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;

			} else if (aux[0] != buffer_in[7]) {
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;

			} else if ((buffer_in[2] != buffer_out[2])
					|| (buffer_in[3] != buffer_out[3])
					|| (buffer_in[4] != buffer_out[4])
					|| (buffer_in[5] != buffer_out[5])) {
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;

			} else {
				// For an 8-byte reply, k runs 1..4 and copies reply bytes 2..5 (echoed address and
				// quantity) into the result.
				for (i = 2, k = 1; k <= Num_Bytes - 4;) {
					ReturnBuffer[k] = buffer_in[i];

					k++;
					i++;
				}
				// The count byte is 4 for the normal 8-byte echo.
				ReturnBuffer[0] = (byte) (Num_Bytes - 4);
				return ReturnBuffer;
			}
		}
	}

	// Any failure ends in a NullPointerException from unboxing null
	public int MB_ReadAddress() {
		// Sends function 0x71 to address 0 with the device serial, and returns the first byte of
		// an 8-byte reply that carries the same serial and a valid CRC.
		byte buffer_out[] = new byte[8];
		byte buffer_in[] = new byte[8];
		byte aux[] = new byte[4];

		int resultado;

		// Performs a full MB_ReadNSerie exchange first; a failure there throws before this request
		// is sent.
		aux = Funcoes.intToFourBytes(MB_ReadNSerie());

		// Address 0 is the Modbus broadcast address, so the serial in bytes 2..5 selects the
		// device.
		buffer_out[0] = 0;
		buffer_out[1] = 0x71;
		buffer_out[2] = aux[0];
		buffer_out[3] = aux[1];
		buffer_out[4] = aux[2];
		buffer_out[5] = aux[3];

		int crc = MB_CalcCRC(6, buffer_out);

		aux = Funcoes.intToTwoBytes(crc);

		buffer_out[6] = aux[1];
		buffer_out[7] = aux[0];

		Globais.porta.enviar(buffer_out);

		buffer_in = MB_receber(8);

		int Num_Bytes = buffer_in.length;

		// Only an 8-byte reply is considered; there is no separate path for 5-byte exception
		// replies.
		if (Num_Bytes == 8) {
			if (buffer_in[1] != buffer_out[1])
				resultado = (Integer) null;
			else {
				int crc1 = MB_CalcCRC(6, buffer_in);

				aux = Funcoes.intToTwoBytes(crc1);

				if (aux[1] != buffer_in[6])
					resultado = (Integer) null;
				else if (aux[0] != buffer_in[7])
					resultado = (Integer) null;
				else if (buffer_in[2] != buffer_out[2])
					resultado = (Integer) null;
				else if (buffer_in[3] != buffer_out[3])
					resultado = (Integer) null;
				else if (buffer_in[4] != buffer_out[4])
					resultado = (Integer) null;
				else if (buffer_in[5] != buffer_out[5])
					resultado = (Integer) null;
				else
					resultado = buffer_in[0];
			}
		} else
			resultado = (Integer) null;

		// The value is the reply's first byte as a signed byte widened to int.
		return (resultado);
	}

	/**
	 * Sends function 0x79 to address 0 with the device serial, a one-byte start and a one-byte
	 * count. It returns the whole raw reply array when every check passes and null otherwise.
	 */
	public byte[] MB_ReadConfigDisp(int iRegIni, int iNReg) {
		byte buffer_out[] = new byte[10];
		byte buffer_in[];
		byte buffer_resp[];
		byte aux[] = new byte[4];

		aux = Funcoes.intToFourBytes(MB_ReadNSerie());

		buffer_out[0] = 0;
		buffer_out[1] = 0x79;
		buffer_out[2] = aux[0];
		buffer_out[3] = aux[1];
		buffer_out[4] = aux[2];
		buffer_out[5] = aux[3];
		// Only the low 8 bits of each argument are sent; for example, iRegIni 300 goes out as 44.
		buffer_out[6] = (byte) iRegIni;
		buffer_out[7] = (byte) iNReg;

		int crc = MB_CalcCRC(8, buffer_out);

		aux = Funcoes.intToTwoBytes(crc);

		buffer_out[8] = aux[1];
		buffer_out[9] = aux[0];

		Globais.porta.enviar(buffer_out);

		// The accepted reply length is iNReg + 9, or 5 bytes.
		int Num_Esperado = iNReg + 9;

		buffer_in = MB_receber(Num_Esperado);
		buffer_resp = buffer_in;

		int Num_Bytes = buffer_in.length;

		// Every failure yields null; on success the raw response is returned
		if ((Num_Bytes != Num_Esperado) && (Num_Bytes != 5))
			buffer_resp = null;
		else if ((buffer_in[1] & 0x80) != 0)
			buffer_resp = null;
		else if (buffer_in[1] != buffer_out[1])
			buffer_resp = null;
		else {
			// Byte 7 of the reply holds the data length, so the CRC covers the 8 header bytes plus
			// the data. For a length of 4, Fim is 12 and the CRC is read from bytes 12 and 13.
			int Fim = buffer_in[7] + 8;

			// Guards the 256-byte limit of MB_CalcCRC.
			if (Fim > 256)
				buffer_resp = null;
			else {
				int crc1 = MB_CalcCRC(Fim, buffer_in);

				aux = Funcoes.intToTwoBytes(crc1);

				if (aux[1] != buffer_in[Fim])
					buffer_resp = null;
				else if (aux[0] != buffer_in[Fim + 1])
					buffer_resp = null;
				else if (buffer_in[2] != buffer_out[2])
					buffer_resp = null;
				else if (buffer_in[3] != buffer_out[3])
					buffer_resp = null;
				else if (buffer_in[4] != buffer_out[4])
					buffer_resp = null;
				else if (buffer_in[5] != buffer_out[5])
					buffer_resp = null;
			}
		}
		return buffer_resp;
	}

	/**
	 * Shortcut taking {first register, register count} from a two-element map.
	 */
	public byte[] MB_ReadInputRegister(int[] mapaDeRegistros) {
		return MB_ReadInputRegister(mapaDeRegistros[0], mapaDeRegistros[1]);
	}

	/**
	 * Sends function 4 (read input registers) to slave 1 and returns {register count, data
	 * bytes...}, or a one-byte error array. Except for the listed ranges, the data may be
	 * byte-reordered per the meter's Medidor settings before it is returned.
	 */
	public byte[] MB_ReadInputRegister(int iRegIni, int iNReg) {

		byte buffer_out[] = new byte[8];
		byte buffer_in[];
		byte buffer_prog[] = new byte[4];
		byte buffer_in_aux[] = new byte[255];
		byte aux[] = new byte[2];

		int Num_Esperado;
		int Num_Bytes;
		int Qtd_Resp;
		int j, k, l;

		// Input register numbers are one-based from 30001, so 30001 becomes 0 and 33001 becomes
		// 3000. The reorder test below uses this zero-based value.
		int iIni = iRegIni - 30000 - 1;

		aux = Funcoes.intToTwoBytes(iIni);

		buffer_out[0] = 1;
		buffer_out[1] = 4;
		buffer_out[2] = aux[0];
		buffer_out[3] = aux[1];
		aux = Funcoes.intToTwoBytes(iNReg);
		buffer_out[4] = aux[0];
		buffer_out[5] = aux[1];

		int crc = MB_CalcCRC(6, buffer_out);

		aux = Funcoes.intToTwoBytes(crc);

		buffer_out[6] = aux[1];
		buffer_out[7] = aux[0];

		try {
			Globais.porta.enviar(buffer_out);

			// Address, function, byte count, 2 bytes per register and 2 CRC bytes; 2 registers
			// give 9 bytes.
			Num_Esperado = iNReg * 2 + 5;

			buffer_in = MB_receber(Num_Esperado);

			Num_Bytes = buffer_in.length;

			// Read as unsigned 0..255. A null reply already threw on .length, and the catch below
			// turns that into ERRO_COMUNICACAO.
			Qtd_Resp = (int) (buffer_in[2] & 0xFF);

			// Sized before any check, one count byte plus the data bytes; every error path below
			// replaces it with a one-byte array.
			ReturnBuffer = new byte[Qtd_Resp + 1];

			if ((Num_Bytes != Num_Esperado) && (Num_Bytes != 5)) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
				return ReturnBuffer;
			}

			if (buffer_in[0] != buffer_out[0]) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;
			}

			// An exception code other than 1–3 falls through to the function-code check below,
			// which fails because the high bit is still set.
			if ((buffer_in[1] & 0x80) != 0) {
				if (((buffer_in[1] & 0x7F)) != buffer_out[1]) {
					ReturnBuffer = new byte[1];
					ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
					return ReturnBuffer;
				} else if (buffer_in[2] == 0x01) {
					ReturnBuffer = new byte[1];
					ReturnBuffer[0] = Erro.ILEGAL_FUNCTION;
					return ReturnBuffer;
				} else if (buffer_in[2] == 0x02) {
					ReturnBuffer = new byte[1];
					ReturnBuffer[0] = Erro.ILEGAL_DATA_ADDRESS;
					return ReturnBuffer;
				} else if (buffer_in[2] == 0x03) {
					ReturnBuffer = new byte[1];
					ReturnBuffer[0] = Erro.ILEGAL_DATA_VALUE;
					return ReturnBuffer;
				}
			}

			if (buffer_in[1] != buffer_out[1]) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;
			}

			// Guards the 256-byte limit of MB_CalcCRC.
			if (Qtd_Resp + 3 > 256) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
				return ReturnBuffer;
			}

			// The CRC covers address, function, count and data; with Qtd_Resp 4 it spans bytes
			// 0..6 and is compared with bytes 7 and 8.
			crc = MB_CalcCRC(Qtd_Resp + 3, buffer_in);

			aux = Funcoes.intToTwoBytes(crc);

			if (aux[1] != buffer_in[Qtd_Resp + 3]) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
				return ReturnBuffer;
			}

			if (aux[0] != buffer_in[Qtd_Resp + 4]) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
				return ReturnBuffer;
			}

			// Reorders the bytes of each 4-byte value following the meter's
			// programmed byte sequence, except for the listed register ranges
			if (Medidor.SeqPFPadrao == (byte) 0xAA
					&& (iIni < 3000 || iIni > 3011) && (iIni < 3200 || iIni > 3211)
					&& (iIni < 3400 || iIni > 3411) && (iIni < 700 || iIni > 741)
					&& (iIni < 800 || iIni > 841) && (iIni < 900 || iIni > 941)
					&& (iIni < 1700 || iIni > 1741) && (iIni < 1800 || iIni > 1841)
					&& (iIni < 1900 || iIni > 1941) && (iIni < 600 || iIni > 613)
					&& (iIni < 1600 || iIni > 1613) && (iIni < 670 || iIni > 691)
					&& (iIni < 3910 || iIni > 3915) && (iIni < 7982 || iIni > 7989)
					&& (iIni < 3930 || iIni > 3968) && (iIni < 9700 || iIni > 9702)
					&& (iIni < 9710 || iIni > 9720) && (iIni < 8100 || iIni > 8162)
					&& (iIni < 8200 || iIni > 8262) && (iIni < 9500 || iIni > 9502)
					&& (iIni < 760 || iIni > 790) && (iIni < 3500 || iIni > 3503)
					&& (iIni < 3900 || iIni > 3901) && (iIni < 2900 || iIni > 2901)
					&& iIni != 2950 && (iIni < 9100 || iIni > 9111)) {

				// spfProg0..3 give, for each of the 4 bytes in a group, its target slot counted
				// from the end of the group.
				buffer_prog[0] = Medidor.spfProg0;
				buffer_prog[1] = Medidor.spfProg1;
				buffer_prog[2] = Medidor.spfProg2;
				buffer_prog[3] = Medidor.spfProg3;

				char step_buffer, nreg_buffer;

				// For start addresses 0 and 1 with more than 4 data bytes, the first 4 data bytes
				// stay in place (step 7) and two fewer registers are reordered; otherwise
				// reordering starts at the first data byte (step 3).
				if ((iIni >= 0 && iIni <= 1)
						&& (Qtd_Resp > 4)) {
					step_buffer = 7;
					nreg_buffer = (char) (iNReg - 2);
				} else {
					step_buffer = 3;
					nreg_buffer = (char) iNReg;
				}

				// Copies the data bytes to reorder into a scratch array so the in-place writes
				// below do not read already moved bytes.
				for (j = step_buffer, k = 0; k < (Qtd_Resp + 3 - step_buffer); k++, j++)
					buffer_in_aux[k] = buffer_in[j];

				l = k = 0;
				do {
					j = 0;

					do {

						// Byte j of each group goes to slot 3 - prog[j]. For prog {0,1,2,3} the 4
						// bytes are reversed, and for {3,2,1,0} they stay in order. k advances by
						// 2 registers per group, so 4 registers take two groups.
						buffer_in[(char) (3 - buffer_prog[j] + step_buffer + l)] = buffer_in_aux[(char) (j + l)];

					} while (++j < 4);

					l += 4;

				} while ((k += 2) < nreg_buffer);

			}

			// Copies the Qtd_Resp data bytes, which start at reply byte 3, into result slots
			// 1..Qtd_Resp.
			for (j = 3, k = 1; k <= Qtd_Resp;) {
				ReturnBuffer[k] = buffer_in[j];

				k++;
				j++;

			}

			// The count byte is in registers: 8 data bytes give 4.
			ReturnBuffer[0] = (byte) (Qtd_Resp / 2);

		} catch (Exception ex) {

			// Any exception in the exchange, including the NullPointerException from a null reply,
			// ends here as ERRO_COMUNICACAO.
			ReturnBuffer = new byte[1];
			ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
			return ReturnBuffer;

		}

		return ReturnBuffer;

	}


	/**
	 * Sends function 3 (read holding registers) to slave 1, waits 30 ms, and returns {register
	 * count, data bytes...} or a one-byte error array. The checks mirror MB_ReadInputRegister,
	 * without any byte reordering.
	 */
	public byte[] MB_ReadHoldingRegister(int iRegIni, int iNReg) {
		byte buffer_out[] = new byte[8];
		byte buffer_in[];
		byte aux[] = new byte[2];

		int i, j;
		int Num_Esperado;
		int Num_Bytes;

		// One-based from 40001, so register 40001 is sent as address 0.
		aux = Funcoes.intToTwoBytes(iRegIni - 40000 - 1);

		buffer_out[0] = 1;
		buffer_out[1] = 3;
		buffer_out[2] = aux[0];
		buffer_out[3] = aux[1];
		aux = Funcoes.intToTwoBytes(iNReg);
		buffer_out[4] = aux[0];
		buffer_out[5] = aux[1];

		int crc = MB_CalcCRC(6, buffer_out);

		aux = Funcoes.intToTwoBytes(crc);

		buffer_out[6] = aux[1];
		buffer_out[7] = aux[0];

		try {
			Globais.porta.enviar(buffer_out);

			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
			}

			// 2 registers give 2*2 + 5 = 9 expected bytes.
			Num_Esperado = iNReg * 2 + 5;

			buffer_in = MB_receber(Num_Esperado);

			Num_Bytes = buffer_in.length;

			// The mask makes the value 0..255, so this rejects only a zero byte count. A null
			// reply throws here and the catch below returns ERRO_COMUNICACAO.
			if (((int) (buffer_in[2] & 0xFF)) <= 0) {
				KLog.e("ModBus MB_ReadHoldingRegister()", "Erro no buffer: "
						+ buffer_in[0]);
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
				return ReturnBuffer;
			} else
				ReturnBuffer = new byte[(int) (buffer_in[2] & 0xFF) + 1];


		} catch (Exception ex) {
			KLog.e("ModBus MB_ReadHoldingRegister()", ex.getMessage());
			ReturnBuffer = new byte[1];
			ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
			return ReturnBuffer;

		}

		// Checks run after the result array was sized, and each error path swaps in a one-byte
		// array.
		if ((Num_Bytes != Num_Esperado) && (Num_Bytes != 5)) {
			ReturnBuffer = new byte[1];
			ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
			return ReturnBuffer;
		}

		else if (buffer_in[0] != buffer_out[0]) {
			ReturnBuffer = new byte[1];
			ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
			return ReturnBuffer;
		}


		// An exception code other than 1–3 falls through to the function-code check, which then
		// reports ERRO_MENSAGEM.
		if ((buffer_in[1] & 0x80) != 0) {
			if (((buffer_in[1] & 0x7F)) != buffer_out[1]) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;

			} else if (buffer_in[2] == 0x01) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ILEGAL_FUNCTION;
				return ReturnBuffer;
			} else if (buffer_in[2] == 0x02) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ILEGAL_DATA_ADDRESS;
				return ReturnBuffer;
			} else if (buffer_in[2] == 0x03) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ILEGAL_DATA_VALUE;
				return ReturnBuffer;
			}
		}

		if (buffer_in[1] != buffer_out[1]) {
			ReturnBuffer = new byte[1];
			ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
			return ReturnBuffer;
		} else {

			// Keeps the CRC length within MB_CalcCRC's 256-entry table.
			if ((int) (buffer_in[2] & 0xFF) + 3 > 256) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
				return ReturnBuffer;
			}

			int crc1 = MB_CalcCRC((int) (buffer_in[2] & 0xFF) + 3, buffer_in);

			aux = Funcoes.intToTwoBytes(crc1);

			if (aux[1] != buffer_in[(int) (buffer_in[2] & 0xFF) + 3]) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
				return ReturnBuffer;

			} else if (aux[0] != buffer_in[(int) (buffer_in[2] & 0xFF) + 3 + 1]) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
				return ReturnBuffer;

			} else {
				// Copies byte-count data bytes from reply index 3 into result slots 1 onward.
				for (i = 3, j = 1; j <= (int) (buffer_in[2] & 0xFF);) {
					ReturnBuffer[j] = buffer_in[i];

					j++;
					i++;

				}

				// 6 data bytes give a count of 3 registers.
				ReturnBuffer[0] = (byte) (((int) (buffer_in[2] & 0xFF)) / 2);
				return ReturnBuffer;
			}

		}
	}

	/**
	 * Sends function 20 (read file record) to slave 1 for one sub-request and returns {register
	 * count, record bytes...} or a one-byte error array.
	 */
	public byte[] MB_ReadFileRecord(int iSetor, int iBloco, int iNReg) {
		byte buffer_out[] = new byte[12];
		byte buffer_in[];
		byte aux[] = new byte[2];

		int i;
		int Num_Esperado;
		int Num_Bytes;

		buffer_out[0] = 1;
		buffer_out[1] = 20;
		// Sub-request length 7 followed by reference type 6, the only reference type Modbus
		// defines, then file number, record number and record length.
		buffer_out[2] = 7;
		buffer_out[3] = 6;
		aux = Funcoes.intToTwoBytes(iSetor);
		buffer_out[4] = aux[0];
		buffer_out[5] = aux[1];
		aux = Funcoes.intToTwoBytes(iBloco);
		buffer_out[6] = aux[0];
		buffer_out[7] = aux[1];
		aux = Funcoes.intToTwoBytes(iNReg);
		buffer_out[8] = aux[0];
		buffer_out[9] = aux[1];

		int crc = MB_CalcCRC(10, buffer_out);

		aux = Funcoes.intToTwoBytes(crc);

		buffer_out[10] = aux[1];
		buffer_out[11] = aux[0];

		try {
			Globais.porta.enviar(buffer_out);
			// Address, function, response length, sub-response length, reference type, 2 bytes per
			// register and CRC; 3 registers give 13 bytes.
			Num_Esperado = iNReg * 2 + 7;

			buffer_in = MB_receber(Num_Esperado);

			Num_Bytes = buffer_in.length;

			// Byte 3 is the sub-response length, which covers the reference-type byte plus the
			// data. It sizes the result exactly: one count slot plus length - 1 data bytes.
			if (((int) (buffer_in[3] & 0xFF)) <= 0) {
				KLog.e("ModBus MB_ReadFileRecord()", "Erro no buffer:"
						+ buffer_in[0]);
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
				return ReturnBuffer;
			} else
				ReturnBuffer = new byte[(int) (buffer_in[3] & 0xFF)];


		} catch (Exception ex) {
			KLog.e("ModBus MB_ReadFileRecord()", ex.getMessage().toString());
			ReturnBuffer = new byte[1];
			ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
			return ReturnBuffer;
		}

		if ((Num_Bytes != Num_Esperado) && (Num_Bytes != 5)) {
			ReturnBuffer = new byte[1];
			ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
			return ReturnBuffer;

		} else if (buffer_in[0] != buffer_out[0]) {
			ReturnBuffer = new byte[1];
			ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
			return ReturnBuffer;

		} else if ((buffer_in[1] & 0x80) != 0) {

			// Exception code 8 maps to ILEGAL_OPERATION, next to the usual 1–3.
			if ((((buffer_in[1] & 0x7F)) == buffer_out[1])) {
				if (buffer_in[2] == 0x01) {
					ReturnBuffer = new byte[1];
					ReturnBuffer[0] = Erro.ILEGAL_FUNCTION;
					return ReturnBuffer;

				} else if (buffer_in[2] == 0x02) {
					ReturnBuffer = new byte[1];
					ReturnBuffer[0] = Erro.ILEGAL_DATA_ADDRESS;
					return ReturnBuffer;

				} else if (buffer_in[2] == 0x03) {
					ReturnBuffer = new byte[1];
					ReturnBuffer[0] = Erro.ILEGAL_DATA_VALUE;
					return ReturnBuffer;

				} else if (buffer_in[2] == 0x08) {
					ReturnBuffer = new byte[1];
					ReturnBuffer[0] = Erro.ILEGAL_OPERATION;
					return ReturnBuffer;

				} else {
					ReturnBuffer = new byte[1];
					ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
					return ReturnBuffer;

				}
			} else {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;
			}

		} else if (buffer_in[1] != buffer_out[1]) {
			ReturnBuffer = new byte[1];
			ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
			return ReturnBuffer;

		} else {

			// The CRC covers the whole reply except its last two bytes, which hold the received
			// CRC.
			int crc1 = MB_CalcCRC(((int) Num_Bytes - 2), buffer_in);

			aux = Funcoes.intToTwoBytes(crc1);

			if (aux[1] != buffer_in[Num_Bytes - 2]) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;

			} else if (aux[0] != buffer_in[Num_Bytes - 1]) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;

			} else {
				int i2;
				// With sub-response length 7 this copies the 6 record bytes from index 5 into
				// slots 1..6, and the count below becomes (7 - 1) / 2 = 3.
				for (i = 5, i2 = 1; i2 < buffer_in[3];) {
					ReturnBuffer[i2] = buffer_in[i];

					i2++;
					i++;

				}

				ReturnBuffer[0] = (byte) ((buffer_in[3] - 1) / 2);
			}
			return ReturnBuffer;
		}
	}

	// Any failure ends in a NullPointerException from unboxing null
	public int MB_ReadNSerie() {
		// Sends function 0x77 to address 0 with no data and returns the 4 bytes at offset 2 of an
		// 8-byte reply, combined by Funcoes.byteArrayToInt.
		byte buffer_out[] = new byte[4];
		byte buffer_in[] = new byte[8];
		byte aux[] = new byte[2];

		int resultado;

		buffer_out[0] = 0;
		buffer_out[1] = 0x77;

		int crc = MB_CalcCRC(2, buffer_out);

		aux = Funcoes.intToTwoBytes(crc);

		buffer_out[2] = aux[1];
		buffer_out[3] = aux[0];

		Globais.porta.enviar(buffer_out);

		buffer_in = MB_receber(8);

		int Num_Bytes = 8;

		// Catches the NullPointerException from a null reply, which then routes into the
		// null-unboxing failure.
		try {
			Num_Bytes = buffer_in.length;
		} catch (Exception ex) {
			resultado = (Integer) null;
			return resultado;
		}

		// Only an 8-byte reply with matching function code and CRC over bytes 0..5 yields a value.
		if (Num_Bytes == 8) {
			if (buffer_in[1] != buffer_out[1])
				resultado = (Integer) null;
			else {
				int crc1 = MB_CalcCRC(6, buffer_in);

				aux = Funcoes.intToTwoBytes(crc1);

				if (aux[1] != buffer_in[6])
					resultado = (Integer) null;
				else if (aux[0] != buffer_in[7])
					resultado = (Integer) null;
				else
					resultado = Funcoes.byteArrayToInt(buffer_in, 2);
			}
		} else
			resultado = (Integer) null;
		return (resultado);
	}

	/**
	 * Sends function 0x11 (report slave ID) to slave 1 and reads a 9-byte reply. It returns a
	 * 6-byte array whose slot 0 stays 0 on success with data in slots 1 onward, slot 0 set to an
	 * error code on failure, or the boxed integer -1 when nothing was read.
	 */
	public Object MB_ReportSlaveId() {
		byte buffer_out[] = new byte[4];
		byte buffer_in[] = new byte[7];
		byte aux[] = new byte[2];

		// Callers must check the runtime type, since the result is either this byte array or an
		// Integer.
		Object resultado = (Object) new byte[6];

		buffer_out[0] = 1;
		buffer_out[1] = 0x11;

		int crc = MB_CalcCRC(2, buffer_out);

		aux = Funcoes.intToTwoBytes(crc);

		buffer_out[2] = aux[1];
		buffer_out[3] = aux[0];

		Globais.porta.enviar(buffer_out);

		try {
			Thread.sleep(60);
		} catch (InterruptedException e) {
		}

		// A 9-byte reply leaves room for 9 - 5 = 4 data bytes, which fit slots 1..4.
		buffer_in = MB_receber(9);

		int Num_Bytes = 8;

		try {
			Num_Bytes = buffer_in.length;
		} catch (Exception ex) {
			return -1;
		}

		// An exception reply is accepted here as 5 bytes.
		if ((Num_Bytes != 9) && (Num_Bytes != 5))
			((byte[]) resultado)[0] = Erro.ERRO_COMUNICACAO;

		else if (buffer_in[0] != buffer_out[0])
			((byte[]) resultado)[0] = Erro.ERRO_MENSAGEM;

		else if ((buffer_in[1] & 0x80) != 0) {
			if (((buffer_in[1] & 0x7F)) != buffer_out[1])
				((byte[]) resultado)[0] = Erro.ERRO_MENSAGEM;
			else if (buffer_in[2] == 0x01)
				((byte[]) resultado)[0] = Erro.ILEGAL_FUNCTION;
			else if (buffer_in[2] == 0x02)
				((byte[]) resultado)[0] = Erro.ILEGAL_DATA_ADDRESS;
			else if (buffer_in[2] == 0x03)
				((byte[]) resultado)[0] = Erro.ILEGAL_DATA_VALUE;
			else
				((byte[]) resultado)[0] = Erro.ERRO_MENSAGEM;

		} else if (buffer_in[1] != buffer_out[1])
			((byte[]) resultado)[0] = Erro.ERRO_MENSAGEM;

		else {
			// The CRC covers bytes 0..6 and is compared with bytes 7 and 8.
			int crc1 = MB_CalcCRC(7, buffer_in);

			aux = Funcoes.intToTwoBytes(crc1);

			if (aux[1] != buffer_in[7])
				((byte[]) resultado)[0] = Erro.ERRO_MENSAGEM;
			else if (aux[0] != buffer_in[8])
				((byte[]) resultado)[0] = Erro.ERRO_MENSAGEM;

			else {
				int i, j;
				// Copies as many bytes as reply byte 2 states, starting at reply index 3.
				for (i = 3, j = 1; j <= buffer_in[2];) {
					((byte[]) resultado)[j] = buffer_in[i];

					j++;
					i++;

				}
			}
		}
		return (resultado);
	}

	/**
	 * Sends function 0x76 to address 0 with the given serial and expects a 13-byte reply echoing
	 * that serial. On success it returns a 5-byte array {length, data...}; on failure it returns a
	 * boxed error code, or -1 when nothing was read.
	 */
	public Object MB_ReportSlaveIdKron(int NSerie) {
		byte buffer_out[] = new byte[1024];
		byte buffer_in[] = new byte[13];
		byte aux[] = new byte[4];

		// A 13-byte reply has 7 header bytes and 2 CRC bytes, leaving 4 data bytes, which fit
		// slots 1..4.
		Object resultado = (Object) new byte[5];

		aux = Funcoes.intToFourBytes(NSerie);
		buffer_out[0] = 0;
		buffer_out[1] = 0x76;
		buffer_out[2] = aux[0];
		buffer_out[3] = aux[1];
		buffer_out[4] = aux[2];
		buffer_out[5] = aux[3];

		int crc = MB_CalcCRC(6, buffer_out);

		aux = Funcoes.intToTwoBytes(crc);

		buffer_out[6] = aux[1];
		buffer_out[7] = aux[0];

		Globais.porta.enviar(buffer_out);

		buffer_in = MB_receber(13);

		int Num_Bytes = 13;
		try {
			Num_Bytes = buffer_in.length;
		} catch (Exception ex) {
			return -1;
		}

		// On failure the result is the error code itself, not an array.
		if (Num_Bytes != 13)
			resultado = Erro.ERRO_COMUNICACAO;
		else if (buffer_in[1] != buffer_out[1])
			resultado = Erro.ERRO_MENSAGEM;
		else {
			// The CRC covers bytes 0..10 and is compared with bytes 11 and 12; the serial echo in
			// bytes 2..5 must also match.
			int crc1 = MB_CalcCRC(11, buffer_in);

			aux = Funcoes.intToTwoBytes(crc1);

			if (aux[1] != buffer_in[11])
				resultado = Erro.ERRO_MENSAGEM;
			else if (aux[0] != buffer_in[12])
				resultado = Erro.ERRO_MENSAGEM;
			else if (buffer_in[2] != buffer_out[2])
				resultado = Erro.ERRO_MENSAGEM;
			else if (buffer_in[3] != buffer_out[3])
				resultado = Erro.ERRO_MENSAGEM;
			else if (buffer_in[4] != buffer_out[4])
				resultado = Erro.ERRO_MENSAGEM;
			else if (buffer_in[5] != buffer_out[5])
				resultado = Erro.ERRO_MENSAGEM;
			else {
				int i, j;
				// Reply byte 6 gives the data length and the data starts at index 7.
				for (i = 7, j = 1; j <= buffer_in[6];) {
					((byte[]) resultado)[j] = buffer_in[i];

					j++;
					i++;

				}

				((byte[]) resultado)[0] = buffer_in[6];

			}
		}
		return (resultado);
	}

	/**
	 * Repeats MB_ReportSlaveIdKron while the first result byte is 0 or below, making at most 3
	 * calls, and returns the last result.
	 */
	public Object ReportSlaveIdKron(int NSerie) {
		int iErro;
		Object Retorno;
		byte[] aux;

		iErro = 0;

		do {
			Retorno = MB_ReportSlaveIdKron(NSerie);
			aux = (byte[]) Retorno;
		}
		// ++iErro reaches 3 after the third call, which ends the loop.
		while ((aux[0] <= 0)
				&& (++iErro < 3));

		return Retorno;
	}

	/**
	 * Sends function 100 to slave 1 with a one-byte sector, two-byte block, one-byte step and
	 * two-byte quantity, then returns {count, data bytes...} or a one-byte error array.
	 */
	public byte[] MB_Read_MM(short Setor, short Bloco, short step, int Quantidade) {
		byte buffer_out[] = new byte[12];
		byte buffer_in[];
		byte aux[] = new byte[2];

		int i;
		int Num_Esperado;
		int Num_Bytes;

		buffer_out[0] = 1;
		buffer_out[1] = 100;
		buffer_out[2] = 7;
		buffer_out[3] = 6;
		// Only the low byte of Setor and of step is sent.
		buffer_out[4] = (byte) Setor;
		aux = Funcoes.intToTwoBytes(Bloco);
		// Prints both block bytes in hexadecimal to standard output.
		System.out.printf("Bloco : %x %x ", aux[0], aux[1]);
		System.out.println();
		buffer_out[5] = aux[0];
		buffer_out[6] = aux[1];
		buffer_out[7] = (byte) step;
		aux = Funcoes.intToTwoBytes(Quantidade);
		buffer_out[8] = aux[0];
		buffer_out[9] = aux[1];

		int crc = MB_CalcCRC(10, buffer_out);

		aux = Funcoes.intToTwoBytes(crc);

		buffer_out[10] = aux[1];
		buffer_out[11] = aux[0];

		try {
			Globais.porta.enviar(buffer_out);
			// A step of 0 expects 5 extra bytes. For Quantidade 4, that is 24 bytes with step 0
			// and 19 bytes with any other step.
			if (step == 0) {
				Num_Esperado = Quantidade * 3 + 12;
			} else {
				Num_Esperado = Quantidade * 3 + 7;
			}

			buffer_in = MB_receber(Num_Esperado);

			Num_Bytes = buffer_in.length;

			// Sized from byte 3 before any check. A null reply throws here and returns
			// ERRO_COMUNICACAO.
			ReturnBuffer = new byte[(int) (buffer_in[3] & 0xFF) + 1];
		} catch (Exception ex) {
			ReturnBuffer = new byte[1];
			ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
			return ReturnBuffer;
		}

		try {
			if ((Num_Bytes != Num_Esperado) && (Num_Bytes != 5)) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_COMUNICACAO;
				return ReturnBuffer;

			}

			else if (buffer_in[0] != buffer_out[0]) {
				ReturnBuffer = new byte[1];
				ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
				return ReturnBuffer;

			} else if (buffer_in[1] != buffer_out[1]) {
				// Exception replies are handled inside the function-mismatch branch, since their
				// function byte differs by the 0x80 bit.
				if ((buffer_in[1] & 0x80) != 0) {
					if (((buffer_in[1] & 0x7F)) == buffer_out[1]) {
						if (buffer_in[2] == 0x01) {
							ReturnBuffer = new byte[1];
							ReturnBuffer[0] = Erro.ILEGAL_FUNCTION;
							return ReturnBuffer;

						} else if (buffer_in[2] == 0x02) {
							ReturnBuffer = new byte[1];
							ReturnBuffer[0] = Erro.ILEGAL_DATA_ADDRESS;
							return ReturnBuffer;

						} else if (buffer_in[2] == 0x03) {
							ReturnBuffer = new byte[1];
							ReturnBuffer[0] = Erro.ILEGAL_DATA_VALUE;
							return ReturnBuffer;

						} else if (buffer_in[2] == 0x08) {
							ReturnBuffer = new byte[1];
							ReturnBuffer[0] = Erro.ILEGAL_OPERATION;
							return ReturnBuffer;
						} else {
							ReturnBuffer = new byte[1];
							ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
							return ReturnBuffer;
						}
					} else {
						ReturnBuffer = new byte[1];
						ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
						return ReturnBuffer;
					}
				} else {
					ReturnBuffer = new byte[1];
					ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
					return ReturnBuffer;
				}
			} else {

				// The CRC covers everything except the last two reply bytes.
				int crc1 = MB_CalcCRC(((int) Num_Bytes - 2), buffer_in);

				aux = Funcoes.intToTwoBytes(crc1);

				if (aux[1] != buffer_in[Num_Bytes - 2]) {
					ReturnBuffer = new byte[1];
					ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
					return ReturnBuffer;

				} else if (aux[0] != buffer_in[Num_Bytes - 1]) {
					ReturnBuffer = new byte[1];
					ReturnBuffer[0] = Erro.ERRO_MENSAGEM;
					return ReturnBuffer;

				} else {
					int i2;
					// Copies byte-3 bytes starting at reply index 5; the count below is (length -
					// 1) / 2, so a length of 7 gives 3.
					for (i = 5, i2 = 1; i2 <= ((int) (buffer_in[3] & 0xFF));) {
						ReturnBuffer[i2] = buffer_in[i];
						i2++;
						i++;
					}
					ReturnBuffer[0] = (byte) (((int) (buffer_in[3] & 0xFF) - 1) / 2);
				}
				return ReturnBuffer;
			}
		} catch (Exception ex) {
			// An exception here is printed, and the method then returns the array the field holds
			// at that moment.
			ex.printStackTrace();

		}
		return ReturnBuffer;
	}
}
