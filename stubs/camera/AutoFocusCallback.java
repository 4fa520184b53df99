// Stands in for zxing's (Android client) AutoFocusCallback: sends the focus result to `handler` after a pause.
package camera;

import android.hardware.Camera;
import android.os.Handler;

public final class AutoFocusCallback implements Camera.AutoFocusCallback {
    // how long to wait before focusing again
    public static final long INTERVAL_MS = 1500;

    public Handler handler;
    public int message;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Unlike zxing's, the handler is kept and not null-checked.
        handler.sendMessageDelayed(handler.obtainMessage(message, success), INTERVAL_MS);
    }
}
