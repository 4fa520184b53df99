/*
 * Configures an X5 web view and its progress bar in one constructor pass: it builds the web
 * client, chrome client and a native bridge that each receive this object, exposes the bridge to
 * page scripts, restores the saved text zoom, applies script, storage, cache, zoom and focus
 * settings, styles the progress bar and finally attaches both clients. The public fields are
 * shared state reachable by any object given this instance, such as the full-screen custom view
 * and its callback, the progress value and the progress animator. animateProgress replaces any
 * running animator, and decodeBase64Split supplies the names used for the bridge, storage
 * directories and extension calls.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.browser.BrowserWebClient;
import app.config.AppConfig;
import app.core.StartupApplication;
import app.core.BrowserActivity;
import app.core.StringDecoder;
import app.core.web.ExtendedWebView;
import app.settings.AppSettings;

/**
 * 配置 WebView 的所有设置
 * 包括 JavaScript、缓存、缩放、客户端等
 */
public final class WebViewConfigurator {

    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View videoContainer;
    /**
     * Holds the animator most recently started by animateProgress; it is null until the first
     * call.
     */
    public ValueAnimator progressAnimator;
    public int progress = 0;
    public final BrowserActivity activity;
    public final ExtendedWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    // WebSettings 引用，用于动态更新文字缩放等设置
    public WebSettings settings;

