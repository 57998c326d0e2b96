/*
 * Runs the logger's polling loop. The constructor starts a thread whose run launches one AsyncTask
 * pass. Each pass that is not killed posts run again on the main looper after Globais.polling
 * milliseconds. A pass works only while Globais.camadaVisualizacao and camadaConexao are false,
 * and it sets camadaComunicacao for that time. It reads device parameters and, according to the
 * GlobaisLogger flags, either appends instant readings or exports them through the shared
 * LoggerCB. Setting Globais.KILL_THREAD_COMUNICACAO ends the loop on the next pass.
 */
package br.com.pelnovel.krondroid.logger;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import br.com.pelnovel.krondroid.comunicacao.bridge.ComunicationBridge;
import br.com.pelnovel.krondroid.conexao.Conexao;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;

public class ComunicacaoLogger implements Runnable {

    private final String TAG = "ComunicaçãoLogger ";

    private Thread thread = null;
    /**
     * Counts consecutive passes made without a connection. Any connected pass resets it to zero.
     */
    private int errorCounterComunicacao = 0;
    private LoggerCB loggerCB = new LoggerCB();
    private Handler handler;

    public ComunicacaoLogger() {

        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any message cancels every pending callback on this handler, so a queued run of
                // this object will not fire afterwards.
                handler.removeCallbacksAndMessages(null);
            }
        };

        // The thread starts only if no kill is pending; otherwise no pass ever runs.
        if (this.thread == null && !Globais.KILL_THREAD_COMUNICACAO) {
            this.thread = new Thread(this);
            KLog.i(TAG, "Thread de comunicação do Logger criada");
            this.thread.start();
        }
    }

    @Override
    public void run() {
        new ComunicacaoTask().execute("");
    }

    public class ComunicacaoTask extends AsyncTask<String, String, String> {

        private final String TAG = "ComunicacaoTask ";

        @Override
        protected String doInBackground(String... params) {

            // The kill request is consumed by resetting the flag, so a later ComunicacaoLogger can
            // run. Pending runs are cancelled and no new run is posted.
            if (Globais.KILL_THREAD_COMUNICACAO) {
                Globais.KILL_THREAD_COMUNICACAO = false;
                handler.sendEmptyMessage(0);
                Funcoes.killMyThread(thread, "ComunicaçãoLogger", Globais.contextoAtual);
            } else {
                if (!Globais.camadaVisualizacao && !Globais.camadaConexao) {
                    Globais.camadaComunicacao = true;
                    KLog.i(TAG, "Comunicação do Logger: OK");
                    if (Globais.conectado) {
                        errorCounterComunicacao = 0;
                        comunicar();
                    } else {
                        errorCounterComunicacao++;
                        KLog.e(TAG, "Contagem de erros: " + errorCounterComunicacao);
                    }

                    // Checked after the increment, so the third disconnected pass in a row
                    // (counter 1, 2, 3) disconnects and broadcasts ERRO_CONEXAO, and every later
                    // disconnected pass repeats this.
                    if (errorCounterComunicacao >= 3) {
                        Conexao.desconectarRN(true, "ComunicacaoTask doInBackground()");
                        KLog.e(TAG, "Erro de comunicação - Enviando Broadcast");
                        Intent intent = new Intent(GlobaisLogger.ERRO_CONEXAO);
                        Globais.contextoAtual.sendBroadcast(intent);
                    }

                    Globais.camadaComunicacao = false;
                }

                // Posted again even when the layer check skipped the work, so polling continues
                // until killed.
                handler.postDelayed(ComunicacaoLogger.this, Globais.polling);
            }
            return "";
        }

        private void comunicar() {
            ComunicationBridge.lerParametros();

            // INICIAR_LEITURA takes precedence: while it is set, a pending SALVAR_LEITURA is not
            // exported.
            if (GlobaisLogger.INICIAR_LEITURA) {
                loggerCB.leiturasInstantaneas();
            } else if (GlobaisLogger.SALVAR_LEITURA) {
                loggerCB.exportar();
            }
        }
    }
}
