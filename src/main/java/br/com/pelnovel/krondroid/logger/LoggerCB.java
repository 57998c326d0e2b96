/*
 * Collects and exports the logger readings held in LoggerSingleton. leiturasInstantaneas reads one
 * Modbus input-register block for each mapping group that has registered pairs, and appends each
 * pair's decoded value as a string. exportar writes every collected value to a UTF-16 file in the
 * Logger storage folder, in CSV or fixed-width text form chosen by AuxLogger.extension. It then
 * broadcasts whether the write succeeded. Writing the body clears each pair's list.
 */
package br.com.pelnovel.krondroid.logger;

import android.content.Context;
import android.content.Intent;

import br.com.pelnovel.R;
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
import java.util.Map;

public class LoggerCB {

    private static final String TAG = "LoggerCB ";

    public void leiturasInstantaneas() {

        LoggerSingleton loggerSingleton = LoggerSingleton.getInstance();

        // A stop request clears both flags, so the polling loop stops calling this method, and
        // then logs every collected value. The current call still performs one more read below.
        if (GlobaisLogger.PARAR_LEITURA) {
            GlobaisLogger.INICIAR_LEITURA = false;
            GlobaisLogger.PARAR_LEITURA = false;

            for (Map.Entry<Integer, LoggerPair[]> item : loggerSingleton.map.entrySet()) {
                for (LoggerPair pair : item.getValue()) {
                    for (String s : pair.valores) {
                        KLog.e("Teste", s);
                    }
                }
            }
        }

        // The index (0 or 1) also selects the register block in LoggerMap.MAPAS and the key in the
        // singleton; groups without a registered array are skipped.
        for (int i = 0; i < LoggerMap.MAPEAMENTOS_TL00.length; i++) {
            LoggerPair[] pairs = loggerSingleton.get(i);

            if (pairs != null) {
                byte[] bufResp = Globais.modbus.MB_ReadInputRegister(LoggerMap.MAPAS[i]);

                for (LoggerPair pair : pairs) {
                    // Group 1 is decoded with the THD routine, and its two returned strings are
                    // joined into one value; group 0 yields one float per pair. pair.leitura gives
                    // the position in the response.
                    if (i == 1) {
                        String[] temp = Funcoes.THDToFloatString(bufResp, pair.leitura);
                        pair.valores.add(temp[0] + temp[1]);
                    } else {
                        pair.valores.add("" + Funcoes.byteArrayToFloat(bufResp, pair.leitura));
                    }
                }
            }
        }
    }

    public void exportar() {
        // Cleared first, so a failed export is not retried on the next pass.
        GlobaisLogger.SALVAR_LEITURA = false;

        boolean ok = false;
        String fName = AuxLogger.filename;
        if (Storage.checkState()) {
            String caminho = Storage.getKrondroidPath("Logger");
            String ext = AuxLogger.extension;
            File file = new File(caminho, fName + ext);

            try {
                // If the storage state or the folder check fails, nothing is written and ok stays
                // false, but the broadcast below is still sent.
                if (Storage.checkPath(caminho)) {

                    Writer out = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(file), "UTF-16"));
                    // With any other extension the file is created and truncated but left empty,
                    // and ok is still set to true.
                    if (ext.equals(".csv")) {
                        out.write(prepararArquivoCsv());
                        out.flush();
                    } else if (ext.equals(".txt")) {
                        out.write(prepararArquivoTxt());
                        out.flush();
                    }
                    out.close();
                    ok = true;
                }
            } catch (IOException ex) {
                ok = false;
                KLog.e("LoggerCB Exportar()", "Erro ao escrever " + file, ex);

            } catch (Exception ex) {
                ok = false;
                KLog.e("LoggerCB Exportar()", ex.getMessage());
            }
        }
        // Sent in every case; the extra is true only after the file was written and closed.
        Intent intent = new Intent(GlobaisLogger.LEITURA_RESULTADO_SALVAR);
        intent.putExtra(GlobaisLogger.RESULTADO_LEITURA_TAG, ok);
        Globais.contextoAtual.sendBroadcast(intent);
    }

    /**
     * Text layout: an empty separator line, with each value left-justified and padded to 16
     * characters.
     */
    private String prepararArquivoTxt() {
        String separator = "";
        String formatSpecial = "%-16s";

        return arquivo(separator, formatSpecial);
    }

    /**
     * CSV layout: the first line tells spreadsheet readers that ';' is the separator, and values
     * are not padded.
     */
    private String prepararArquivoCsv() {
        String separator = "sep=;";
        String formatSpecial = "%s";

        return arquivo(separator, formatSpecial);
    }


    /**
     * Builds the file body. A header holds the separator line, the start and end date and time,
     * and the meter serial, followed by a blank line. Then comes one row per LoggerPair, with each
     * value followed by ';' and '.' replaced by ','. For example, "1.5" becomes "1,5;", which the
     * text layout pads to 16 characters. Each pair's list is cleared after its row, so the next
     * recording starts empty.
     */
    private String arquivo(String separator, String formatSpecial) {
        LoggerSingleton loggerSingleton = LoggerSingleton.getInstance();

        StringBuffer temp = new StringBuffer();
        Formatter formatter = new Formatter(temp);

        Context c = Globais.contextoAtual;

        String newline = System.getProperty("line.separator");
        // Field delimiter in both layouts, appended after labels and after every value.
        String space = ";";

        // Data do fim na leitura
        String dia_fim = "=\"" + Globais.getDia() + "\"";

        // Hora do fim na leitura
        String hora_fim = Globais.getHora();

        String formatDefault = "%s";

        // For text files the separator is empty, so the file begins with a blank line.
        formatter.format(formatDefault, separator + newline);
        formatter.format(formatDefault, c.getString(R.string.data_inicio) + space + AuxLogger.dia_inicio + newline); // data_inicio
        formatter.format(formatDefault, c.getString(R.string.hora_inicio) + space + AuxLogger.hora_inicio + newline); // hora_inicio
        formatter.format(formatDefault, c.getString(R.string.data_fim) + space + dia_fim + newline); // dia fim
        formatter.format(formatDefault, c.getString(R.string.hora_fim) + space + hora_fim + newline); // hora fim
        formatter.format(formatDefault, c.getString(R.string.serie_) + space + Medidor.serieString + newline); // serie
        formatter.format(newline);

        // Entries with both keys are written one after the other, so rows of the two groups follow
        // each other with no marker between them.
        for (Map.Entry<Integer, LoggerPair[]> map : loggerSingleton.entrySet()) {
            for (LoggerPair pair : map.getValue()) {
                for (String valor : pair.valores) {
                    formatter.format(formatSpecial, valor.replace('.', ',') + space);
                }
                pair.valores.clear();
                formatter.format(newline);
            }
        }

        formatter.close();

        return temp.toString();
    }
}
