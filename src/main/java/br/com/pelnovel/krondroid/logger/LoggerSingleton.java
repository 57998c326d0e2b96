/*
 * Process-wide store of recorded reading pairs, keyed by mapping-group index, plus a continue
 * flag. clear also resets the recorded start date and time in AuxLogger.
 */
package br.com.pelnovel.krondroid.logger;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoggerSingleton {

    public HashMap<Integer, LoggerPair[]> map = new HashMap<>();
    public boolean continuarLeitura;

    /**
     * Created eagerly at class load, so getInstance returns this object unless the field is reset.
     */
    private static LoggerSingleton logger = new LoggerSingleton();

    @SuppressLint("UseSparseArrays")
    private LoggerSingleton() {
    }

    public static LoggerSingleton getInstance() {
        if (logger == null) {
            logger = new LoggerSingleton();
        }

        return logger;
    }

    /**
     * Returns the array previously stored under the key, or null if there was none.
     */
    public LoggerPair[] put(Integer key, LoggerPair[] value) {
        return map.put(key, value);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public LoggerPair[] get(Object key) {
        return map.get(key);
    }

    public void clear() {
        this.map.clear();
        this.continuarLeitura = false;
        AuxLogger.dia_inicio = "";
        AuxLogger.hora_inicio = "";
    }

    public Set<Map.Entry<Integer, LoggerPair[]>> entrySet() {
        return map.entrySet();
    }
}
