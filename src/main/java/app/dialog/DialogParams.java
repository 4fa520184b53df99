/*
 * Holds a dialog's title, message, positive button and negative listener. Every field except
 * context starts null, and DialogBuilder.create reads them all.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

// What a DialogBuilder shows.
public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
