/*
 * Static helpers shared by the browser screens. A static initializer fills the `messages` and
 * `labels` arrays, passing each encoded text through `decodeText` and then
 * `StringDecoder.decodeBase64Split`. `putSetting` records tag/value pairs in a lazily created map
 * and keeps the first value seen for each tag. `showMessage` and `bindPanel` act on a given
 * context: the first shows text to the user, and the second wires a `BrowserActivity`'s control
 * panel buttons and fires the primary one straight away.
 */
package app.webhelper;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import app.core.StringDecoder;
import app.core.BrowserActivity;
import app.task.ActionClickListener;
import app.task.TaskRunner;
import app.browser.NavigationClickListener;

public abstract class AppHelper {
    public static int index;

    /**
     * Raw map from tag to setting text, shared by all callers. It stays null until the first
     * `putSetting` call, so any other reader must allow for null.
     */
    public static HashMap settings;

    /**
     * Holds five decoded entries, fixed once the class is initialised.
     */
    public static final String[] messages;
    /**
     * Holds eighteen decoded entries, filled in index order from 0 to 17.
     */
    public static final String[] labels;

    // 初始化消息与标签文本
    static {
        emptyText();
        System.currentTimeMillis();
        String[] messageArray = new String[5];
        String fourthMessage = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        logDebug("",
                "");
        String fifthMessage = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        logDebug("",
                "");
        messageArray[0] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        logDebug("",
                "");
        messageArray[1] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        Thread.currentThread();
        messageArray[2] = StringDecoder.decodeBase64Split(decodeText(""));
        // Slots 3 and 4 were decoded before slots 0 to 2 but are placed last, so the array order
        // differs from the decode order.
        messageArray[3] = fourthMessage;
        messageArray[4] = fifthMessage;
        messages = messageArray;
        emptyText();
        logDebug("",
                "");
        String[] labelArray = new String[18];
        labelArray[0] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        Collections.emptySet();
        labelArray[1] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        labelArray[2] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        logDebug("",
                "");
        labelArray[3] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        logDebug("",
                "");
        labelArray[4] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        logDebug("",
                "");
        labelArray[5] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        logDebug("",
                "");
        labelArray[6] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        labelArray[7] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        System.nanoTime();
        labelArray[8] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        Collections.emptySet();
        labelArray[9] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        Thread.yield();
        labelArray[10] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        System.currentTimeMillis();
        labelArray[11] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        Calendar.getInstance();
        labelArray[12] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        VelocityTracker.obtain();
        labelArray[13] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        labelArray[14] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        labelArray[15] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        SystemClock.uptimeMillis();
        labelArray[16] = StringDecoder.decodeBase64Split(decodeText(""));
        emptyText();
        System.nanoTime();
        labelArray[17] = StringDecoder.decodeBase64Split(decodeText(""));
        labels = labelArray;
        emptyText();
    }

    /**
     * 保存设置；值中含“=”时取等号后的部分，并去掉引号和“]”
     */
    public static void putSetting(String tag, String text){
        // Creates the map on first use, so a reader that runs before any put still sees null.
        if (settings == null){
            settings = new HashMap();
        }
        
        // The first value wins: a repeated tag is ignored even when the new text differs or the
        // stored value is null.
        if (settings.containsKey(tag)){
            emptyText();
            return;
        }

        if (text != null) {
            emptyText();
            logDebug("=", "=");
            // For text with "=", the value is everything after the first "=". For example,
            // `key="v]"` gives `"v]"`, then `v]` without quotes, then `v` without the bracket, and
            // `a=b=c` keeps `b=c`.
            if (text.contains("=")) {
                String[] info = text.split("=");
                // Trailing empty pieces are dropped by split, so `a=` yields one piece and nothing
                // is stored; the tag stays absent and a later call can still set it. `=x` yields
                // two pieces and stores `x`.
                if (info != null && info.length >= 2) {
                    String value = text.substring(text.indexOf("=") + 1);
                    emptyText();
                    logDebug("\"", "\"");
                    emptyText();
                    logDebug("", "");
                    String unquoted = value.replace("\"", "");
                    emptyText();
                    ViewConfiguration.getLongPressTimeout();
                    text = unquoted.replace("]", "");
                    settings.put(tag, text);
                }
            } else {
                settings.put(tag, text);
            }
        } else {
            // A null text is stored as null, and `containsKey` then blocks any later value for
            // that tag.
            settings.put(tag, text);
        }

        emptyText();
    }

    public static void showMessage(final Context context, final String message) {
        // For an Activity, a `TaskRunner` with mode 13 is posted to its UI thread. Any other
        // context gets a long Toast made on the calling thread, which Android requires to have a
        // Looper.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new TaskRunner(context, message, 13));
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        emptyText();
    }

    public static void bindPanel(Context context, final String url) {
        // The cast throws `ClassCastException` for any context that is not a `BrowserActivity`.
        final BrowserActivity activity = (BrowserActivity) context;
        activity.controlPanel.setVisibility(View.VISIBLE);
        // The listener must be set before `performClick`, so the immediate click runs
        // `ActionClickListener` with this url and mode 2.
        activity.primaryButton.setOnClickListener(new ActionClickListener(activity, url, 2));
        activity.primaryButton.performClick();
        // Back and secondary buttons get the same listener class, told apart by modes 1 and 2.
        activity.backButton.setOnClickListener(new NavigationClickListener(activity, 1));
        activity.secondaryButton.setOnClickListener(new NavigationClickListener(activity, 2));
        emptyText();
    }

    public static void logDebug(String text, String newText) {}

    // Base64 解码，取分隔符后的部分并还原转义字符
    public static String decodeText(String text) {
        String changeText;
        // Any exception returns the input unchanged. This covers invalid Base64
        // (`IllegalArgumentException`) or no second piece after the split
        // (`ArrayIndexOutOfBoundsException`).
        try {
            Looper.getMainLooper();
            // Flag 0 is `Base64.DEFAULT`, and the bytes become a String in the platform default
            // charset.
            byte[] encode_byte = Base64.decode(text, 0);
            Locale.getDefault();
            String encode = new String(encode_byte);
            emptyText();
            String[] parts = encode.split("");
            Calendar.getInstance();
            changeText = parts[1];
        } catch (Exception e) {
            emptyText();
            return text;
        }
        Locale.getDefault();
        emptyText();
        Thread.currentThread();
        emptyText();
        logDebug("'", "'");
        // Turns each backslash-quote pair back into a plain quote.
        String unescaped = changeText.replace("\\'", "'");
        Collections.emptySet();
        emptyText();
        logDebug("", "");
        emptyText();
        logDebug("\n", "\n");
        String withLines = unescaped.replace("", "\n");
        emptyText();
        emptyText();
        logDebug("", "");
        String result = withLines.replace("", "");
        emptyText();
        return result;
    }

    public static String emptyText() {return "";}

}
