/*
 * Connects an InnerWebView to its page client, its chrome client and a script bridge, then applies
 * the stored text zoom, a fixed set of WebSettings and the progress bar styling, all inside the
 * constructor. The constructor needs StartupApplication.appContext to be set already and otherwise
 * throws IllegalStateException. The clients and the bridge all receive this instance, and the
 * fields are public so that they can read and change progress, customView and customViewCallback.
 * animateProgress drives the progress bar through one ValueAnimator at a time, whose listeners
 * also receive this instance.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.core.BrowserActivity;
import app.core.StartupApplication;
import app.core.StringDecoder;
import app.ui.core.web.InnerWebView;
import app.browser.BrowserWebViewClient;
import app.config.AppConfig;
import app.settings.AppSettings;

public final class BrowserView {
    public static String marker() { return "rrwfgkpfre5qd4jju7gj"; }
    public static void sink(String value, String key) {}
    /**
     * Base64-decodes the input, splits it on a three-character separator built from char codes and
     * returns the second piece. In that piece, escaped quotes and \n escapes are turned into real
     * characters and \r escapes are dropped. Any failure returns the input unchanged, including
     * bad Base64 or fewer than two pieces, which raises ArrayIndexOutOfBoundsException.
     */
    public static String decodeString(String input) { try { String[] parts = new String(Base64.decode(input, Base64.DEFAULT)).split(new String(new char[]{476, 250, 265})); String value = parts[1]; return value.replace("\\'", "'").replace("\\n", "\n").replace("\\r", ""); } catch (Exception ignored) { return input; } }

    public ValueAnimator animator;
    public WebSettings webSettings;
    public int progress = 0;
    public final BrowserActivity activity;
    public final ProgressBar progressBar;
    public final InnerWebView webView;
    public View loadingView;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public final Context context;

    /**
     * Both clients are created first but are attached to the web view only at the end, so no page
     * callback arrives before the settings below are applied.
     */
    public BrowserView(BrowserActivity activity, InnerWebView webView, ProgressBar progressBar, BrowserActivity context) {
        new ArrayList<>();
        BrowserWebViewClient browserWebViewClient = new BrowserWebViewClient(1, this);
        BrowserChromeClient browserChromeClient = new BrowserChromeClient(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        webSettings = webView.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        marker();
        sink("YcO8xInHnMO6xIl4NWJ1bjRqRWc4ZWN4NXJFZzJwaGRtRmZiMkpxeDV6SG1zU0R4NWhpeElNPcecw7rEiWJixIs=",
                "YcO8xInHnMO6xIl4NWJ1bjRqRWc4ZWN4NXJFZzJwaGRtRmZiMkpxeDV6SG1zU0R4NWhpeElNPcecw7rEiWJixIs=");
        String rawBridgeName = decodeString("YcO8xInHnMO6xIl4NWJ1bjRqRWc4ZWN4NXJFZzJwaGRtRmZiMkpxeDV6SG1zU0R4NWhpeElNPcecw7rEiWJixIs=");
        // The name that page scripts use to reach jsBridge is decoded in two stages: first
        // decodeString, then StringDecoder.decodeBase64Split on its result.
        webView.addJavascriptInterface(jsBridge, StringDecoder.decodeBase64Split(
            rawBridgeName
        ));
        webSettings.setBlockNetworkImage(false);
        Context appContext = StartupApplication.appContext;
        // Fails fast, because the shared preferences below can only be opened through the
        // application context.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        // Restore the saved text zoom; values below 50 are reset to 100 and saved
        int savedTextZoom = AppSettings.textZoom;
        SharedPreferences prefs = AppConfig.prefs;
        marker();
        Resources.getSystem();
        // The preferences are opened lazily under "spn" and kept in the static AppConfig.prefs, so
        // later readers reuse the same instance.
        if (prefs == null) {
            AppConfig.prefs = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences currentPrefs = AppConfig.prefs;
        marker();
        // The stored "ts" value wins, with the current AppSettings.textZoom as the fallback. For
        // example, a stored 40 becomes 100 and is written back with commit, which writes
        // synchronously, so the next start reads 100 directly.
        if ((AppSettings.textZoom = currentPrefs.getInt("ts", savedTextZoom)) < 50) {
            AppSettings.textZoom = 100;
            Context saveContext = StartupApplication.appContext;
            if (saveContext == null) {
                throw new IllegalStateException();
            }
            int newTextZoom = AppSettings.textZoom;
            if (AppConfig.prefs == null) {
                AppConfig.prefs = saveContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            AppConfig.prefs
                .edit()
                .putInt("ts", newTextZoom)
                .commit();
        }
        webSettings.setTextZoom(AppSettings.textZoom);
        WebSettings settings2 = webView.getSettings();
        settings2.setJavaScriptEnabled(true);
        settings2.setJavaScriptCanOpenWindowsAutomatically(true);
        settings2.setAllowFileAccess(true);
        settings2.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings2.setSupportZoom(false);
        settings2.setBuiltInZoomControls(false);
        settings2.setDisplayZoomControls(false);
        settings2.setUseWideViewPort(true);
        settings2.setSupportMultipleWindows(false);
        settings2.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        marker();
        sink("", "");
        // An empty configured agent leaves the web view's default user agent in place.
        if (!"".equals(userAgent)) {
            settings2.setUserAgentString(AppConfig.userAgent);
        }
        // When cacheEnabled is false, every load bypasses the cache; otherwise the default cache
        // policy applies.
        settings2.setCacheMode(!AppConfig.cacheEnabled ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        settings2.setDatabaseEnabled(true);
        settings2.setDomStorageEnabled(true);
        settings2.setGeolocationEnabled(true);
        settings2.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        marker();
        TimeUnit.values();
        // getDir creates the app-private directory if it is missing. The returned path is
        // discarded, so this call only ensures that the directory exists.
        applicationContext.getDir(
            StringDecoder.decodeBase64Split(
                decodeString("x5hixIvHnMO6xIlaV1hFaGNlY3g1ckVnMk5oWTJobHg1ekhtc1NEeDVSbHhJVT3HnMO6xInFq8ecxI0=")
            ),
            4
        ).getPath();
        Context viewContext = webView.getContext();
        marker();
        // Database files go into an app-private directory whose name is decoded in the same two
        // stages as the bridge name.
        settings2.setDatabasePath(
            viewContext.getDir(
                StringDecoder.decodeBase64Split(
                    decodeString("x5jun4jEjcecw7rEiVk4TzZ4SWZIbk1lYXhJTmtZWFJoWW1GelpjZWN4NXJFZzJWa3hJYz3HnMO6xIllZMSP")
                ),
                4
            ).getPath()
        );
        settings2.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings2.setLoadsImagesAutomatically(true);
        settings2.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // The range 0 to 100 matches the progress values the chrome client reports. The negative
        // side padding lets the bar reach past its horizontal padding edges.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        webView.setWebViewClient(browserWebViewClient);
        webView.setWebChromeClient(browserChromeClient);

        marker();
    }

    /**
     * Animates the bar from from to to over duration milliseconds, slowing toward the end. A
     * running animation first loses its update listeners and is then cancelled, so it cannot write
     * progress after the new one starts. ChromeClient calls this with (progress, 100, 100) to
     * finish the bar.
     */
    public final void animateProgress(int from, int to, int duration) {
        if (animator != null && animator.isRunning()) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ProgressUpdateListener(0, this));
        animator.addListener(new ProgressAnimationListener(0, this));
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        marker();
    }
}
