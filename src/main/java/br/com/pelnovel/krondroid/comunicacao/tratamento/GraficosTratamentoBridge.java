/*
 * Produces the three per-phase strings for whichever reading the graphs screen currently shows,
 * and broadcasts them. trataBufferGraficos starts a GraficosTask, which captures
 * GraficosFragment.leituraAtual when it is created. doInBackground uses that index to build a
 * String[] from a live buffer or from random demo values and publishes it. onProgressUpdate then
 * broadcasts the array on the UI thread under a single extra. Readings 9 to 12 are parsed from
 * buffTHD and every other reading from buffInst, and a negative index sends nothing.
 */
package br.com.pelnovel.krondroid.comunicacao.tratamento;

import android.content.Intent;
import android.os.AsyncTask;

import br.com.pelnovel.krondroid.activities.fragments.GraficosFragment;
import br.com.pelnovel.krondroid.util.KLog;

import static br.com.pelnovel.krondroid.util.Funcoes.THDToFloatString;
import static br.com.pelnovel.krondroid.util.Funcoes.byteArrayToFloat;
import static br.com.pelnovel.krondroid.util.Funcoes.formatDecimalDefault;
import static br.com.pelnovel.krondroid.util.Funcoes.instToStringArray;
import static br.com.pelnovel.krondroid.util.Globais.buffInst;
import static br.com.pelnovel.krondroid.util.Globais.buffTHD;
import static br.com.pelnovel.krondroid.util.Globais.contextoAtual;
import static br.com.pelnovel.krondroid.util.Globais.demo;

public class GraficosTratamentoBridge {

    /**
     * A new task is created per call, since an AsyncTask can be executed only once.
     */
    public void trataBufferGraficos() {
        GraficosTask g = new GraficosTask();
        g.execute("");
    }

    public class GraficosTask extends AsyncTask<String, String, String> {
        /**
         * Reading index that stays fixed for this task's whole run.
         */
        int i;

        {
            // This instance initializer runs during construction on the caller's thread, so
            // changing leituraAtual after execute() does not affect this task.
            i = GraficosFragment.leituraAtual;
        }

        GraficosTask() {}

