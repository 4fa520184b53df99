/*
 * Camera setup waits for the preview surface. onResume opens the camera at once if the surface
 * already exists, or else registers for surfaceCreated. onPause closes the camera, stops the
 * decode thread and drops the handler, so the next resume builds a new one. Each onCreate replaces
 * the CameraManager singleton.
 */
package app.core.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;

import java.io.IOException;

import app.capture.CaptureHandler;
import app.capture.DecodeThread;
import app.share.ShareClickListener;
import camera.CameraManager;

// The scanner screen: the camera preview with the viewfinder and three buttons (back, help, share). Once the
// preview surface exists the camera opens and CaptureHandler runs the decoding; a code read goes to the main screen.
public class HostActivity extends Activity implements SurfaceHolder.Callback {
    public View viewfinder;
    public View help;
    public boolean vibrate;
    /**
     * refresh reads it to show or hide the help view.
     */
    public boolean expanded;
    /**
     * True between surfaceCreated and surfaceDestroyed; it keeps initCamera from running twice for
     * one surface.
     */
    public boolean hasSurface;
    public CaptureHandler resultHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.scanner);
        CameraManager.instance = new CameraManager(this);
        viewfinder = findViewById(R.id.scan_viewfinder);
        help = findViewById(R.id.scan_help);
        int[] buttons = {R.id.scan_back, R.id.scan_more, R.id.scan_share};
        for (int i = 0; i < buttons.length; i++) {
            // Each ShareClickListener gets its button's index as its type: 0 back, 1 more, 2
            // share.
            findViewById(buttons[i]).setOnClickListener(new ShareClickListener(this, i));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.scan_preview)).getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // surfaceCreated calls initCamera once the surface exists.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        CameraManager.instance.closeDriver();
        if (resultHandler != null) {
            DecodeThread thread = resultHandler.decodeThread;
            // The message goes to the decode thread's handler, and join waits for that thread to
            // end, which happens only after its looper quits. An interrupt during the wait is
            // ignored.
            Message.obtain(thread.handler, R.id.dp).sendToTarget();
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
            // Drops any messages still queued for the handler; the next initCamera makes a fresh
            // CaptureHandler.
            resultHandler.removeCallbacksAndMessages(null);
            resultHandler = null;
        }
        super.onPause();
    }

    public void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.instance.openDriver(holder);
        } catch (IOException e) {
            // If the camera cannot be opened, the screen closes.
            finish();
            return;
        }
        // A handler is created once per pause and resume cycle, because onPause sets it back to
        // null.
        if (resultHandler == null) {
            resultHandler = new CaptureHandler(this, null, null);
        }
    }

    // Shows the help text while the screen is expanded.
    public void refresh() {
        help.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here; onPause does that.
        hasSurface = false;
    }
}
