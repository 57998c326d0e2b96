/*
 * Reads harmonic data from a meter over Modbus, or fakes it in demo mode, and publishes it through
 * static fields of AuxHarmonicos before broadcasting an intent so a screen can refresh.
 * receberLeituras is the entry point: it reads THD and grouped THD, then phase voltages and line
 * currents as display strings, then 40 harmonic values for just the one channel chosen by
 * AuxHarmonicos.posicaoAtual. The six channel readers share the static bufResp buffer and log and
 * swallow their own failures. Exceptions from the THD or voltage/current reads reach
 * receberLeituras, which then returns false and sends no broadcast.
 */
package br.com.pelnovel.krondroid.comunicacao.bridge;

import android.content.Intent;

import br.com.pelnovel.krondroid.auxiliares.AuxHarmonicos;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;

import java.lang.reflect.Array;

public class HarmonicosCB {

	private static final String TAG = "HarmonicosCB ";//log

	/**
	 * Response buffer shared by all six channel readers; it holds only the last packet read.
	 */
	private static byte[] bufResp;

	/**
	 * Returns false only when an exception escapes; a failed channel read is swallowed inside its
	 * reader, so the call still returns true and still broadcasts.
	 */
	public static boolean receberLeituras() {
		boolean sucesso = true;
		try {
			if (Globais.demo) {
				simulaValoresDemo();
			} else {
				// Both reads finish before any AuxHarmonicos field is assigned, so if
				// lerTensaoCorrente throws, inst, thd and thdAgrup all keep their previous values.
				String[][] thds = lerTHDs();
				AuxHarmonicos.inst = lerTensaoCorrente();

				AuxHarmonicos.thd = thds[0];
				AuxHarmonicos.thdAgrup = thds[1];

				// Only the selected channel's 40 harmonics are read per call; a position outside
				// 0–5 is logged, no harmonic array changes, and the broadcast is still sent.
				switch (AuxHarmonicos.posicaoAtual) {
					case 0: // harmonicos VA
						lerHU1();
						break;
					case 1: // harmonicos VB
						lerHU2();
						break;
					case 2: // harmonicos VC
						lerHU3();
						break;
					case 3: // harmonicos IA
						lerHI1();
						break;
					case 4: // harmonicos IB
						lerHI2();
						break;
					case 5: // harmonicos IC
						lerHI3();
						break;
					default:
						KLog.e(TAG + "receberLeituras()", "ViewFlipper child inválida.");
						break;
				}
			}

			// Reached in both demo and live mode, but only when nothing above threw.
			Intent i = new Intent("br.com.pelnovel.krondroid.activities.Harmonicos"); // Broadcast
			Globais.contextoAtual.sendBroadcast(i);

		} catch (Exception e) {
			KLog.e(TAG + "receberLeituras()", e.getMessage());
			sucesso = false;
		}
		return sucesso;
	}

