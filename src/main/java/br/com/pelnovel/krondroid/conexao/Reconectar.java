/*
 * Reconnects to the selected RN off the UI thread while showing a reconnecting message: it drops
 * the current link, then makes up to three connection attempts, each after waiting the intent's
 * DELAY extra, and returns RESULT_OK on the first success or RESULT_CANCELED after three failures.
 */
package br.com.pelnovel.krondroid.conexao;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.util.KLog;

public class Reconectar extends Activity {
    public static final String DELAY = "delay";
    private long delay = 10000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.reconectar);

        startReconnection();
    }

    private void startReconnection(){
        MessageHandler.addPriorityMessage(this, R.string.restabelecendo_conexao);

        delay = this.getIntent().getLongExtra(DELAY, 10000);
        new TaskReconectar().execute("");
    }

    public class TaskReconectar extends AsyncTask<String, String, Boolean> {

        @Override
        protected  Boolean doInBackground(String... params) {
            boolean sucesso = false;

            // Passing true also sets both kill flags, so the communication and connection loops
            // stop; this only happens when a socket exists.
            Conexao.desconectarRN(true, "Reconectar TaskReconectar doInBackground()");

            for (int i = 0; i < 3; i++) {
                try {
                    // The wait comes before every attempt, so with the default 10000 ms a total
                    // failure takes about 30 s plus connection time.
                    Thread.sleep(delay);

                } catch (InterruptedException e) {
                    KLog.w("Reconectar TaskReconectar doInBackground()",
                            "Thread recebeu uma InterruptedException");
                }

                KLog.v("Reconectar", "Tentativa de reconexão: "+ (i + 1));
                if (Conexao.conectarRN()) {
                    sucesso = true;
                    break;
                }
            }

            return sucesso;
        }

        @Override
        protected void onPostExecute(Boolean sucesso){
            setResult(sucesso ? RESULT_OK : RESULT_CANCELED);

            MessageHandler.pollMessage();

            Reconectar.this.finish();
        }
    }
}
