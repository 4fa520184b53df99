// Stands in for zxing's (Android client) CameraManager: opens android.hardware.Camera for the scanner and holds its state.
package camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;

    public final Context context;
    public final PreviewCallback previewCallback = new PreviewCallback();
    public final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
    // every supported Android has one-shot preview callbacks
    public final boolean useOneShotPreviewCallback = true;
    public CameraConfig config;
    public boolean previewing;
    // getFramingRect() in preview-frame coordinates (set by DecodeHandler)
    public Rect framingRectInPreview;

    public CameraManager(Context context) {
        // Unlike zxing's init, instance is not set here.
        this.context = context;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Unlike zxing's, opens on each call and throws no IOException when Camera.open gives
        // null.
        camera = Camera.open();
        camera.setPreviewDisplay(holder);
        // the screen is portrait; the frames are turned the same way by DecodeHandler
        camera.setDisplayOrientation(90);
        config = new CameraConfig(camera, context);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    // The square in the middle of the screen where the code is read: 3/4 of the screen's narrower side.
    public Rect getFramingRect() {
        Point screen = config.screenResolution;
        // Unlike zxing's, there is no caching or pixel limit.
        int size = Math.min(screen.x, screen.y) * 3 / 4;
        int left = (screen.x - size) / 2;
        int top = (screen.y - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }
}
