/*
 * Turns the flicker buffer into three PST and three PLT strings and broadcasts them for the
 * flicker screen. trataBufferFlicker starts a FlickerTask. The task's constructor raises the
 * shared camadaVisualizacao flag, doInBackground parses Globais.buffFlicker off the UI thread and
 * publishes a 2×3 array, and onProgressUpdate sends the broadcast on the UI thread. The flag is
 * lowered when the task finishes or is cancelled. In demo mode the parsed values are ignored and
 * random values kept in static fields are sent instead.
 */
package br.com.pelnovel.krondroid.comunicacao.tratamento;

import android.content.Intent;
import android.os.AsyncTask;

import br.com.pelnovel.krondroid.util.Globais;

import java.util.Calendar;

import static br.com.pelnovel.krondroid.util.Funcoes.formatDecimalDefault;
import static br.com.pelnovel.krondroid.util.Funcoes.instToStringArray;
import static br.com.pelnovel.krondroid.util.Globais.camadaVisualizacao;
import static br.com.pelnovel.krondroid.util.Globais.contextoAtual;
import static br.com.pelnovel.krondroid.util.Globais.demo;

public class FlickerTratamentoBridge {

    /**
     * Hour and minute at which the demo PLT and PST values were last rolled. They are static, so
     * every task and bridge instance shares them.
     */
    private static int hora;
    private static int minuto;
    /**
     * Demo values per phase, each in [0.4, 0.9). A zero in demoPST[0] means they are not yet
     * seeded, and a roll can never give zero, so seeding happens once per process.
     */
    private static float[] demoPST = new float[3];
    private static float[] demoPLT = new float[3];

    public void trataBufferFlicker() {
        // A fresh task is built on each call, because an AsyncTask instance can be executed only
        // once.
        FlickerTask f = new FlickerTask();
        f.execute("");
    }

    public class FlickerTask extends AsyncTask<String, String[], String> {

        FlickerTask() {
            // Set on the caller's thread when the task is constructed, before any background work
            // begins; onPostExecute and onCancelled clear it.
            camadaVisualizacao = true;
        }

        @Override
        protected String doInBackground(String... params) {
            String[][] arr = tratarBuffer(Globais.buffFlicker);
            // Publishing hands the array to onProgressUpdate on the UI thread. There values[0] is
            // the PST row and values[1] the PLT row.
            publishProgress(arr);
            return "";
        }

        @Override
        protected void onProgressUpdate(String[]... values) {
            String pstV1, pstV2, pstV3;
            String pltV1, pltV2, pltV3;

            if (demo) {
                int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int m = Calendar.getInstance().get(Calendar.MINUTE);

                if (demoPST[0] == 0) {
                    FlickerTratamentoBridge.hora = h;
                    FlickerTratamentoBridge.minuto = m;

                    demoPST[0] = (float) (0.4 + (Math.random() * 0.5));
                    demoPST[1] = (float) (0.4 + (Math.random() * 0.5));
                    demoPST[2] = (float) (0.4 + (Math.random() * 0.5));

                    demoPLT[0] = (float) (0.4 + (Math.random() * 0.5));
                    demoPLT[1] = (float) (0.4 + (Math.random() * 0.5));
                    demoPLT[2] = (float) (0.4 + (Math.random() * 0.5));
                } else {
                    // PLT is re-rolled once per even hour. Seeded at 13:05, hora is 13; at 14:00
                    // both checks pass and hora becomes 14, so the rest of 14:xx is skipped. Odd
                    // hours never re-roll.
                    if ((h % 2) == 0) {
                        if (h != FlickerTratamentoBridge.hora) {
                            FlickerTratamentoBridge.hora = h;

                            demoPLT[0] = (float) (0.4 + (Math.random() * 0.5));
                            demoPLT[1] = (float) (0.4 + (Math.random() * 0.5));
                            demoPLT[2] = (float) (0.4 + (Math.random() * 0.5));
                        }
                    }
                    // PST follows the same rule on minutes that are multiples of ten (:00, :10,
                    // :20 …). Storing minuto stops later updates within that same minute from
                    // rolling again.
                    if ((m % 10) == 0) {
                        if (m != FlickerTratamentoBridge.minuto) {
                            FlickerTratamentoBridge.minuto = m;

                            demoPST[0] = (float) (0.4 + (Math.random() * 0.5));
                            demoPST[1] = (float) (0.4 + (Math.random() * 0.5));
                            demoPST[2] = (float) (0.4 + (Math.random() * 0.5));
                        }
                    }
                }
                pstV1 = formatDecimalDefault(demoPST[0]);
                pstV2 = formatDecimalDefault(demoPST[1]);
                pstV3 = formatDecimalDefault(demoPST[2]);

                pltV1 = formatDecimalDefault(demoPLT[0]);
                pltV2 = formatDecimalDefault(demoPLT[1]);
                pltV3 = formatDecimalDefault(demoPLT[2]);
            } else {
                // Live values are used exactly as tratarBuffer produced them, with no further
                // formatting.
                pstV1 = values[0][0];
                pstV2 = values[0][1];
                pstV3 = values[0][2];

                pltV1 = values[1][0];
                pltV2 = values[1][1];
                pltV3 = values[1][2];
            }

            Intent intent = new Intent("br.com.pelnovel.krondroid.activities.Flicker");
            intent.putExtra("atualizacaoFlickerPstV1", pstV1);
            intent.putExtra("atualizacaoFlickerPstV2", pstV2);
            intent.putExtra("atualizacaoFlickerPstV3", pstV3);

            intent.putExtra("atualizacaoFlickerPltV1", pltV1);
            intent.putExtra("atualizacaoFlickerPltV2", pltV2);
            intent.putExtra("atualizacaoFlickerPltV3", pltV3);

            // Receivers registered for this action read the six values by the extra keys set
            // above.
            contextoAtual.sendBroadcast(intent);
        }

        @Override
        protected void onPostExecute(String result) {
            camadaVisualizacao = false;
        }

        @Override
        public void onCancelled() {
            camadaVisualizacao = false;
        }

        // Row 0 holds PST per phase, row 1 holds PLT (12 bytes after the matching PST)
        private String[][] tratarBuffer(byte[] buffer) {
            String[][] resp = new String[2][3];

            // j walks 1, 5, 9, so PST for the three phases is read at those offsets and PLT at 13,
            // 17, 21. Only element [1] of each instToStringArray result is kept.
            for (int i = 0, j = 1; i < 3; i++, j += 4) {
                resp[0][i] = instToStringArray(buffer, j)[1];
                resp[1][i] = instToStringArray(buffer, j + 12)[1];
            }

            return resp;
        }
    }
}
