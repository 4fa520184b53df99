/*
 * Answers a pending geolocation request when its dialog button is clicked, passing the stored
 * origin back through the stored callback. The second argument, true, grants access, and the
 * third, false, asks that the choice not be kept for later requests.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

// The X5 geolocation prompt's allow button: grants the origin its location.
public final class GeoPermissionListener implements DialogInterface.OnClickListener {
    public final ChromeClient client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeoPermissionListener(ChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.invoke(origin, true, false);
    }
}