    /**
     * Both clients get this object before the final fields below are assigned, so they must not
     * read activity, webView, progressBar or context inside their own constructors.
     */
    public WebViewConfigurator(BrowserActivity mainActivity, ExtendedWebView webView, ProgressBar progressBar, BrowserActivity context) {
        BrowserWebClient webClient = new BrowserWebClient(1, this);
        ChromeClient chromeClient = new ChromeClient(this);
        this.activity = mainActivity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        // settings must be set before syncTextZoomFromConfig runs, because that method applies the
        // zoom through this field and would otherwise throw a NullPointerException.
        this.settings = webView.getSettings();

        // 创建 Bridge 并注入到 WebView
        NativeBridge bridge = new NativeBridge(this);
        // Page JavaScript reaches the bridge under the name produced by the two decode steps.
        webView.addJavascriptInterface(bridge, StringDecoder.decodeBase64Split(decodeBase64Split("")));

        // 初始化图片加载
        settings.setBlockNetworkImage(false);

        // 初始化文字缩放（从配置读取）
        syncTextZoomFromConfig();

        // 配置 WebSettings
        final WebSettings s = webView.getSettings();
        // JavaScript has to stay enabled for the injected bridge to be callable from pages.
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setAllowFileAccess(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setSupportZoom(false); // 是否支持缩放
        s.setBuiltInZoomControls(false); // 是否使用内置缩放机制
        s.setDisplayZoomControls(false); // 是否使用缩放控件显示
        // A wide viewport together with overview mode lays the page out at its viewport width and
        // then scales it to fit the screen.
        s.setUseWideViewPort(true);
        s.setSupportMultipleWindows(false);
        s.setLoadWithOverviewMode(true);

        // 配置自定义 UA
        String customUA = AppConfig.userAgent;
        // An empty configured agent keeps the web view's default; a null value is not caught here,
        // since "".equals(null) is false.
        if (!"".equals(customUA)) {
            s.setUserAgentString(AppConfig.userAgent);
        }

        // 配置缓存模式：启用缓存时使用默认模式(-1)，否则不使用缓存(2)
        if (AppConfig.cacheEnabled) {
            s.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // 配置数据库和 DOM
        s.setDatabaseEnabled(true);
        s.setDomStorageEnabled(true);
        s.setGeolocationEnabled(true);
        s.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // 配置 AppCache
        s.setAppCacheEnabled(AppConfig.cacheEnabled);
        // The app cache has no size limit and is only switched on when caching is enabled; getDir
        // creates each directory if it does not exist.
        s.setAppCacheMaxSize(Long.MAX_VALUE);
        s.setAppCachePath(webView.getContext().getApplicationContext()
                .getDir(StringDecoder.decodeBase64Split(decodeBase64Split("")),
                        4).getPath());
        s.setDatabasePath(webView.getContext().getDir(StringDecoder.decodeBase64Split(decodeBase64Split("")),
                4).getPath());

        // HTTPS pages may not load HTTP subresources.
        s.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        s.setLoadsImagesAutomatically(true);
        s.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 配置 X5 WebView Extension
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean(StringDecoder.decodeBase64Split(decodeBase64Split("")), true);
            data.putBoolean(StringDecoder.decodeBase64Split(decodeBase64Split("")), false);
            data.putInt(StringDecoder.decodeBase64Split(decodeBase64Split("")),
                    1);
            // Passes the bundle of two booleans and one int to an extension method whose name is
            // decoded at runtime.
            webView.getX5WebViewExtension().invokeMiscMethod(
                    StringDecoder.decodeBase64Split(decodeBase64Split("")), data);
        }

        // 配置焦点和滚动条
        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setScrollBarFadingEnabled(false);
        }
        // Enabling the view and requesting focus by three routes, including from touch, lets input
        // fields in the page take keyboard focus.
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        // 配置进度条样式
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(
                Color.rgb(86,
                        146,
                        165));
        progressBar.setPadding(-5,
                0,
                -5,
                0);
        progressBar.setSecondaryProgress(0);

        // 设置 WebViewClient 和 ChromeClient
        webView.setWebViewClient(webClient);
        // The clients are attached last, after every setting above, so their first callbacks see a
        // fully configured view.
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * 解码 Base64 字符串，取分隔后的第二段并还原转义字符；解码失败时返回原字符串
     */
    public static String decodeBase64Split(String s) {
        String part;
        try {
            // Any exception, such as invalid Base64 or a decoded text with fewer than two parts,
            // returns the input unchanged, so this method does not throw.
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            String decoded = new String(bytes);
            String[] parts = decoded.split("");
            part = parts[1];
        } catch (Exception e) {
            return s;
        }
        String unescaped = part.replace("\\'", "'");
        String withNewlines = unescaped.replace("", "\n");
        return withNewlines.replace("", "");
    }

    /**
     * 以减速插值动画将数值从 from 过渡到 to，会取消正在运行的动画
     */
    public final void animateProgress(int from, int to, int duration) {
        // Update listeners go first so the old animator stops writing values; its lifecycle
        // listener stays attached and still gets the cancel and end events.
        ValueAnimator animator = this.progressAnimator;
        if (animator != null && animator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        // For example, animateProgress(30, 100, 500) emits ints from 30 to 100 over 500 ms,
        // changing fast at first and slowing near the end.
        this.progressAnimator = ValueAnimator.ofInt(from, to);
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        this.progressAnimator.addListener(new ProgressAnimationListener(1, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
    }

    /**
     * 从 AppConfig 同步文字缩放设置到 AppSettings，并应用到WebView
     */
    private void syncTextZoomFromConfig() {
        Context appContext = StartupApplication.appContext;
        // Throws when the application context is not yet set, so the constructor must run after
        // startup has stored it.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        int defaultZoom = AppSettings.textZoom;
        // The preferences are created lazily once and shared through AppConfig.prefs.
        if (AppConfig.prefs == null) {
            AppConfig.prefs = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        // Falls back to the current AppSettings.textZoom when no value is saved under "ts".
        int savedZoom = AppConfig.prefs.getInt("ts", defaultZoom);
        // 如果配置值异常（小于最小值），使用默认值并保存
        if (savedZoom < 50) {
            AppSettings.textZoom = 100;
            Context saveContext = StartupApplication.appContext;
            if (saveContext == null) {
                throw new IllegalStateException();
            }
            if (AppConfig.prefs == null) {
                AppConfig.prefs = saveContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously on the calling thread, so the corrected value is stored
            // before the zoom is applied.
            AppConfig.prefs.edit().putInt("ts", AppSettings.textZoom).commit();
        } else {
            AppSettings.textZoom = savedZoom;
        }
        // 应用到WebView
        settings.setTextZoom(AppSettings.textZoom);
    }
}
