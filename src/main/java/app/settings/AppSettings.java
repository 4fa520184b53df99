/*
 * Keeps the shared text zoom and logs warnings tagged with the source's simple class name. A
 * message that does not match args makes String.format throw.
 */
package app.settings;

import android.util.Log;

public final class AppSettings {
    // the web views' text zoom in percent, kept under "ts" in AppConfig.prefs
    public static int textZoom = 100;

    public static void warn(Object source, String message, Object[] args) {
        Log.w(source.getClass().getSimpleName(), String.format(message, args));
    }
}
