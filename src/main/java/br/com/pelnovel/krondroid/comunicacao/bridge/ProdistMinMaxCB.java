/*
 * Reads PRODIST voltage minimum and maximum records from the meter over Modbus file records and
 * saves them as a text or CSV report. lerBlocoControle() reads the record counts of the
 * in-progress and finished weeks. leitura() reads one record index per call, using progresso and
 * quantidadeLeiturasAtual from AuxProdistMinimosMaximos, appends the phase values to six parallel
 * lists and reports by broadcast. salvarArquivo() renders those lists through arquivo() and writes
 * them out.
 */
package br.com.pelnovel.krondroid.comunicacao.bridge;

import android.content.Context;
import android.content.Intent;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxProdistMinimosMaximos;
import br.com.pelnovel.krondroid.model.Mapa;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.Storage;

import java.io.File;
import java.util.Formatter;

public class ProdistMinMaxCB {

    /**
     * Modbus file numbers; the B files are read when AuxProdistMinimosMaximos.andamento is set,
     * the A files otherwise.
     */
    private static final int MINIMOS_SEMANA_A = 48;
    private static final int MINIMOS_SEMANA_B = 50;
    private static final int MAXIMOS_SEMANA_A = 49;
    private static final int MAXIMOS_SEMANA_B = 51;

    /**
     * Returns true only if both control blocks are valid; each count is a short read from bytes 1
     * and 2, and the finished-week block is read only after the in-progress one succeeds.
     */
    public static boolean lerBlocoControle() {
        boolean resultado = false;

        final byte[] buffer_temp = Globais.modbus.MB_ReadInputRegister(Mapa.BLOCO_CONTROLE_PRODIST_ANDAMENTO);
        if (Funcoes.pacoteValido(buffer_temp)) {
            AuxProdistMinimosMaximos.quantidadeAndamento = Funcoes.byteArrayToShort(buffer_temp, 1);
            final byte[] buffer_temp2 = Globais.modbus.MB_ReadInputRegister(Mapa.BLOCO_CONTROLE_PRODIST_FINALIZADA);
            if (Funcoes.pacoteValido(buffer_temp2)) {
                AuxProdistMinimosMaximos.quantidadeFinalizada = Funcoes.byteArrayToShort(buffer_temp2, 1);
                resultado = true;
            }
        }
        return resultado;
    }

    public static boolean leitura() {
        boolean resultado = false;
        // A cancel request clears both screen flags and notifies the activity by broadcast.
        if (Globais.TELA_PRODIST_MINIMOS_MAXIMOS_CANCELAR) {
            Globais.TELA_PRODIST_MINIMOS_MAXIMOS_CANCELAR = false;
            Globais.TELA_PRODIST_MINIMOS_MAXIMOS_LEITURA = false;
            Intent i = new Intent("br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_CANCELAR");
            Globais.contextoAtual.sendBroadcast(i);
        }

        int indice = AuxProdistMinimosMaximos.progresso;
        int quantidadeLeitura = AuxProdistMinimosMaximos.quantidadeLeiturasAtual;


        // progresso is the next record index; once it reaches the count the read is marked
        // finished and true is returned.
        if (indice < quantidadeLeitura) {

            final int arquivoEnderecoMinimos = (AuxProdistMinimosMaximos.andamento) ? MINIMOS_SEMANA_B : MINIMOS_SEMANA_A;
            final int arquivoEnderecoMaximos = (AuxProdistMinimosMaximos.andamento) ? MAXIMOS_SEMANA_B : MAXIMOS_SEMANA_A;

            // Each record is 6 registers (12 bytes) holding three 4-byte values at bytes 1, 5 and
            // 9 for phases A, B and C.
            final byte[] buffMinimos = Globais.modbus.MB_ReadFileRecord(arquivoEnderecoMinimos, indice, 6);
            final byte[] buffMaximos = Globais.modbus.MB_ReadFileRecord(arquivoEnderecoMaximos, indice, 6);

            // Values are appended only when both minimum and maximum are valid, which keeps the
            // six lists the same length with list position equal to record index; otherwise
            // progresso stays put and the same index is read again.
            if (Funcoes.pacoteValido(buffMinimos) && Funcoes.pacoteValido(buffMaximos)) {
                AuxProdistMinimosMaximos.minFaseA.add(Funcoes.instToString(buffMinimos, 1, "V"));
                AuxProdistMinimosMaximos.minFaseB.add(Funcoes.instToString(buffMinimos, 5, "V"));
                AuxProdistMinimosMaximos.minFaseC.add(Funcoes.instToString(buffMinimos, 9, "V"));

                AuxProdistMinimosMaximos.maxFaseA.add(Funcoes.instToString(buffMaximos, 1, "V"));
                AuxProdistMinimosMaximos.maxFaseB.add(Funcoes.instToString(buffMaximos, 5, "V"));
                AuxProdistMinimosMaximos.maxFaseC.add(Funcoes.instToString(buffMaximos, 9, "V"));

                AuxProdistMinimosMaximos.progresso++;
                resultado = true;

                Intent i = new Intent("br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_ATUALIZAR");
                Globais.contextoAtual.sendBroadcast(i);
            }

        } else {
            Globais.TELA_PRODIST_MINIMOS_MAXIMOS_LEITURA = false;
            resultado = true;
            Intent i = new Intent("br.com.pelnovel.krondroid.activities.ProdistMinMaxActivity_LEITURA_FINALIZADA");
            Globais.contextoAtual.sendBroadcast(i);
        }

        return resultado;
    }

