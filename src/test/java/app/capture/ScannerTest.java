/*
 * Robolectric tests of the barcode scanner screen, from the browser's scan button to the decoded
 * address loading on the main screen. openScanner starts HostActivity from the intent the browser
 * emitted and fires the preview surface callbacks by hand, since the fake surface never creates
 * itself. frame then feeds one preview buffer and runs the decode thread's looper before the main
 * one, the order a result travels in. The camera is reached through the static
 * CameraManager.camera, so each test pauses its controller to release it.
 */
package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qihangpeiziyuwu.qihangpeiziyuwu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.core.BrowserActivity;
import app.core.ui.activity.HostActivity;
import camera.CameraManager;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    // ShadowCamera's preview size (NV21)
    static final int W = 640, H = 480;

    // The main screen's scan button opens the scanner; the test plays the preview surface coming up.
    private static ActivityController<HostActivity> openScanner(BrowserActivity browser) {
        browser.findViewById(R.id.nav_scan).performClick();
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, next).setup();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) controller.get().findViewById(R.id.scan_preview)).getFakeSurfaceHolder();
        // The callback list is copied first, so callbacks added or removed during notification
        // cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    // The camera gives one frame to its one-shot callback and drops it; both threads then handle their messages.
    private static void frame(HostActivity host, byte[] data) {
        Camera camera = CameraManager.camera;
        shadowOf(camera).invokePreviewCallback(data);
        // Clearing the one-shot callback means a further frame is delivered only if the scanner
        // asks for one again.
        camera.setOneShotPreviewCallback(null);
        // The decode thread's looper runs first, because it decodes the frame and posts the
        // result; the main looper then handles that message.
        shadowOf(host.resultHandler.decodeThread.handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedCodeLoadsOnMainScreen() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ActivityController<HostActivity> controller = openScanner(browser);
        HostActivity host = controller.get();
        Camera camera = CameraManager.camera;
        // Creating the surface must already have started the preview.
        assertTrue(shadowOf(camera).isPreviewing());

        // autofocus runs again 1.5 s after each focus
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // Right after a focus result, no request is pending, so the next one can only come from
        // the delayed message.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // a frame with no code: decoding restarts (else the next frame would reach no callback)
        frame(host, new byte[W * H * 3 / 2]);
        // A frame with nothing to decode leaves the scanner open.
        assertFalse(host.isFinishing());

        // a frame holding a QR code in the middle of the picture
        String url = "https://example.com/scanned?q=1";
        BitMatrix code = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 280, 280);
        // W*H*3/2 is the NV21 size: 640*480 = 307200 luminance bytes followed by 153600 chroma
        // bytes, 460800 in all. Only the first W*H bytes carry the picture the code is drawn into.
        byte[] data = new byte[W * H * 3 / 2];
        // Filling with 255 makes every luminance byte white, so only the code's dark modules stand
        // out.
        Arrays.fill(data, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules go to row y+100 and column x+180 of the luminance plane. The
                    // 280-pixel code then covers columns 180 to 459 and rows 100 to 379, centred
                    // on pixel (320, 240) of the 640x480 frame.
                    data[(y + 100) * W + x + 180] = 0;
                }
            }
        }
        frame(host, data);
        // A decoded code closes the scanner and hands its text to the browser, which must have
        // loaded it into whichever engine it uses.
        assertTrue(host.isFinishing());
        View web = browser.currentView;
        // The current view is either the platform WebView or a group whose first child is one, so
        // the shadow can be read in both cases.
        WebView engine = web instanceof WebView ? (WebView) web : (WebView) ((ViewGroup) web).getChildAt(0);
        assertEquals(url, shadowOf(engine).getLastLoadedUrl());
        // Pausing releases the static camera, so the next test does not find one still held.
        controller.pause();
    }

    @Test
    public void buttonsToggleHelpShareAndGoBack() {
        ActivityController<HostActivity> controller =
                openScanner(Robolectric.buildActivity(BrowserActivity.class).setup().get());
        HostActivity host = controller.get();
        View help = host.findViewById(R.id.scan_help);
        // The help panel starts hidden, and each click on scan_more toggles it.
        assertEquals(View.GONE, help.getVisibility());
        host.findViewById(R.id.scan_more).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        host.findViewById(R.id.scan_more).performClick();
        assertEquals(View.GONE, help.getVisibility());

        host.findViewById(R.id.scan_share).performClick();
        // Sharing goes through a chooser started for a result with request code 100.
        ShadowActivity.IntentForResult share = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        assertEquals(100, share.requestCode);

        host.findViewById(R.id.scan_back).performClick();
        assertTrue(host.isFinishing());
        // leaving the screen releases the camera and ends the decoding thread
        Camera camera = CameraManager.camera;
        // The camera and the decode thread are captured before pausing, because pausing clears
        // CameraManager.camera.
        DecodeThread thread = host.resultHandler.decodeThread;
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(thread.isAlive());
        assertEquals(null, CameraManager.camera);
    }
}
