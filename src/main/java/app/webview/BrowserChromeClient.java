/*
 * Routes WebView chrome events for a BrowserView host to its activity and to app-wide settings.
 * For full-screen video, onShowCustomView attaches the page's view to the activity window's decor
 * view and stores it and its callback on the host. onHideCustomView reads those same fields to
 * detach the view, restore orientation and full-screen mode, and show the web view again, and it
 * does nothing if no view was stored. Progress reports hide the progress bar and reveal the web
 * view. JavaScript alerts and confirms become AlertDialog2 dialogs whose buttons answer the
 * JsResult, while file choosing and permission requests are handed to the activity.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.core.BrowserActivity;
import app.core.StartupApplication;
import app.browser.AlertDialog2;
import app.webhelper.AnalyticsEvent;
import app.task.TaskRunner;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;

import app.config.AppConfig;
import org.greenrobot.eventbus.EventBus;

public final class BrowserChromeClient extends WebChromeClient {
    /**
     * The host's fields are shared state read and written by several methods here. Several paths
     * cast host.context to Activity or BrowserActivity, so it must be one wherever those paths
     * run.
     */
    public final BrowserView host;

    public BrowserChromeClient(BrowserView owner) {
        host = owner;
    }


    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Defers to the default behaviour, and no window is created here.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }
//自定义视图显示时触发
    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // An analytics event is posted on the default EventBus before any view handling, with the
        // numeric code passed as given.
        AnalyticsEvent event = new AnalyticsEvent(332341);
        EventBus.getDefault().post(event);

        // Both global StartupApplication flags are set each time a custom view is offered, even if
        // it is then refused or not displayed.
        StartupApplication.enabled = true;
        StartupApplication.initialized = true;

        // Full screen is entered only when the context is a BrowserActivity and custom views are
        // not disabled.
        if (host.context instanceof BrowserActivity && !AppConfig.disableCustomView) {
            BrowserActivity activity = (BrowserActivity) host.context;
            activity.setFullScreen(true);
        }
        // With custom views disabled, the page is told at once that the view is hidden, and the
        // web view keeps its visibility.
        if (AppConfig.disableCustomView) {
            callback.onCustomViewHidden();
        } else {
            // The page is hidden while the custom view covers the window. onHideCustomView or a
            // later progress report of 60 or more makes it visible again.
            host.webView.setVisibility(View.GONE);
            // When a view is already showing, the new one is refused by reporting it hidden. The
            // method then returns before the tip popup, and the web view stays GONE from the line
            // above.
            if (host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                return;
            }
            // A view can have only one parent, so it is detached first, otherwise addView would
            // throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );
            // Storing the view and its callback on the host is what lets onHideCustomView remove
            // this exact view and notify the page.
            host.customView = view;
            ((ViewGroup) ((Activity) host.context).getWindow().getDecorView()).addView(host.customView, params);
            host.customViewCallback = callback;
        }
//显示全屏提示弹窗
        if (AppConfig.showFullScreenTip) {
            // This cast assumes the context is a BrowserActivity whenever the tip setting is on.
            BrowserActivity activity = (BrowserActivity) host.context;
            PopupWindow tip = activity.tipPopup;
            tip.showAsDropDown(activity.findViewById(R.id.dm));
            // The popup is passed to PopupDismissThread, which handles dismissing it.
            new PopupDismissThread(tip).start();
        }

        // Every path through this method reaches this call except the early return for an
        // already-showing view.
        super.onShowCustomView(view, callback);
    }

//退出自定义视图时触发
    @Override
    public final void onHideCustomView() {
        // With custom views disabled nothing was attached on show, so there is nothing to undo.
        if (!AppConfig.disableCustomView) {
            // A second hide call returns here, because the first one cleared the field.
            if (host.customView == null) {
                return;
            }
            Activity activity = (Activity) host.context;
            String orientation = AppConfig.screenOrientation;
            // Landscape is requested when the configured orientation equals the decoded text, and
            // portrait is requested for any other value.
            activity.setRequestedOrientation(!orientation.equals(decodeText("w7rDvMSPx5TDvMSNZmFsc2XHlMO8xI1iZcSP")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            host.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) host.context).getWindow().getDecorView()).
                    removeView(host.customView);
            // Clearing the field lets the next onShowCustomView attach a new view instead of
            // refusing it.
            host.customView = null;
            host.customViewCallback.onCustomViewHidden();
            host.webView.setVisibility(View.VISIBLE);
            if (host.context instanceof BrowserActivity) {
                BrowserActivity browserActivity = (BrowserActivity) host.context;
                // Restores the app's configured full-screen setting rather than simply leaving
                // full screen.
                browserActivity.setFullScreen(AppConfig.fullScreen);
            }
        }
    }


