/*
 * Builds and shows a two-button alert from whatever the public fields hold when show is called, so
 * set every field first; nothing is read earlier.
 */
package app.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// A two-button message dialog filled in through its fields, then shown.
public final class AlertDialog2 {
    public final Context context;
    public String title;
    public String message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public AlertDialog2(Context context) {
        this.context = context;
    }

    /**
     * Because setCancelable(false) is set, back or a tap outside does not close the dialog, and it
     * leaves only through one of its two buttons.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(false)
                .show();
    }
}
