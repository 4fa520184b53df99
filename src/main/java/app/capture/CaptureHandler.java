/*
 * Decodes camera preview frames on a worker thread and handles the results on the UI side. The
 * constructor starts a DecodeThread and the camera preview, then arms two callbacks: a preview
 * callback that hands frames to the decode thread's handler, and an autofocus callback that
 * reports back here. The state field controls the loop. While it is 1, each autofocus completion
 * re-arms autofocus and each failed decode re-arms the preview callback. A result sets it to 2,
 * vibrates if enabled, posts the text through EventBus or shows a toast, and finishes the
 * activity.
 */
package app.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;

import app.core.ui.activity.HostActivity;
import app.webhelper.AnalyticsEvent;

import camera.AutoFocusCallback;
import camera.CameraManager;
import camera.PreviewCallback;

import overlay.ViewfinderOverlay;

import java.util.Locale;
import java.util.Vector;

import reader.Result;

import org.greenrobot.eventbus.EventBus;

public final class CaptureHandler extends Handler {
    /**
     * Worker thread whose handler decodes preview frames. That handler exists only after
     * handlerInitLatch opens, which is why every use below waits on the latch first.
     */
    public final DecodeThread decodeThread;
    public final HostActivity activity;
    // 1 while preview frames are being decoded, 2 once a result has arrived
    public int state;

    public CaptureHandler(HostActivity activity, Vector decodeFormats, String characterSet) {
        this.activity = activity;
        this.decodeThread = new DecodeThread(activity, decodeFormats, characterSet, new ViewfinderOverlay(activity.viewfinder));
        this.decodeThread.start();
        // Set to 2 before the call below because restartPreviewAndDecode arms the callbacks only
        // when state is 2. Left at its default of 0, that call would do nothing.
        this.state = 2;
        CameraManager manager = CameraManager.instance;
        Camera camera = CameraManager.camera;
        // The preview is started only when the previewing flag is false, so a running camera is
        // not started twice. The callbacks armed next also need previewing to be true.
        if (camera != null && !manager.previewing) {
            camera.startPreview();
            manager.previewing = true;
        }
        restartPreviewAndDecode();
        token();
    }

