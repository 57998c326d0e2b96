package br.com.pelnovel.krondroid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class Storage {
    private static final String TAG = "Storage ";

    private static final String KRONDROID_FOLDER = "/KronDroid/";


    /**
     * Always ends with "/"; getKrondroidPath(folder) just appends, so folder should not start with
     * one.
     */
    public static String getKrondroidPath() {
        return Environment.getExternalStorageDirectory().getPath() +
                KRONDROID_FOLDER;
    } // fim getKrondroidPath()

    public static String getKrondroidPath(String folder) {
        return getKrondroidPath() + folder;
    } // fim getKrondroidPath()

    /**
     * Verifica o estado do armazenamento interno.
     *
     * @return {@code true} caso seja possível acionar imediatamente o
     * armazenamento interno e, a partir dele, acessar compartilhamentos do
     * aplicativo em andamento.
     */
    public static boolean checkState() {
        boolean mExternalStorageAvailable;
        final String state = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts as usable: a read-only mount returns false because callers
        // need to write.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Ótimo! Podemos armazenar e ler arquivos do armazenamento interno.
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Podemos ler, não vamos poder escrever no armazenamento interno.
            KLog.w("Storage checkFilePath()", "Armazenamento interno é de " +
                    "apenas leitura.");
            mExternalStorageAvailable = false;
        } else {
            // Não podemos nem ler nem escrever no armazenamento interno.
            KLog.w("Storage checkFilePath()", "Problema com o " +
                    "armazenamento interno do dispositivo.");
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    } // fim checkState()

    /**
     * Verifica se o caminho especificado existe. Caso não exista, cria o
     * caminho necessário para nele salvar arquivos.
     *
     * @param filePath caminho a ser verificado agora e nos mkdirs()
     * @return {@code true} caso o caminho já existe ou tenha acabado de ser
     * criado. {@code false} caso contrário.
     */
    public static boolean checkPath(String filePath) {
        File folderFile = new File(filePath);
        boolean mExternalStorageAvailable;

        // mkdirs also creates missing parent folders; false means the folder neither existed nor
        // could be made.
        if (folderFile.exists())
            mExternalStorageAvailable = true;
        else if (folderFile.mkdirs())
            mExternalStorageAvailable = true;
        else {
            KLog.w("Globais checkFilePath()", "Problema com o armazenamento " +
                    "interno do dispositivo.");
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    } // fim checkPath()

    /**
     * Tira um print da tela quando a função for acionada.
     *
     * @param view     é a view que vai ser printada.
     * @param mPath    é o caminho aonde vai ser salvo o arquivo.
     * @param filename é o nome do arquivo quando for salvo.
     * @return <code>true</code> se a captura for bem sucedida, senão
     * retorna <code>false</code>.
     */
    public static boolean saveScreenShot(Context context, View view,
                                         String mPath, String filename) {
        boolean resultado;

        // The folder is checked before filename is appended, because mPath must be the directory
        // at that point.
        if (!checkState() || !checkPath(mPath))
            return false;

        // mPath must end with a separator. Example: "/x/KronDroid/" + "tela" gives
        // "/x/KronDroid/tela.png".
        mPath += filename + ".png";

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        // The cached bitmap is copied before the cache is disabled, so the pixels stay valid after
        // setDrawingCacheEnabled(false).
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(false));
        view.setDrawingCacheEnabled(false);

        File imageFile = new File(mPath);
        OutputStream fout;
        try {
            fout = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
            fout.flush();
            fout.close();
            resultado = true;
        } catch (FileNotFoundException e) {
            KLog.e("tirarPrintScreen() FileNotFoundException", e.getMessage());
            resultado = false;
        } catch (IOException e) {
            KLog.e("tirarPrintScreen() IOException", e.getMessage());
            resultado = false;
        } catch (Exception e) {
            KLog.e("tirarPrintScreen() Exception", e.getMessage());
            resultado = false;
        }

        return resultado;
    } // fim saveScreenShot()

    /**
     * Overwrites the file with report in UTF-16, which writes a byte-order mark first; returns
     * false on any exception.
     */
    public static boolean saveAsText(File file, String report, String TAG) {
        boolean resultado;
        try {
            // Define que o arquivo deve ser escrito com codificação UTF-16
            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-16"));
            out.write(report); // Carrega o arquivo com o relatório da memória
            out.flush(); // Descarrega o buffer no arquivo
            out.close(); // Fecha manipulador de arquivos
            resultado = true; // Gravou sem exceções
        } catch (IOException ex) {
            KLog.e(TAG, "IOException: " + ex.getMessage());
            resultado = false;
        } catch (Exception ex) {
            KLog.e(TAG, "Exception: " + ex.getMessage());
            resultado = false;
        }
        return resultado;
    }

    // Igual ao anterior, mas só fecha o arquivo quando close for true.
    public static boolean saveAsText(File file, String report, String TAG, boolean close) {
        boolean resultado;
        try {
            // Define que o arquivo deve ser escrito com codificação UTF-16
            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-16"));
            out.write(report); // Carrega o arquivo com o relatório da memória
            out.flush(); // Descarrega o buffer no arquivo
            // With close false the writer is flushed but never closed, and no reference is
            // returned, so the file handle stays open.
            if (close) {
                out.close(); // Fecha manipulador de arquivos
            }
            resultado = true; // Gravou sem exceções
        } catch (IOException ex) {
            KLog.e(TAG, "IOException: " + ex.getMessage());
            resultado = false;
        } catch (Exception ex) {
            KLog.e(TAG, "Exception: " + ex.getMessage());
            resultado = false;
        }
        return resultado;
    }
} // fim classe
