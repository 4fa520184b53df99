/*
 * onCreate builds the screen. It wires the address field and twelve toolbar buttons, then picks
 * the system or X5 view by whether QbSdk forces the system view, and adds a second web view for
 * the overlay page. It also registers with EventBus, starts two countdown timers, applies settings
 * and loads the start URL. Loads go through loadUrl to whichever view was chosen, downloads end in
 * canLoad, and file-chooser results come back through onActivityResult.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;
import com.tencent.smtt.sdk.QbSdk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.browser.BrowserHolder;
import app.browser.BrowserWebViewClient;
import app.browser.KeyEnterListener;
import app.browser.NavigationClickListener;
import app.browser.PageCountdownTimer;
import app.config.AppConfig;
import app.core.web.ExtendedWebView;
import app.data.TypedHolder;
import app.settings.AppSettings;
import app.ui.core.web.InnerWebView;
import app.webhelper.AnalyticsEvent;
import app.webhelper.AppHelper;
import app.webhelper.WebImageLongClickListener;
import app.webhelper.WebLinkLongClickHandler;
import app.webview.BrowserView;
import app.webview.WebViewConfigurator;

// The main screen: the address field, the toolbar, the page on the X5 or the system engine, the overlay page,
// the player panel and the start panel.
public class BrowserActivity extends Activity {
    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The request code onActivityResult matches; results with any other code are ignored.
     */
    public static final int FILE_CHOOSER_REQUEST = 1;
    // TypedHolder's mode when it is the X5 view's download listener
    public static final int DOWNLOAD_LISTENER_MODE = 28;

    public Context context;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whoever posts it.
     */
    public Handler handler;
    /**
     * Only one of webView and extendedWebView is created in onCreate. The other stays null, so
     * check currentView first.
     */
    public InnerWebView webView;
    public ExtendedWebView extendedWebView;
    public View currentView;
    /**
     * A second system web view in the page container, with its own progress bar and a BrowserView
     * given no activity.
     */
    public InnerWebView pageView;
    public EditText addressInput;
    public View overlay;
    public View controlPanel;
    public Button primaryButton;
    public Button secondaryButton;
    public Button backButton;
    public View loadingView;
    public TextView countdownView;
    public PopupWindow tipPopup;
    public String url;
    // the id of the last download handed to DownloadManager
    public int id;
    /**
     * Pending chooser callbacks for the system view, the X5 array form and the X5 single-Uri form.
     * onActivityResult answers each one that is set and then clears it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri[]> fileCallbackArray;
    public com.tencent.smtt.sdk.ValueCallback<Uri> fileCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        context = this;
        handler = new Handler(Looper.getMainLooper());
        // An intent with a data URI loads that URI; otherwise the start page is about:blank.
        url = getIntent().getDataString() != null ? getIntent().getDataString() : "about:blank";

        addressInput = findViewById(R.id.address_input);
        addressInput.setOnKeyListener(new KeyEnterListener(this));
        overlay = findViewById(R.id.overlay);
        controlPanel = findViewById(R.id.control_panel);
        primaryButton = findViewById(R.id.panel_play);
        secondaryButton = findViewById(R.id.panel_stop);
        backButton = findViewById(R.id.panel_close);
        loadingView = findViewById(R.id.loading_view);
        countdownView = findViewById(R.id.countdown);
        TextView tip = new TextView(this);
        tip.setText(R.string.full_screen_tip);
        tipPopup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Parallel arrays: button i gets a NavigationClickListener of type types[i], so nav_back
        // gets 4 and nav_page gets 13. Both arrays must keep the same length and order.
        int[] buttons = {R.id.overlay_close, R.id.nav_landscape, R.id.nav_back, R.id.nav_forward, R.id.nav_portrait,
                R.id.nav_reload, R.id.nav_home, R.id.nav_menu, R.id.nav_scan, R.id.nav_message, R.id.nav_save,
                R.id.nav_page};
        int[] types = {0, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        for (int i = 0; i < buttons.length; i++) {
            findViewById(buttons[i]).setOnClickListener(new NavigationClickListener(this, types[i]));
        }

        ProgressBar progressBar = findViewById(R.id.progress);
        ViewGroup container = findViewById(R.id.web_container);
        // A forced system view gets BrowserView, BrowserWebViewClient type 0, BrowserHolder for
        // downloads and the link long-click handler. Otherwise the X5 view gets
        // WebViewConfigurator, TypedHolder mode 28 and the image long-click listener.
        if (QbSdk.getIsSysWebViewForcedByOuter()) {
            webView = new InnerWebView(this);
            new BrowserView(this, webView, progressBar, this);
            webView.setWebViewClient(new BrowserWebViewClient(0, this));
            webView.setDownloadListener(new BrowserHolder(this));
            webView.setOnLongClickListener(new WebLinkLongClickHandler(this, webView));
            currentView = webView;
        } else {
            extendedWebView = new ExtendedWebView(this);
            new WebViewConfigurator(this, extendedWebView, progressBar, this);
            extendedWebView.setDownloadListener(new TypedHolder(DOWNLOAD_LISTENER_MODE, this));
            extendedWebView.setOnLongClickListener(new WebImageLongClickListener(this, extendedWebView));
            currentView = extendedWebView;
        }
        container.addView(currentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        pageView = new InnerWebView(this);
        new BrowserView(null, pageView, (ProgressBar) findViewById(R.id.overlay_progress), this);
        ((ViewGroup) findViewById(R.id.page_container)).addView(pageView);

        // Registered here and unregistered in onDestroy, so onEvent receives events only while the
        // activity exists.
        EventBus.getDefault().register(this);
        // Two PageCountdownTimers start with totals 5000 and 60000 and a step of 1000; their last
        // arguments, 0 and 1, tell them apart.
        new PageCountdownTimer(this, 5000, 1000, 0).start();
        new PageCountdownTimer(this, 60000, 1000, 1).start();
        // Settings are applied before the first load, so the text zoom and the full-screen state
        // already hold for the start page.
        applySettings();
        loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // The scanner's result (AnalyticsEvent 33221) is loaded as the page.
    @Subscribe
    public void onEvent(AnalyticsEvent event) {
        // Any other code is ignored, and the payload is loaded as given, without guessUrl.
        if (event.code == 33221) {
            loadUrl(event.payload);
        }
    }

    public static boolean isWebUrl(Context context, String url) {
        // Only http and https count, so about:blank or a file URL gives false.
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    public static void openExternally(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app takes this URL
        }
    }

    public static void handleNonWebUrl(BrowserActivity activity, String url) {
        openExternally(activity, url);
    }

    public void loadUrl(String url) {
        // The runtime type of currentView picks the engine chosen in onCreate.
        if (currentView instanceof ExtendedWebView) {
            extendedWebView.loadUrl(url);
        } else {
            webView.loadUrl(url);
        }
    }

    public void loadInput(String text) {
        // guessUrl turns bare text into a URL; for example, a plain host name gets an http scheme
        // put in front of it.
        loadUrl(URLUtil.guessUrl(text));
    }

    public void updateTitle(String title) {
        setTitle(title);
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Any MIME type is offered, and at most one Uri comes back because multiple selection is
        // not requested.
        startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return;
        }
        // A cancelled pick or missing data gives null, which is still delivered so the page's
        // pending chooser is released. Each callback is cleared after use so it is answered once.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        Uri[] uris = uri == null ? null : new Uri[]{uri};
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }
        if (fileCallbackArray != null) {
            fileCallbackArray.onReceiveValue(uris);
            fileCallbackArray = null;
        }
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uri);
            fileCallback = null;
        }
    }

    public boolean hasStoragePermission() {
        // From Android 10 up no check is made and the result is true; below that,
        // WRITE_EXTERNAL_STORAGE must be granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean canShowMenu() {
        return !isFinishing();
    }

    // Hands the URL to Android's DownloadManager; false when it cannot take it.
    public boolean canLoad(int id, String url) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The notification stays after completion. The file goes to the public Downloads
            // folder under a name guessed from the URL, usually its last path segment.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS,
                    URLUtil.guessFileName(url, null, null));
            this.id = (int) ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void handleMenuClick() {
        new AlertDialog.Builder(this).setItems(AppHelper.labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing an item only records its position in AppHelper.index.
                AppHelper.index = which;
            }
        }).show();
    }

    public void saveSettings() {
        if (AppConfig.prefs == null) {
            // The preferences are opened on the first save and kept in AppConfig.prefs for later
            // calls.
            AppConfig.prefs = getSharedPreferences("spn", MODE_MULTI_PROCESS);
        }
        // commit writes synchronously, so the calling thread waits until the value is stored.
        AppConfig.prefs.edit().putInt("ts", AppSettings.textZoom).commit();
    }

    /**
     * Text zoom goes to the active engine's view only; the overlay pageView is not changed.
     */
    public void applySettings() {
        setFullScreen(AppConfig.fullScreen);
        if (currentView instanceof ExtendedWebView) {
            extendedWebView.getSettings().setTextZoom(AppSettings.textZoom);
        } else {
            webView.getSettings().setTextZoom(AppSettings.textZoom);
        }
    }

    public void afterPageLoad() {
        // Only the full-screen flag is reapplied after a load; text zoom is not.
        setFullScreen(AppConfig.fullScreen);
    }
}