//当从网页选择文件
    @Override
    public final boolean onShowFileChooser(WebView mWebView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        // The page's callback is stored on the activity before the chooser opens, so the activity
        // holds what it needs to answer the page. Returning true tells WebView the request is
        // being handled.
        BrowserActivity mWebActivity = (BrowserActivity) host.context;
        mWebActivity.filePathCallback = filePathCallback;
        mWebActivity.openFileChooser();
        return true;
    }

//视频加载时显示的视图
    @Override
    public final View getVideoLoadingProgressView() {
        // The view is inflated once and cached on the host, so later videos reuse the same view.
        if (host.loadingView == null) {
            host.loadingView = LayoutInflater.from(host.context).inflate(R.layout.ag,
                    null);
        }
        return host.loadingView;
    }

    @Override
    public final void onReceivedTitle(WebView mWebView, String mTitle) {
        super.onReceivedTitle(mWebView, mTitle);
        // When host.activity is null, the title is ignored.
        BrowserActivity activity = host.activity;
        if (activity != null) {
            activity.updateTitle(mTitle);
        }
    }

    @Override
    public final void onReceivedIcon(WebView mWebView, Bitmap mIcon) {
        super.onReceivedIcon(mWebView, mIcon);
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView mWebView, String mUrl, boolean mPrecomposed) {
        super.onReceivedTouchIconUrl(mWebView, mUrl, mPrecomposed);
    }

//网页进度发生变化，百分比
    @Override
    public final void onProgressChanged(final WebView view, int newProgress) {
        // Once the host's own progress is at 95 or more and the page reports at least 40, the bar
        // animates to 100 with the arguments as given.
        if (host.progress >= 95 && newProgress >= 40) {
            host.animateProgress(host.progress, 100, 100);
        }
        // For example, a report of 45 hides the bar but leaves a hidden web view hidden, and a
        // report of 60 or more also shows the web view.
        if (newProgress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            host.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }

//JavaScript警报对话框
    @Override
    public final boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        // The inner catch cancels the alert if building or showing the dialog fails. The outer
        // catch swallows anything thrown by that cancel.
        try {
            Context mContext = host.context;
            try {
                AlertDialog2 mAlertDialog2 = new AlertDialog2(mContext);
                mAlertDialog2.title = mContext.getString(R.string.au);
                mAlertDialog2.message = message;
                mAlertDialog2.positiveText = mContext.getString(R.string.ak);
                // Codes 1 and 0 select, inside JsResultListener, what each button does to the
                // result.
                mAlertDialog2.positiveListener = new JsResultListener(result, 1);
                mAlertDialog2.negativeText = mContext.getString(R.string.ai);
                mAlertDialog2.negativeListener = new JsResultListener(result, 0);
                mAlertDialog2.show();

            } catch (Exception e) {
                result.cancel();
            }

        } catch (Exception e) {
        }
        // Returning true tells WebView the app owns the dialog, so the page waits until the
        // JsResult is answered.
        return true; // 已经显示了
    }

//JavaScript确认对话框
    @Override
    public final boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        // Follows the same pattern as onJsAlert, but with a different title, listener codes 3 and
        // 2, and no exception handling.
        AlertDialog2 mAlertDialog2 = new AlertDialog2(host.context);
        mAlertDialog2.title = host.context.getString(R.string.av);
        mAlertDialog2.message = message;
        mAlertDialog2.positiveText = host.context.getString(R.string.ak);
        mAlertDialog2.positiveListener = new JsResultListener(result, 3);
        mAlertDialog2.negativeText = host.context.getString(R.string.ai);
        mAlertDialog2.negativeListener = new JsResultListener(result, 2);
        mAlertDialog2.show();
        return true;
    }

    /**
     * The request is handed to a TaskRunner with code 10 on the UI thread, and the grant or deny
     * decision is made there.
     */
    @Override
    public final void onPermissionRequest(final PermissionRequest request) {
        ((Activity) host.context).runOnUiThread(new TaskRunner(this, 10, request));
    }

    // Base64 解码后取分隔符后的部分，并还原转义字符；失败时返回原文
    public static String decodeText(String params) {
        // The input is Base64-decoded with flags 0 into the platform default charset, and the
        // piece after the first three-character separator is kept. When no separator is present,
        // split yields one element and index 1 throws, so the raw argument is returned.
        String text;
        try {
            text = new String(Base64.decode(params, 0)).split("\u01d4\u00fc\u010d")[1];
        } catch (Exception e) {
            return params;
        }
        // Only literal backslash sequences are replaced: backslash-quote becomes a quote,
        // backslash-n becomes a newline, and backslash-r is removed.
        return text.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
    }


}
