/*
 * Forwards X5 page events to a WebViewConfigurator when built with type 1, driving its progress
 * bar, the web view's visibility and the activity title; any other type falls back to the stock
 * WebViewClient behaviour. A load start shows the bar from 0 and animates it, each URL override
 * restarts it, and the end of a load hides the bar, shows the page and takes the page's own title.
 */
package app.browser;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.core.BrowserActivity;
import app.webview.WebViewConfigurator;

// The X5 view's WebViewClient: type 1 drives a WebViewConfigurator (the X5 twin of BrowserWebViewClient's type 1).
public final class BrowserWebClient extends WebViewClient {

    /**
     * Only 1 is handled. With 1, target must be a WebViewConfigurator or the casts below throw
     * ClassCastException.
     */
    public final int type;
    public final Object target;

    public BrowserWebClient(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    // Shows the progress bar from 0 and animates it towards 95.
    static void startProgress(WebViewConfigurator configurator) {
        configurator.progress = 0;
        configurator.progressBar.setProgress(0);
        configurator.progressBar.setVisibility(View.VISIBLE);
        configurator.animateProgress(0, 95, 400);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        switch (type) {
            case 1:
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                startProgress(configurator);
                BrowserActivity activity = configurator.activity;
                if (activity != null) {
                    // The URL stands in as the title until onPageFinished replaces it with the
                    // page's title.
                    activity.updateTitle(url);
                }
                break;
            default:
                super.onPageStarted(webView, url, favicon);
                break;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (type) {
            case 1:
                // Returning false lets the view load the URL itself; only the bar is restarted.
                startProgress((WebViewConfigurator) target);
                return false;
            default:
                return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (type) {
            case 1:
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                configurator.progressBar.setVisibility(View.GONE);
                // The web view is made visible at the end of every load, whatever visibility it
                // had before.
                configurator.webView.setVisibility(View.VISIBLE);
                BrowserActivity activity = configurator.activity;
                if (activity != null) {
                    activity.updateTitle(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                break;
            default:
                super.onPageFinished(webView, url);
                break;
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        switch (type) {
            case 1:
                // Type 1 cancels every SSL error, so a page with a certificate problem does not
                // load in the X5 view.
                handler.cancel();
                break;
            default:
                super.onReceivedSslError(webView, handler, error);
                break;
        }
    }
}