	/**
	 * Each value is a base plus Math.random() times a span, e.g. 220.52 + [0, 0.16) gives VA
	 * between 220.52 and just under 220.68; units are appended directly to the formatted number.
	 */
	private static void simulaValoresDemo() {
		// tensao / corrente
		String aux1[] = new String[6];
		String aux2[] = new String[6];
		String aux3[] = new String[6];

		aux1[0] = Funcoes.formatDecimalDefault(220.52d + Math.random() * 0.16d) + " V";
		aux1[1] = Funcoes.formatDecimalDefault(220.32d + Math.random() * 0.16d) + " V";
		aux1[2] = Funcoes.formatDecimalDefault(220.92d + Math.random() * 0.16d) + " V";
		aux1[3] = Funcoes.formatDecimalDefault(5.006d + Math.random() * 0.016d) + " A";
		aux1[4] = Funcoes.formatDecimalDefault(5.001d + Math.random() * 0.016d) + " A";
		aux1[5] = Funcoes.formatDecimalDefault(5.015d + Math.random() * 0.016d) + " A";
		AuxHarmonicos.inst = aux1;

		// THD
		aux2[0] = Funcoes.formatDecimalDefault(07.44d + Math.random() * 0.10d) + "%";
		aux2[1] = Funcoes.formatDecimalDefault(06.24d + Math.random() * 0.10d) + "%";
		aux2[2] = Funcoes.formatDecimalDefault(09.90d + Math.random() * 0.10d) + "%";
		aux2[3] = Funcoes.formatDecimalDefault(07.27d + Math.random() * 0.10d) + "%";
		aux2[4] = Funcoes.formatDecimalDefault(06.92d + Math.random() * 0.10d) + "%";
		aux2[5] = Funcoes.formatDecimalDefault(09.13d + Math.random() * 0.10d) + "%";
		AuxHarmonicos.thd = aux2;

		// THD agrupado
		aux3[0] = Funcoes.formatDecimalDefault(00.48d + Math.random() * 0.40d) + "%";
		aux3[1] = Funcoes.formatDecimalDefault(00.18d + Math.random() * 0.40d) + "%";
		aux3[2] = Funcoes.formatDecimalDefault(00.00d + Math.random() * 0.20d) + "%";
		aux3[3] = Funcoes.formatDecimalDefault(01.48d + Math.random() * 0.40d) + "%";
		aux3[4] = Funcoes.formatDecimalDefault(00.98d + Math.random() * 0.40d) + "%";
		aux3[5] = Funcoes.formatDecimalDefault(01.18d + Math.random() * 0.40d) + "%";
		AuxHarmonicos.thdAgrup = aux3;


		// fundamentais
		AuxHarmonicos.faseVA[0] = 100f;
		AuxHarmonicos.faseVB[0] = 100f;
		AuxHarmonicos.faseVC[0] = 100f;
		AuxHarmonicos.faseIA[0] = 100f;
		AuxHarmonicos.faseIB[0] = 100f;
		AuxHarmonicos.faseIC[0] = 100f;

		AuxHarmonicos.faseVA[1] = (float) (5.09d + Math.random() * 0.04d);
		AuxHarmonicos.faseVB[1] = (float) (4.48d + Math.random() * 0.04d);
		AuxHarmonicos.faseVC[1] = (float) (4.98d + Math.random() * 0.04d);
		AuxHarmonicos.faseIA[1] = (float) (4.78d + Math.random() * 0.04d);
		AuxHarmonicos.faseIB[1] = (float) (4.48d + Math.random() * 0.04d);
		AuxHarmonicos.faseIC[1] = (float) (4.98d + Math.random() * 0.04d);

		AuxHarmonicos.faseVA[2] = (float) (0.98d + Math.random() * 0.04d);
		AuxHarmonicos.faseVB[2] = (float) (0.98d + Math.random() * 0.04d);
		AuxHarmonicos.faseVC[2] = (float) (0.98d + Math.random() * 0.04d);
		AuxHarmonicos.faseIA[2] = (float) (0.68d + Math.random() * 0.04d);
		AuxHarmonicos.faseIB[2] = (float) (0.98d + Math.random() * 0.04d);
		AuxHarmonicos.faseIC[2] = (float) (1.98d + Math.random() * 0.04d);

		AuxHarmonicos.faseVA[3] = (float) (1.98d + Math.random() * 0.04d);
		AuxHarmonicos.faseVB[3] = (float) (1.48d + Math.random() * 0.04d);
		AuxHarmonicos.faseVC[3] = (float) (2.98d + Math.random() * 0.04d);
		AuxHarmonicos.faseIA[3] = (float) (2.18d + Math.random() * 0.04d);
		AuxHarmonicos.faseIB[3] = (float) (1.48d + Math.random() * 0.04d);
		AuxHarmonicos.faseIC[3] = (float) (2.48d + Math.random() * 0.04d);

		AuxHarmonicos.faseVA[4] = (float) (0.0d + Math.random() * 0.02d);
		AuxHarmonicos.faseVB[4] = (float) (0.0d + Math.random() * 0.02d);
		AuxHarmonicos.faseVC[4] = (float) (0.0d + Math.random() * 0.02d);
		AuxHarmonicos.faseIA[4] = (float) (0.0d + Math.random() * 0.52d);
		AuxHarmonicos.faseIB[4] = (float) (0.0d + Math.random() * 0.02d);
		AuxHarmonicos.faseIC[4] = (float) (0.0d + Math.random() * 0.02d);

		AuxHarmonicos.faseVA[5] = (float) (0.0d + Math.random() * 0.02d);
		AuxHarmonicos.faseVB[5] = (float) (0.0d + Math.random() * 0.22d);
		AuxHarmonicos.faseVC[5] = (float) (0.0d + Math.random() * 0.02d);
		AuxHarmonicos.faseIA[5] = (float) (0.0d + Math.random() * 0.02d);
		AuxHarmonicos.faseIB[5] = (float) (0.0d + Math.random() * 0.22d);
		AuxHarmonicos.faseIC[5] = (float) (0.0d + Math.random() * 0.02d);

		AuxHarmonicos.faseVA[6] = (float) (4.98d + Math.random() * 0.04d);
		AuxHarmonicos.faseVB[6] = (float) (3.98d + Math.random() * 0.04d);
		AuxHarmonicos.faseVC[6] = (float) (7.98d + Math.random() * 0.04d);
		AuxHarmonicos.faseIA[6] = (float) (4.98d + Math.random() * 0.04d);
		AuxHarmonicos.faseIB[6] = (float) (4.98d + Math.random() * 0.04d);
		AuxHarmonicos.faseIC[6] = (float) (6.98d + Math.random() * 0.04d);

		// Indices 7–39 are zeroed, so each phase array must hold at least 40 entries, the same
		// count the live readers fill.
		for (int x = 7; x < 40; x++) {
			AuxHarmonicos.faseVA[x] = 0.0f;
			AuxHarmonicos.faseVB[x] = 0.0f;
			AuxHarmonicos.faseVC[x] = 0.0f;
			AuxHarmonicos.faseIA[x] = 0.0f;
			AuxHarmonicos.faseIB[x] = 0.0f;
			AuxHarmonicos.faseIC[x] = 0.0f;
		}
	}

