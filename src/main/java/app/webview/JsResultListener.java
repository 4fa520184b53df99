/*
 * Holds either an X5 or a platform JsResult, depending on which constructor built it, and settles
 * it by type when clicked. The field is typed Object, so each branch tests for the X5 class and
 * otherwise casts to the platform class. A result not settled by some path leaves the page's
 * script waiting.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

// Answers the page's JS dialog: types 0 and 1 (alert) and 3 confirm it, type 2 cancels it.
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final Object result;
    public final int type;

    public JsResultListener(android.webkit.JsResult result, int type) {
        this.result = result;
        this.type = type;
    }

    public JsResultListener(JsResult result, int type) {
        this.result = result;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 2:
                // Cancelling reports a dismissal to the page, so a confirm() call there returns
                // false.
                if (result instanceof JsResult) {
                    ((JsResult) result).cancel();
                } else {
                    ((android.webkit.JsResult) result).cancel();
                }
                break;
            // Types 0, 1, 3 and any other value except 2 confirm, so an unknown type acts like OK.
            default:
                if (result instanceof JsResult) {
                    ((JsResult) result).confirm();
                } else {
                    ((android.webkit.JsResult) result).confirm();
                }
                break;
        }
    }
}
