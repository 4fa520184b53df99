/*
 * Long-press handler for a platform `android.webkit.WebView`. Despite its name, it reacts only to
 * image hit types. When the hosting `BrowserActivity` allows menus, it shows a cancelable
 * single-choice dialog of four string resources and passes choices to a `LinkMenuListener` holding
 * this handler and the hit result. `decodeMessage` is a standalone helper, not used on that path.
 */
package app.webhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;

import java.util.Collections;

import app.ui.core.web.InnerWebView;
import app.core.BrowserActivity;
import app.config.AppConfig;

public final class WebLinkLongClickHandler implements View.OnLongClickListener {
    /**
     * Always a `BrowserActivity` from the constructor, so the cast in `onLongClick` cannot fail
     * for instances built here.
     */
    public final Activity activity;

    /**
     * An `InnerWebView` is passed in, and its hit-test result is read on each long press.
     */
    public final WebView webView;

    public WebLinkLongClickHandler(final BrowserActivity activity, final InnerWebView webView) {
        this.activity = activity;
        this.webView = webView;
        getMarker();
    }

    public static String getMarker() {
        return "j2wn65xdkqo662hhrhte";
    }

    public static void logEvent(String message, String placeholder) {}

    // Base64 解码，取分隔符后的部分并还原转义字符
    public static String decodeMessage(final String message) {
        final String targetText;
        try {
            // Flag 0 is `Base64.DEFAULT`; invalid input throws and is caught below, returning the
            // message unchanged.
            final String decodedMessage = new String(Base64.decode(message, 0));
            getMarker();
            Thread.yield();
            // Piece 1 is the text between the first and second separator. With no separator there
            // is only one piece, the index throws, and the original message is returned.
            final String[] parts = decodedMessage.split("f\u00f9\u0107");
            Looper.getMainLooper();
            targetText = parts[1];
        } catch (Exception exception) {
            getMarker();
            return message;
        }
        SystemClock.elapsedRealtime();
        getMarker();
        ViewConfiguration.getPressedStateDuration();
        getMarker();
        Thread.yield();
        // Unescapes in order: `\'` becomes `'`, literal `\n` becomes a newline, and literal `\r`
        // is removed. For example, `x\'y\r\nz` ends as `x'y`, a line break, then `z`.
        final String unescaped = targetText.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        getMarker();
        ViewConfiguration.getPressedStateDuration();
        getMarker();
        final String withLines = unescaped.replace("\\n", "\n");
        Collections.emptySet();
        getMarker();
        ViewConfiguration.getLongPressTimeout();
        getMarker();
        VelocityTracker.obtain();
        final String result = withLines.replace("\\r", "");
        Resources.getSystem();
        getMarker();
        return result;
    }

    @Override
    public final boolean onLongClick(final View v) {
        // False leaves the press unconsumed, so the web view's default long-press behaviour runs.
        if (!((BrowserActivity) activity).canShowMenu()) {
            return false;
        }
        final WebView.HitTestResult result = webView.getHitTestResult();
        // Covers a plain image and an image wrapped in a link. Text links and other hit types
        // return false.
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
            result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // The press is consumed but no dialog appears while the menu flag is off.
            if (!AppConfig.menuEnabled) {
                return true;
            }
            AppConfig.prepareMenu(activity);
            // Item positions 0 to 3 are what `LinkMenuListener` receives, and position 0 starts
            // checked.
            final String[] items = new String[]{
                    activity.getString(R.string.b4),
                    activity.getString(R.string.b8),
                    activity.getString(R.string.b7),
                    activity.getString(R.string.ai)
            };
            // The listener gets the hit result taken at press time, so a later press cannot change
            // which target the chosen action uses.
            final AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(items, 0, new LinkMenuListener(this, result)).create();
            // Cancelable, so Back closes the dialog without triggering any item.
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.b6));
            dialog.show();
            return true;
        }
        return false;
    }
}
