// Stands in for zxing's (Android client) CameraConfigurationManager: the camera's preview size and format, the screen size.
package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

public final class CameraConfig {
    public final Point cameraResolution;
    public final Point screenResolution;
    public final int format;
    public final String formatName;

    public CameraConfig(Camera camera, Context context) {
        Camera.Parameters parameters = camera.getParameters();
        // Reads the current preview size rather than choosing and setting one, unlike zxing's
        // manager.
        Camera.Size size = parameters.getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        format = parameters.getPreviewFormat();
        formatName = parameters.get("preview-format");
    }
}
