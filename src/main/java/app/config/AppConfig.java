/*
 * Static settings the browser reads at run time, plus three helpers: checking a set of
 * permissions, hiding the keyboard, and writing base64 data to a file.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import java.io.FileOutputStream;
import java.io.IOException;

public final class AppConfig {
    // "spn": where the text zoom is kept under "ts"
    public static SharedPreferences prefs;
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    // comma-separated parts of the URLs the main page keeps; "" keeps every web URL
    public static String allowedUrls = "";
    public static String customScript = "";
    public static boolean baseScriptDisabled;
    public static boolean extraScriptEnabled;
    public static boolean disableCustomView;
    public static boolean showFullScreenTip;
    public static String screenOrientation = "";
    public static boolean fullScreen;
    public static boolean menuEnabled = true;

    /**
     * Returns false at the first permission that is not granted. An empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // Hides the soft keyboard before a menu opens over the page.
    public static void prepareMenu(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (manager != null && activity.getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void saveBase64ToFile(String base64, String path) throws IOException {
        // Base64.decode throws IllegalArgumentException on malformed input, and it runs before the
        // file is created.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        // try-with-resources closes the stream even when write fails. An existing file at path is
        // overwritten.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
