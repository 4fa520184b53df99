/*
 * Dialog button listener that switches on its type code. Only type 0 has an action; any other type
 * makes the click do nothing.
 */
package app.webview;

import android.content.DialogInterface;

// Type 0: the dialog's cancel button (the X5 geolocation prompt of a ChromeClient) closes the dialog.
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public DialogCancelListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                dialog.cancel();
                break;
        }
    }
}
