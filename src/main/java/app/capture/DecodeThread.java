/*
 * Runs a looper thread that owns the DecodeHandler. The handler is built inside run, so another
 * thread must wait on handlerInitLatch before it reads handler.
 */
package app.capture;

import android.os.Looper;

import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import app.core.ui.activity.HostActivity;
import overlay.ViewfinderOverlay;

// The thread the preview frames are decoded on: a looper whose DecodeHandler reads them with these zxing hints.
public final class DecodeThread extends Thread {
    /**
     * Reaches zero once handler is set; until then handler may still be null.
     */
    public final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    public final HostActivity activity;
    public final Hashtable hints = new Hashtable();
    public DecodeHandler handler;

    // formats: the barcode formats to look for (null: all); characterSet: the text's charset (null: guessed)
    public DecodeThread(HostActivity activity, Vector formats, String characterSet, ViewfinderOverlay overlay) {
        this.activity = activity;
        if (formats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // The zxing result-point callback hint makes the overlay receive the points found while a
        // frame is decoded.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, overlay);
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        // Blocks until the looper quits. HostActivity.onPause sends the handler a message and then
        // joins this thread.
        Looper.loop();
    }
}