	/**
	 * 80 registers at two registers per float give 40 values. Data starts at byte 1 of the
	 * response and advances 4 bytes per value; e.g. harmonic index 2 comes from bytes 9–12. Each
	 * value is scaled by 100. A packet that fails pacoteValido leaves faseVA unchanged without
	 * logging.
	 */
	private static void lerHU1() {
		try {
			bufResp = Globais.modbus.MB_ReadInputRegister(34001, 80);

			if (Funcoes.pacoteValido(bufResp)) {
				for (int i = 0, j = 1; i < 40; i++, j += 4) {
					AuxHarmonicos.faseVA[i] = Funcoes.byteArrayToFloat(bufResp, j) * 100f;
				}
			}
		} catch (Exception e) {
			KLog.e(TAG + "lerHU1()", "Falha na leitura dos Harmônicos Tensão 1");
		}
	}

	/**
	 * Same layout as lerHU1; channel bases step by 80 registers (34001, 34081, … 34401), so the
	 * six channels occupy one contiguous block.
	 */
	private static void lerHU2() {
		try {
			bufResp = Globais.modbus.MB_ReadInputRegister(34081, 80);

			if (Funcoes.pacoteValido(bufResp)) {
				for (int i = 0, j = 1; i < 40; i++, j += 4) {
					AuxHarmonicos.faseVB[i] = Funcoes.byteArrayToFloat(bufResp, j) * 100f;
				}
			}
		} catch (Exception e) {
			KLog.e(TAG + "lerHU2()", "Falha na leitura dos Harmônicos Tensão 2");
		}
	}

	/**
	 * Same decoding as lerHU1, filling faseVC.
	 */
	private static void lerHU3() {
		try {
			bufResp = Globais.modbus.MB_ReadInputRegister(34161, 80);

			if (Funcoes.pacoteValido(bufResp)) {
				for (int i = 0, j = 1; i < 40; i++, j += 4) {
					AuxHarmonicos.faseVC[i] = Funcoes.byteArrayToFloat(bufResp, j) * 100f;
				}
			}
		} catch (Exception e) {
			KLog.e(TAG + "lerHU3()", "Falha na leitura dos Harmônicos Tensão 3");
		}
	}

	/**
	 * Same decoding as lerHU1, filling faseIA from the first current block.
	 */
	private static void lerHI1() {
		try {
			bufResp = Globais.modbus.MB_ReadInputRegister(34241, 80);

			if (Funcoes.pacoteValido(bufResp)) {
				for (int i = 0, j = 1; i < 40; i++, j += 4) {
					AuxHarmonicos.faseIA[i] = Funcoes.byteArrayToFloat(bufResp, j) * 100f;
				}
			}
		} catch (Exception e) {
			KLog.e(TAG + "lerHI1()", "Falha na leitura dos Harmônicos Corrente 1");
		}
	}


	/**
	 * Same decoding as lerHU1, filling faseIB.
	 */
	private static void lerHI2() {
		try {
			bufResp = Globais.modbus.MB_ReadInputRegister(34321, 80);

			if (Funcoes.pacoteValido(bufResp)) {
				for (int i = 0, j = 1; i < 40; i++, j += 4) {
					AuxHarmonicos.faseIB[i] = Funcoes.byteArrayToFloat(bufResp, j) * 100f;
				}
			}
		} catch (Exception e) {
			KLog.e(TAG + "lerHI2()", "Falha na leitura dos Harmônicos Corrente 2");
		}
	}

	/**
	 * Same decoding as lerHU1, filling faseIC from the last 80-register block.
	 */
	private static void lerHI3() {
		try {
			bufResp = Globais.modbus.MB_ReadInputRegister(34401, 80);

			if (Funcoes.pacoteValido(bufResp)) {
				for (int i = 0, j = 1; i < 40; i++, j += 4) {
					AuxHarmonicos.faseIC[i] = Funcoes.byteArrayToFloat(bufResp, j) * 100f;
				}
			}
		} catch (Exception e) {
			KLog.e(TAG + "lerHI3()", "Falha na leitura dos Harmônicos Corrente 3");
		}
	}

