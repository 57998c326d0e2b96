/*
 * Validates the dip, swell and interruption limits, their hystereses and a nominal voltage typed
 * as text, and keeps the parsed floats for the getters. Each check shows an error dialog and stops
 * at the first failure. Fields are written in order as checks pass, so after a false result the
 * earlier fields hold new values and the failing one holds NaN. The static members hold numeric
 * event and COIL codes and shared event-list state that any caller can read or change.
 */
package br.com.pelnovel.krondroid.auxiliares;

import android.content.Context;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.util.KDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class AuxEventos {

    public static final int EVENTO_AFUNDAMENTO = 19;
    public static final int EVENTO_ELEVACAO = 20;
    public static final int EVENTO_INTERRUPCAO = 21;
    public static final int EVENTO_INTERRUPCAO_FASE1 = 22;
    public static final int EVENTO_INTERRUPCAO_FASE2 = 23;
    public static final int EVENTO_INTERRUPCAO_FASE3 = 24;
    public static final int COIL_AFUNDAMENTO = 101;
    public static final int COIL_APAGAR_MEMORIA = 100;
    public static final int COIL_ELEVACAO = 102;
    public static final int COIL_INTERRUPCAO = 103;
    public static final int COIL_INTERRUPCAO_FASE1 = 104;
    public static final int COIL_INTERRUPCAO_FASE2 = 105;
    public static final int COIL_INTERRUPCAO_FASE3 = 106;

    public static boolean afundamentoElevacao = false;
    public static String dia, hora;

    public static String[] label1;
    public static String[] label2;
    public static int eventoAtual = 0;
    public static ArrayList<HashMap<String, String>> mEventList = new ArrayList<>();

    private final Context context;
    private float floatDipThres, floatDipHist, floatSwellThres, floatSwellHist, floatIntThres, floatIntHist, floatTensaoNominal;

    public AuxEventos(Context context) {
        this.context = context;
    }

    public float getDipThres() {
        return floatDipThres;
    }

    public float getDipHist() {
        return floatDipHist;
    }

    public float getSwellThres() {
        return floatSwellThres;
    }

    public float getSwellHist() {
        return floatSwellHist;
    }

    public float getIntThres() {
        return floatIntThres;
    }

    public float getIntHist() {
        return floatIntHist;
    }

    public float getTensaoNominal() {
        return floatTensaoNominal;
    }


    public static String filename;
    public static String extension;


    /**
     * Runs the checks in a fixed order: six range checks, then three ordering checks, then the
     * nominal voltage. For example, dip 90, swell 110 and interruption 10 pass, but dip 5 with
     * interruption 10 fails the last ordering check and shows the afundamento message.
     */
    public boolean checar(String dipThres, String dipHist, String swellThres, String swellHist, String intThres, String intHist, String tensaoNominal, int escalaTensaoNominal) {
        String invalidThreshold = ": " + context.getString(R.string.limite_invalido);
        String invalidHisteresis = ": " + context.getString(R.string.histerese_invalida);
        int id = R.string.configuracoes_afundamento;

        floatDipThres = verificarInconsistencia(dipThres, 0, 100, id, invalidThreshold);
        if (Float.isNaN(floatDipThres)) {
            return false;
        }
        floatDipHist = verificarInconsistencia(dipHist, 0, 100, id, invalidHisteresis);
        if (Float.isNaN(floatDipHist)) {
            return false;
        }
        id = R.string.configuracoes_elevacao;
        floatSwellThres = verificarInconsistencia(swellThres, 100, 1000, id, invalidThreshold);
        if (Float.isNaN(floatSwellThres)) {
            return false;
        }
        floatSwellHist = verificarInconsistencia(swellHist, 0, 100, id, invalidHisteresis);
        if (Float.isNaN(floatSwellHist)) {
            return false;
        }
        id = R.string.configuracoes_interrupcao;
        floatIntThres = verificarInconsistencia(intThres, 0, 100, id, invalidThreshold);
        if (Float.isNaN(floatIntThres)) {
            return false;
        }
        floatIntHist = verificarInconsistencia(intHist, 0, 100, id, invalidHisteresis);
        if (Float.isNaN(floatIntHist)) {
            return false;
        }
        // Equal limits pass, because only a strictly smaller swell threshold is rejected.
        if (floatSwellThres < floatDipThres) {
            String message = context.getString(R.string.configuracoes_elevacao) + invalidThreshold;
            KDialog.showErrorDialog(context, message);
            return false;
        }
        if (floatSwellThres < floatIntThres) {
            String message = context.getString(R.string.configuracoes_elevacao) + invalidThreshold;
            KDialog.showErrorDialog(context, message);
            return false;
        }
        if (floatDipThres < floatIntThres) {
            String message = context.getString(R.string.configuracoes_afundamento) + invalidThreshold;
            KDialog.showErrorDialog(context, message);
            return false;
        }
        id = R.string.tensao_nominal_invalida;
        // An empty suffix makes the dialog show only the tensao_nominal_invalida text.
        floatTensaoNominal = verificarInconsistencia(tensaoNominal, 0, 10000, id, "");
        if (Float.isNaN(floatTensaoNominal)) {
            return false;
        }
        // Scaling comes after the range check, so the stored value can exceed 10000. For example,
        // "220" with scale 1000 gives 220000.
        floatTensaoNominal = floatTensaoNominal * escalaTensaoNominal;
        return true;
    }

    /**
     * Returns the parsed float, or NaN after showing the dialog, when the text is empty,
     * unparsable or out of range. The range test truncates toward zero and excludes both bounds,
     * so with limits 0 and 100, "99.9" becomes 99 and passes, while "0.5" becomes 0 and fails. A
     * null string throws inside the try and lands in the catch.
     */
    private float verificarInconsistencia(String rawValue, int lowerLim, int higherLim, int id, String invalid) {
        float value = Float.NaN;
        String message = context.getString(id) + invalid;
        try {
            if (rawValue.equals("")) {
                KDialog.showErrorDialog(context, message);
                return value;
            } else value = Float.parseFloat(rawValue);
            int integerValue = (int) value;
            if (integerValue <= lowerLim || integerValue >= higherLim) {
                value = Float.NaN;
                KDialog.showErrorDialog(context, message);
            }
        } catch (Exception e) {
            value = Float.NaN;
            KDialog.showErrorDialog(context, message);
        }
        return value;
    }
}
