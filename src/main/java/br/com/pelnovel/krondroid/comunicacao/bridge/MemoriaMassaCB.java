/*
 * Reads timestamped records of up to ten quantities from a Modbus device, one record per call,
 * using static methods that share all their state through AuxMemoriaMassa and Globais and report
 * each stage to the screens by broadcast intents. A read starts with lerQuantidade or
 * realizarPreLeitura, which load the quantity codes, the control block (quantity count, record
 * total, starting sector) and the column titles. lerMM or lerMMAvancada then fetch records one at
 * a time, unpack each record's clock and 3-byte values, and append them as strings to parallel
 * lists. exportar later drains those lists row by row into a UTF-16 .csv or .txt file.
 * alterarGrandezas writes new quantity codes to the device, and apagarMemoria forces a single coil
 * and then waits.
 */
package br.com.pelnovel.krondroid.comunicacao.bridge;

import android.content.Context;
import android.content.Intent;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxMemoriaMassa;
import br.com.pelnovel.krondroid.auxiliares.GrandezasMemoriaMassa;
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
import java.util.Locale;

public class MemoriaMassaCB
{
    /**
     * Prefix for every KLog tag here; most methods append their own name to it.
     */
    private static final String TAG = "MemoriaMassaCB ";

    /**
     * Runs three setup steps in order and stops at the first failure. identificarGrandezas loads
     * the quantity codes, lerBlocoControle loads gCount, quantidadeTotal, setorI and registros,
     * and configurarColunas turns the codes into titles, which needs both. Only when all succeed
     * does it broadcast the control-block view and return true. On failure nothing is broadcast,
     * and fields set by an earlier step that succeeded keep their new values.
     */
    public static boolean lerQuantidade()
    {
        boolean resultado = false;
        if (identificarGrandezas())
        {
            if(lerBlocoControle())
            {
                configurarColunas();
                Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_BLOCO_DE_CONTROLE");
                Globais.contextoAtual.sendBroadcast(intent);
                resultado = true;
            }
        }
        return resultado;
    }

    /**
     * Same setup as lerQuantidade, then rewinds the record cursor so that lerMM or lerMMAvancada
     * start at block 0 of the sector given by the control block, with a progress count of zero.
     */
    public static boolean realizarPreLeitura()
    {
        boolean resultado = false;
        if (identificarGrandezas())
        {
            if(lerBlocoControle())
            {
                configurarColunas();
				// preLeitura para preparar o contador para continuar a leitura
                AuxMemoriaMassa.bloco = 0;
                AuxMemoriaMassa.andamento = 0;
                // bufResp still holds the valid control-block reply from lerBlocoControle here,
                // which lerLimiteBloco requires before it asks for the block count of sector
                // setorI. If it fails, the pre-read flag is not cleared and false is returned.
                if(lerLimiteBloco())
				{
					Globais.TELA_MEMORIA_MASSA_PRE_LEITURA_ANDAMENTO = false;
					Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_INICIAR_LEITURA");
					Globais.contextoAtual.sendBroadcast(intent);
					resultado = true;
				}
            }
        }
        return resultado;
    }