        @Override
        protected String doInBackground(String... params) {
            // Only these four indices take their data from the THD buffer. Every other index,
            // including unknown ones above 13, reads buffInst.
            boolean isTHD = ((i == 9) || (i == 10) || (i == 11) || (i == 12));

            // With a negative index nothing is published, so this run sends no broadcast at all.
            if (i >= 0) {
                if (demo) {
                    String[] arr = tratamentoDemo(i);
                    // Passing the array to the varargs parameter hands that same array object to
                    // onProgressUpdate as values.
                    publishProgress(arr);
                } else {
                    // The choice of buffer and the index are passed together, so tratarBuffer
                    // itself never checks which buffer it received.
                    String[] arr = tratarBuffer((isTHD) ? buffTHD : buffInst, i);
                    publishProgress(arr);
                }
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Receivers registered for this action get the whole array at once, not one entry per
            // phase.
            Intent intent = new Intent("br.com.pelnovel.krondroid.activities.Graficos");
            // The array travels as one string-array extra, and receivers index it by phase.
            intent.putExtra("dadoParaAtualizacao", values);

            contextoAtual.sendBroadcast(intent);
        }


        /**
         * Builds three strings from buff at offsets chosen by iNum. Float readings (0 to 8) fill
         * only temp*[0] and leave temp*[1] empty, so each result is just the float's text. The THD
         * readings and case 13 replace the temp arrays with helper results, and each result joins
         * their first two elements. An index outside 0 to 13 falls to default and yields three
         * empty strings.
         */
        private String[] tratarBuffer(byte[] buff, int iNum) {
            String[] retorno = new String[3];
            byte[] localBuffer = buff;
            // The local i shadows the task field of the same name; the switch reads only the
            // argument.
            int i = iNum;
            // Every element starts as an empty string, so when a case leaves a phase untouched the
            // joins below give "" rather than "null".
            String[] temp1 = {"", "", ""};
            String[] temp2 = {"", "", ""};
            String[] temp3 = {"", "", ""};

            switch (i) {
                case 0:
                    KLog.i("TensãoF-F", "lendo");
                    // Here the offsets for the three phases step by 4 (9, 13, 17). Cases 0, 1 and
                    // 4 to 7 follow that pattern.
                    temp1[0] = "" + byteArrayToFloat(localBuffer, 9);
                    temp2[0] = "" + byteArrayToFloat(localBuffer, 13);
                    temp3[0] = "" + byteArrayToFloat(localBuffer, 17);
                    break;
                case 1:
                    KLog.i("TensãoF-N", "lendo");
                    temp1[0] = "" + byteArrayToFloat(localBuffer, 21);
                    temp2[0] = "" + byteArrayToFloat(localBuffer, 25);
                    temp3[0] = "" + byteArrayToFloat(localBuffer, 29);
                    break;
                case 2:
                    KLog.i("Trifásico1", "lendo");
                    // Cases 2 and 3 read scattered offsets, each of which other cases also use,
                    // rather than a run of 4-byte steps.
                    temp1[0] = "" + byteArrayToFloat(localBuffer, 5);
                    temp2[0] = "" + byteArrayToFloat(localBuffer, 33);
                    temp3[0] = "" + byteArrayToFloat(localBuffer, 69);
                    break;
                case 3:
                    KLog.i("Trifásico2", "lendo");
                    temp1[0] = "" + byteArrayToFloat(localBuffer, 117);
                    temp2[0] = "" + byteArrayToFloat(localBuffer, 85);
                    temp3[0] = "" + byteArrayToFloat(localBuffer, 101);
                    break;
                case 4:
                    KLog.i("Corrente", "lendo");
                    temp1[0] = "" + byteArrayToFloat(localBuffer, 41);
                    temp2[0] = "" + byteArrayToFloat(localBuffer, 45);
                    temp3[0] = "" + byteArrayToFloat(localBuffer, 49);
                    break;
                case 5:
                    KLog.i("PotAtiva", "lendo");
                    temp1[0] = "" + byteArrayToFloat(localBuffer, 73);
                    temp2[0] = "" + byteArrayToFloat(localBuffer, 77);
                    temp3[0] = "" + byteArrayToFloat(localBuffer, 81);
                    break;
                case 6:
                    KLog.i("PotReativa", "lendo");
                    temp1[0] = "" + byteArrayToFloat(localBuffer, 89);
                    temp2[0] = "" + byteArrayToFloat(localBuffer, 93);
                    temp3[0] = "" + byteArrayToFloat(localBuffer, 97);
                    break;
                case 7:
                    KLog.i("PotAparente", "lendo");
                    temp1[0] = "" + byteArrayToFloat(localBuffer, 105);
                    temp2[0] = "" + byteArrayToFloat(localBuffer, 109);
                    temp3[0] = "" + byteArrayToFloat(localBuffer, 113);
                    break;
                case 8:
                    KLog.i("Frequência", "lendo");
                    // Only the first and third slots are read here. temp2 stays empty, so
                    // retorno[1] comes out as an empty string.
                    temp1[0] = "" + byteArrayToFloat(localBuffer, 53);
                    temp3[0] = "" + byteArrayToFloat(localBuffer, 65);
                    break;
                case 9:
                    KLog.i("THD-Tensão", "lendo");
                    // THD offsets step by 2 per phase and continue across cases: 1, 3, 5 for case
                    // 9 up to 19, 21, 23 for case 12.
                    temp1 = THDToFloatString(localBuffer, 1);
                    temp2 = THDToFloatString(localBuffer, 3);
                    temp3 = THDToFloatString(localBuffer, 5);
                    break;
                case 10:
                    KLog.i("THD-Corrente", "lendo");
                    temp1 = THDToFloatString(localBuffer, 7);
                    temp2 = THDToFloatString(localBuffer, 9);
                    temp3 = THDToFloatString(localBuffer, 11);
                    break;
                case 11:
                    KLog.i("THD-Grupo-Tensão", "lendo");
                    temp1 = THDToFloatString(localBuffer, 13);
                    temp2 = THDToFloatString(localBuffer, 15);
                    temp3 = THDToFloatString(localBuffer, 17);
                    break;
                case 12:
                    KLog.i("THD-Grupo-Corrente", "lendo");
                    temp1 = THDToFloatString(localBuffer, 19);
                    temp2 = THDToFloatString(localBuffer, 21);
                    temp3 = THDToFloatString(localBuffer, 23);
                    break;
                case 13:
                    KLog.i("FatPotencia", "lendo");
                    // Uses the same helper as the flicker parser, at 121, 125 and 129. Here its
                    // first two elements are joined, whereas the flicker parser keeps only [1].
                    temp1 = instToStringArray(localBuffer, 121);
                    temp2 = instToStringArray(localBuffer, 125);
                    temp3 = instToStringArray(localBuffer, 129);
                    break;
                default:
                    break;
            }

            // Only the first two elements of each temp array reach the result.
            retorno[0] = temp1[0] + temp1[1];
            retorno[1] = temp2[0] + temp2[1];
            retorno[2] = temp3[0] + temp3[1];

            return retorno;
        }


        /**
         * Demo counterpart of tratarBuffer. Each phase gets a base value plus Math.random() times
         * a spread, formatted by formatDecimalDefault. temp*[0] is always empty here, so each
         * result is just the formatted value in temp*[1].
         */
        private String[] tratamentoDemo(int i) {
            // Four slots are allocated but only three are filled, so the published array ends with
            // a null entry.
            String[] retorno = new String[4];

            String[] temp1 = {"", "", ""};
            String[] temp2 = {"", "", ""};
            String[] temp3 = {"", "", ""};

            switch (i) {
                case 0:
                    KLog.i("TensãoF-F", "simulando");
                    temp1[0] = "";
                    // Example: 372.2 + Math.random() * 1.6 lies in [372.2, 373.8). Every demo
                    // value is drawn as a base plus a random fraction of a fixed spread in this
                    // way.
                    temp1[1] = formatDecimalDefault(372.2 + (Math.random() * 1.6));
                    temp1[2] = "";
                    temp2[0] = "";
                    temp2[1] = formatDecimalDefault(379.6 + (Math.random() * 1.6));
                    temp2[2] = "";
                    temp3[0] = "";
                    temp3[1] = formatDecimalDefault(383.9 + (Math.random() * 1.6));
                    temp3[2] = "";
                    break;
                case 1:
                    KLog.i("TensãoF-N", "simulando");
                    temp1[0] = "";
                    temp1[1] = formatDecimalDefault(219.2 + (Math.random() * 1.6));
                    temp1[2] = "";
                    temp2[0] = "";
                    temp2[1] = formatDecimalDefault(214.4 + (Math.random() * 1.6));
                    temp2[2] = "";
                    temp3[0] = "";
                    temp3[1] = formatDecimalDefault(221.2 + (Math.random() * 1.6));
                    temp3[2] = "";
                    break;
                case 2:
                    KLog.i("Trifásico1", "simulando");
                    temp1[0] = "";
                    temp1[1] = formatDecimalDefault(378.6 + (Math.random() * 1.6));
                    temp1[2] = "";
                    temp2[0] = "";
                    temp2[1] = formatDecimalDefault(4.88 + (Math.random() * 0.16));
                    temp2[2] = "";
                    temp3[0] = "";
                    // The three phases of one reading can have very different scales, e.g. about
                    // 378, about 4.9 and about 2916 here. Callers must not assume the entries
                    // share a unit.
                    temp3[1] = formatDecimalDefault(2916 + (Math.random() * 20));
                    temp3[2] = "";
                    break;
                case 3:
                    KLog.i("Trifásico2", "simulando");
                    temp1[0] = "";
                    temp1[1] = formatDecimalDefault(0.897 + (Math.random() * 0.002));
                    temp1[2] = "";
                    temp2[0] = "";
                    temp2[1] = formatDecimalDefault(1425 + (Math.random() * 20));
                    temp2[2] = "k";
                    temp3[0] = "";
                    temp3[1] = formatDecimalDefault(3249 + (Math.random() * 20));
                    temp3[2] = "k";
                    break;
                case 4:
                    KLog.i("Corrente", "simulando");
                    temp1[0] = "";
                    temp1[1] = formatDecimalDefault(4.922 + (Math.random() * 0.16));
                    temp1[2] = "";
                    temp2[0] = "";
                    temp2[1] = formatDecimalDefault(4.723 + (Math.random() * 0.16));
                    temp2[2] = "";
                    temp3[0] = "";
                    temp3[1] = formatDecimalDefault(5.022 + (Math.random() * 0.16));
                    temp3[2] = "";
                    break;
                case 5:
                    KLog.i("PotAtiva", "simulando");
                    temp1[0] = "";
                    temp1[1] = formatDecimalDefault(990.5 + (Math.random() * 14));
                    temp1[2] = "";
                    temp2[0] = "";
                    temp2[1] = formatDecimalDefault(950.5 + (Math.random() * 14));
                    temp2[2] = "";
                    temp3[0] = "";
                    temp3[1] = formatDecimalDefault(963.9 + (Math.random() * 14));
                    temp3[2] = "";
                    break;
                case 6:
                    KLog.i("PotReativa", "simulando");
                    temp1[0] = "";
                    temp1[1] = formatDecimalDefault(458.1 + (Math.random() * 14));
                    temp1[2] = "";
                    temp2[0] = "";
                    temp2[1] = formatDecimalDefault(379.7 + (Math.random() * 14));
                    temp2[2] = "";
                    temp3[0] = "";
                    temp3[1] = formatDecimalDefault(576.2 + (Math.random() * 14));
                    temp3[2] = "";
                    break;
                case 7:
                    KLog.i("PotAparente", "simulando");
                    temp1[0] = "";
                    temp1[1] = formatDecimalDefault(1030 + (Math.random() * 140));
                    temp1[2] = "k";
                    temp2[0] = "";
                    temp2[1] = formatDecimalDefault(962 + (Math.random() * 140));
                    temp2[2] = "k";
                    temp3[0] = "";
                    temp3[1] = formatDecimalDefault(1063 + (Math.random() * 140));
                    temp3[2] = "k";
                    break;
                case 8:
                    KLog.i("Frequência", "simulando");
                    temp1[0] = "";
                    // Frequency leaves the second phase empty, as tratarBuffer case 8 does. The
                    // third value is a fixed literal and is not passed through
                    // formatDecimalDefault.
                    temp1[1] = formatDecimalDefault(59.998 + (Math.random() * 0.004));
                    temp1[2] = "";
                    temp3[0] = "";
                    temp3[1] = "60,00";
                    temp3[2] = "";
                    break;
                case 9:
                    KLog.i("THD-Tensão", "simulando");
                    temp1[0] = "";
                    // Demo THD values use a spread of 0.04, or 0.02 where the base is 0.0, so the
                    // third phase of cases 9 and 11 stays in [0.0, 0.02).
                    temp1[1] = formatDecimalDefault(0.18 + (Math.random() * 0.04));
                    temp1[2] = "";
                    temp2[0] = "";
                    temp2[1] = formatDecimalDefault(0.08 + (Math.random() * 0.04));
                    temp2[2] = "";
                    temp3[0] = "";
                    temp3[1] = formatDecimalDefault(0.0 + (Math.random() * 0.02));
                    temp3[2] = "";
                    break;
                case 10:
                    KLog.i("THD-Corrente", "simulando");
                    temp1[0] = "";
                    temp1[1] = formatDecimalDefault(1.18 + (Math.random() * 0.04));
                    temp1[2] = "";
                    temp2[0] = "";
                    temp2[1] = formatDecimalDefault(0.78 + (Math.random() * 0.04));
                    temp2[2] = "";
                    temp3[0] = "";
                    temp3[1] = formatDecimalDefault(0.98 + (Math.random() * 0.04));
                    temp3[2] = "";
                    break;
                case 11:
                    KLog.i("THD-Grupo-Tensão", "simulando");
                    temp1[0] = "";
                    temp1[1] = formatDecimalDefault(0.48 + (Math.random() * 0.04));
                    temp1[2] = "";
                    temp2[0] = "";
                    temp2[1] = formatDecimalDefault(0.18 + (Math.random() * 0.04));
                    temp2[2] = "";
                    temp3[0] = "";
                    temp3[1] = formatDecimalDefault(0.0 + (Math.random() * 0.02));
                    temp3[2] = "";
                    break;
                case 12:
                    KLog.i("THD-Grupo-Corrente", "simulando");
                    temp1[0] = "";
                    temp1[1] = formatDecimalDefault(1.48 + (Math.random() * 0.04));
                    temp1[2] = "";
                    temp2[0] = "";
                    temp2[1] = formatDecimalDefault(0.98 + (Math.random() * 0.04));
                    temp2[2] = "";
                    temp3[0] = "";
                    temp3[1] = formatDecimalDefault(1.18 + (Math.random() * 0.04));
                    temp3[2] = "";
                    break;
                case 13:
                    KLog.i("FatPot", "simulando");
                    temp1[0] = "";
                    // Each phase here varies over a width of 14 around a different base, e.g. 22.5
                    // up to 36.5 for the first.
                    temp1[1] = formatDecimalDefault(22.5 + (Math.random() * 14));
                    temp1[2] = "Cap";
                    temp2[0] = "";
                    temp2[1] = formatDecimalDefault(30.5 + (Math.random() * 14));
                    temp2[2] = "Cap";
                    temp3[0] = "";
                    temp3[1] = formatDecimalDefault(13.9 + (Math.random() * 14));
                    temp3[2] = "Cap";
                    break;
                // Indices above 13 leave all three temp arrays empty, giving three empty strings
                // followed by the trailing null.
                default:
                    break;
            }

            retorno[0] = temp1[0] + temp1[1];
            retorno[1] = temp2[0] + temp2[1];
            retorno[2] = temp3[0] + temp3[1];

            return retorno;
        }
    }
}
