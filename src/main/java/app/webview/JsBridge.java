/*
 * Exposes methods to page JavaScript through @JavascriptInterface. getSource sets the global
 * StartupApplication.enabled flag from a text token, and down passes an image data URL and a file
 * name to DownloadTask on the UI thread.
 */
package app.webview;

import android.content.Context;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.core.BrowserActivity;
import app.core.StartupApplication;

public final class JsBridge {
    public final BrowserView host;

    public JsBridge(BrowserView owner) {
        host = owner;
    }

    @JavascriptInterface
    public void getSource(final String enable) {
        // enabled becomes true when the argument equals the first decoded token and false when it
        // equals the second. Any other value, including null, leaves it unchanged.
        String expected = decodeText("YsecxJPHlGPEkXRydWXHlGPEkcO6w7rEkw==");
        if (!expected.equals(enable)) {
            if (decodeText("xavDvMSVx5RjxJFmYWxzZceUY8SRZsO5xIE=").equals(enable)) {
                StartupApplication.enabled = expected.equals(enable);
            }
        } else {
            StartupApplication.enabled = expected.equals(enable);
        }
    }

    @JavascriptInterface
    public void openImage(String imgUrl) {
        // 不做处理
    }

    @JavascriptInterface
    public void down(final String imgDataUrl, final String defaultFileName) {
        // JavaScript interface calls arrive off the UI thread, so the save is posted to the UI
        // thread with action 0.
        final Context context = host.context;
        ((BrowserActivity) context).runOnUiThread(new DownloadTask(context, defaultFileName, imgDataUrl, 0));
    }

    // Base64 解码后取分隔符后的部分，并还原转义字符；失败时返回原文
    public static String decodeText(String params) {
        String text;
        try {
            // Uses the same decode steps as the other classes, with this class's own separator.
            text = new String(Base64.decode(params, 0)).split("\u01d4c\u0111")[1];
        } catch (Exception e) {
            return params;
        }

        //替换单引号、换行符\\n、回车符\\r
        return text.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
    }
}
