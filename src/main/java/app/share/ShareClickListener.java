/*
 * Handles a click with one of three actions on the host activity, chosen by mode. Mode 0 closes
 * the activity, and mode 1 toggles its expanded flag and refreshes it. Any other value opens a
 * system chooser for a share intent. The intent's action, MIME type and chooser title come from
 * encoded constants run through decodeText and then app.core.StringDecoder.decodeBase64Split.
 */
package app.share;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;

import java.util.Locale;

import app.core.ui.activity.HostActivity;

public final class ShareClickListener implements View.OnClickListener {
    public final int mode;
    public final HostActivity activity;

    public ShareClickListener(HostActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
        token();
    }

    @Override
    public void onClick(View view) {
        HostActivity act = this.activity;
        switch (this.mode) {
            case 0:
                act.finish();
                token();
                return;
            case 1:
                // Flips the flag and refreshes the activity so it reflects the new state.
                act.expanded = !act.expanded;
                act.refresh();
                token();
                return;
            default:
                token();
                Locale loc = Locale.getDefault();
                String action = app.core.StringDecoder.decodeBase64Split(decodeText("ZGPEj2TDusSNWW1URWg4ZWN4NXJFZzJGdVpISnZhV1F1YVc1MFpXNTBMbUZqZEdsdmJpNUhSVlJmUTA5T1ZFVk9WTWVjeDVyRWc4TzZ4NWJFaVE9PWTDusSNxavHmMSP"));
                Intent shareIntent = new Intent(action);
                token();
                logPair("YWXEkWTDusSNeDViRHVjU0p4NXpIbXNTRGFXMWhaMlV2S3NlY3g1ckVnMmJIbHNTTGTDusSNx5pmxJE=", "YWXEkWTDusSNeDViRHVjU0p4NXpIbXNTRGFXMWhaMlV2S3NlY3g1ckVnMmJIbHNTTGTDusSNx5pmxJE=");
                shareIntent.setType(app.core.StringDecoder.decodeBase64Split(decodeText("YWXEkWTDusSNeDViRHVjU0p4NXpIbXNTRGFXMWhaMlV2S3NlY3g1ckVnMmJIbHNTTGTDusSNx5pmxJE=")));
                token();
                logPair("w7nDucSTZMO6xI14NXJIbE1TTHg1ekhtc1NENllDSjVvdXA1THFNNTd1MDU2Q0I1WnUrNTRtSHg1ekhtc1NEeDVoaXhJMD1kw7rEjceYw7rEkw==",
                        "w7nDucSTZMO6xI14NXJIbE1TTHg1ekhtc1NENllDSjVvdXA1THFNNTd1MDU2Q0I1WnUrNTRtSHg1ekhtc1NEeDVoaXhJMD1kw7rEjceYw7rEkw==");
                Intent intent = Intent.createChooser(
                        shareIntent,
                        app.core.StringDecoder.decodeBase64Split(decodeText("w7nDucSTZMO6xI14NXJIbE1TTHg1ekhtc1NENllDSjVvdXA1THFNNTd1MDU2Q0I1WnUrNTRtSHg1ekhtc1NEeDVoaXhJMD1kw7rEjceYw7rEkw==")));
                // Request code 100 identifies this request when the chooser's result comes back to
                // the activity.
                act.startActivityForResult(intent, 100);
                token();
                return;
        }
    }

    public static String token() {
        return "ews7z1xwm2ph3cx7e3wij1gwjn8i8";
    }

    public static void logPair(String plain, String obfuscated) {
    }

    /**
     * Base64-decodes the text, splits it on the marker and keeps the second piece. It then turns
     * each literal \' into an apostrophe and each literal \n into a newline, and drops each
     * literal \r. Any failure, such as fewer than two pieces after the split, returns the input
     * unchanged.
     */
    public static String decodeText(String text) {
        try {
            Parcel parcel = Parcel.obtain();

            byte[] decode = Base64.decode(text, Base64.DEFAULT);

            Looper looper = Looper.getMainLooper();

            String content = new String(decode);

            token();

            logPair("dúč", "dúč");

            String target = "dúč";

            String[] split = content.split(target);

            Runtime runtime = Runtime.getRuntime();

            String s = split[1];

            Resources system = Resources.getSystem();

            token();

            logPair("\\'", "\\'");

            token();

            String apostropheMarker = "\\'";
            String replace = s.replace(apostropheMarker, "'");

            token();

            Thread.yield();

            token();

            logPair("\n", "\n");

            String newLineMarker = "\\n";
            String newLine = "\n";

            String string = replace.replace(newLineMarker, newLine);

            Locale locale = Locale.getDefault();

            token();

            logPair("\\r", "\\r");

            token();

            String carriageReturnMarker = "\\r";
            String empty = "";

            String string3 = string.replace(carriageReturnMarker, empty);

            runtime = Runtime.getRuntime();
            content = string3;
            token();

            return content;
        } catch (Exception e) {
            token();
            return text;
        }
    }
}
