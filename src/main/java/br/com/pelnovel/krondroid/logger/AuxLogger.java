/*
 * Static export file name, extension and recording start date and time, shared process-wide.
 */
package br.com.pelnovel.krondroid.logger;

public class AuxLogger {

    public static String extension = ".txt";
    public static String filename = "logger";
    public static String dia_inicio = "";
    public static String hora_inicio = "";
}
