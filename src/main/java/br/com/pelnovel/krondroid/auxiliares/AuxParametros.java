/*
 * Validates TP, TC, a connection-type index and TI, then stores them for the getters. Any failure
 * shows an error dialog and returns false. Fields are assigned only after every check passes, so a
 * failed call leaves the values from the last successful call in place.
 */
package br.com.pelnovel.krondroid.auxiliares;

import android.content.Context;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.util.KDialog;

public class AuxParametros {

    private float TP, TC;
    private int TL, TI;

    private final Context context;

    public AuxParametros(Context context) {
        this.context = context;
    }

    public int getTL() {
        return TL;
    }

    public int getTI() {
        return TI;
    }

    public float getTP() {
        return TP;
    }

    public float getTC() {
        return TC;
    }

    /**
     * Checks TP, then TC, then TI, and stops at the first failure. For example, TP "100", TC "5",
     * index 3 and TI "15" store 100, 5, 48 and 15.
     */
    public boolean checar(String TP, String TC, int indexTL, String TI) {
        int id = R.string.tp_invalido;
        float floatTP = verificarInconsistencia1(TP, 10000, id);
        if (Float.isNaN(floatTP)) {
            return false;
        }

        id = R.string.tc_invalido;
        float floatTC = verificarInconsistencia1(TC, 10000, id);
        if (Float.isNaN(floatTC)) {
            return false;
        }

        // Maps the selected connection type index to the meter's code
        int intTL;
        // For example, index 3 maps to 48, and any index outside 0 to 4 falls back to 0.
        switch (indexTL) {
            case 0:
                intTL = 0;
                break;
            case 1:
                intTL = 1;
                break;
            case 2:
                intTL = 2;
                break;
            case 3:
                intTL = 48;
                break;
            case 4:
                intTL = 49;
                break;
            default:
                intTL = 0;
                break;
        }

        String message = context.getString(R.string.ti_invalido);
        int intTI;
        if (TI.equals("")) {
            KDialog.showErrorDialog(context, message);
            return false;
        }
        // Non-integer text such as "1.5" shows the same dialog as an out-of-range value.
        try {
            intTI = Integer.parseInt(TI);
        } catch (NumberFormatException e) {
            KDialog.showErrorDialog(context, message);
            return false;
        }
        // Both ends are inclusive, so 0 and 60 pass and 61 fails.
        if (intTI < 0 || intTI > 60) {
            KDialog.showErrorDialog(context, message);
            return false;
        }

        // These fields are assigned last, so no partial update is left behind when a check fails.
        this.TP = floatTP;
        this.TC = floatTC;
        this.TL = intTL;
        this.TI = intTI;

        return true;
    }

    /**
     * Returns the parsed float, or NaN after showing the dialog. The range test truncates toward
     * zero, includes 0 and excludes higherLim, so "9999.9" passes, "10000" fails, and "-0.5"
     * truncates to 0 and passes. A null parameter throws inside the try and is caught.
     */
    private float verificarInconsistencia1(String parameter, int higherLim, int errorId) {
        float floatParameter = Float.NaN;
        String error = context.getString(errorId);
        try {
            if (parameter.equals("")) {
                KDialog.showErrorDialog(context, error);
                return floatParameter;
            } else floatParameter = Float.parseFloat(parameter);
            int intParameter = (int) (floatParameter);
            if (intParameter < 0 || intParameter >= higherLim) {
                floatParameter = Float.NaN;
                KDialog.showErrorDialog(context, error);
            }
        } catch (Exception e) {
            floatParameter = Float.NaN;
            KDialog.showErrorDialog(context, error);
        }
        return floatParameter;
    }
}
