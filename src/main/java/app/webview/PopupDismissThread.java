/*
 * A throwaway thread that sleeps three seconds and then posts the dismissal to the main looper,
 * since a PopupWindow must be dismissed on the UI thread.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

// Dismisses the full-screen tip a few seconds after it was shown, on the UI thread.
public final class PopupDismissThread extends Thread {
    public final PopupWindow popup;

    public PopupDismissThread(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            // An interrupt during the wait returns early and leaves the tip showing.
            return;
        }
        new Handler(Looper.getMainLooper()).post(popup::dismiss);
    }
}
