/*
 * Serves as the WebView client for two kinds of host, chosen by the int type given at
 * construction. With type 0 the target is a BrowserActivity, and finished pages get injected
 * scripts while links are checked against an allowlist. For other types most callbacks cast the
 * target to a BrowserView: it shows progress while a page loads, puts the URL and then the page
 * title in the activity's title, and hands some URLs to other apps through an Intent. Several
 * callbacks only branch on type 1 and otherwise defer to WebViewClient.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.core.BrowserActivity;
import app.core.StringDecoder;
import app.webview.BrowserView;
import app.config.AppConfig;

public final class BrowserWebViewClient extends WebViewClient {

    /**
     * Selects the branch in every callback; onPageFinished and the String shouldOverrideUrlLoading
     * test for 0, while the others test for 1.
     */
    public final int type;
    /**
     * Cast in each branch to the host that type expects, so a type/target mismatch throws
     * ClassCastException inside a WebView callback.
     */
    public final Object target;

    public BrowserWebViewClient(int type, Object target) {
        this.type = type;
        this.target = target;
        constantMarker();
    }

    /**
     * Has an empty body, so every call to it has no effect.
     */
    public static void traceTag(String initial, String literal) {
    }

    /**
     * Always returns the empty string; shouldOverrideUrlLoading compares the allowlist against
     * this value to decide whether filtering is on.
     */
    public static String constantMarker() {
        return "";
    }

    // Decodes an encoded string; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String value) {
        String payload;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // below turns into returning the input unchanged.
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            Runtime.getRuntime();
            String decodedString = new String(decoded);
            constantMarker();
            traceTag("", "");
            // Reading index 1 needs at least two pieces; fewer throws
            // ArrayIndexOutOfBoundsException, which is caught the same way.
            payload = decodedString.split("")[1];
        } catch (Exception exception) {
            constantMarker();
            return value;
        }
        Collections.emptySet();
        constantMarker();
        TimeUnit.values();
        constantMarker();
        traceTag("'", "'");
        // Turns each escaped quote, backslash then apostrophe, back into a plain apostrophe.
        String replaced = payload.replace("\\'", "'");
        System.nanoTime();
        constantMarker();
        traceTag("", "");
        constantMarker();
        traceTag("\n", "\n");
        String withNewlines = replaced.replace("", "\n");
        Thread.currentThread();
        constantMarker();
        traceTag("", "");
        constantMarker();
        ViewConfiguration.getLongPressTimeout();
        String withBreaks = withNewlines.replace("", "");
        Locale.getDefault();
        constantMarker();
        return withBreaks;
    }

    @Override // android.webkit.WebViewClient
    public final void onLoadResource(WebView webView, String url) {

        // Both branches only call super, so type makes no difference to resource loads.
        switch (this.type) {
            case 1:

                super.onLoadResource(webView, url);
                constantMarker();
                break;
            default:

                super.onLoadResource(webView, url);
                constantMarker();
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {

        switch (this.type) {
            case 0:

                super.onPageFinished(webView, url);
                BrowserActivity browserActivity = (BrowserActivity) this.target;
                // Posts what 0 to the activity's handler 5000 ms after every finished page; a
                // second page finishing within that time queues a second message.
                browserActivity.handler.sendEmptyMessageDelayed(0, 5000);

                // Build.VERSION.SDK is the API level as a string, so it is parsed before the
                // comparison; afterPageLoad runs only on API 16 and above.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    browserActivity.afterPageLoad();
                }
                String customScript = AppConfig.customScript;
                constantMarker();
                String extraScript = "";
                traceTag("", "");
                // The configured custom script runs only when it is not the empty string.
                if (!"".equals(customScript)) {
                    browserActivity.webView.evaluateJavascript(AppConfig.customScript, null);
                }
                // A built-in script runs on every page unless baseScriptDisabled is set.
                if (!AppConfig.baseScriptDisabled) {
                    constantMarker();
                    traceTag("", "");
                    browserActivity.webView.evaluateJavascript(StringDecoder.decodeBase64Split(decodeText("")), null);
                }
                constantMarker();
                traceTag("", "");
                // The last script is assembled as leading part, then the extra part only when
                // extraScriptEnabled, then a trailing part, and sent in a single
                // evaluateJavascript call, so the pieces run in that order.
                StringBuilder sb = new StringBuilder(StringDecoder.decodeBase64Split(decodeText("")));
                if (AppConfig.extraScriptEnabled) {
                    constantMarker();
                    Locale.getDefault();
                    extraScript = StringDecoder.decodeBase64Split(decodeText(""));
                }
                sb.append(extraScript);
                constantMarker();
                Thread.yield();
                String script = sb.append(StringDecoder.decodeBase64Split(decodeText(""))).toString();
                browserActivity.webView.evaluateJavascript(script, null);
                constantMarker();

                return;
            default:
                // For the BrowserView host, a finished load hides the progress bar shown by
                // shouldOverrideUrlLoading and reveals the WebView.
                BrowserView browserView = (BrowserView) this.target;
                browserView.progressBar.setVisibility(View.GONE);
                browserView.webView.setVisibility(View.VISIBLE);

                BrowserActivity hostActivity = browserView.activity;
                if (hostActivity != null) {
                    // Replaces the URL shown by onPageStarted with the page's title; skipped when
                    // the view has no activity.
                    hostActivity.updateTitle(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                constantMarker();
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {

        switch (this.type) {
            // Type 1 shows the loading URL as the title until onPageFinished swaps in the page
            // title; this branch does not call super.
            case 1:
                BrowserView browserView = (BrowserView) this.target;
                BrowserActivity browserActivity = browserView.activity;
                if (browserActivity != null) {
                    browserActivity.updateTitle(url);
                }

                constantMarker();
                break;
            default:

                super.onPageStarted(webView, url, bitmap);
                constantMarker();
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

        switch (this.type) {
            // Both branches only call super, so errors get WebViewClient's default handling for
            // every type.
            case 1:

                super.onReceivedError(webView, errorCode, description, failingUrl);
                constantMarker();
                break;
            default:

                super.onReceivedError(webView, errorCode, description, failingUrl);
                constantMarker();
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

        switch (this.type) {
            case 1:
                // Type 1 cancels the load on any SSL error and never proceeds; other types use
                // WebViewClient's default, which also cancels.
                sslErrorHandler.cancel();
                constantMarker();
                break;
            default:

                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                constantMarker();
                break;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

        switch (this.type) {
            case 1:
                constantMarker();
                // Returning null lets the WebView fetch every request itself for type 1.
                return null;
            default:

                WebResourceResponse response = super.shouldInterceptRequest(webView, url);
                constantMarker();
                return response;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {

        // True tells the WebView not to load the URL itself; each branch clears it only when the
        // page should load in place.
        boolean handled = true;
        switch (this.type) {
            case 0:

                BrowserActivity browserActivity = (BrowserActivity) this.target;
                // The URL is lower-cased before isWebUrl decides whether it is a web link or some
                // other scheme.
                boolean isWeb = BrowserActivity.isWebUrl(browserActivity, url.toLowerCase());

                if (isWeb) {
                    // When allowedUrls equals the value constantMarker returns, filtering is off
                    // and every web URL loads in place.
                    if (!AppConfig.allowedUrls.equals(constantMarker())) {
                        boolean matched = false;
                        String host = Uri.parse(url).getHost();
                        // A host matches an entry exactly or as a subdomain, ignoring case: with
                        // allowedUrls "example.com", host "m.example.com" ends with ".example.com"
                        // and loads here, while "badexample.com" does not match and is opened
                        // externally. Entries are not trimmed, so a space after a comma becomes
                        // part of the entry.
                        for (String allowed : AppConfig.allowedUrls.split(",")) {
                            // A URL without a host never matches, so it is opened externally.
                            if (host != null && (host.equalsIgnoreCase(allowed) || host.toLowerCase().endsWith("." + allowed.toLowerCase()))) {

                                matched = true;
                            }
                        }
                        if (!matched) {
                            BrowserActivity.openExternally(browserActivity.context, url);
                        } else {
                            handled = false;
                        }
                    } else {
                        handled = false;
                    }
                } else {
                    // Non-web URLs go to handleNonWebUrl and the method returns true, so the
                    // WebView does not try them.
                    BrowserActivity.handleNonWebUrl(browserActivity, url);
                }

                return handled;
            default:
                // Matching URLs are handed to another app; the rest load in the view or are ignored.
                try {
                    constantMarker();
                    Executors.defaultThreadFactory();
                    // Each prefix test below compares against a decoded string; a match at any
                    // level skips the rest of the chain and reaches the Intent at the end.
                    if (!url.startsWith(StringDecoder.decodeBase64Split(decodeText("")))) {
                        constantMarker();
                        Collections.emptyList();
                        if (!url.startsWith(StringDecoder.decodeBase64Split(decodeText("")))) {
                            constantMarker();
                            traceTag("ftp", "ftp");
                            // URLs starting with "ftp" leave the chain and fall to the in-view
                            // loading path below.
                            if (!url.startsWith("ftp")) {

                                Uri uri = Uri.parse(url);

                                // A URL without a scheme also falls to the in-view path.
                                if (!TextUtils.isEmpty(uri.getScheme())) {
                                    constantMarker();
                                    traceTag("", "");
                                    boolean startsWith = url.startsWith(StringDecoder.decodeBase64Split(decodeText("")));
                                    constantMarker();
                                    ViewConfiguration.getPressedStateDuration();
                                    String intentPrefix = StringDecoder.decodeBase64Split(decodeText(""));
                                    if (!startsWith) {
                                        constantMarker();
                                        Locale.getDefault();
                                        if (!url.startsWith(StringDecoder.decodeBase64Split(decodeText("")))) {
                                            constantMarker();
                                            traceTag("", "");
                                            if (!url.startsWith("")) {
                                                constantMarker();
                                                Thread.currentThread();
                                                if (!url.startsWith(StringDecoder.decodeBase64Split(decodeText("")))) {
                                                    constantMarker();
                                                    traceTag("", "");
                                                    if (!url.startsWith(StringDecoder.decodeBase64Split(decodeText("")))) {
                                                        constantMarker();
                                                        Looper.getMainLooper();
                                                        if (!url.startsWith(StringDecoder.decodeBase64Split(decodeText("")))) {
                                                            constantMarker();
                                                            if (!url.startsWith(StringDecoder.decodeBase64Split(decodeText("")))) {
                                                                constantMarker();
                                                                traceTag("", "");
                                                                if (!url.startsWith(StringDecoder.decodeBase64Split(decodeText("")))
                                                                        && !url.startsWith(intentPrefix)) {
                                                                    constantMarker();
                                                                    traceTag("", "");
                                                                    if (!url.startsWith(StringDecoder.decodeBase64Split(decodeText("")))) {
                                                                        // A URL with a scheme that matches none of the
                                                                        // prefixes returns true, so it is neither loaded nor
                                                                        // handed to another app.
                                                                        return handled;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The result of this call is discarded.
                                    url.startsWith(intentPrefix);
                                    constantMarker();
                                    traceTag("", "");
                                    // Builds an Intent with a decoded action and the parsed URI
                                    // and starts it from the view's context; if that throws, for
                                    // example with no app to handle it, the catch sends the URL to
                                    // the in-view path instead.
                                    Intent intent = new Intent(StringDecoder.decodeBase64Split(decodeText("")), uri);
                                    ((BrowserView) this.target).context.startActivity(intent);
                                    return handled;
                                }
                            }
                        }
                    }
                } catch (Exception unused) {
                }

                // Resets and shows the progress bar, then animates it from 0 toward 95 with the
                // 400 duration argument; onPageFinished hides it once the page is done.
                BrowserView browserView = (BrowserView) this.target;
                browserView.progress = 0;
                browserView.progressBar.setProgress(0);
                browserView.progressBar.setVisibility(View.VISIBLE);
                browserView.animateProgress(0, 95, 400);
                // False lets the WebView load the URL itself.
                return false;
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {

        switch (this.type) {
            case 1:
                // Type 1 passes the request's URL as a string to the overload above, so both entry
                // points follow the same rules.
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:

                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }
}