	/**
	 * Lê Tensões de fase e corrente de linha
	 *
	 * @return String[6] - tensoes de fase e correntes de linha
	 */
	private static String[] lerTensaoCorrente() {
		String[] resp = new String[6]; // VA, VB, VC, IA, IB , IC
		// Index 0 stays zero and indices 1–12 hold three 4-byte values, so offsets 1, 5 and 9 in
		// the loop below line up with the copied bytes.
		byte[] bV = new byte[13];
		byte[] bI = new byte[13];
		int x, y, z;

		byte[] b = Globais.modbus.MB_ReadInputRegister(30005, 22); // lê Tensões/Correntes

		if (Funcoes.pacoteValido(b)) {
			// Numeric codes 0–2 take the voltages from response bytes 13–24, while the character
			// codes '0' and '1' (values 48 and 49) take bytes 1–12. Any other TL leaves bV all
			// zeros.
			if ((Medidor.TL == 0) || (Medidor.TL == 1) || (Medidor.TL == 2)) {
				bV[0] = 0;
				bV[1] = b[13];
				bV[2] = b[14];
				bV[3] = b[15];
				bV[4] = b[16];
				bV[5] = b[17];
				bV[6] = b[18];
				bV[7] = b[19];
				bV[8] = b[20];
				bV[9] = b[21];
				bV[10] = b[22];
				bV[11] = b[23];
				bV[12] = b[24];
			} else if ((Medidor.TL == '0') || (Medidor.TL == '1')) {
				bV[0] = 0;
				bV[1] = b[1];
				bV[2] = b[2];
				bV[3] = b[3];
				bV[4] = b[4];
				bV[5] = b[5];
				bV[6] = b[6];
				bV[7] = b[7];
				bV[8] = b[8];
				bV[9] = b[9];
				bV[10] = b[10];
				bV[11] = b[11];
				bV[12] = b[12];
			}
			// Currents are always taken from response bytes 33–44, whatever TL is.
			bI[0] = 0;
			bI[1] = b[33];
			bI[2] = b[34];
			bI[3] = b[35];
			bI[4] = b[36];
			bI[5] = b[37];
			bI[6] = b[38];
			bI[7] = b[39];
			bI[8] = b[40];
			bI[9] = b[41];
			bI[10] = b[42];
			bI[11] = b[43];
			bI[12] = b[44];

			x = 0;
			y = 3;
			z = 1;

			// x: índice da tensão, y: índice da corrente, z: posição no buffer
			while (x < 3) {
				String temp[] = Funcoes.instToStringArray(bV, z);
				resp[x] = temp[1] + " " + temp[2] + "V";
				temp = Funcoes.instToStringArray(bI, z);
				resp[y] = temp[1] + " " + temp[2] + "A";
				x++;
				y++;
				z += 4;
			}
		} else {
			// An invalid packet fills all six entries with a single space, so the display shows
			// blanks instead of nulls.
			for (x = 0; x < 6; x++)
				resp[x] = " ";
		}
		return resp;
	}

	/**
	 * Lê THDs e THDs agrupados de tensão e corrente
	 *
	 * @return String[2][6] - THDs
	 */
	private static String[][] lerTHDs() {
		int[] dimensoes = {2, 6}; //matriz 2 linhas x 6 colunas Strings
		// Array.newInstance with dimensions {2, 6} builds the same String[2][6] as a plain array
		// creation.
		String[][] resp = (String[][]) Array.newInstance(String.class, dimensoes);
		// 12 registers are read; the offsets below step by 2 bytes per value.
		byte[] bTHD = Globais.modbus.MB_ReadInputRegister(33001, 12); // lê THDs

		if (Funcoes.pacoteValido(bTHD)) {
			int i, z;
			z = 1;

			// primeiro índice
			// 0 THD
			// 1 THD agrupado
			// segundo índice
			// 0 a 5 x VA, VB, VC IA, IB, IC  respectivamente
			for (i = 0; i < 3; i++) {
				resp[0][i] = Funcoes.THDToFloatString(bTHD, z)[1] + " %"; // THD tensão
				resp[0][i + 3] = Funcoes.THDToFloatString(bTHD, z + 6)[1] + " %"; // THD corrente
				resp[1][i] = Funcoes.THDToFloatString(bTHD, z + 12)[1] + " %"; // THD agrup tensão
				resp[1][i + 3] = Funcoes.THDToFloatString(bTHD, z + 18)[1] + " %"; // THD agrup corrente
				z += 2;
			}
		} else {
			// An invalid packet blanks all twelve strings with a space, as lerTensaoCorrente does.
			for (int i = 0; i < 2; i++) // THD e THD agrupado
				for (int j = 0; j < 6; j++) // VA, VB, VC, IA, IB, IC
					resp[i][j] = " ";
		}
		return resp;
	}
}
