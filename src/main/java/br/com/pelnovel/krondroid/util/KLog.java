package br.com.pelnovel.krondroid.util;

import android.util.Log;

/**
 * Esta classe implementa mensagens de LOG. Além disso, deve prover garantias
 * de que mensagens de Exception jamais serão nulas e que mensagens de LOG
 * nulas não causem transtornos no código.
 */
public class KLog {
    /**
     * Envia uma mensagem verbose para o LOG. Evita eventuais mensagens
     * nulas.
     */
    public static void v(String TAG, String msg) {
        // A null message becomes a fixed marker text; an empty one becomes a different marker. Log
        // never receives null or empty text. The same guard is repeated in every method below.
        if (msg == null)
            msg = "#<NullPointerException>";
        else if (msg.isEmpty() || msg.equals("")) {
            msg = "#<A exception veio sem mensagem>";
        }
        Log.v(TAG, msg);
    } // fim v()

    public static void d(String TAG, String msg) {
        if (msg == null)
            msg = "#<NullPointerException>";
        else if (msg.isEmpty() || msg.equals("")) {
            msg = "#<A exception veio sem mensagem>";
        }
        Log.d(TAG, msg);
    } // fim d()

    public static void i(String TAG, String msg) {
        if (msg == null)
            msg = "#<NullPointerException>";
        else if (msg.isEmpty() || msg.equals("")) {
            msg = "#<A exception veio sem mensagem>";
        }
        Log.i(TAG, msg);
    } // fim i()

    public static void w(String TAG, String msg) {
        if (msg == null)
            msg = "#<NullPointerException>";
        else if (msg.isEmpty() || msg.equals("")) {
            msg = "#<A exception veio sem mensagem>";
        }
        Log.w(TAG, msg);
    } // fim w()

    public static void e(String TAG, String msg) {
        if (msg == null)
            msg = "#<NullPointerException>";
        else if (msg.isEmpty() || msg.equals("")) {
            msg = "#<A exception veio sem mensagem>";
        }
        Log.e(TAG, msg);
    } // fim e()

    /**
     * Same guard; the throwable is passed on to Log unchanged.
     */
    public static void e(String TAG, String msg, Throwable tr) {
        if (msg == null)
            msg = "#<NullPointerException>";
        else if (msg.isEmpty() || msg.equals("")) {
            msg = "#<A exception veio sem mensagem>";
        }
        Log.e(TAG, msg, tr);
    } // fim e()

    /**
     * Log.wtf reports a condition that should never happen; the same message guard applies.
     */
    public static void wtf(String TAG, String msg) {
        if (msg == null)
            msg = "#<NullPointerException>";
        else if (msg.isEmpty() || msg.equals("")) {
            msg = "#<A exception veio sem mensagem>";
        }
        Log.wtf(TAG, msg);
    } // fim wtf()

    public static void wtf(String TAG, String msg, Throwable tr) {
        if (msg == null)
            msg = "#<NullPointerException>";
        else if (msg.isEmpty() || msg.equals("")) {
            msg = "#<A exception veio sem mensagem>";
        }
        Log.wtf(TAG, msg, tr);
    } // fim wtf()
} // fim classe
