/*
 * Button click callback that KDialog's button-adding builders accept.
 */
package br.com.pelnovel.krondroid.util;

import android.content.DialogInterface;

public interface KDialogListener extends DialogInterface.OnClickListener {
    @Override
    void onClick(DialogInterface dialog, int which);
}
