/*
 * Runs on the decode thread and turns preview frames into decode results. A d4 message carrying a
 * frame has its luminance bytes rotated a quarter turn and cropped to the framing rectangle,
 * scaled into preview coordinates. The crop then goes through a HybridBinarizer to the
 * MultiFormatReader. A hit goes back to the activity's resultHandler as d6, with the Result and a
 * greyscale thumbnail of the crop in a Bundle. A miss goes back as d5 so the capture side requests
 * another frame, and a dp message quits this thread's Looper.
 */
package app.capture;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;

import app.core.ui.activity.HostActivity;

import camera.CameraConfig;
import camera.CameraManager;
import camera.PlanarYUVLuminanceSource;

import java.util.Hashtable;
import java.util.Locale;

import reader.MultiFormatReader;
import reader.ReaderException;
import reader.Result;

import binarizer.HybridBinarizer;

import support.BinaryBitmap;

public final class DecodeHandler extends Handler {
    public final HostActivity activity;
    /**
     * Shared by every frame and reset after each attempt, so frames are decoded one at a time on
     * this thread.
     */
    public final MultiFormatReader multiFormatReader = new MultiFormatReader();

    public DecodeHandler(HostActivity activity, Hashtable hints) {
        this.multiFormatReader.setHints(hints);
        this.activity = activity;
        token();
    }

    public static String token() {
        return "";
    }

    public static void logArgs(String plain, String obfuscated) {
    }

    /**
     * Base64-decodes the argument and keeps the second piece of the split, then rewrites escaped
     * apostrophes and applies the other marker replacements. An exception during decoding or
     * splitting returns the argument unchanged.
     */
    public static String decodeDecodedString(String str2) {

        try {

            byte[] decode = Base64.decode(str2, Base64.DEFAULT);
            SystemClock.elapsedRealtime();

            String str3 = new String(decode);

            token();

            String[] split = str3.split("");

            int pressedStateDuration = ViewConfiguration.getPressedStateDuration();

            str2 = split[1];
        } catch (Exception e) {
            token();

            return str2;
        }

        System.currentTimeMillis();

        token();

        logArgs("\\'", "\\'");

        token();

        SystemClock.elapsedRealtime();

        String apostropheMarkerObf = "\\'";
        String apostropheReplacement = "'";

        String replace = str2.replace(apostropheMarkerObf, apostropheReplacement);

        int longPressTimeout = ViewConfiguration.getLongPressTimeout();

        token();

        logArgs("", "");

        token();

        String newLineMarker = "";
        String newLine = "\n";

        String string = replace.replace(newLineMarker, newLine);

        System.nanoTime();

        token();

        Locale locale = Locale.getDefault();

        token();

        SystemClock.uptimeMillis();

        String marker = "";
        String empty = "";

        String string3 = string.replace(marker, empty);

        token();

        return string3;
    }

