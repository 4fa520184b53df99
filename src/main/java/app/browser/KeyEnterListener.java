/*
 * Submits the activity's address bar text when Enter is pressed, and carries its own
 * string-decoding helper.
 */
package app.browser;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.core.BrowserActivity;

public final class KeyEnterListener implements View.OnKeyListener {

    /**
     * The activity whose address field is read and whose loadInput receives the text.
     */
    public final BrowserActivity host;

    public KeyEnterListener(BrowserActivity browserActivity) {
        this.host = browserActivity;
        constantMarker();
    }

    /**
     * Has an empty body, so every call to it has no effect.
     */
    public static void traceTag(String initial, String literal) {
    }

    /**
     * Always returns this fixed string; the calls below ignore the result.
     */
    public static String constantMarker() {
        return "n9qffua4i55h3yhzjugqcjjfusniimo9qu8jcdp5falup8";
    }

    // Decodes an encoded string; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String value) {
        String payload;
        try {
            Runtime.getRuntime();
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            Thread.currentThread();
            String decodedString = new String(decoded);
            constantMarker();
            Executors.defaultThreadFactory();
            // Splits on a three-character separator and keeps the piece after its first
            // occurrence; a missing separator makes parts[1] throw, and the catch returns the
            // input unchanged.
            String[] parts = decodedString.split("\u00fce\u0109");
            ViewConfiguration.getPressedStateDuration();
            payload = parts[1];
        } catch (Exception exception) {
            constantMarker();
            return value;
        }
        Thread.currentThread();
        constantMarker();
        traceTag("\\'", "\\'");
        constantMarker();
        ViewConfiguration.getPressedStateDuration();
        // Unescapes quotes, then turns literal backslash-n into real newlines and deletes literal
        // backslash-r, so "it\'s\nok" becomes "it's", a line break, then "ok".
        String replaced = payload.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        constantMarker();
        Executors.defaultThreadFactory();
        constantMarker();
        traceTag("\n", "\n");
        String withNewlines = replaced.replace("\\n", "\n");
        TimeUnit.values();
        constantMarker();
        traceTag("\\r", "\\r");
        constantMarker();
        traceTag("", "");
        String withBreaks = withNewlines.replace("\\r", "");
        constantMarker();
        return withBreaks;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acting only on ACTION_DOWN submits once per press instead of again when the key is
        // released.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

            this.host.loadInput(this.host.addressInput.getText().toString());
        }
        // Returning false leaves the key event unconsumed, so the view's own handling of it still
        // runs.
        return false;
    }
}
