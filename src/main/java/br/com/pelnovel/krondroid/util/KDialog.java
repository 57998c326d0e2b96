/*
 * Builds Android AlertDialog builders in layers: buildDialog sets the title, buildSimpleDialog
 * adds the message, and the OK, warning and two-button variants add buttons on top. Builders are
 * returned without being shown, so callers may adjust them further and must call show()
 * themselves; only showErrorDialog shows its dialog directly.
 */
package br.com.pelnovel.krondroid.util;

import android.app.AlertDialog;
import android.content.Context;

import br.com.pelnovel.R;

public class KDialog {
    /**
     * Shows a non-cancelable warning with the alert icon and a neutral OK button; its listener is
     * null, so the click only dismisses the dialog.
     */
    public static void showErrorDialog(Context context, String errorMessage) {
        String aviso = context.getString(R.string.aviso);
        buildOkDialog(context, aviso, errorMessage, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public static AlertDialog.Builder buildDialog(Context context,
                                                  String titulo) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(titulo);
        return alert;
    }

    public static AlertDialog.Builder buildSimpleDialog(Context context,
                                                        String titulo,
                                                        String msg) {
        AlertDialog.Builder alert = buildDialog(context, titulo);
        alert.setMessage(msg);
        return alert;
    }

    public static AlertDialog.Builder buildOkDialog(Context context,
                                                    String titulo,
                                                    String msg,
                                                    KDialogListener okListener) {
        AlertDialog.Builder alert = buildSimpleDialog(context, titulo, msg);
        String ok = context.getString(android.R.string.ok);
        alert.setNeutralButton(ok, okListener);
        // With cancelable off, Back or a touch outside does not close the dialog, so the button is
        // the only way to close it.
        alert.setCancelable(false);
        return alert;
    }

    /**
     * Same as buildOkDialog, but the title is fixed to the aviso string resource.
     */
    public static AlertDialog.Builder buildWarningDialog(
            Context context, String msg, KDialogListener okListener) {
        String titulo = context.getString(R.string.aviso);
        AlertDialog.Builder alert = buildSimpleDialog(context, titulo, msg);
        String ok = context.getString(android.R.string.ok);
        alert.setNeutralButton(ok, okListener);
        alert.setCancelable(false);
        return alert;
    }

    /**
     * Base of the yes/no and OK/cancel dialogs: it adds positive and negative buttons and turns
     * off cancelable, so the dialog closes only through one of the two buttons.
     */
    public static AlertDialog.Builder buildTwoOptionDialog(
            Context context, String titulo, String msg,
            String posText, KDialogListener posListener,
            String negText, KDialogListener negListener) {
        AlertDialog.Builder alert = buildSimpleDialog(context, titulo, msg);
        alert.setCancelable(false);
        alert.setPositiveButton(posText, posListener);
        alert.setNegativeButton(negText, negListener);
        return alert;
    }

    /**
     * Supplies the localized sim and nao resource labels; yesListener goes on the positive button
     * and noListener on the negative one.
     */
    public static AlertDialog.Builder buildYesNoDialog(Context context,
                                                       String titulo, String msg,
                                                       KDialogListener yesListener,
                                                       KDialogListener noListener) {
        String sim = context.getString(R.string.sim);
        String nao = context.getString(R.string.nao);
        return buildTwoOptionDialog(context, titulo, msg,
                sim, yesListener,
                nao, noListener);
    }

    /**
     * The OK label comes from the platform's android.R.string.ok, and Cancel from the app's
     * cancelar resource.
     */
    public static AlertDialog.Builder buildOkCancelDialog(Context context,
                                                          String titulo,
                                                          String msg,
                                                          KDialogListener okListener,
                                                          KDialogListener cancelListener) {
        String ok = context.getString(android.R.string.ok);
        String cancelar = context.getString(R.string.cancelar);
        return buildTwoOptionDialog(context, titulo, msg,
                ok, okListener,
                cancelar, cancelListener);
    }
}
