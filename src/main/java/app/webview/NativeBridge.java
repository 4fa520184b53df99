/*
 * Exposes methods to page scripts through JavascriptInterface on behalf of a WebViewConfigurator
 * owner. getSource sets StartupApplication.initialized by comparing its argument with two decoded
 * constants. down posts a DownloadTask to the UI thread, and openImage does nothing with its url.
 */
package app.webview;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import app.core.BrowserActivity;
import app.core.StartupApplication;

public final class NativeBridge {
    public static String marker() { return "klr8vmei0s3p"; }
    public static void sink(String value, String key) {}
    public static String decodeString(String input) { try { String[] parts = new String(Base64.decode(input, Base64.DEFAULT)).split(new String(new char[]{250, 249, 271})); String value = parts[1]; return value.replace("\\'", "'").replace("\\n", "\n").replace("\\r", ""); } catch (Exception ignored) { return input; } }

    public final WebViewConfigurator owner;

    public NativeBridge(WebViewConfigurator owner) {
        this.owner = owner;
        marker();
    }

    @android.webkit.JavascriptInterface
    public void getSource(String str) {
        marker();
        SystemClock.uptimeMillis();
        String primaryValue = decodeString("x5pixI/DusO5xI90cnVlw7rDucSPw7lixJE=");
        // initialized becomes true when str matches the first decoded value and false when it
        // matches the second. Any other string leaves it unchanged.
        if (!primaryValue.equals(str)) {
            marker();
            sink("YceaxJHDusO5xI9mYWxzZcO6w7nEj2Tun4jEkw==", "YceaxJHDusO5xI9mYWxzZcO6w7nEj2Tun4jEkw==");
            if (decodeString("YceaxJHDusO5xI9mYWxzZcO6w7nEj2Tun4jEkw==").equals(str)) {
                StartupApplication.initialized = primaryValue.equals(str);
            }
        } else {
            StartupApplication.initialized = primaryValue.equals(str);
        }
        marker();
    }

    @android.webkit.JavascriptInterface
    public void down(String dataUrl, String fileName) {
        Context context = owner.context;
        ((BrowserActivity) context).runOnUiThread(new DownloadTask(context, fileName, dataUrl, 1));
        marker();
    }

    @android.webkit.JavascriptInterface
    public void openImage(String url) {
        marker();
    }
}