    /**
     * Each call takes at most one step: finish the read, cancel, load the sector's block count, or
     * read one record and append it. All position state lives in AuxMemoriaMassa, so successive
     * calls continue where the last one stopped. andamento counts records against quantidadeTotal,
     * while bloco counts records within sector setorI against blocoCount.
     */
    public static void lerMM()
    {
        // Once andamento reaches quantidadeTotal the else branch runs instead; with
        // quantidadeTotal 0 the very first call goes straight to completion.
        if (AuxMemoriaMassa.andamento < AuxMemoriaMassa.quantidadeTotal)
        {
            // Cancellation is checked before any device traffic, so a cancel takes effect on the
            // next call without reading another record, and the counters are left as they are.
            if (Globais.TELA_MEMORIA_MASSA_CANCELAR_LEITURA)
            {
                Globais.TELA_MEMORIA_MASSA_LEITURA_ANDAMENTO = false;
                Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_CANCELAR");
                Globais.contextoAtual.sendBroadcast(intent);
            }
            else if (AuxMemoriaMassa.blocoCount == 0){lerLimiteBloco();}
            else
            {
                // When the current sector's blocks are used up, move to the next sector and reload
                // its block count before reading. For example, blocoCount 100 and bloco 100 give
                // setorI + 1 and bloco 0. lerLimiteBloco needs a valid bufResp, which here is the
                // previous record's reply, because bloco only advances after a valid reply.
                if (AuxMemoriaMassa.bloco >= AuxMemoriaMassa.blocoCount)
                {
                    AuxMemoriaMassa.setorI++;
                    AuxMemoriaMassa.bloco = 0;
                    lerLimiteBloco();
                }
                // Reads registros registers of record bloco in file setorI; lerBlocoControle sized
                // registros for 6 leading bytes plus 3 bytes per quantity.
                AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadFileRecord(AuxMemoriaMassa.setorI, AuxMemoriaMassa.bloco, AuxMemoriaMassa.registros);

                // On an invalid reply nothing is appended, no counter moves and no broadcast is
                // sent, so the next call requests the same record again.
                if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp))
                {
                    unzipClockMM(AuxMemoriaMassa.bufResp);
                    // Each clock field prints as two hex digits, so a stored byte 0x21 prints
                    // "21". The time is built from bufHora[2], [1], [0] and the date from
                    // bufHora[3], [4], [5].
                    final String hora = String.format("%02x:%02x:%02x", AuxMemoriaMassa.bufHora[2], AuxMemoriaMassa.bufHora[1], AuxMemoriaMassa.bufHora[0]);
                    final String data = String.format("%02x/%02x/%02x", AuxMemoriaMassa.bufHora[3], AuxMemoriaMassa.bufHora[4], AuxMemoriaMassa.bufHora[5]);
                    // Date and time are appended before the values, so iData.size() equals the row
                    // count that the catch block uses to pad any value list left short.
                    AuxMemoriaMassa.iData.add(data);
                    AuxMemoriaMassa.iHora.add(hora);

                    // Quantity n is read from offset 3 + 3n of the reply (6, 9, … 33) and scaled
                    // by its own code byGn, and only the first gCount lists grow. Values are
                    // formatted under Locale.US, so the output does not depend on the device
                    // locale, and the dot is then swapped for a comma: 12.3456 becomes "12,346".
                    try
                    {
                        if (AuxMemoriaMassa.gCount >= 1)
                        {
                            AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG1, AuxMemoriaMassa.bufResp, 6);
                            final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                            AuxMemoriaMassa.grandeza_um.add(aux.replace('.', ','));
                        }
                        if (AuxMemoriaMassa.gCount >= 2)
                        {
                            AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG2, AuxMemoriaMassa.bufResp, 9);
                            final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                            AuxMemoriaMassa.grandeza_dois.add(aux.replace('.', ','));
                        }
                        if (AuxMemoriaMassa.gCount >= 3)
                        {
                            AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG3, AuxMemoriaMassa.bufResp, 12);
                            final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                            AuxMemoriaMassa.grandeza_tres.add(aux.replace('.', ','));
                        }
                        if (AuxMemoriaMassa.gCount >= 4)
                        {
                            AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG4, AuxMemoriaMassa.bufResp, 15);
                            final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                            AuxMemoriaMassa.grandeza_quatro.add(aux.replace('.', ','));
                        }
                        if (AuxMemoriaMassa.gCount >= 5)
                        {
                            AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG5, AuxMemoriaMassa.bufResp, 18);
                            final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                            AuxMemoriaMassa.grandeza_cinco.add(aux.replace('.', ','));
                        }
                        if (AuxMemoriaMassa.gCount >= 6)
                        {
                            AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG6, AuxMemoriaMassa.bufResp, 21);
                            final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                            AuxMemoriaMassa.grandeza_seis.add(aux.replace('.', ','));
                        }
                        if (AuxMemoriaMassa.gCount >= 7)
                        {
                            AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG7, AuxMemoriaMassa.bufResp, 24);
                            final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                            AuxMemoriaMassa.grandeza_sete.add(aux.replace('.', ','));
                        }
                        if (AuxMemoriaMassa.gCount >= 8)
                        {
                            AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG8, AuxMemoriaMassa.bufResp, 27);
                            final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                            AuxMemoriaMassa.grandeza_oito.add(aux.replace('.', ','));
                        }
                        if (AuxMemoriaMassa.gCount >= 9)
                        {
                            AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG9, AuxMemoriaMassa.bufResp, 30);
                            final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                            AuxMemoriaMassa.grandeza_nove.add(aux.replace('.', ','));
                        }
                        if (AuxMemoriaMassa.gCount >= 10)
                        {
                            AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG10, AuxMemoriaMassa.bufResp, 33);
                            final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                            AuxMemoriaMassa.grandeza_dez.add(aux.replace('.', ','));
                        }
                    }
                    catch (Exception ex)
                    {
                        // On a decode failure every list still missing this row gets a "NaN" entry,
                        // so the row has exactly one value in each column at export time.
                        if (AuxMemoriaMassa.grandeza_um.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_um.add("NaN");
                        if (AuxMemoriaMassa.grandeza_dois.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_dois.add("NaN");
                        if (AuxMemoriaMassa.grandeza_tres.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_tres.add("NaN");
                        if (AuxMemoriaMassa.grandeza_quatro.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_quatro.add("NaN");
                        if (AuxMemoriaMassa.grandeza_cinco.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_cinco.add("NaN");
                        if (AuxMemoriaMassa.grandeza_seis.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_seis.add("NaN");
                        if (AuxMemoriaMassa.grandeza_sete.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_sete.add("NaN");
                        if (AuxMemoriaMassa.grandeza_oito.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_oito.add("NaN");
                        if (AuxMemoriaMassa.grandeza_nove.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_nove.add("NaN");
                        if (AuxMemoriaMassa.grandeza_dez.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_dez.add("NaN");
                        // The row still counts as read after this, with NaN in the columns that
                        // failed.
                        KLog.e(TAG + "lerMM()", ex.getMessage());
                    }
                    // Both counters advance after every valid reply, whether or not its values
                    // decoded.
                    AuxMemoriaMassa.andamento++;
                    AuxMemoriaMassa.bloco++;
                    KLog.i(TAG, "Andamento " + AuxMemoriaMassa.andamento);
                    Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PROGRESSO");
                    Globais.contextoAtual.sendBroadcast(intent);
                }
            }
        }
		else
		{
            // Reached whenever andamento is no longer below quantidadeTotal. Nothing here resets
            // the counters, so every further call repeats this branch and its two broadcasts.
            Globais.TELA_MEMORIA_MASSA_LEITURA_ANDAMENTO = false;
            Intent intentProgresso = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PROGRESSO");
            Globais.contextoAtual.sendBroadcast(intentProgresso);
            Intent intentConcluida = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_LEITURA_CONCLUIDA");
            Globais.contextoAtual.sendBroadcast(intentConcluida);
        }
    }

    /**
     * Same one-step record reader as lerMM, but it keeps only records whose timestamp passes both
     * validarDataHora checks against dataInicial/horaInicial and dataFinal/horaFinal. Records that
     * fail the start check are counted and skipped. The first record that fails the end check ends
     * the read at once, even while andamento is still below quantidadeTotal. Completion is tested
     * with equality to quantidadeTotal, before cancellation.
     */
    public static void lerMMAvancada()
    {
        if (AuxMemoriaMassa.andamento == AuxMemoriaMassa.quantidadeTotal)
        {
            Globais.TELA_MEMORIA_MASSA_LEITURA_AVANCADA  = false;
            Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_LEITURA_CONCLUIDA");
            Globais.contextoAtual.sendBroadcast(intent);
        }
        else if (Globais.TELA_MEMORIA_MASSA_CANCELAR_LEITURA)
        {
            Globais.TELA_MEMORIA_MASSA_LEITURA_AVANCADA  = false;
            Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_CANCELAR");
            Globais.contextoAtual.sendBroadcast(intent);
        }
        else if (AuxMemoriaMassa.blocoCount == 0){lerLimiteBloco();}
        else
        {
            if (AuxMemoriaMassa.bloco >= AuxMemoriaMassa.blocoCount)
            {
                AuxMemoriaMassa.setorI++;
                AuxMemoriaMassa.bloco = 0;
                lerLimiteBloco();
            }
            AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadFileRecord(AuxMemoriaMassa.setorI, AuxMemoriaMassa.bloco, AuxMemoriaMassa.registros);

            if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp))
            {
                unzipClockMM(AuxMemoriaMassa.bufResp);
                final String hora = String.format("%02x:%02x:%02x", AuxMemoriaMassa.bufHora[2], AuxMemoriaMassa.bufHora[1], AuxMemoriaMassa.bufHora[0]);
                final String data = String.format("%02x/%02x/%02x", AuxMemoriaMassa.bufHora[3], AuxMemoriaMassa.bufHora[4], AuxMemoriaMassa.bufHora[5]);

                // Each validarDataHora call takes two date/time pairs. inicialValido passes the
                // start bound first and the record second, and finalValido passes the record first
                // and the end bound second. The branches below test finalValido first, so a record
                // failing both checks stops the read.
                boolean inicialValido =  Funcoes.validarDataHora(AuxMemoriaMassa.dataInicial,  AuxMemoriaMassa.horaInicial,  data, hora);
                boolean finalValido   =  Funcoes.validarDataHora(data,  hora, AuxMemoriaMassa.dataFinal, AuxMemoriaMassa.horaFinal);

                if (!finalValido)
                {
                    // se Registro excedeu data final, saia da requisição
                    Globais.TELA_MEMORIA_MASSA_LEITURA_AVANCADA  = false;
                    Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_LEITURA_CONCLUIDA");
                    Globais.contextoAtual.sendBroadcast(intent);
                }
                else if (!inicialValido)
                {
                    // se registro está fora do período, conte e pule para o proximo
                    AuxMemoriaMassa.andamento++;
                    // Skipped records still advance bloco and andamento, so the read moves forward
                    // and progress reflects records scanned, not records kept.
                    AuxMemoriaMassa.bloco++;
                    Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PROGRESSO");
                    Globais.contextoAtual.sendBroadcast(intent);
                }

				else
				{
					// Registro está dentro do período, cadastra registro e continue
				  
					AuxMemoriaMassa.iData.add(data);
					AuxMemoriaMassa.iHora.add(hora);

					// Same decoding and NaN padding as in lerMM: quantity n at offset 3 + 3n,
					// formatted under Locale.US with the dot replaced by a comma.
					try
					{
						if (AuxMemoriaMassa.gCount >= 1)
						{
							AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG1, AuxMemoriaMassa.bufResp, 6);
							final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
							AuxMemoriaMassa.grandeza_um.add(aux.replace('.', ','));
						}
						if (AuxMemoriaMassa.gCount >= 2)
						{
							AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG2, AuxMemoriaMassa.bufResp, 9);
							final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
							AuxMemoriaMassa.grandeza_dois.add(aux.replace('.', ','));
						}
						if (AuxMemoriaMassa.gCount >= 3)
						{
							AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG3, AuxMemoriaMassa.bufResp, 12);
							final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
							AuxMemoriaMassa.grandeza_tres.add(aux.replace('.', ','));
						}
						if (AuxMemoriaMassa.gCount >= 4)
						{
							AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG4, AuxMemoriaMassa.bufResp, 15);
							final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
							AuxMemoriaMassa.grandeza_quatro.add(aux.replace('.', ','));
						}
						if (AuxMemoriaMassa.gCount >= 5)
						{
							AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG5, AuxMemoriaMassa.bufResp, 18);
							final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
							AuxMemoriaMassa.grandeza_cinco.add(aux.replace('.', ','));
						}
						if (AuxMemoriaMassa.gCount >= 6)
						{
							AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG6, AuxMemoriaMassa.bufResp, 21);
							final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
							AuxMemoriaMassa.grandeza_seis.add(aux.replace('.', ','));
						}
						if (AuxMemoriaMassa.gCount >= 7)
						{
							AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG7, AuxMemoriaMassa.bufResp, 24);
							final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
							AuxMemoriaMassa.grandeza_sete.add(aux.replace('.', ','));
						}
						if (AuxMemoriaMassa.gCount >= 8)
						{
							AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG8, AuxMemoriaMassa.bufResp, 27);
							final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
							AuxMemoriaMassa.grandeza_oito.add(aux.replace('.', ','));
						}
						if (AuxMemoriaMassa.gCount >= 9)
						{
							AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG9, AuxMemoriaMassa.bufResp, 30);
							final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
							AuxMemoriaMassa.grandeza_nove.add(aux.replace('.', ','));
						}
						if (AuxMemoriaMassa.gCount >= 10)
						{
							AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG10, AuxMemoriaMassa.bufResp, 33);
							final String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
							AuxMemoriaMassa.grandeza_dez.add(aux.replace('.', ','));
						}
					}
					catch (Exception ex)
					{
						if (AuxMemoriaMassa.grandeza_um.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_um.add("NaN");
						if (AuxMemoriaMassa.grandeza_dois.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_dois.add("NaN");
						if (AuxMemoriaMassa.grandeza_tres.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_tres.add("NaN");
						if (AuxMemoriaMassa.grandeza_quatro.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_quatro.add("NaN");
						if (AuxMemoriaMassa.grandeza_cinco.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_cinco.add("NaN");
						if (AuxMemoriaMassa.grandeza_seis.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_seis.add("NaN");
						if (AuxMemoriaMassa.grandeza_sete.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_sete.add("NaN");
						if (AuxMemoriaMassa.grandeza_oito.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_oito.add("NaN");
						if (AuxMemoriaMassa.grandeza_nove.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_nove.add("NaN");
						if (AuxMemoriaMassa.grandeza_dez.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_dez.add("NaN");
						KLog.e(TAG + "lerMM()", ex.getMessage());
					}
					// Kept records advance the same counters as skipped ones, so bloco always
					// points at the next record of the sector.
					AuxMemoriaMassa.andamento++;
					AuxMemoriaMassa.bloco++;
					KLog.i(TAG, "Andamento " + AuxMemoriaMassa.andamento);
					Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PROGRESSO");
					Globais.contextoAtual.sendBroadcast(intent);
				}
            }
        }
    }

    /**
     * Reads 11 holding registers starting at 42101 and splits the reply into eleven big-endian
     * 16-bit words. Bytes 1–2 give valorIA, and bytes 3–4 through 21–22 give byG1 to byG10; for
     * example, bytes 0x0F, 0xA0 give 4000. Returns false on an invalid reply or on any exception,
     * such as a reply too short for index 22. In that case fields assigned before the exception
     * hold new values and the rest keep their old ones.
     */
    public static boolean identificarGrandezas()
    {
        boolean resultado = true;
        AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadHoldingRegister(42101, 11);
        try
        {
            if(Funcoes.pacoteValido(AuxMemoriaMassa.bufResp))
			{
				// Masking each byte with 0xFF stops sign extension; without it a byte of 0x80 or
				// above would make the whole word negative.
				AuxMemoriaMassa.valorIA =   ((AuxMemoriaMassa.bufResp[1] & 0xFF)<<8)	|( AuxMemoriaMassa.bufResp[2] & 0xFF);
				AuxMemoriaMassa.byG1 	=   ((AuxMemoriaMassa.bufResp[3] & 0xFF)<<8)	|( AuxMemoriaMassa.bufResp[4] & 0xFF);
				AuxMemoriaMassa.byG2 	=   ((AuxMemoriaMassa.bufResp[5] & 0xFF)<<8)	|( AuxMemoriaMassa.bufResp[6] & 0xFF);
				AuxMemoriaMassa.byG3 	=   ((AuxMemoriaMassa.bufResp[7] & 0xFF)<<8)	|( AuxMemoriaMassa.bufResp[8] & 0xFF);
				AuxMemoriaMassa.byG4 	=   ((AuxMemoriaMassa.bufResp[9] & 0xFF)<<8)	|( AuxMemoriaMassa.bufResp[10] & 0xFF);
				AuxMemoriaMassa.byG5 	=   ((AuxMemoriaMassa.bufResp[11] & 0xFF)<<8)	|( AuxMemoriaMassa.bufResp[12] & 0xFF);
				AuxMemoriaMassa.byG6 	=	((AuxMemoriaMassa.bufResp[13] & 0xFF)<<8)	|( AuxMemoriaMassa.bufResp[14] & 0xFF);
				AuxMemoriaMassa.byG7 	=	((AuxMemoriaMassa.bufResp[15] & 0xFF)<<8)	|( AuxMemoriaMassa.bufResp[16] & 0xFF);
				AuxMemoriaMassa.byG8 	=	((AuxMemoriaMassa.bufResp[17] & 0xFF)<<8)	|( AuxMemoriaMassa.bufResp[18] & 0xFF);
				AuxMemoriaMassa.byG9 	=	((AuxMemoriaMassa.bufResp[19] & 0xFF)<<8)	|( AuxMemoriaMassa.bufResp[20] & 0xFF);
				AuxMemoriaMassa.byG10 	=   ((AuxMemoriaMassa.bufResp[21] & 0xFF)<<8)	|( AuxMemoriaMassa.bufResp[22] & 0xFF);
			}
            else
            {
                KLog.e("MemoriaMassaCB identificarGrandezas()", "Pacote recebido inválido!");
                resultado = false;
            }
        }
        catch (Exception e)
        {
            KLog.e("MemoriaMassaCB identificarGrandezas()", e.getMessage());
            resultado = false;
        }
        return resultado;
    }

    /**
     * Writes the interval and ten quantity codes from Globais to the device in two writes, the
     * same eleven-word layout that identificarGrandezas reads back. The first write covers valorIA
     * and mmGrandezas[0..4] as six registers at 42101. The second covers mmGrandezas[5..9] as five
     * registers at 42107, which is 42101 + 6, the register right after the first block. If the
     * first reply is invalid, the second write is not attempted and false is returned.
     */
    public static boolean alterarGrandezas()
    {
        boolean resultado = false;
        String tag = "MemoriaMassaCB alterarGrandezas()";
        byte[] bOut = new byte[12];
        byte[] bIn = null;

        // Each 16-bit value goes out big-endian: 0x0FA0 becomes the bytes 0x0F, 0xA0.
        bOut[0] = (byte)((Globais.valorIA >> 8) & 0xFF);
        bOut[1] = (byte)(Globais.valorIA & 0xFF);
        bOut[2] = (byte)((Globais.mmGrandezas[0] >> 8) & 0xFF);
        bOut[3] = (byte)(Globais.mmGrandezas[0] & 0xFF);
        bOut[4] = (byte)((Globais.mmGrandezas[1] >> 8) & 0xFF);
        bOut[5] = (byte)(Globais.mmGrandezas[1] & 0xFF);
        bOut[6] = (byte)((Globais.mmGrandezas[2] >> 8) & 0xFF);
        bOut[7] = (byte)(Globais.mmGrandezas[2] & 0xFF);
        bOut[8] = (byte)((Globais.mmGrandezas[3] >> 8) & 0xFF);
        bOut[9] = (byte)(Globais.mmGrandezas[3] & 0xFF);
        bOut[10] = (byte)((Globais.mmGrandezas[4] >> 8) & 0xFF);
        bOut[11] = (byte)(Globais.mmGrandezas[4] & 0xFF);

        try
        {
            // Any exception from the write is logged and swallowed, and bIn then keeps its null
            // start value; the pacoteValido check on bIn below decides whether to go on.
            bIn = Globais.modbus.MB_PresetMultipleRegister(42101, 6, bOut);
        }
        catch (java.util.concurrent.CancellationException e) {KLog.e(TAG + tag, "CancellationException");}
        catch (java.lang.InterruptedException  e)           {KLog.e(TAG + tag, "InterruptedException");}
        catch (java.util.concurrent.ExecutionException e)   {KLog.e(TAG + tag, "ExecutionException");}
        catch (java.util.concurrent.TimeoutException e)     {KLog.e(TAG + tag, "TimeoutException");}
        catch(Exception ex)                                 {KLog.e(TAG + tag, ex.getMessage());}

        if(Funcoes.pacoteValido(bIn))
        {
            bOut = new byte[10];
            // A cast to byte keeps only the low 8 bits, so these unmasked lines give the same
            // bytes as the masked form used for the first block.
            bOut[0] = (byte)(Globais.mmGrandezas[5] >> 8);
            bOut[1] = (byte)Globais.mmGrandezas[5];
            bOut[2] = (byte)(Globais.mmGrandezas[6] >> 8);
            bOut[3] = (byte)Globais.mmGrandezas[6];
            bOut[4] = (byte)(Globais.mmGrandezas[7] >> 8);
            bOut[5] = (byte)Globais.mmGrandezas[7];
            bOut[6] = (byte)(Globais.mmGrandezas[8] >> 8);
            bOut[7] = (byte)Globais.mmGrandezas[8];
            bOut[8] = (byte)(Globais.mmGrandezas[9] >> 8);
            bOut[9] = (byte)Globais.mmGrandezas[9];
            try
            {
                bIn = Globais.modbus.MB_PresetMultipleRegister(42107, 5, bOut);
            }

            catch (java.util.concurrent.CancellationException e) {KLog.e(TAG + tag, "CancellationException");}
            catch (java.lang.InterruptedException e)            {KLog.e(TAG + tag, "InterruptedException");}
            catch (java.util.concurrent.ExecutionException e)   {KLog.e(TAG + tag, "ExecutionException");}
            catch (java.util.concurrent.TimeoutException e)     {KLog.e(TAG + tag, "TimeoutException");}
            catch(Exception ex)                                 {KLog.e(TAG + tag, ex.getMessage());}

            if(Funcoes.pacoteValido(bIn))
            {
                // The local copies change only after both writes are accepted, so after any
                // failure AuxMemoriaMassa still holds the earlier codes used for decoding and
                // titles.
                AuxMemoriaMassa.valorIA = Globais.valorIA;
                AuxMemoriaMassa.byG1	= Globais.mmGrandezas[0];
                AuxMemoriaMassa.byG2	= Globais.mmGrandezas[1];
                AuxMemoriaMassa.byG3	= Globais.mmGrandezas[2];
                AuxMemoriaMassa.byG4	= Globais.mmGrandezas[3];
                AuxMemoriaMassa.byG5	= Globais.mmGrandezas[4];
                AuxMemoriaMassa.byG6	= Globais.mmGrandezas[5];
                AuxMemoriaMassa.byG7	= Globais.mmGrandezas[6];
                AuxMemoriaMassa.byG8 	= Globais.mmGrandezas[7];
                AuxMemoriaMassa.byG9 	= Globais.mmGrandezas[8];
                AuxMemoriaMassa.byG10 	= Globais.mmGrandezas[9];
                resultado = true;
            }
        }
        return resultado;
    }

    /**
     * Writes the rows collected by lerMM or lerMMAvancada to a file in the "MM" storage folder.
     * The name comes from Globais.getDiaHoraForMedia applied to fileName, with the extension in
     * AuxMemoriaMassa.extension. It always ends by broadcasting EXPORTAR_RESULTADO with the extra
     * "sucesso". ok becomes true only when storage and path checks pass and the loop and close
     * finish without exception.
     */
    public static void exportar()
    {
        // Cleared before any work, so the flag is down even when storage is unavailable or the
        // write fails.
        Globais.TELA_MEMORIA_MASSA_EXPORTAR = false;
        boolean ok = false;
        final String fName = Globais.getDiaHoraForMedia(AuxMemoriaMassa.fileName);
        if (Storage.checkState())
        {
            final String caminho = Storage.getKrondroidPath("MM");
            final String ext = AuxMemoriaMassa.extension;
            final File file = new File(caminho, fName + ext);

            try
            {
                if (Storage.checkPath(caminho))
                {
                    // Every row is written in UTF-16, including the header that goes out with the
                    // first row.
                    Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-16"));
                    // size is taken once before the loop because each prepararArquivo call removes
                    // the head of iData. Testing iData.size() in the loop condition would stop
                    // after about half the rows: with 4 rows, i reaches 2 when only 2 remain.
                    int size = AuxMemoriaMassa.iData.size();
                    for (int i = 0; i < size; i++)
                    {
                        // An extension other than .csv or .txt writes no rows and consumes none of
                        // the lists, yet the file is still created and ok becomes true.
                        if(ext.equals(".csv"))
                        {
                            out.write(prepararArquivoCsv(i));
                            out.flush();
                        }
                        else if(ext.equals(".txt"))
                        {
                            out.write(prepararArquivoTxt(i));
                            out.flush();
                        }
                    }
                    // After a full run every list that was read from is empty, so exporting again
                    // without a new read produces an empty file.
                    out.close();
                    ok = true;
                }
            }
            catch (final IOException ex)
            {
                ok = false;
                KLog.e(TAG + "Exportar()", "Erro ao escrever " + file, ex);
            }
            catch(Exception ex)
            {
                ok = false;
                KLog.e(TAG + "Exportar()", ex.getMessage());
            }
        }
        Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_EXPORTAR_RESULTADO");
        intent.putExtra("sucesso", ok);
        Globais.contextoAtual.sendBroadcast(intent);
    }

    /**
     * Forces coil 80 with value 0 and treats a return of exactly 1 as acceptance. It then blocks
     * the calling thread for two seconds before returning true. Any exception is logged and gives
     * false, including an interruption during the sleep.
     */
    public static boolean apagarMemoria()
    {
        boolean sucesso = false;

        try
        {
            if(Globais.modbus.MB_ForceSingleCoil(80, 0) == 1)
            {
                Thread.sleep(2000);
                sucesso = true;
            }
        }
        catch(Exception e){KLog.e(TAG + "apagarMemoria()", e.getMessage());}
        return sucesso;
    }

    /**
     * Loads blocoCount, the limit that lerMM and lerMMAvancada compare bloco with, from one input
     * register at 33935 + setorI; setorI 2 reads 33937. It only issues the read when the bufResp
     * already held is valid, so callers must leave a valid reply there. The new reply then
     * replaces it, and the count is read as a short starting at byte 1.
     */
    private static boolean lerLimiteBloco()
    {
        boolean resultado = true;
        try
        {
            if(Funcoes.pacoteValido( AuxMemoriaMassa.bufResp))
            {
                AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadInputRegister(33935 + AuxMemoriaMassa.setorI, 1);
                AuxMemoriaMassa.blocoCount = Funcoes.byteArrayToShort(AuxMemoriaMassa.bufResp, 1);
            }
            else
            {
                KLog.e(TAG + "lerLimiteBloco()", "Pacote recebido inválido!");
                resultado = false;
            }
        }
        catch (Exception e){KLog.e(TAG + "lerLimiteBloco()", e.getMessage()); resultado = false;}
        return resultado;
    }

    /**
     * Reads four input registers at 33931 and fills in the read plan. gCount comes from byte 2
     * alone, quantidadeTotal is a big-endian 32-bit value from bytes 3–6, setorI is a 16-bit value
     * from bytes 7–8, and registros is derived from gCount. Returns false on an invalid reply or
     * any exception; an invalid reply leaves all these fields unchanged.
     */
    private static boolean lerBlocoControle()
    {
        boolean resultado = false;
        try
        {
            AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadInputRegister(33931, 4);
            if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp))
			{
				AuxMemoriaMassa.gCount 			 = AuxMemoriaMassa.bufResp[2];
				// Each byte is masked to stay unsigned before shifting; bytes 00 00 01 2C give
				// 300.
				AuxMemoriaMassa.quantidadeTotal  = ((AuxMemoriaMassa.bufResp[3] & 0xFF)<<24) |
												   ((AuxMemoriaMassa.bufResp[4] & 0xFF)<<16)  |
												   ((AuxMemoriaMassa.bufResp[5] & 0xFF)<<8)   |
												   ((AuxMemoriaMassa.bufResp[6] & 0xFF));
				AuxMemoriaMassa.setorI           = ((AuxMemoriaMassa.bufResp[7] & 0xFF)<<8) | (AuxMemoriaMassa.bufResp[8] & 0xFF);
				// registros is the record length in 16-bit registers: 6 leading bytes plus 3 per
				// quantity, rounded up to a whole register. gCount 3 gives (9 + 6 + 1) / 2 = 8
				// registers, which is 16 bytes for 15 used; gCount 4 gives (12 + 6 + 0) / 2 = 9.
				AuxMemoriaMassa.registros        = (((AuxMemoriaMassa.gCount * 3) + 6 + ((AuxMemoriaMassa.gCount*3)%2))/2); // 3 bytes por grandeza
				resultado = true;
			}
            else
            {
                KLog.e(TAG + "lerBlocoControle()", "Pacote recebido inválido!");
            }
        }
        catch (Exception e){KLog.e(TAG + "lerBlocoControle()", e.getMessage());}

        return resultado;
    }

    /**
     * Builds a title for each of the first gCount quantities from its code with
     * GrandezasMemoriaMassa.ConfigTitulo and stores it in colunaTitulo, which both export formats
     * print as column headers. identificadores holds the block, date and time labels, then the
     * same titles from index 3 on. Titles stop at the tenth quantity.
     */
    private static void configurarColunas()
    {
        GrandezasMemoriaMassa aux = new GrandezasMemoriaMassa();
        String[] identificadores = new String[AuxMemoriaMassa.gCount + 3];
        identificadores[0] = Globais.contextoAtual.getString(R.string.bloco);
        identificadores[1] = Globais.contextoAtual.getString(R.string.data);
        identificadores[2] = Globais.contextoAtual.getString(R.string.hora);

        if (AuxMemoriaMassa.gCount >= 1)
        {
            AuxMemoriaMassa.colunaTitulo[0] = aux.ConfigTitulo(AuxMemoriaMassa.byG1);
            identificadores [3] = AuxMemoriaMassa.colunaTitulo[0];
        }
        if (AuxMemoriaMassa.gCount >= 2)
        {
            AuxMemoriaMassa.colunaTitulo[1] = aux.ConfigTitulo(AuxMemoriaMassa.byG2);
            identificadores [4] = AuxMemoriaMassa.colunaTitulo[1];
        }
        if (AuxMemoriaMassa.gCount >= 3)
        {
            AuxMemoriaMassa.colunaTitulo[2] = aux.ConfigTitulo(AuxMemoriaMassa.byG3);
            identificadores [5] = AuxMemoriaMassa.colunaTitulo[2];
        }
        if (AuxMemoriaMassa.gCount >= 4)
        {
            AuxMemoriaMassa.colunaTitulo[3] = aux.ConfigTitulo(AuxMemoriaMassa.byG4);
            identificadores [6] = AuxMemoriaMassa.colunaTitulo[3];
        }
        if (AuxMemoriaMassa.gCount >= 5)
        {
            AuxMemoriaMassa.colunaTitulo[4] = aux.ConfigTitulo(AuxMemoriaMassa.byG5);
            identificadores [7] = AuxMemoriaMassa.colunaTitulo[4];
        }
        if (AuxMemoriaMassa.gCount >= 6)
        {
            AuxMemoriaMassa.colunaTitulo[5] = aux.ConfigTitulo(AuxMemoriaMassa.byG6);
            identificadores [8] = AuxMemoriaMassa.colunaTitulo[5];
        }
        if (AuxMemoriaMassa.gCount >= 7)
        {
            AuxMemoriaMassa.colunaTitulo[6] = aux.ConfigTitulo(AuxMemoriaMassa.byG7);
            identificadores [9] = AuxMemoriaMassa.colunaTitulo[6];
        }
        if (AuxMemoriaMassa.gCount >= 8)
        {
            AuxMemoriaMassa.colunaTitulo[7] = aux.ConfigTitulo(AuxMemoriaMassa.byG8);
            identificadores [10] = AuxMemoriaMassa.colunaTitulo[7];
        }
        if (AuxMemoriaMassa.gCount >= 9)
        {
            AuxMemoriaMassa.colunaTitulo[8] = aux.ConfigTitulo(AuxMemoriaMassa.byG9);
            identificadores [11] = AuxMemoriaMassa.colunaTitulo[8];
        }
        if (AuxMemoriaMassa.gCount >= 10)
        {
            AuxMemoriaMassa.colunaTitulo[9] = aux.ConfigTitulo(AuxMemoriaMassa.byG10);
            identificadores [12] = AuxMemoriaMassa.colunaTitulo[9];
        }
    }

    /**
     * Builds one line of the fixed-width text export for row ler and consumes that row by removing
     * the head of iData, iHora and each of the first gCount value lists. It must therefore be
     * called once per row, in order, starting at 0. Row 0 is preceded by a header: five
     * label/value lines padded to 30 characters, three blank lines and the column title row. Each
     * field is left-justified to 16 characters and followed by ';', so "12,346" gets ten trailing
     * spaces.
     */
    private static String prepararArquivoTxt(int ler)
    {
        final StringBuffer temp = new StringBuffer();
        final Formatter formatter = new Formatter(temp);
        String format = "%-16s;";
        final String jumpLine = "%n";

        if (ler == 0)
        {
            Context c = Globais.contextoAtual;
            String aux, auxTag;
            // Header lines use a 30-character field with a line break in the same format string.
            // format is set back to the 16-character form before the title row, and the data row
            // below also uses that form.
            format = "%-30s;"+jumpLine;
            aux = Globais.getDia();
            auxTag = c.getString(R.string.data_);
            formatter.format(format, auxTag + aux);

            aux = Globais.getHora();
            auxTag = c.getString(R.string.hora_);
            formatter.format(format, auxTag + aux);

            aux = Medidor.serieString;
            auxTag = c.getString(R.string.serie_);
            formatter.format(format, auxTag + aux);

            aux = String.valueOf(AuxMemoriaMassa.valorIA);
            auxTag = c.getString(R.string.intervalo_armazenamento);
            formatter.format(format, auxTag + aux);

            aux = String.valueOf(AuxMemoriaMassa.MA);
            auxTag = c.getString(R.string.modo_armazenamento);
            formatter.format(format, auxTag + aux);

            formatter.format(jumpLine);
            formatter.format(jumpLine);
            formatter.format(jumpLine);

            format = "%-16s;";
            aux = c.getString(R.string.bloco);
            formatter.format(format, aux);

            aux = c.getString(R.string.data);
            formatter.format(format, aux);

            aux = c.getString(R.string.hora);
            formatter.format(format, aux);

            if (AuxMemoriaMassa.gCount >= 1){formatter.format(format, AuxMemoriaMassa.colunaTitulo[0]);}
            if (AuxMemoriaMassa.gCount >= 2){formatter.format(format, AuxMemoriaMassa.colunaTitulo[1]);}
            if (AuxMemoriaMassa.gCount >= 3){formatter.format(format, AuxMemoriaMassa.colunaTitulo[2]);}
            if (AuxMemoriaMassa.gCount >= 4){formatter.format(format, AuxMemoriaMassa.colunaTitulo[3]);}
            if (AuxMemoriaMassa.gCount >= 5){formatter.format(format, AuxMemoriaMassa.colunaTitulo[4]);}
            if (AuxMemoriaMassa.gCount >= 6){formatter.format(format, AuxMemoriaMassa.colunaTitulo[5]);}
            if (AuxMemoriaMassa.gCount >= 7){formatter.format(format, AuxMemoriaMassa.colunaTitulo[6]);}
            if (AuxMemoriaMassa.gCount >= 8){formatter.format(format, AuxMemoriaMassa.colunaTitulo[7]);}
            if (AuxMemoriaMassa.gCount >= 9){formatter.format(format, AuxMemoriaMassa.colunaTitulo[8]);}
            if (AuxMemoriaMassa.gCount >= 10){formatter.format(format, AuxMemoriaMassa.colunaTitulo[9]);}
            formatter.format(jumpLine);
        }
        // The first column is the 1-based row number, so ler 0 prints 1. Values are always taken
        // from index 0 because earlier calls have already removed the previous rows.
        formatter.format(format, ler+1);
        formatter.format(format, AuxMemoriaMassa.iData.get(0));
        formatter.format(format, AuxMemoriaMassa.iHora.get(0));
        AuxMemoriaMassa.iData.remove(0);
        AuxMemoriaMassa.iHora.remove(0);

        if (AuxMemoriaMassa.gCount >= 1)
        {
            formatter.format(format, AuxMemoriaMassa.grandeza_um.get(0));
            AuxMemoriaMassa.grandeza_um.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 2)
        {
            formatter.format(format, AuxMemoriaMassa.grandeza_dois.get(0));
            AuxMemoriaMassa.grandeza_dois.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 3)
        {
            formatter.format(format, AuxMemoriaMassa.grandeza_tres.get(0));
            AuxMemoriaMassa.grandeza_tres.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 4)
        {
            formatter.format(format, AuxMemoriaMassa.grandeza_quatro.get(0));
            AuxMemoriaMassa.grandeza_quatro.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 5)
        {
            formatter.format(format, AuxMemoriaMassa.grandeza_cinco.get(0));
            AuxMemoriaMassa.grandeza_cinco.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 6)
        {
            formatter.format(format, AuxMemoriaMassa.grandeza_seis.get(0));
            AuxMemoriaMassa.grandeza_seis.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 7)
        {
            formatter.format(format, AuxMemoriaMassa.grandeza_sete.get(0));
            AuxMemoriaMassa.grandeza_sete.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 8)
        {
            formatter.format(format, AuxMemoriaMassa.grandeza_oito.get(0));
            AuxMemoriaMassa.grandeza_oito.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 9)
        {
            formatter.format(format, AuxMemoriaMassa.grandeza_nove.get(0));
            AuxMemoriaMassa.grandeza_nove.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 10)
        {
            formatter.format(format, AuxMemoriaMassa.grandeza_dez.get(0));
            AuxMemoriaMassa.grandeza_dez.remove(0);
        }
        formatter.format(jumpLine);
        formatter.close();

        return temp.toString();
    }

    /**
     * Builds one ';'-separated line of the CSV export for row ler. It consumes the list heads
     * exactly as prepararArquivoTxt does, so rows must likewise be produced in order from 0. Row 0
     * is preceded by a header: a sep=; line, the label/value lines, an empty line and the title
     * row. Every field ends with ';', the last one included.
     */
    private static String prepararArquivoCsv(int ler)
    {
        StringBuffer temp = new StringBuffer();
        Formatter formatter = new Formatter(temp);
        Context c = Globais.contextoAtual;
        // Header lines end with the platform line separator, the same one that %n gives for the
        // other breaks.
        String newline =  System.getProperty("line.separator");
        // A first line of sep=; tells spreadsheet programs that honor it to split fields on ';'.
        // This matters because the values use ',' as their decimal mark.
        String sep      = "sep=;";
        String space    = ";";

        if (ler == 0)
        {
            formatter.format("%s", sep+newline);                                                            //sep=;
            // Wrapping the date as ="…" makes a spreadsheet keep it as literal text instead of
            // converting it. The same is done for each row's date, while times are written plain.
            String dia  = "=\"" + Globais.getDia() + "\"";
            formatter.format("%s", c.getString(R.string.data_) +space + dia + newline);                   //Data:
            String hora =  Globais.getHora();
            formatter.format("%s", c.getString(R.string.hora_) +space + hora  + newline);                    //Hora:
            formatter.format("%s", c.getString(R.string.serie_)+space + Medidor.serieString  + newline);          //Série
            formatter.format("%s", c.getString(R.string.intervalo_armazenamento) +space + AuxMemoriaMassa.valorIA + newline);            //Intervalo de Armazenamento
            formatter.format("%s", c.getString(R.string.modo_armazenamento)      +space + AuxMemoriaMassa.MA  + newline);            //Modo de Armazenamento

            formatter.format("%n");

            formatter.format("%s", c.getString(R.string.bloco) + space);                                    //Bloco
            formatter.format("%s", c.getString(R.string.data)  + space);                                    //Data
            formatter.format("%s", c.getString(R.string.hora)  + space);                                    //Hora

            if (AuxMemoriaMassa.gCount >= 1){formatter.format("%s", AuxMemoriaMassa.colunaTitulo[0] + space);}
            if (AuxMemoriaMassa.gCount >= 2){formatter.format("%s", AuxMemoriaMassa.colunaTitulo[1] + space);}
            if (AuxMemoriaMassa.gCount >= 3){formatter.format("%s", AuxMemoriaMassa.colunaTitulo[2] + space);}
            if (AuxMemoriaMassa.gCount >= 4){formatter.format("%s", AuxMemoriaMassa.colunaTitulo[3] + space);}
            if (AuxMemoriaMassa.gCount >= 5){formatter.format("%s", AuxMemoriaMassa.colunaTitulo[4] + space);}
            if (AuxMemoriaMassa.gCount >= 6){formatter.format("%s", AuxMemoriaMassa.colunaTitulo[5] + space);}
            if (AuxMemoriaMassa.gCount >= 7){formatter.format("%s", AuxMemoriaMassa.colunaTitulo[6] + space);}
            if (AuxMemoriaMassa.gCount >= 8){formatter.format("%s", AuxMemoriaMassa.colunaTitulo[7] + space);}
            if (AuxMemoriaMassa.gCount >= 9){formatter.format("%s", AuxMemoriaMassa.colunaTitulo[8] + space);}
            if (AuxMemoriaMassa.gCount >= 10){formatter.format("%s",AuxMemoriaMassa.colunaTitulo[9] + space);}

            formatter.format("%n");
        }
        formatter.format("%s", ler+1 + space);  //Bloco
        formatter.format("%s","=\"" + AuxMemoriaMassa.iData.get(0) + "\"" + space);//Data
        formatter.format("%s", AuxMemoriaMassa.iHora.get(0) + space);   //Hora
        AuxMemoriaMassa.iData.remove(0);        //Data
        AuxMemoriaMassa.iHora.remove(0);        //Hora

        if (AuxMemoriaMassa.gCount >= 1)
        {
            formatter.format("%s", AuxMemoriaMassa.grandeza_um.get(0) +space);
            AuxMemoriaMassa.grandeza_um.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 2)
        {
            formatter.format("%s", AuxMemoriaMassa.grandeza_dois.get(0)+space);
            AuxMemoriaMassa.grandeza_dois.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 3)
        {
            formatter.format("%s", AuxMemoriaMassa.grandeza_tres.get(0)+space);
            AuxMemoriaMassa.grandeza_tres.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 4)
        {
            formatter.format("%s", AuxMemoriaMassa.grandeza_quatro.get(0)+space);
            AuxMemoriaMassa.grandeza_quatro.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 5)
        {
            formatter.format("%s", AuxMemoriaMassa.grandeza_cinco.get(0)+space);
            AuxMemoriaMassa.grandeza_cinco.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 6)
        {
            formatter.format("%s", AuxMemoriaMassa.grandeza_seis.get(0)+space);
            AuxMemoriaMassa.grandeza_seis.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 7)
        {
            formatter.format("%s", AuxMemoriaMassa.grandeza_sete.get(0)+space);
            AuxMemoriaMassa.grandeza_sete.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 8)
        {
            formatter.format("%s", AuxMemoriaMassa.grandeza_oito.get(0)+space);
            AuxMemoriaMassa.grandeza_oito.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 9)
        {
            formatter.format("%s", AuxMemoriaMassa.grandeza_nove.get(0)+space);
            AuxMemoriaMassa.grandeza_nove.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 10)
        {
            formatter.format("%s", AuxMemoriaMassa.grandeza_dez.get(0)+space);
            AuxMemoriaMassa.grandeza_dez.remove(0);
        }
        formatter.format("%n");
        formatter.close();
        return temp.toString();
    }

    /**
     * Unpacks the clock from bytes 1–5 of a record reply into bufHora. Second and minute take the
     * low 7 bits of bytes 1 and 2. Hour takes bit 7 of byte 2, moved to bit 5, plus the low 5 bits
     * of byte 3. Day takes the top 3 bits of byte 3, moved to bits 5–3, plus the low 3 bits of
     * byte 4. Month takes the top 5 bits of byte 4, and year is byte 5. Bytes 2–4 of 0x85, 0x41,
     * 0x91 give minute 0x05, hour 0x21, day 0x11 and month 0x12.
     */
    private static void unzipClockMM(final byte[] pbyFonte)
    {
        // Fields are zeroed first, so a reply too short to unpack leaves 00 in the fields not
        // reached instead of the previous record's values.
        AuxMemoriaMassa.bufHora[0] = 0; //segundo
        AuxMemoriaMassa.bufHora[1] = 0; //minuto
        AuxMemoriaMassa.bufHora[2] = 0; //hora
        AuxMemoriaMassa.bufHora[3] = 0; //dia
        AuxMemoriaMassa.bufHora[4] = 0; //mes
        AuxMemoriaMassa.bufHora[5] = 0; //ano

        try
        {
            AuxMemoriaMassa.bufHora[0] = (byte) (pbyFonte[1]&0x7F); //segundo
            AuxMemoriaMassa.bufHora[1] = (byte) (pbyFonte[2]&0x7F); //minuto
            AuxMemoriaMassa.bufHora[2] = (byte) (((pbyFonte[2]&0x80)>>2 | (pbyFonte[3]&0x1F))&0xFF); //hora
            AuxMemoriaMassa.bufHora[3] = (byte) (((pbyFonte[3]&0xE0)>>2)|(pbyFonte[4]&0x07)); //dia
            AuxMemoriaMassa.bufHora[4] = (byte) ((pbyFonte[4]&0xF8)>>3); //mes
            AuxMemoriaMassa.bufHora[5] = (byte) (pbyFonte[5]&(0xFF)); //ano
        }
        catch (Exception e){KLog.e(TAG + "unzipClockMM()", e.getMessage());}
    }

    /**
     * Turns the 3 bytes at posicao into a float by placing them after a zero byte and passing
     * bufCalc from offset 0 to Funcoes.byteArrayToFloat, then scales the result by the range of
     * the code grandeza. A posicao too close to the end of Buffer throws an index exception, which
     * lerMM and lerMMAvancada catch and turn into NaN entries.
     */
    private static float extrairMemoria(final int grandeza, final byte[] Buffer, int posicao)
    {
        final byte[] bufCalc = new byte[14];
        bufCalc[0] = 0;
        bufCalc[1] = Buffer[posicao];
        bufCalc[2] = Buffer[posicao+1];
        bufCalc[3] = Buffer[posicao+2];

        float f = Funcoes.byteArrayToFloat(bufCalc, 0);

        // escala do valor conforme a faixa do codigo da grandeza
        if(((grandeza >= 2) && (grandeza <= 74)) ||
           ((grandeza >= 200) && (grandeza <= 214)))
        {
            f = (float)(f * 1.0);
        }
		else if((grandeza >= 3000) && (grandeza <= 3011))
		{
			f = (float)(f/100.0);
		}
        else	if(grandeza >= 4000 && grandeza <= 4478)
        {
            f =(float) (f * 100.0);
        }
        return f;
    }
}
