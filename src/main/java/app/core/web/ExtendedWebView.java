/*
 * Adds only a distinct type, which BrowserActivity tests with instanceof to pick the engine.
 */
package app.core.web;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

// The X5 engine's web view of the main page.
public class ExtendedWebView extends WebView {

    public ExtendedWebView(Context context) {
        super(context);
    }
}
