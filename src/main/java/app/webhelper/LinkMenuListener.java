/*
 * Answers a tap in the system view's image menu. It dismisses the dialog, then passes the
 * activity, the hit test's extra and the tapped index to ImageMenuListener.onItem, so both engines
 * share one set of actions.
 */
package app.webhelper;

import android.content.DialogInterface;
import android.webkit.WebView;

// The system view's long-press image menu (the same items as ImageMenuListener).
public final class LinkMenuListener implements DialogInterface.OnClickListener {
    public final WebLinkLongClickHandler owner;
    public final WebView.HitTestResult result;

    public LinkMenuListener(WebLinkLongClickHandler owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ImageMenuListener.onItem(owner.activity, result.getExtra(), which);
    }
}