    public final void restartPreviewAndDecode() {
        // Acts only from the constructor or after a result (state 2). While frames are already
        // being decoded, a repeated restart is ignored, so callbacks are not armed twice.
        if (this.state == 2) {
            this.state = 1;
            CameraManager manager = CameraManager.instance;
            try {
                // Blocks until the decode thread has created its handler, so the handler read on
                // the next line is not null.
                this.decodeThread.handlerInitLatch.await();
            } catch (InterruptedException e) {
            }
            DecodeHandler decodeHandler = this.decodeThread.handler;
            Camera camera = CameraManager.camera;
            if (camera != null && manager.previewing) {
                PreviewCallback previewCallback = manager.previewCallback;
                previewCallback.handler = decodeHandler;
                previewCallback.message = R.id.d4;
                // A one-shot callback delivers a single frame per registration, which is why a
                // failed decode (d5) has to register again. The continuous form keeps delivering
                // frames.
                if (manager.useOneShotPreviewCallback) {
                    camera.setOneShotPreviewCallback(previewCallback);
                } else {
                    camera.setPreviewCallback(previewCallback);
                }
            }
            if (camera != null && manager.previewing) {
                AutoFocusCallback autoFocusCallback = manager.autoFocusCallback;
                autoFocusCallback.handler = this;
                autoFocusCallback.message = R.id.ct;
                // Autofocus reports back to this handler as ct, which starts the focus loop
                // handled in handleMessage.
                camera.autoFocus(autoFocusCallback);
            }
            // Redraws the viewfinder overlay once decoding is armed.
            this.activity.viewfinder.invalidate();
        }
        token();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.ct:
                // Autofocus completed. It refocuses only while frames are being decoded, so the
                // loop stops by itself once a result sets state to 2.
                if (this.state == 1) {
                    CameraManager manager = CameraManager.instance;
                    Camera camera = CameraManager.camera;
                    if (camera != null && manager.previewing) {
                        AutoFocusCallback autoFocusCallback = manager.autoFocusCallback;
                        autoFocusCallback.handler = this;
                        autoFocusCallback.message = R.id.ct;
                        camera.autoFocus(autoFocusCallback);
                    }
                    break;
                }
                break;
            // The decode thread found nothing in the frame. This requests the next frame without
            // restarting autofocus, which keeps looping on its own.
            case R.id.d5: {
                this.state = 1;
                CameraManager manager = CameraManager.instance;
                try {
                    this.decodeThread.handlerInitLatch.await();
                } catch (InterruptedException e) {
                }
                DecodeHandler decodeHandler = this.decodeThread.handler;
                Camera camera = CameraManager.camera;
                if (camera != null && manager.previewing) {
                    PreviewCallback previewCallback = manager.previewCallback;
                    previewCallback.handler = decodeHandler;
                    previewCallback.message = R.id.d4;
                    if (manager.useOneShotPreviewCallback) {
                        camera.setOneShotPreviewCallback(previewCallback);
                    } else {
                        camera.setPreviewCallback(previewCallback);
                    }
                }
                break;
            }
            case R.id.d6:
                // Setting state to 2 stops the autofocus loop before the activity finishes.
                this.state = 2;
                Bundle data = message.getData();
                if (data != null) {
                    token();
                    System.currentTimeMillis();
                    Bitmap barcode = data.getParcelable(app.core.StringDecoder.decodeBase64Split(decodeText("")));
                }
                Result decodedResult = (Result) message.obj;
                if (activity.vibrate) {
                    token();

                    logPair("", "");

                    Vibrator vibrator = (Vibrator) activity.getSystemService(app.core.StringDecoder.decodeBase64Split(decodeText("")));
                    // Vibrates for 200 milliseconds.
                    vibrator.vibrate(200L);
                }

                String text = decodedResult.text;
                // An empty or null decoded text shows a toast. Any other text is posted on the
                // default EventBus as an AnalyticsEvent with code 33221 carrying the text. Both
                // paths then finish the activity.
                if (TextUtils.isEmpty(text)) {
                    token();

                    logPair("", "");

                    Toast.makeText(activity, app.core.StringDecoder.decodeBase64Split(decodeText("")), Toast.LENGTH_SHORT).show();
                } else {
                    AnalyticsEvent analyticsEvent = new AnalyticsEvent(33221);
                    analyticsEvent.payload = text;
                    EventBus.getDefault().post(analyticsEvent);
                }

                activity.finish();
                break;
            case R.id.de:
                // Opens the URL carried in the message, using an intent whose action comes from a
                // decoded string. The flag lets the opened screen be cleared when the task is
                // reset.
                String url = (String) message.obj;
                token();

                logPair("", "");

                Intent intent = new Intent(app.core.StringDecoder.decodeBase64Split(decodeText("")), Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                activity.startActivity(intent);
                break;
            case R.id.dq:
                restartPreviewAndDecode();
                break;
            case R.id.dr:
                // Returns the intent carried in the message to the caller as RESULT_OK and ends
                // the scan.
                activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                activity.finish();
                break;
            default:
                break;
        }
        token();
    }

    public static String token() {
        return "";
    }

    public static void logPair(String plain, String obfuscated) {
    }

    /**
     * Base64-decodes the text, splits it on the marker and keeps the second piece. It then turns
     * each escaped apostrophe into a plain one and applies the remaining marker replacements. Any
     * exception, such as too few pieces after the split, returns the input unchanged.
     */
    public static String decodeText(String text) {

        try {

            int longPressTimeout = ViewConfiguration.getPressedStateDuration();

            byte[] decode = Base64.decode(text, Base64.DEFAULT);

            Locale locale = Locale.getDefault();

            String content = new String(decode);

            token();

            Thread thread = Thread.currentThread();

            String target = "";

            String[] split = content.split(target);

            longPressTimeout = ViewConfiguration.getLongPressTimeout();

            String s = split[1];

            token();

            logPair("\\'", "\\'");
            token();

            String apostropheMarker = "\\'";
            String replacement = "'";

            VelocityTracker velocityTracker = VelocityTracker.obtain();

            String string = s.replace(apostropheMarker, replacement);

            Runtime runtime = Runtime.getRuntime();

            token();

            logPair("", "");

            token();

            logPair("\n", "\n");

            String newLineMarker = "";
            String newLine = "\n";

            String string3 = string.replace(newLineMarker, newLine);

            long millis = System.currentTimeMillis();

            token();

            String marker = "";
            String empty = "";
            token();

            locale = Locale.getDefault();

            String string4 = string3.replace(marker, empty);

            longPressTimeout = ViewConfiguration.getLongPressTimeout();

            token();

            return string4;
        } catch (Exception e2) {
            token();
            return text;
        }
    }

}
