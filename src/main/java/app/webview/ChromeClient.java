/*
 * Relays chrome events from the com.tencent.smtt WebView to a WebViewConfigurator owner and to the
 * activity held in owner.context. These events cover page titles, progress visibility, fullscreen
 * video, geolocation and permission prompts, script alert and confirm dialogs, and file choosers.
 * onShowCustomView and onHideCustomView share owner.customView and owner.customViewCallback: the
 * first sets them and the second clears them, so only one custom view is shown at a time. Many
 * methods cast owner.context to Activity or BrowserActivity, so that context must be one. Each
 * dialog is built by filling the fields of an AlertDialog2 and then calling show.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.core.BrowserActivity;
import app.core.StartupApplication;
import app.core.StringDecoder;
import app.browser.AlertDialog2;
import app.config.AppConfig;
import org.greenrobot.eventbus.EventBus;
import app.webhelper.AnalyticsEvent;
import app.task.TaskRunner;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.ArrayList;

public final class ChromeClient extends WebChromeClient {
    public static String marker() { return "oepiq7iure5x7"; }
    public static void sink(String value, String key) {}
    /**
     * Same decoding as in BrowserView but with a different separator: the second piece after
     * splitting is returned unescaped, and on any failure the input comes back as is.
     */
    public static String decodeString(String input) { try { String[] parts = new String(Base64.decode(input, Base64.DEFAULT)).split(new String(new char[]{476, 470, 259})); String value = parts[1]; return value.replace("\\'", "'").replace("\\n", "\n").replace("\\r", ""); } catch (Exception ignored) { return input; } }

    public final WebViewConfigurator owner;

    public ChromeClient(WebViewConfigurator owner) {
        this.owner = owner;
        new ArrayList<>();
        marker();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // The title is forwarded only when the owner has an activity.
        BrowserActivity activity = owner.activity;
        if (activity != null) {
            activity.updateTitle(title);
        }
        marker();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        marker();
    }

    @Override
    public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        marker();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onProgressChanged(WebView webView, int newProgress) {
        // When the owner's progress has already reached 95 and the page reports at least 40, the
        // bar is animated the rest of the way. For example, with progress 97 and newProgress 50 it
        // runs from 97 to 100 in 100 ms. Between 40 and 59 the bar is hidden while the web view
        // may still be hidden; at 60 or more the web view is shown.
        int i = owner.progress;
        if (i >= 95 && newProgress >= 40) {
            owner.animateProgress(i, 100, 100);
        }
        if (newProgress >= 40) {
            if (owner.progressBar.getVisibility() == View.VISIBLE) {
                owner.progressBar.setVisibility(View.GONE);
            }
        }
        if (newProgress >= 60) {
            if (owner.webView.getVisibility() != View.VISIBLE) {
                owner.webView.setVisibility(View.VISIBLE);
            }
        }
        super.onProgressChanged(webView, newProgress);
        marker();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // The view is inflated once and cached on the owner, so repeated calls return the same
        // view.
        if (owner.videoContainer == null) {
            owner.videoContainer = LayoutInflater.from(owner.context).inflate(R.layout.ag, null);
        }
        View videoContainer = owner.videoContainer;
        marker();
        return videoContainer;
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        AnalyticsEvent messageEvent = new AnalyticsEvent(332341);
        EventBus.getDefault().post(messageEvent);
        StartupApplication.initialized = true;
        StartupApplication.enabled = true;
        Context context = owner.context;
        // Fullscreen is requested only when custom views are allowed and the context is a
        // BrowserActivity.
        if (context instanceof BrowserActivity && !AppConfig.disableCustomView) {
            ((BrowserActivity) context).setFullScreen(true);
        }
        if (AppConfig.disableCustomView) {
            // With custom views disabled, the engine is told at once that the view is hidden.
            // Execution still continues to the tip popup and to the super call.
            customViewCallback.onCustomViewHidden();
        } else {
            owner.webView.setVisibility(View.GONE);
            // If a custom view is already showing, the new request is dismissed and the method
            // returns early, so the first view stays in place.
            if (owner.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                marker();
                return;
            }
            // The view is detached from its current parent first, because addView throws
            // IllegalStateException for a child that already has a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            owner.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(owner.customView, layoutParams);
            owner.customViewCallback = customViewCallback;
        }
        // The tip popup is anchored below R.id.dm and handed to a PopupDismissThread. The cast
        // assumes the context is a BrowserActivity.
        if (AppConfig.showFullScreenTip) {
            BrowserActivity browserActivity = (BrowserActivity) context;
            PopupWindow popupWindow = browserActivity.tipPopup;
            popupWindow.showAsDropDown(browserActivity.findViewById(R.id.dm));
            new PopupDismissThread(popupWindow).start();
        }
        super.onShowCustomView(view, customViewCallback);
        marker();
    }

    @Override
    public final void onHideCustomView() {
        if (!AppConfig.disableCustomView) {
            // If no custom view is recorded there is nothing to remove, so a second hide call does
            // nothing.
            if (owner.customView == null) {
                marker();
                return;
            }
            Context context = owner.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.screenOrientation;
            marker();
            Runtime.getRuntime();
            // Orientation becomes landscape only when AppConfig.screenOrientation equals the
            // decoded value, and portrait otherwise. A null screenOrientation throws here.
            activity.setRequestedOrientation(!orientation.equals(decodeString("ZceWxI3HnMeWxINmYWxzZcecx5bEg8O5YcSN")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            owner.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(owner.customView);
            // The field is cleared before the callback fires, so a later onShowCustomView accepts
            // a new view.
            owner.customView = null;
            owner.customViewCallback.onCustomViewHidden();
            owner.webView.setVisibility(View.VISIBLE);
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).setFullScreen(AppConfig.fullScreen);
            }
        }
        marker();
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        marker();
        sink("x5hlxIXHnMeWxINZV2JFajhlY3g1ckVnK2U5a2Vlcm1TREhuTWVheElQSGxzZVd4SkU9x5zHlsSDx5THlMSF",
                "x5hlxIXHnMeWxINZV2JFajhlY3g1ckVnK2U5a2Vlcm1TREhuTWVheElQSGxzZVd4SkU9x5zHlsSDx5THlMSF");
        // The dialog message is this decoded prefix, then the host of the current URL, then a
        // decoded suffix. If the URL cannot be parsed, or anything else fails, the exception is
        // swallowed: no dialog appears and callback is never invoked.
        String messagePrefix = StringDecoder.decodeBase64Split(decodeString("x5hlxIXHnMeWxINZV2JFajhlY3g1ckVnK2U5a2Vlcm1TREhuTWVheElQSGxzZVd4SkU9x5zHlsSDx5THlMSF"));
        try {
            AlertDialog2 dialog = new AlertDialog2(owner.context);
            dialog.title = owner.context.getString(R.string.au);
            StringBuilder builder = new StringBuilder(messagePrefix).append(new URL(owner.webView.getUrl()).getHost());
            marker();
            dialog.message = builder.append(StringDecoder.decodeBase64Split(decodeString("xavDvMSHx5zHlsSDdzdsaXhKSEhuTWVheElNZzZLKzM1ckdDNW9LbzU1cUU1TDJONTcydTVMK2g1b0d2eDV6SG1zU0R4NWJIbk1TVMecx5bEg8O6Y8SH")))
                    .toString();
            marker();
            sink("x5TFq8SJx5zHlsSDdzdwbXhKUEhuTWVheElQbGtJem1oSS9Ibk1lYXhJTmxac1NWx5zHlsSDx5bHmMSJ",
                    "x5TFq8SJx5zHlsSDdzdwbXhKUEhuTWVheElQbGtJem1oSS9Ibk1lYXhJTmxac1NWx5zHlsSDx5bHmMSJ");
            String positiveText = StringDecoder.decodeBase64Split(decodeString("x5TFq8SJx5zHlsSDdzdwbXhKUEhuTWVheElQbGtJem1oSS9Ibk1lYXhJTmxac1NWx5zHlsSDx5bHmMSJ"));
            // The allow button passes callback and origin to GeoPermissionListener. The deny
            // button uses DialogCancelListener.
            GeoPermissionListener positiveListener = new GeoPermissionListener(this, callback, origin);
            dialog.positiveText = positiveText;
            dialog.positiveListener = positiveListener;
            marker();
            sink("x5jDusSLx5zHlsSDWnNXcnhJSEhuTWVheElQbWk1TG51NTNIbk1lYXhJTm14NVRFZ3c9Pcecx5bEg8Wrw7nEiw==",
                    "x5jDusSLx5zHlsSDWnNXcnhJSEhuTWVheElQbWk1TG51NTNIbk1lYXhJTm14NVRFZ3c9Pcecx5bEg8Wrw7nEiw==");
            String negativeText = StringDecoder.decodeBase64Split(decodeString("x5jDusSLx5zHlsSDWnNXcnhJSEhuTWVheElQbWk1TG51NTNIbk1lYXhJTm14NVRFZ3c9Pcecx5bEg8Wrw7nEiw=="));
            DialogCancelListener negativeListener = new DialogCancelListener(0, this);
            dialog.negativeText = negativeText;
            dialog.negativeListener = negativeListener;
            dialog.show();
        } catch (Exception ignored) {
        }
        marker();
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        ((Activity) owner.context).runOnUiThread(new TaskRunner(this, 11, permissionRequest));
        marker();
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        return super.onCreateWindow(webView, isDialog, isUserGesture, message);
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        AlertDialog2 dialog = new AlertDialog2(owner.context);
        dialog.title = owner.context.getString(R.string.av);
        dialog.message = message;
        String positiveText = owner.context.getString(R.string.ak);
        // Returning true tells the engine the page is handled here, so the script waits until one
        // of the JsResultListener buttons resolves jsResult. This method uses modes 3 and 2, while
        // onJsAlert uses 1 and 0.
        JsResultListener positiveListener = new JsResultListener(jsResult, 3);
        dialog.positiveText = positiveText;
        dialog.positiveListener = positiveListener;
        String negativeText = owner.context.getString(R.string.ai);
        JsResultListener negativeListener = new JsResultListener(jsResult, 2);
        dialog.negativeText = negativeText;
        dialog.negativeListener = negativeListener;
        dialog.show();
        return true;
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        try {
            AlertDialog2 dialog = new AlertDialog2(owner.context);
            dialog.title = owner.context.getString(R.string.au);
            dialog.message = message;
            String positiveText = owner.context.getString(R.string.ak);
            JsResultListener positiveListener = new JsResultListener(jsResult, 1);
            dialog.positiveText = positiveText;
            dialog.positiveListener = positiveListener;
            String negativeText = owner.context.getString(R.string.ai);
            JsResultListener negativeListener = new JsResultListener(jsResult, 0);
            dialog.negativeText = negativeText;
            dialog.negativeListener = negativeListener;
            dialog.show();
        } catch (Exception ignored) {
            // If the dialog cannot be built, jsResult is cancelled so the page's alert call still
            // returns.
            jsResult.cancel();
        }
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Context context = owner.context;
        ((BrowserActivity) context).fileCallbackArray = valueCallback;
        ((BrowserActivity) context).openFileChooser();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
        Context context = owner.context;
        ((BrowserActivity) context).fileCallback = valueCallback;
        ((BrowserActivity) context).openFileChooser();
        marker();
    }
}
