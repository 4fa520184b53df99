// Stands in for zxing's (Android client) PreviewCallback: sends a preview frame (with the camera's size) to `handler`.
package camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

public final class PreviewCallback implements Camera.PreviewCallback {
    public Handler handler;
    public int message;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point resolution = CameraManager.instance.config.cameraResolution;
        // Unlike zxing's, the handler is kept and not null-checked.
        handler.obtainMessage(message, resolution.x, resolution.y, data).sendToTarget();
    }
}