    @Override
    public void handleMessage(Message message) {
        int i = message.what;
        if (i != R.id.d4) {
            if (i == R.id.dp) {
                // Ends this thread's message loop, which lets the decode thread finish.
                Looper.myLooper().quit();
            }
        } else {
            // The frame bytes arrive in obj, with the width in arg1 and the height in arg2.
            byte[] data = (byte[]) message.obj;
            int frameWidth = message.arg1;
            int frameHeight = message.arg2;
            // rotate the preview frame by 90 degrees clockwise
            byte[] rotatedData = new byte[data.length];
            for (int y = 0; y < frameHeight; y++) {
                for (int x = 0; x < frameWidth; x++) {
                    // Only the first width*height bytes, the luminance plane, are moved. Example
                    // with width 4 and height 3: source (x=0, y=0) lands at 0*3+3-0-1 = 2, the
                    // right end of the first row of a 3-wide result. The rotated image is
                    // therefore height wide and width tall, which matches the swapped sizes passed
                    // to PlanarYUVLuminanceSource.
                    rotatedData[((x * frameHeight) + frameHeight) - y - 1] = data[(y * frameWidth) + x];
                }
            }
            CameraManager manager = CameraManager.instance;
            CameraConfig config = manager.config;
            // scale the framing rect from screen to preview coordinates once
            if (manager.framingRectInPreview == null) {
                Rect rect = new Rect(manager.getFramingRect());
                Point cameraResolution = config.cameraResolution;
                Point screenResolution = config.screenResolution;
                // Screen x maps to camera y, and screen y to camera x, because the preview is
                // rotated against the screen. Multiplying before dividing keeps integer precision.
                // Example: with a 720x1280 screen and a 1920x1080 camera, left 90 becomes
                // 90*1080/720 = 135.
                rect.left = rect.left * cameraResolution.y / screenResolution.x;
                rect.right = rect.right * cameraResolution.y / screenResolution.x;
                rect.top = rect.top * cameraResolution.x / screenResolution.y;
                rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
                manager.framingRectInPreview = rect;
            }
            Rect framingRect = manager.framingRectInPreview;

            int left = framingRect.left;
            int top = framingRect.top;
            int width = framingRect.width();
            int height = framingRect.height();

            int format = config.format;

            String formatName = config.formatName;
            PlanarYUVLuminanceSource source;

            // NV16 and NV21 frames go straight through. Any other format must match the expected
            // format name, or an IllegalArgumentException is thrown carrying the format code and
            // name.
            if (format == ImageFormat.NV16 || format == ImageFormat.NV21) {
                source = new PlanarYUVLuminanceSource(rotatedData, frameHeight, frameWidth, left, top, width, height);
            } else {
                token();

                logArgs("", "");

                if (!app.core.StringDecoder.decodeBase64Split(decodeDecodedString("")).equals(formatName)) {
                    token();
                    logArgs("", "");
                    StringBuilder sb = new StringBuilder(app.core.StringDecoder.decodeBase64Split(decodeDecodedString("")));
                    sb.append(format).append('/').append(formatName);
                    throw new IllegalArgumentException(sb.toString());
                }
                source = new PlanarYUVLuminanceSource(rotatedData, frameHeight, frameWidth, left, top, width, height);
            }

            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            Result result = null;
            try {
                // Initialises the readers with default hints if none have been set yet.
                if (multiFormatReader.readers == null) {
                    multiFormatReader.setHints(null);
                }
                result = multiFormatReader.decodeInternal(binaryBitmap);
            } catch (ReaderException e) {
                // A frame with nothing readable is a normal miss and is reported below as d5.
                result = null;
            } finally {
                // Reset runs whether or not decoding succeeded, clearing reader state before the
                // next frame.
                multiFormatReader.reset();
            }
            if (result != null) {
                Message resultMessage = Message.obtain(activity.resultHandler, R.id.d6, result);

                Bundle bundle = new Bundle();

                int thumbnailWidth = source.width;
                int thumbnailHeight = source.height;

                // greyscale thumbnail of the luminance data
                int[] pixels = new int[(thumbnailWidth * thumbnailHeight)];

                // Start of the crop window in the luminance buffer. Adding dataWidth per row steps
                // down one row of the full frame while x walks across the crop.
                int index = (source.top * source.dataWidth) + source.left;

                for (int y = 0; y < thumbnailHeight; y++) {

                    int row = y * thumbnailWidth;

                    for (int x = 0; x < thumbnailWidth; x++) {

                        int value = source.yuvData[index + x] & 255;
                        // Masking with 255 reads the byte as 0 to 255. Multiplying by 65793
                        // (0x010101) copies it into red, green and blue, and the OR adds full
                        // alpha, so 0x80 becomes 0xFF808080.
                        value = 0xFF000000 | (65793 * value);

                        pixels[row + x] = value;
                    }

                    index += source.dataWidth;
                }

                Bitmap thumbnail = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);

                thumbnail.setPixels(pixels, 0, thumbnailWidth, 0, 0, thumbnailWidth, thumbnailHeight);
                token();

                logArgs("", "");

                // The thumbnail goes into the Bundle under a decoded key, while the Result itself
                // travels in the message's obj.
                bundle.putParcelable(app.core.StringDecoder.decodeBase64Split(decodeDecodedString("")), thumbnail);
                resultMessage.setData(bundle);
                resultMessage.sendToTarget();
            } else {
                // A miss makes the capture handler register for another preview frame.
                Message.obtain(activity.resultHandler, R.id.d5).sendToTarget();
            }
        }
        token();
    }
}
