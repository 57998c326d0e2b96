/*
 * Reads a meter's aggregation memory over Modbus one block at a time, decoding each block's
 * timestamp, scaled values and three PRODIST values into the shared static state of
 * AuxMMAgregacao, and exports the collected rows as CSV or TXT. lerBlocoControle must run first,
 * because it fills the counts, the sector table and the column names that leitura and the
 * exporters index by. Each leitura call handles one block and advances valoresLidos, blocoCounter
 * and setorCounter, so the caller repeats it until completion is broadcast. Progress, completion,
 * cancellation and save results are announced as broadcast Intents on Globais.contextoAtual.
 * Exporting consumes the stored rows, releasing the read state once the last row is written.
 */
package br.com.pelnovel.krondroid.comunicacao.bridge;

import android.content.Context;
import android.content.Intent;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxMMAgregacao;
import br.com.pelnovel.krondroid.auxiliares.GrandezasMemoriaAgregacao;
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
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class MemoriaAgregacaoCB {
    private static final String TAG = "MemoriaAgregacaoCB ";
    static short quantidade[] = {60, 60, 43};
    /**
     * Shared by verificarEscala: three decimals with at least one integer digit, decimal separator
     * taken from the default locale.
     */
    private static DecimalFormat format = new DecimalFormat("#0.000");

    /**
     * Reads the control block's input registers and, only when Funcoes.pacoteValido accepts the
     * reply, parses it and rebuilds the column names; on a bad reply the shared state is left
     * untouched and false is returned.
     */
    public static boolean lerBlocoControle() {
        boolean ok = false;

        byte[] buffTemp = Globais.modbus.MB_ReadInputRegister(Mapa.BLOCO_CONTROLE[0], Mapa.BLOCO_CONTROLE[1]);

        if (Funcoes.pacoteValido(buffTemp)) {
            organizaBlocoControle(buffTemp);
            configurarColunas();
            ok = true;
        }
        return ok;
    }

    /**
     * Reads the next block of the finished week (andamento false) or the week in progress (true)
     * and stores it at index valoresLidos. Returns true both when a block was stored and when all
     * blocks were already read (after broadcasting the matching finish action); false means a
     * failed read or a cancellation, told apart only by the broadcasts.
     */
    public static boolean leitura(boolean andamento) {
        ArrayList<String> grandezas = new ArrayList<>();
        // File-record sector holding the PRODIST values: 29 for the week in progress, 28 for the
        // finished week.
        int setorProdist = andamento ? 29 : 28;
        int blocoSemana = andamento ? AuxMMAgregacao.blocoSemanaEmAndamento : AuxMMAgregacao.blocoSemanaFinalizada;
        byte[] buffTemp;
        float f;
        int iext,i,j;

        // blocoSemana comes from the control block, so reading stops once valoresLidos reaches
        // that week's block count.
        if (AuxMMAgregacao.valoresLidos >= blocoSemana) {
            String s = andamento ? "br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_ANDAMENTO" : "br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_FINALIZADA";
            Intent intent = new Intent(s);
            Globais.contextoAtual.sendBroadcast(intent);
            return true;
        } else {

            if (!AuxMMAgregacao.cancelar) {

                // All three parts and the PRODIST record are fetched before anything is decoded or
                // any counter moves, so a failed packet returns false with the state unchanged and
                // the next call retries the same block.
                byte[][] partes = new byte[3][];
                for (int step = 0; step < 3; step++) {
                    partes[step] = Globais.modbus.MB_Read_MM((short) AuxMMAgregacao.setorCounter, (short) AuxMMAgregacao.blocoCounter, (short) step, AuxMMAgregacao.quantidade[step]);

                    if (!Funcoes.pacoteValido(partes[step])) {
                        return false;
                    }
                }

                // The record number equals valoresLidos, which keeps the PRODIST record aligned
                // with the row being built; 6 is the requested record length.
                byte[] prodist = Globais.modbus.MB_ReadFileRecord(setorProdist, AuxMMAgregacao.valoresLidos, 6);

                if (!Funcoes.pacoteValido(prodist)) {
                    return false;
                }

                for (int step = 0; step < 3; step++) {
                    buffTemp = partes[step];

                    try {
                        // Part 0 starts with the packed timestamp in bytes 1..5, so its values
                        // begin at byte 6; parts 1 and 2 begin right after byte 0. Each value
                        // takes 3 bytes, so value i of part 0 sits at 6 + 3i (i = 2 gives bytes
                        // 12..14).
                        iext = (step == 0) ? 6 : 1;
                        j = 0;

                        if (step == 0) {
                            unzipClockMM(buffTemp);
                        }

                        for (i = 0; i < AuxMMAgregacao.quantidade[step]; i++) {

                            try {
                                // contadorGrandezas, not i, selects the scaling rule, because it
                                // counts values across all three parts of the row; a decode
                                // failure stores "NaN" so the later columns keep their positions.
                                f = extrairMemoriaAgregada(AuxMMAgregacao.contadorGrandezas, buffTemp, (iext + j));
                                grandezas.add(String.format("%.3f", f));
                            } catch (Exception e) {
                                grandezas.add("NaN");
                                KLog.e(TAG + "leitura() extrairMemoriaAgregada", "Step: " + step + ", Iteração: " + i);
                            }

                            KLog.w("contador " + AuxMMAgregacao.contadorGrandezas + ", step " + step + ", leitura " + i, AuxMMAgregacao.identificadores[6 + AuxMMAgregacao.contadorGrandezas] + ": " + grandezas.get(grandezas.size() - 1) + "");
                            AuxMMAgregacao.contadorGrandezas++;

                            // A row is closed only after contadorGrandezas passes
                            // quantidadeMaximaGrandezas, so each stored row holds
                            // quantidadeMaximaGrandezas + 1 values; a clone is stored because the
                            // same list is cleared and reused.
                            if (AuxMMAgregacao.contadorGrandezas > (AuxMMAgregacao.quantidadeMaximaGrandezas)) {
                                AuxMMAgregacao.linhaGrandeza[AuxMMAgregacao.valoresLidos] = grandezas.clone();
                                AuxMMAgregacao.contadorGrandezas = 0;
                                grandezas.clear();
                            }
                            j = j + 3;
                        }
                    } catch (Exception e) {
                        KLog.e(TAG + "leitura() loop step", e.getMessage());
                    }
                }

                buffTemp = prodist;

                try {
                    // The three PRODIST floats sit at bytes 1, 5 and 9 of the record reply. A
                    // failure here is only logged, leaving that row's PRODIST entries unset.
                    float vTRP[] = {Funcoes.byteArrayToFloat(buffTemp, 1),
                            Funcoes.byteArrayToFloat(buffTemp, 5),
                            Funcoes.byteArrayToFloat(buffTemp, 9)};
                    AuxMMAgregacao.grandezaPRODISTA[AuxMMAgregacao.valoresLidos] = verificarEscala(vTRP[0]);
                    AuxMMAgregacao.grandezaPRODISTB[AuxMMAgregacao.valoresLidos] = verificarEscala(vTRP[1]);
                    AuxMMAgregacao.grandezaPRODISTC[AuxMMAgregacao.valoresLidos] = verificarEscala(vTRP[2]);
                } catch (Exception e) {
                    KLog.e(TAG + "leitura() Prodist", e.getMessage());
                }

                // valoresLidos advances only after a whole block was decoded, so it counts stored
                // rows and selects the next PRODIST record.
                AuxMMAgregacao.valoresLidos++ ;
                Intent intent = new Intent("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_PROGRESSO");
                Globais.contextoAtual.sendBroadcast(intent);

                // blocoCounter wraps when it reaches the sector's block count from
                // qtdBlocosNoSetor: with 4 blocks, block 3 is followed by block 0 of the next
                // sector.
                AuxMMAgregacao.blocoCounter++;
                if (AuxMMAgregacao.blocoCounter > (AuxMMAgregacao.qtdBlocosNoSetor[AuxMMAgregacao.setorCounter] - 1)) {
                    AuxMMAgregacao.setorCounter++ ;
                    AuxMMAgregacao.blocoCounter = 0;
                    }
            } else {
                // Cancellation is checked only at the start of a call, so setting cancelar during
                // a read takes effect on the next call.
                Intent intent = new Intent("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_CANCELAR");
                Globais.contextoAtual.sendBroadcast(intent);
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the control-block reply from byte 1 on: three 16-bit counts at bytes 1, 3 and 5, the
     * two starting sectors as single bytes 7 and 8, then 19 per-sector block counts at bytes 9,
     * 11, ..., 45.
     */
    private static void organizaBlocoControle(byte[] b) {
        int i, j;

        AuxMMAgregacao.grandezasArmazenadas = Funcoes.byteArrayToShort(b, 1);
        AuxMMAgregacao.blocoSemanaEmAndamento = Funcoes.byteArrayToShort(b, 1+2);
        AuxMMAgregacao.blocoSemanaFinalizada = Funcoes.byteArrayToShort(b, 1+4);
        AuxMMAgregacao.setorInicioSemanaAndamento = b[1 + 6];
        AuxMMAgregacao.setorInicioSemanaFinalizada = b[1 + 7];

        for (i = 0, j = 9; i < 19; i++,j+=2) {
            AuxMMAgregacao.qtdBlocosNoSetor[i] = Funcoes.byteArrayToShort(b, j);
        }
        // Only blocoCounter is reset here; setorCounter, valoresLidos and contadorGrandezas keep
        // whatever values they had.
        AuxMMAgregacao.blocoCounter = 0;
    }

    /**
     * Unpacks the BCD timestamp in bytes 1..5 of a part-0 reply into buffHora (seconds, minutes,
     * hour, day, month, year) and appends one date and one time string to iData and iHora, one
     * entry per block in read order.
     */
    public static void unzipClockMM(byte[] pbyFonte)
    {
        // Zeroed first so a short buffer leaves zeros, which give "00:00:00" but an invalid date,
        // since day 0 fails the day check.
        AuxMMAgregacao.buffHora[0] = 0;
        AuxMMAgregacao.buffHora[1] = 0;
        AuxMMAgregacao.buffHora[2] = 0;
        AuxMMAgregacao.buffHora[3] = 0;
        AuxMMAgregacao.buffHora[4] = 0;
        AuxMMAgregacao.buffHora[5] = 0;

        try {
            AuxMMAgregacao.buffHora[0]=(byte)(pbyFonte[1]&0x7F);
            AuxMMAgregacao.buffHora[1]=(byte)(pbyFonte[2]&0x7F);
            // The hour takes bit 7 of byte 2 as its bit 5 (0x80 >> 2 = 0x20) plus the low five
            // bits of byte 3; the day takes the top three bits of byte 3 as bits 3..5 plus the low
            // three bits of byte 4; the month is the top five bits of byte 4.
            AuxMMAgregacao.buffHora[2]=(byte) (((pbyFonte[2]&0x80)>>2|pbyFonte[3]&0x1F)&255);
            AuxMMAgregacao.buffHora[3]=(byte)((pbyFonte[3]&0xE0)>>2|(pbyFonte[4])&0x07);
            AuxMMAgregacao.buffHora[4]=(byte)((pbyFonte[4]&0xF8)>>3);
            AuxMMAgregacao.buffHora[5]=(byte)(pbyFonte[5]&0xFF);
        } catch (Exception e) {
            KLog.e(TAG + "unzipClockMM", e.getMessage());
        }


        // Printing as hex and parsing as decimal checks the BCD: 0x59 gives "59" and passes as 59
        // seconds, while 0x5A gives "5a", which parseBcd turns into -1, so the time becomes
        // INVALIDO.
        String seg = String.format("%02x", AuxMMAgregacao.buffHora[0]);
        String min = String.format("%02x", AuxMMAgregacao.buffHora[1]);
        String hora = String.format("%02x", AuxMMAgregacao.buffHora[2]);


        if (parseBcd(seg) >= 0 && parseBcd(seg) < 60) {
            if (parseBcd(min) >= 0 && parseBcd(min) < 60) {
                // Hours up to 24, days 1..31 and months 1..12 are accepted; each field is
                // range-checked on its own, without checking the day against the month.
                if (parseBcd(hora) >= 0 && parseBcd(hora) < 25) {
                    hora = String.format("%02x:%02x:%02x", AuxMMAgregacao.buffHora[2], AuxMMAgregacao.buffHora[1], AuxMMAgregacao.buffHora[0]);
                } else {
                    hora = "INVALIDO";
                }
            } else {
                hora = "INVALIDO";
            }
        } else {
            hora = "INVALIDO";
        }


        String dia = String.format("%02x", AuxMMAgregacao.buffHora[3]);
        String mes = String.format("%02x", AuxMMAgregacao.buffHora[4]);
        String ano = String.format("%02x", AuxMMAgregacao.buffHora[5]);

        String data;

        if (parseBcd(dia) > 0 && parseBcd(dia) < 32) {
            if (parseBcd(mes) > 0 && parseBcd(mes) < 13) {
                if (parseBcd(ano) >= 0 && parseBcd(ano) <= 99) {
                    data = String.format("%02x/%02x/%02x", AuxMMAgregacao.buffHora[3], AuxMMAgregacao.buffHora[4], AuxMMAgregacao.buffHora[5]);
                } else {
                    data = "INVALIDO";
                }
            } else {
                data = "INVALIDO";
            }
        } else {
            data = "INVALIDO";
        }

        AuxMMAgregacao.iData.add(data);
        AuxMMAgregacao.iHora.add(hora);
    }

    /**
     * Returns -1 for any string that is not a decimal integer, and every range check above rejects
     * -1.
     */
    private static int parseBcd(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Decodes the 3-byte value at buffer[index..index+2] by putting a zero byte in front and
     * passing the four bytes to Funcoes.byteArrayToFloat, then scales it by the quantity's
     * position indexGrandeza. An index past the buffer throws, which leitura records as "NaN".
     */
    public static float extrairMemoriaAgregada(int indexGrandeza, byte[] buffer, int index) {
        float f;
        int lowerLim  = 157;
        int upperLim  = 162;
        int midLim    = 122;
        boolean isE28    = Medidor.versao==40 ? true : false;
        boolean isE30    = Medidor.versao==48 ? true : false;

        byte[] tempBuffer = new byte[]{0x00, buffer[index], buffer[index+1], buffer[index+2]};
        f = Funcoes.byteArrayToFloat(tempBuffer, 0);


        // Meters of version 40 or 48 use lower range limits; any other version keeps the defaults.
        if (isE28) {
            lowerLim  = 142;
            upperLim  = 147;
            midLim    = 107;
        } else if (isE30) {
            lowerLim  = 134;
            upperLim  = 139;
            midLim    = 98;
        }


        // Positions 0..5 and lowerLim..upperLim are divided by 100, positions 6..midLim are
        // multiplied by 100, and any other position is returned as decoded. For version 40,
        // position 110 falls in neither range and is unchanged, while 143 is divided by 100.
        if (indexGrandeza>=0 && indexGrandeza <= 5 ||
                indexGrandeza>=lowerLim && indexGrandeza <= upperLim) {
            f/=100.0;
        } else if (indexGrandeza>=6&&indexGrandeza<=midLim) {
            f*=100.0;
        }

        return f;
    }

    /**
     * Divides by 1000, 10^6 or 10^9 depending on the range and formats with three decimals, so
     * 2500000 becomes "2.500"; which divisor was used is not returned. Negative values and NaN
     * fail every comparison and give "NaN".
     */
    public static String verificarEscala(float fval) {

        if (fval >= 0 && fval < 1000) {
            return format.format(fval);

        } else if (fval >= 1000 && fval < 1000000) {
            return format.format(fval / 1000);

        } else if (fval >= 1000000 && fval < 1000000000) {
            return format.format(fval / 1000000);

        } else if (fval >= 1000000000) {
            return format.format(fval / 1000000000);
        } else {
            return "NaN";
        }
    }

    /**
     * Builds the column titles: block, date and time at indexes 0..2, then grandezasArmazenadas +
     * 3 names from GrandezasMemoriaAgregacao from index 3 on, exactly filling the
     * grandezasArmazenadas + 6 slots. Names 3..5 head the three PRODIST columns, and leitura logs
     * quantity n under the name at 6 + n.
     */
    private static void configurarColunas() {
        AuxMMAgregacao.identificadores = new String[AuxMMAgregacao.grandezasArmazenadas + 6];
        AuxMMAgregacao.identificadores[0] = Globais.contextoAtual.getString(R.string.bloco);
        AuxMMAgregacao.identificadores[1] = Globais.contextoAtual.getString(R.string.data);
        AuxMMAgregacao.identificadores[2] = Globais.contextoAtual.getString(R.string.hora);
        GrandezasMemoriaAgregacao grandezas = new GrandezasMemoriaAgregacao();
        for (int h = 0; h < (AuxMMAgregacao.grandezasArmazenadas + 3); h++) {
            AuxMMAgregacao.identificadores[h + 3] = grandezas.get(h);
        }
    }

    /**
     * Writes every stored row to fileName + extension in the MMAgregacao folder as UTF-16 text, as
     * CSV or TXT by the extension; any other extension produces an empty file that still counts as
     * success. The MEMORIA_AGREGACAO_SALVAR broadcast carries the result in "sucesso" in every
     * case, including unavailable storage.
     */
    public static boolean exportar() {
        boolean ok = false;
        String fName = AuxMMAgregacao.fileName;

        if (Storage.checkState()) {
            String caminho = Storage.getKrondroidPath("MMAgregacao");
            String ext = AuxMMAgregacao.extension;
            File file = new File(caminho, fName + ext);
            try {
                if (Storage.checkPath(caminho)) {
                    Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-16"));

                    // Rows must be passed in order 0..valoresLidos-1 because the row builders take
                    // date and time from the head of iData and iHora.
                    for (int i = 0; i < AuxMMAgregacao.valoresLidos; i++) {
                        if (ext.equals(".csv")) {
                            out.write(prepararArquivoCsv(i));
                            out.flush();
                        }
                        else if (ext.equals(".txt")) {
                            out.write(prepararArquivoTxt(i));
                            out.flush();
                        }
                    }
                    out.close();
                    ok = true;
                }
            } catch (IOException ex) {
                KLog.e(TAG + "exportar()", "IOException: " + ex.getMessage());
                ok = false;
            } catch (Exception ex) {
                KLog.e(TAG + "exportar()", "Exception: " + ex.getMessage());
                ok = false;
            }
        }

        Intent intent = new Intent("br.com.pelnovel.krondroid.MEMORIA_AGREGACAO_SALVAR");
        intent.putExtra("sucesso",ok);
        Globais.contextoAtual.sendBroadcast(intent);
        return ok;
    }

    /**
     * Builds the CSV text for row ler with ';' separators; row 0 is preceded by a "sep=;" line,
     * the export date, time and serial number, three blank lines and the column titles. Building a
     * row consumes it: its date and time leave the lists and its PRODIST and value entries are
     * nulled, so each row can be produced only once.
     */
    private static String prepararArquivoCsv(int ler) {

        StringBuilder temp = new StringBuilder();
        Formatter formatter = new Formatter(temp, Locale.US);
        Context c = Globais.contextoAtual;

        String newline = System.getProperty("line.separator");
        String sHeader = "%s";
        String sDados = "%s";
        String sep = "sep=;";
        String space = ";";

        if (ler == 0) {
            // header ///////////////////////////////////////////////////////////////////////////////////
            formatter.format(sHeader, sep+newline);

            // Wrapping a value as ="..." makes spreadsheets keep it as text instead of converting
            // it to a date.
            String novoFormato = "=\"" + Globais.getDia() + "\"";

            formatter.format(sHeader, c.getString(R.string.data_) + space + novoFormato + newline);
            String horaAtual = Globais.getHora();

            formatter.format(sHeader, c.getString(R.string.hora_) + space + horaAtual + newline);
            formatter.format(sHeader, c.getString(R.string.serie_) + space + Medidor.serieString + newline);
            formatter.format("%n%n%n");

            // cabecalho /////////////////////////////////////////////////////////////////////////////
            formatter.format(sDados, c.getString(R.string.bloco) + ";");
            formatter.format(sDados, c.getString(R.string.data) + ";");
            formatter.format(sDados, c.getString(R.string.hora) + ";");

            for (int i = 0; i < (AuxMMAgregacao.grandezasArmazenadas + 3); i++) {
                formatter.format(sDados, AuxMMAgregacao.identificadores[i + 3] + ";");
            }
            formatter.format(sDados, " "+ newline);
        }

        // corpo ///////////////////////////////////////////////////////////////////////////////////
        try {

            ArrayList<String> temp2 = new ArrayList<>();

            // Bloco
            formatter.format(sDados, (ler + 1) + ";");

            // Data
            formatter.format(sDados, "=\"" + AuxMMAgregacao.iData.remove(0) + "\"" + ";");

            // Hora
            formatter.format(sDados, AuxMMAgregacao.iHora.remove(0) + ";");

            // PRODIST (Fases A, B e C)
            formatter.format(sDados, AuxMMAgregacao.grandezaPRODISTA[ler] + ";");
            formatter.format(sDados, AuxMMAgregacao.grandezaPRODISTB[ler] + ";");
            formatter.format(sDados, AuxMMAgregacao.grandezaPRODISTC[ler] + ";");

            AuxMMAgregacao.grandezaPRODISTA[ler] = null;
            AuxMMAgregacao.grandezaPRODISTB[ler]  = null;
            AuxMMAgregacao.grandezaPRODISTC[ler]  = null;

            // Grandezas
            temp2 = (ArrayList<String>) AuxMMAgregacao.linhaGrandeza[ler];

            for (String leitura : temp2) {
                formatter.format(sDados, leitura + ";");
            }
            AuxMMAgregacao.linhaGrandeza[ler] = null;

            // salto de linha
            formatter.format(sDados, " "+ newline);
        } catch (Exception e) {
            // An exception in the body is only logged, and whatever was formatted before it is
            // still returned.
            KLog.e(TAG + "prepararArquivoCsv()", e.getMessage());
        }

        // After the last row the shared read buffers are cleared or set to null, so they are empty
        // after an export.
        if (ler == AuxMMAgregacao.valoresLidos-1) {
            AuxMMAgregacao.iData.clear();
            AuxMMAgregacao.iHora.clear();
            AuxMMAgregacao.linhaGrandeza = null;
            AuxMMAgregacao.grandezaPRODISTA = null;
            AuxMMAgregacao.grandezaPRODISTB = null;
            AuxMMAgregacao.grandezaPRODISTC = null;
        }

        formatter.close();
        return temp.toString();
    }

    /**
     * Same row layout as the CSV builder, but as fixed-width text: each cell is left-aligned,
     * padded to 16 characters and followed by ';', and the header lines are padded to 30, with no
     * sep line and no ="..." wrapping. Rows are consumed the same way.
     */
    private static String prepararArquivoTxt(int ler) {
        StringBuilder temp = new StringBuilder();
        Formatter formatter = new Formatter(temp);
        Context c = Globais.contextoAtual;

        if (ler == 0) {
            // header ///////////////////////////////////////////////////////////////////////////////////
            String novoFormato = Globais.getDia();
            formatter.format("%-30s;%n",c.getString(R.string.data_) + novoFormato);
            String horaAtual = Globais.getHora();
            formatter.format("%-30s;%n",c.getString(R.string.hora_) + horaAtual);
            formatter.format("%-30s;%n",c.getString(R.string.serie_) + Medidor.serieString);
            formatter.format("%n%n%n");

            // cabecalho /////////////////////////////////////////////////////////////////////////////
            formatter.format("%-16s;", c.getString(R.string.bloco));
            formatter.format("%-16s;", c.getString(R.string.data));
            formatter.format("%-16s;", c.getString(R.string.hora));

            for (int i = 0; i < AuxMMAgregacao.grandezasArmazenadas + 3; i++) {
                formatter.format("%-16s;", AuxMMAgregacao.identificadores[i + 3]);
            }
            formatter.format("%n");
        }

        // corpo ///////////////////////////////////////////////////////////////////////////////////
        try {

            ArrayList<String> temp2 = new ArrayList<>();

            formatter.format("%-16s;", (ler + 1));
            // Date and time are read before they are removed, so an empty list throws before
            // either list changes.
            formatter.format("%-16s;", AuxMMAgregacao.iData.get(0));
            formatter.format("%-16s;", AuxMMAgregacao.iHora.get(0));
            AuxMMAgregacao.iData.remove(0);
            AuxMMAgregacao.iHora.remove(0);

            formatter.format("%-16s;", AuxMMAgregacao.grandezaPRODISTA[ler]);
            formatter.format("%-16s;", AuxMMAgregacao.grandezaPRODISTB[ler]);
            formatter.format("%-16s;", AuxMMAgregacao.grandezaPRODISTC[ler]);

            AuxMMAgregacao.grandezaPRODISTA[ler] = null;
            AuxMMAgregacao.grandezaPRODISTB[ler]  = null;
            AuxMMAgregacao.grandezaPRODISTC[ler]  = null;

            temp2 = (ArrayList<String>) AuxMMAgregacao.linhaGrandeza[ler];

            for (int j = 0; j < temp2.size(); j++) {
                formatter.format("%-16s;", temp2.get(j));
            }
            AuxMMAgregacao.linhaGrandeza[ler] = null;
            formatter.format("%n");
        } catch (Exception e) {
            KLog.e(TAG + "prepararArquivoTxt()", e.getMessage());
        }

        if (ler == AuxMMAgregacao.valoresLidos-1) {
            AuxMMAgregacao.iData.clear();
            AuxMMAgregacao.iHora.clear();
            AuxMMAgregacao.linhaGrandeza = null;
            AuxMMAgregacao.grandezaPRODISTA = null;
            AuxMMAgregacao.grandezaPRODISTB = null;
            AuxMMAgregacao.grandezaPRODISTC = null;
        }

        formatter.close();
        return temp.toString();
    }

    /**
     * Forces coil 107 to 0 through Modbus and reports success only when the call returns 1; an
     * exception is logged and gives false.
     */
    public static boolean apagarMemoria() {
        boolean ok = false;

        try {
            if (Globais.modbus.MB_ForceSingleCoil(107, 0) == 1) { ok = true; }
        } catch (Exception e) {
            KLog.e(TAG + "apagarMemoria()", e.getMessage());
            ok = false;
        }

        return ok;
    }

}
