/*
 * One reading position paired with the growing list of string values recorded for it.
 */
package br.com.pelnovel.krondroid.logger;

import java.util.ArrayList;

public class LoggerPair {

    public final ArrayList<String> valores;
    public final Integer leitura;

    public LoggerPair(Integer leitura, ArrayList<String> valores) {
        this.valores = valores;
        this.leitura = leitura;
    }

}
