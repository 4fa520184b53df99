/*
 * Collects settings in a DialogParams and turns them into an AlertDialog on create, without
 * showing it. Only the negative listener has a setter, so set the other values on the public
 * params field.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

// Builds an alert dialog from its DialogParams.
public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        params.negativeListener = listener;
    }

    /**
     * Each call builds a new dialog from the current params.
     */
    public Dialog create() {
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(null, params.negativeListener)
                .create();
    }
}