    public static boolean salvarArquivo() {

        // The save request flag is cleared before any check, so it is consumed even when saving
        // fails.
        Globais.TELA_PRODIST_MINIMOS_MAXIMOS_SALVAR = false;

        boolean resultado = false;

        final String nomeArquivo = AuxProdistMinimosMaximos.filename;

        if (Storage.checkState()) {
            final String extensao = AuxProdistMinimosMaximos.extension;
            final String caminho = Storage.getKrondroidPath("Prodist");
            File arquivoProdist = new File(caminho, nomeArquivo + extensao);

            if (Storage.checkPath(caminho)) {
                String conteudo = "";
                // An extension other than .csv or .txt saves an empty string.
                if (extensao.equals(".csv")) {
                    conteudo = prepararArquivoCsv();
                } else if (extensao.equals(".txt")) {
                    conteudo = prepararArquivoTxt();
                }
                resultado = Storage.saveAsText(arquivoProdist, conteudo, "ProdistMinMaxCB salvarArquivo()");
            }
        }

        return resultado;
    }

    /**
     * The text variant has no "sep=" line and pads each minimum cell (value plus ';') to 16
     * characters.
     */
    private static String prepararArquivoTxt() {
        final String separator = "";
        final String formatSpecial = "%-16s";

        return arquivo(separator, formatSpecial);
    }

    private static String prepararArquivoCsv() {

        final String separator = "sep=;";
        final String formatSpecial = "%s";

        return arquivo(separator, formatSpecial);
    }

    /**
     * Builds the report: a separator line, date, hour and serial lines, a blank line, a column
     * header, then three rows per record, one per phase. The row count comes from minFaseA on the
     * premise that all six lists match in length.
     */
    private static String arquivo(String separator, String formatSpecial) {

        StringBuffer temp = new StringBuffer();
        Formatter formatter = new Formatter(temp);

        Context c = Globais.contextoAtual;

        final String jumpLine = System.getProperty("line.separator");

        final String separator2 = ";";
        final String formatDefault = "%s";

        final int size = AuxProdistMinimosMaximos.minFaseA.size();
        final String indice = c.getString(R.string.indice);
        final String minimos = c.getString(R.string.minimos);
        final String maximos = c.getString(R.string.maximos);

        final String faseA = c.getString(R.string.fase_a);
        final String faseB = c.getString(R.string.fase_b);
        final String faseC = c.getString(R.string.fase_c);

        // Wrapping the date as ="..." makes spreadsheets keep it as text instead of converting it
        // to a date.
        final String dia = "=\"" + Globais.getDia() + "\"";
        final String hora = Globais.getHora();
        //SEP
        formatter.format(formatDefault, separator + jumpLine);
        //DATA
        formatter.format(formatDefault, c.getString(R.string.data_) + separator2 + dia + jumpLine);
        //HORA
        formatter.format(formatDefault, c.getString(R.string.hora_) + separator2 + hora + jumpLine);
        //SERIE
        formatter.format(formatDefault, c.getString(R.string.serie_) + separator2 + Medidor.serieString + jumpLine);

        //PULAR
        formatter.format(jumpLine);

        // The "\t" cell fills the second column, which holds the index on the first row of each
        // record and stays blank-looking on the phase B and C rows.
        formatter.format(formatDefault, indice + separator2);
        formatter.format(formatDefault, "\t" + separator2);
        formatter.format(formatDefault, minimos + separator2);
        formatter.format(formatDefault, maximos + jumpLine);

        for (int i = 0; i < size; i++) {
            formatter.format(formatDefault, String.valueOf(i) + separator2);
            formatter.format(formatDefault, "\t" + separator2);

            formatter.format(formatDefault, faseA + separator2);
            // formatSpecial applies to the minimum value together with its ';', so in the text
            // variant "%-16s" pads that pair to 16 characters.
            formatter.format(formatSpecial, AuxProdistMinimosMaximos.minFaseA.get(i) + separator2);
            formatter.format(formatDefault, AuxProdistMinimosMaximos.maxFaseA.get(i) + jumpLine);

            formatter.format(formatDefault, "\t" + separator2);

            formatter.format(formatDefault, faseB + separator2);
            formatter.format(formatSpecial, AuxProdistMinimosMaximos.minFaseB.get(i) + separator2);
            formatter.format(formatDefault, AuxProdistMinimosMaximos.maxFaseB.get(i) + jumpLine);

            formatter.format(formatDefault, "\t" + separator2);

            formatter.format(formatDefault, faseC + separator2);
            formatter.format(formatSpecial, AuxProdistMinimosMaximos.minFaseC.get(i) + separator2);
            formatter.format(formatDefault, AuxProdistMinimosMaximos.maxFaseC.get(i) + jumpLine);
        }

        formatter.close();

        return temp.toString();
    }
}
