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
    public static String decodeString(String input) { try { String[] parts = new String(Base64.decode(input, Base64.DEFAULT)).split(new String(new char[]{476, 470, 259})); String value = parts[1]; return value.replace("\\'", "'").replace("\\n", "\n").replace("\\r", ""); } catch (Exception ignored) { return input; } }

    public final WebViewConfigurator owner;

    public ChromeClient(WebViewConfigurator renderController) {
        this.owner = renderController;
        new ArrayList<>();
        marker();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String str) {
        super.onReceivedTitle(webView, str);
        BrowserActivity activity = owner.activity;
        if (activity != null) {
            activity.updateTitle(str);
        }
        marker();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView webView, String str, boolean z) {
        super.onReceivedTouchIconUrl(webView, str, z);
        marker();
    }

    @Override
    public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        marker();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onProgressChanged(WebView webView, int newProgress) {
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
        if (owner.videoContainer == null) {
            owner.videoContainer = LayoutInflater.from(owner.context).inflate(R.layout.ag, (ViewGroup) null);
        }
        View videoContainer = owner.videoContainer;
        marker();
        return videoContainer;
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        boolean initialized = StartupApplication.initialized;
        AnalyticsEvent messageEvent = new AnalyticsEvent(332341);
        EventBus.getDefault().post(messageEvent);
        StartupApplication.initialized = true;
        StartupApplication.enabled = true;
        Context context = owner.context;
        if (context instanceof BrowserActivity && !AppConfig.disableCustomView) {
            ((BrowserActivity) context).setFullScreen(true);
        }
        if (AppConfig.disableCustomView) {
            customViewCallback.onCustomViewHidden();
        } else {
            owner.webView.setVisibility(View.GONE);
            if (owner.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                marker();
                return;
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            owner.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(owner.customView, layoutParams);
            owner.customViewCallback = customViewCallback;
        }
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
            if (owner.customView == null) {
                marker();
                return;
            }
            Context context = owner.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.screenOrientation;
            marker();
            Runtime.getRuntime();
            activity.setRequestedOrientation(!orientation.equals(decodeString("ZceWxI3HnMeWxINmYWxzZcecx5bEg8O5YcSN")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            owner.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(owner.customView);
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
    public final void onGeolocationPermissionsShowPrompt(String str, GeolocationPermissionsCallback callback) {
        WebViewConfigurator owner = this.owner;
        marker();
        sink("x5hlxIXHnMeWxINZV2JFajhlY3g1ckVnK2U5a2Vlcm1TREhuTWVheElQSGxzZVd4SkU9x5zHlsSDx5THlMSF",
                "x5hlxIXHnMeWxINZV2JFajhlY3g1ckVnK2U5a2Vlcm1TREhuTWVheElQSGxzZVd4SkU9x5zHlsSDx5THlMSF");
        String messagePrefix = StringDecoder.decodeBase64Split(decodeString("x5hlxIXHnMeWxINZV2JFajhlY3g1ckVnK2U5a2Vlcm1TREhuTWVheElQSGxzZVd4SkU9x5zHlsSDx5THlMSF"));
        try {
            AlertDialog2 dialogFragment = new AlertDialog2(owner.context);
            dialogFragment.title = owner.context.getString(R.string.au);
            StringBuilder builder = new StringBuilder(messagePrefix).append(new URL(owner.webView.getUrl()).getHost());
            marker();
            dialogFragment.message = builder.append(StringDecoder.decodeBase64Split(decodeString("xavDvMSHx5zHlsSDdzdsaXhKSEhuTWVheElNZzZLKzM1ckdDNW9LbzU1cUU1TDJONTcydTVMK2g1b0d2eDV6SG1zU0R4NWJIbk1TVMecx5bEg8O6Y8SH")))
                    .toString();
            marker();
            sink("x5TFq8SJx5zHlsSDdzdwbXhKUEhuTWVheElQbGtJem1oSS9Ibk1lYXhJTmxac1NWx5zHlsSDx5bHmMSJ",
                    "x5TFq8SJx5zHlsSDdzdwbXhKUEhuTWVheElQbGtJem1oSS9Ibk1lYXhJTmxac1NWx5zHlsSDx5bHmMSJ");
            String str2 = StringDecoder.decodeBase64Split(decodeString("x5TFq8SJx5zHlsSDdzdwbXhKUEhuTWVheElQbGtJem1oSS9Ibk1lYXhJTmxac1NWx5zHlsSDx5bHmMSJ"));
            GeoPermissionListener securityConfirmationBuilder = new GeoPermissionListener(this, callback, str);
            dialogFragment.positiveText = str2;
            dialogFragment.positiveListener = securityConfirmationBuilder;
            marker();
            sink("x5jDusSLx5zHlsSDWnNXcnhJSEhuTWVheElQbWk1TG51NTNIbk1lYXhJTm14NVRFZ3c9Pcecx5bEg8Wrw7nEiw==",
                    "x5jDusSLx5zHlsSDWnNXcnhJSEhuTWVheElQbWk1TG51NTNIbk1lYXhJTm14NVRFZ3c9Pcecx5bEg8Wrw7nEiw==");
            String str3 = StringDecoder.decodeBase64Split(decodeString("x5jDusSLx5zHlsSDWnNXcnhJSEhuTWVheElQbWk1TG51NTNIbk1lYXhJTm14NVRFZ3c9Pcecx5bEg8Wrw7nEiw=="));
            DialogCancelListener securityBypassListener = new DialogCancelListener(0, this);
            dialogFragment.negativeText = str3;
            dialogFragment.negativeListener = securityBypassListener;
            dialogFragment.show();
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
    public final boolean onCreateWindow(WebView webView, boolean z, boolean z2, Message message) {
        return super.onCreateWindow(webView, z, z2, message);
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String str, String str2, JsResult jsResult) {
        WebViewConfigurator owner = this.owner;
        AlertDialog2 dialogFragment = new AlertDialog2(owner.context);
        dialogFragment.title = owner.context.getString(R.string.av);
        dialogFragment.message = str2;
        String str3 = owner.context.getString(R.string.ak);
        JsResultListener securityConfirmationBuilder = new JsResultListener(jsResult, 3);
        dialogFragment.positiveText = str3;
        dialogFragment.positiveListener = securityConfirmationBuilder;
        String str4 = owner.context.getString(R.string.ai);
        JsResultListener securityBypassListener = new JsResultListener(jsResult, 2);
        dialogFragment.negativeText = str4;
        dialogFragment.negativeListener = securityBypassListener;
        dialogFragment.show();
        return true;
    }

    @Override
    public final boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
        try {
            WebViewConfigurator owner = this.owner;
            AlertDialog2 dialogFragment = new AlertDialog2(owner.context);
            dialogFragment.title = owner.context.getString(R.string.au);
            dialogFragment.message = str2;
            String str3 = owner.context.getString(R.string.ak);
            JsResultListener securityConfirmationBuilder = new JsResultListener(jsResult, 1);
            dialogFragment.positiveText = str3;
            dialogFragment.positiveListener = securityConfirmationBuilder;
            String str4 = owner.context.getString(R.string.ai);
            JsResultListener securityBypassListener = new JsResultListener(jsResult, 0);
            dialogFragment.negativeText = str4;
            dialogFragment.negativeListener = securityBypassListener;
            dialogFragment.show();
        } catch (Exception ignored) {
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
    public final void openFileChooser(ValueCallback valueCallback, String str, String str2) {
        Context context = owner.context;
        ((BrowserActivity) context).fileCallback = valueCallback;
        ((BrowserActivity) context).openFileChooser();
        marker();
    }
}
