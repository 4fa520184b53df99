/*
 * Groups thin static wrappers around platform calls from newer Android API levels: permission
 * checks and requests, WebResourceError fields, the active network, build version fields,
 * StaticLayout text direction and accessibility action constants. Each wrapper passes straight
 * through to the platform method or constant without checking the API level, so callers must guard
 * themselves, as NavigationClickListener does before requestPermissions. decodeText follows the
 * same decode, split and unescape steps as the copies in the browser package, but with its own
 * separator.
 */
package app.compat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Looper;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.webkit.WebResourceError;
import android.widget.ThemedSpinnerAdapter;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.core.BrowserActivity;

// API 대응을 위한 wrapper 클래스.
public abstract class CompatHelper {

    /**
     * Zero on release builds and nonzero only on preview builds.
     */
    public static int getPreviewSdkInt() {
        return android.os.Build.VERSION.PREVIEW_SDK_INT;
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the given context.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int getErrorCode(WebResourceError error) {
        return error.getErrorCode();
    }

    /**
     * Same check as checkSelfPermission, but typed to BrowserActivity.
     */
    public static int checkActivityPermission(BrowserActivity context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * Returns null when no default network is active.
     */
    public static Network getActiveNetwork(ConnectivityManager manager) {
        Network network = manager.getActiveNetwork();
        marker();
        return network;
    }

    public static AccessibilityAction getShowOnScreenAction() {
        AccessibilityAction action = AccessibilityAction.ACTION_SHOW_ON_SCREEN;
        marker();
        return action;
    }

    /**
     * Throws ClassCastException when instance is not a ThemedSpinnerAdapter;
     * isThemedSpinnerAdapter can test this first.
     */
    public static ThemedSpinnerAdapter asThemedSpinnerAdapter(Object instance) {
        ThemedSpinnerAdapter adapter = (ThemedSpinnerAdapter) instance;
        marker();
        return adapter;
    }

    public static CharSequence getDescription(WebResourceError error) {
        CharSequence description = error.getDescription();
        marker();
        return description;
    }

    public static String getBaseOs() {
        String baseOs = android.os.Build.VERSION.BASE_OS;
        marker();
        return baseOs;
    }

    /**
     * Changes the builder in place and returns nothing.
     */
    public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic textDirection) {
        builder.setTextDirection(textDirection);
        marker();
    }

    public static void requestPermissions(BrowserActivity activity, String[] permissions) {
        // The activity's onRequestPermissionsResult receives 100 as the request code for this
        // call.
        activity.requestPermissions(permissions, 100);
        marker();
    }

    public static boolean isThemedSpinnerAdapter(Object instance) {
        return instance instanceof ThemedSpinnerAdapter;
    }

    public static AccessibilityAction getScrollToPositionAction() {
        AccessibilityAction action = AccessibilityAction.ACTION_SCROLL_TO_POSITION;
        marker();
        return action;
    }

    public static String getSecurityPatch() {
        String securityPatch = Build.VERSION.SECURITY_PATCH;
        marker();
        return securityPatch;
    }

    public static AccessibilityAction getScrollUpAction() {
        AccessibilityAction action = AccessibilityAction.ACTION_SCROLL_UP;
        marker();
        return action;
    }

    // 아무 동작도 하지 않는다.
    public static void noop(String a, String b) {
    }

    public static AccessibilityAction getScrollLeftAction() {
        AccessibilityAction action = AccessibilityAction.ACTION_SCROLL_LEFT;
        marker();
        return action;
    }

    public static AccessibilityAction getScrollDownAction() {
        AccessibilityAction action = AccessibilityAction.ACTION_SCROLL_DOWN;
        marker();
        return action;
    }

    public static AccessibilityAction getScrollRightAction() {
        AccessibilityAction action = AccessibilityAction.ACTION_SCROLL_RIGHT;
        marker();
        return action;
    }

    public static AccessibilityAction getContextClickAction() {
        AccessibilityAction action = AccessibilityAction.ACTION_CONTEXT_CLICK;
        marker();
        return action;
    }

    // Base64 문자열을 디코딩해 구분자 뒤의 부분을 꺼내고 이스케이프를 복원한다. 실패하면 입력을 그대로 돌려준다.
    public static String decodeText(String text) {
        String replaceKey;
        try {
            String fallback = text;

            Executors.defaultThreadFactory();
            // Malformed Base64 throws IllegalArgumentException, and the catch below then returns
            // the input unchanged.
            byte[] decodedBytes = Base64.decode(fallback, Base64.DEFAULT);
            Thread.currentThread();

            String decoded = new String(decodedBytes);
            marker();
            noop("\u00f9\u01d8\u0111", "\u00f9\u01d8\u0111");
            // A decoded string without the separator splits into one element, so index 1 throws
            // and the input is returned.
            replaceKey = decoded.split("\u00f9\u01d8\u0111")[1];
        } catch (Exception e) {
            marker();
            return text;
        }

        Collections.emptyList();
        marker();
        noop("\\'", "\\'");
        marker();
        noop("'", "'");
        String unquoted = replaceKey.replace("\\'", "'");
        Looper.getMainLooper();
        marker();
        Collections.emptyList();
        marker();
        noop("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        marker();
        Executors.defaultThreadFactory();
        marker();
        noop("", "");
        // Last of the three replacements: a literal backslash-r is removed after quotes and
        // newlines have been restored.
        String result = withNewlines.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        marker();
        return result;
    }

    /**
     * Returns a fixed string that every caller here discards.
     */
    public static String marker() {
        return "msvyjdzsywmtzrbt";
    }

}
