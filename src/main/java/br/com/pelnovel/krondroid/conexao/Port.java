package br.com.pelnovel.krondroid.conexao;

import android.bluetooth.BluetoothSocket;

import br.com.pelnovel.krondroid.model.ErrorCodes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Representa uma porta de entrada e saída utilizada na comunicação entre devices.
 *
 */
public class Port {

    public final String TAG = "Port ";
    //Os streams de Input e Output.
    private ExecutorService executor;
    private InputStream imp;
    private OutputStream out;
    private byte[] returnByte;
    private ErrorCodes errorCodes = new ErrorCodes();
    private int number;

    /**
     * Cria uma porta sobre o Bluetooth Socket passado.
     *
     * @param bluetoothSocket
     *            para obter os streams de entrada e saída.
     */
    public Port(BluetoothSocket bluetoothSocket) {
        try {
            this.imp = bluetoothSocket.getInputStream();
            this.out = bluetoothSocket.getOutputStream();
        } catch (Exception e) {
            KLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Envia um buffer.
     *
     * @param buffer
     *            o buffer que será enviado.
     * @return TRUE se enviar com sucesso; FALSE se enviar com insucesso.
     */
    public boolean enviar(byte[] buffer) {
        boolean retorno = false;

        try {
            this.out.write(buffer);
            retorno = true;

        } catch (IOException e) {
            KLog.e(TAG+"enviar()", e.getMessage());

        } catch (Exception e) {
            KLog.e(TAG+"enviar()", e.getMessage());
        }
        return retorno;
    }

    /**
     * Recebe um certo número de bytes do buffer
     *
     * @param number
     *            o numero de bytes que será retornado
     * @return Um array de byte do tamanho especificado com o conteúdo recebido.
     *         Null se a requisição não foi atendida.
     */
    public byte[] receber(final int number) throws InterruptedException,
            ExecutionException, TimeoutException, CancellationException {

        this.returnByte = new byte[number];
        this.number = number;
        this.executor = Executors.newSingleThreadExecutor();

        // scheduling the task
        Future<String> future = executor.submit(new Task());

        try {
            // The whole read must finish within 1 s. On timeout the reply is a single error byte,
            // while other failures give null, so callers can tell a silent device from a broken
            // call.
            future.get(1000, TimeUnit.MILLISECONDS);

        } catch (InterruptedException ex) {
            KLog.e(TAG+"receber()", "InterruptedException"+ex.getMessage());
            this.returnByte = null;

        } catch (ExecutionException ex) {
            KLog.e(TAG+"receber()", "ExecutionException: "+ex.getMessage());
            this.returnByte = null;

        } catch (final TimeoutException ex) {
            this.returnByte = new byte[1];
            // This one-byte array takes the place of the requested length, so callers must check
            // the length or the code before parsing.
            this.returnByte[0] = errorCodes.ERRO_COMUNICACAO;

            KLog.e(TAG+"receber()", "TimeoutException: "+ex.getMessage());

        } catch (CancellationException ex) {

            KLog.e(TAG+"receber()", "CancellationException: "+ex.getMessage());
            this.returnByte = null;
        } catch (Exception ex){
            KLog.e(TAG+"receber()", "Exception: "+ex.getMessage());
            returnByte = null;
        }

        // stops the running task (if any is being run),
        executor.shutdownNow();

        return this.returnByte;
    }

    class Task implements Callable<String> {

        private final byte[] buffer = returnByte;
        private final int count = number;

        @Override
        public String call() throws Exception {
            try {
                // The loop reads one byte at a time until count bytes arrive or the task is
                // interrupted. At end of stream read() returns -1, which is stored as 0xFF and the
                // loop keeps going.
                for (int i = 0; i < count && !Thread.currentThread().isInterrupted(); i++) {
                    final int lido = imp.read();
                    buffer[i] = (byte) (lido & 0xFF);
                }

            } catch (IOException ex) {

                KLog.e(TAG + "Task()", "IOException: " + ex.getMessage());
                Globais.conectado = false;
                throw ex;
            } catch (Exception ex) {

                KLog.e(TAG + "Task()", "Exception: " + ex.getMessage());
                Globais.conectado = false;
            }

            return "Done!";
        }
    }
}
