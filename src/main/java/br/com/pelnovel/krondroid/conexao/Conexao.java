package br.com.pelnovel.krondroid.conexao;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.comunicacao.bridge.ModBus;
import br.com.pelnovel.krondroid.controle.DispBluetoothBD;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.DispBluetooth;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;

import java.io.IOException;
import java.util.UUID;

/**
 * Esta classe fornece ferramentas para Identificar e interagir com os RNs.
 */
public class Conexao implements Runnable {

    /**
     * The UUID is the standard Serial Port Profile id, so the socket opens a plain RFCOMM serial
     * channel to the device.
     */
    private static final String TAG = "Conexão ";

    public static DispBluetoothBD ihmBusiness;
    public static DispBluetooth dispBluetoothModel;
    public static BluetoothAdapter bluetoothAdapter;
    public static BluetoothDevice selectedDevice;
    private static final UUID MY_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805f9b34fb");

    private static int contagemDeErros;
    private Thread thread = null;

    /**
     * Any message sent here clears every pending callback on this background looper handler,
     * including the reposted run() of the connection thread, which is how that polling loop is
     * stopped.
     */
    private static Handler handler = new Handler(criaLooperConexao()) {
        public void handleMessage(Message msg) {
            handler.removeCallbacksAndMessages(null);
        }
    };

    private static Looper criaLooperConexao() {
        HandlerThread handlerThread = new HandlerThread("Conexao");
        handlerThread.start();
        return handlerThread.getLooper();
    }

    /**
     * Cria uma conexão. Se solicitado, uma thread de conexão será criada e executada.
     */
    public Conexao(boolean InicializaThread) {
        // The adapter is static and shared, so building any Conexao, even without a thread,
        // replaces the adapter the static methods use.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //Cria e inicia a thread de conexão.
        if (InicializaThread && (thread == null) && ((!Globais.KILL_THREAD_CONEXAO))) {
            thread = new Thread(this);
            KLog.i(TAG, "Thread de conexão criada!");
            thread.start();
        }
    }

    /**
     * Inicializa a Task de conexão
     *
     * @see ConnectionTask
     * @param context O contexto da atividade que pretende executar a Task.
     */
    public void inicializaTask(Context context) {
        try {
            new ConnectionTask(context).execute("");
        } catch (Exception e) {
            KLog.e("Conexão inicializaTask()", e.getMessage());
        }
    }

    /**
     * Conecta-se com o RN Selecionado.
     *
     **/
    public static boolean conectarRN() {
        // Needs dispBluetoothModel loaded beforehand (ConnectionTask and ListaDispositivos.onStart
        // do this); a null model or MAC throws here, before the try, and is not caught.
        selectedDevice = bluetoothAdapter.getRemoteDevice(dispBluetoothModel.getMacAddress());

        try {
            // Discovery is cancelled before connect() because an active scan slows down or breaks
            // the RFCOMM connection.
            bluetoothAdapter.cancelDiscovery();
            Globais.mBluetoothSocket = selectedDevice
                    .createInsecureRfcommSocketToServiceRecord(MY_UUID);
            // connect() blocks until the link is up or fails, so this must not run on the main
            // thread.
            Globais.mBluetoothSocket.connect();

            // Port and ModBus are only created after a successful connect, so a failure leaves the
            // previous Globais.porta and modbus in place.
            Globais.conectado = true;
            Globais.porta = new Port(Globais.mBluetoothSocket);
            Globais.modbus = new ModBus();

        } catch (IOException e) {
            KLog.e("Conexão conectarRN() IOException", e.getMessage());
            Globais.conectado = false;
        } catch (Exception e) {
            KLog.e("Conexão conectarRN()", e.getMessage());
            Globais.conectado = false;
        }

        return Globais.conectado;
    }

    /**
     * Desconecta do RN Selecionado.
     *
     * @param killThread Se for true, mata a thread de conexão.
     */
    public static void desconectarRN(boolean killThread, String caller) {
        String bol = String.valueOf(killThread)+")";
        KLog.w(TAG, caller+ " chamou Conexao.desconectarRN("+bol);

        // With no open socket this does nothing at all, and the kill flags are also left
        // unchanged.
        if (Globais.mBluetoothSocket != null) {
            //Mata a thread de comunicação.
            Globais.KILL_THREAD_COMUNICACAO = killThread;
            //Se quiser, também mata a thread de conexão.
            Globais.KILL_THREAD_CONEXAO = killThread;

            try {
                // The flags are set before close() so that the communication and connection
                // threads see the kill request even if close() throws.
                Globais.mBluetoothSocket.close();
                Globais.mBluetoothSocket = null;
                Globais.conectado = false;
                Globais.haComunicao = false;

            } catch (IOException e) {
                KLog.e("Conexão desconectarRN() IOException", e.getMessage());
            } catch (Exception e) {
                KLog.e("Conexão desconectarRN()", e.getMessage());
            }
        }
    }

