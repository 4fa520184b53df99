/*
 * Long-press handler for a web view. When the hosting `BrowserActivity` allows menus and the press
 * lands on an image, it shows a cancelable single-choice dialog of four string resources. Choices
 * go to an `ImageMenuListener` built from this listener and the hit result. `decodeText` is a
 * standalone helper that does not take part in the long-press path.
 */
package app.webhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;
import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.core.web.ExtendedWebView;
import app.core.BrowserActivity;
import app.config.AppConfig;

public final class WebImageLongClickListener implements View.OnLongClickListener {
    /**
     * Always a `BrowserActivity` from the constructor, which is why the cast in `onLongClick`
     * holds.
     */
    public final Activity activity;

    /**
     * Source of the hit-test result read on each long press.
     */
    public final WebView webView;

    public WebImageLongClickListener(final BrowserActivity activity, final ExtendedWebView webView) {
        this.activity = activity;
        this.webView = webView;
        getTag();
    }

    public static String getTag() {
        return "bxlufcs4iw77wxbubrmbklrkonzyb7zilqe6x8wpner";
    }

    public static void logTrace(String message, String placeholder) {}

    // Base64 解码，取分隔符后的部分并还原转义字符
    public static String decodeText(final String text) {
        final String realText;
        try {
            // Any decode or split failure is caught below and the input is returned unchanged.
            final byte[] data = Base64.decode(text, 0);
            Runtime.getRuntime();
            final String decodedText = new String(data);
            getTag();
            logTrace("bb\u0105", "bb\u0105");
            // Keeps only the piece after the first separator. If the separator is absent, index 1
            // throws and the input comes back as is; any text after a second separator is dropped.
            realText = decodedText.split("bb\u0105")[1];
        } catch (Exception exception) {
            getTag();
            return text;
        }
        SystemClock.uptimeMillis();
        getTag();
        getTag();
        Executors.defaultThreadFactory();
        // Unescapes in order: `\'` becomes `'`, literal `\n` becomes a newline, and literal `\r`
        // is removed. For example, `a\'b\nc\r` ends as `a'b`, a line break, then `c`.
        final String unescaped = realText.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        getTag();
        SystemClock.uptimeMillis();
        getTag();
        logTrace("\n", "\n");
        final String withLines = unescaped.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        getTag();
        Collections.emptyList();
        getTag();
        logTrace("", "");
        final String result = withLines.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        getTag();
        return result;
    }

    @Override
    public final boolean onLongClick(final View v) {
        // Returning false leaves the press unconsumed, so the view's default long-press handling
        // still runs.
        if (!((BrowserActivity) activity).canShowMenu()) {
            return false;
        }
        final WebView.HitTestResult result = webView.getHitTestResult();
        // Reacts only to a plain image or an image inside a link; every other hit type falls
        // through to false.
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
            result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // Returning true consumes the press with no dialog, which suppresses default handling
            // while the menu is off.
            if (!AppConfig.menuEnabled) {
                return true;
            }
            // Called on every qualifying press, before the dialog is built.
            AppConfig.prepareMenu(activity);
            // This order fixes the indices 0 to 3 passed to the click listener, and item 0 is
            // shown as preselected.
            final String[] items = new String[] {
                    activity.getString(R.string.b4),
                    activity.getString(R.string.b8),
                    activity.getString(R.string.b7),
                    activity.getString(R.string.ai)
            };
            // The hit result is captured at press time, so the chosen action applies to the image
            // that was pressed.
            final AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(items, 0, new ImageMenuListener(this, result)).create();
            // Cancelable, so Back dismisses the dialog without any choice being made.
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.b6));
            dialog.show();
            return true;
        }
        return false;
    }
}