    /**
     * Método lógico que informa se o Bluetooth está vivo.
     *
     * @return TRUE se o Bluetooth estiver ativo E conectado.<br> FALSE caso contrário.
     */
    public static boolean isBluetoothAlive() {
        boolean status;

        // Both a turned-off adapter and a lost link count as not alive, and the result is written
        // back so later checks of Globais.conectado see it.
        status = BluetoothAdapter.getDefaultAdapter().isEnabled() && Globais.conectado;
        Globais.conectado = status;

        return status;
    }

    /**
     * Testa a conexão enviando uma requisição de dados ao RN e aguardando a resposta.
     *
     * @return TRUE se a resposta estiver de acordo.<br> FALSE se a resposta estiver com problemas.
     */
    public static boolean testarConexao() {
        KLog.i(TAG+"testarConexao()", "Teste de conexão iniciado...");

        boolean result;
        byte[] bufResp;

        // In demo mode the Bluetooth check is skipped and the request goes straight to
        // Globais.modbus.
        if (Globais.demo || isBluetoothAlive()) {

            try {
                KLog.i(TAG+"testarConexao()", "Lendo número de série...");
                //Executando o MB_ReadInputReg() normalmente.
                bufResp = Globais.modbus.MB_ReadInputRegister(30001, 2);

            } catch (Exception e) {
                KLog.e(TAG+"testarConexao()", e.getMessage());
                return false;
            }
            KLog.i(TAG+"testarConexao()", "Validando informações...");
            //Já tendo o buffer de retorno, vamos verificar se o pacote é válido.
            if (Funcoes.pacoteValido(bufResp)) {
                // Only a packet that passes pacoteValido updates the serial number; an invalid
                // reply just counts as a failed test.
                Medidor.setSerialNumber(Funcoes.byteArrayToInt(bufResp, 1));
                result = true;
            } else {
                result = false;
            }

        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void run() {
        // A pending kill request is consumed here and reset to false, so a later Conexao can start
        // a new thread.
        if (Globais.KILL_THREAD_CONEXAO) {
            Globais.KILL_THREAD_CONEXAO = false;
            handler.sendEmptyMessage(0);
            Funcoes.killMyThread(thread, TAG, Globais.contextoAtual);
        } else {

            // The test is skipped while the screen layer or the communication layer is active, so
            // it never competes with them for the port.
            if(!Globais.camadaVisualizacao && !Globais.camadaComunicacao) {
                KLog.i("Conexão run()", "Thread de conexão está viva e saudável");
                if (Globais.conectado) {

                    Globais.camadaConexao = true;
                    if(Globais.testarConexao){
                        if (testarConexao()) {
                            // Only consecutive failures are counted: one good test resets the
                            // count to zero.
                            contagemDeErros = 0;
                        } else {
                            contagemDeErros++;
                            KLog.i(TAG,"Teste de conexão retornou erro pela "+contagemDeErros+"º vez");
                        }
                    }
                }

                // Three failed tests in a row mark the link as lost; the counter is static, so it
                // carries over across Conexao instances.
                if (contagemDeErros >= 3)
                    Globais.conectado = false;
            }
            Globais.camadaConexao = false;
            // run() is reposted on a background looper, so the loop body runs off the UI thread
            // every Globais.polling ms, and the Thread made in the constructor only starts the
            // first pass.
            handler.postDelayed(this, Globais.polling);
        }
    }

    public class ConnectionTask extends AsyncTask<String, String, Long> {
        Context currentContext;

        public ConnectionTask(Context context){
            currentContext = context;
        }

        @Override
        protected void onPreExecute() {
            KLog.i("ConnectionTask", "Entrou no onPreExecute()");
            MessageHandler.addMessage(currentContext, R.string.conectando);
        }

        @Override
        protected Long doInBackground(String... args) {
            KLog.i(TAG+"ConnectionTask()", "Entrou no doInBackground()");

            // Any open link is closed first without setting the kill flags, so the connection
            // thread keeps polling once the new link is up.
            desconectarRN(false, TAG+"ConnectionTask()");
            // The device is read from the database again, so the MAC saved by ListaDispositivos
            // just before this is the one that gets connected.
            ihmBusiness = new DispBluetoothBD(currentContext);
            dispBluetoothModel = ihmBusiness.getWSParameter();
            conectarRN();

            return null;
        }

        @Override
        protected void onPostExecute(Long result){
            KLog.i(TAG+"ConnectionTask()","Entrou no onPostExecute()");

            MessageHandler.pollMessage();

            KLog.d("Conexao ConnectionTask()", "Enviando broadcast para ListaDispositivos");
            //Avisando os receivers que houve alteração no status da conexão
            Intent intent = new Intent("br.com.pelnovel.krondroid.NEW_STATUS");
            // ListaDispositivos listens for this action and closes itself, whether the connection
            // worked or not.
            currentContext.sendBroadcast(intent);

        }
        @Override
        protected void onCancelled(){
            KLog.e(TAG+"ConnectionTask()","Entrou no onCancelled()");

            MessageHandler.pollMessage();
        }
    }
}
