/*
 * Turns a tap on an image long-press menu item into an action. The X5 dialog listener dismisses
 * the dialog and forwards the hit test's extra and the tapped index to onItem, which the system
 * view's listener also uses. Saving an inline data: image goes to a DownloadTask on the UI thread.
 * Any other address is fetched by saveImage on the Dispatcher thread, which reports back through a
 * TaskRunner posted to the UI thread.
 */
package app.webhelper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.data.TypedHolder;
import app.task.TaskRunner;
import app.util.ToastUtil;
import app.webview.DownloadTask;
import connection.Connection;
import files.FileHasher;

// The X5 view's long-press image menu: save, open, copy the address, close.
public final class ImageMenuListener implements DialogInterface.OnClickListener {
    public final WebImageLongClickListener owner;
    public final WebView.HitTestResult result;

    public ImageMenuListener(WebImageLongClickListener owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // For an image hit, the extra is the long-pressed image's address, and onItem acts on it.
        onItem(owner.activity, result.getExtra(), which);
    }

    // Items of both engines' image menus: 0 save (R.string.b4), 1 open (b8), 2 copy the address (b7), 3 close (ai).
    public static void onItem(Activity activity, String url, int item) {
        switch (item) {
            case 0:
                // A data: address already carries the image bytes, so it skips the network
                // connection and goes straight to the download task.
                if (url.startsWith("data:")) {
                    activity.runOnUiThread(new DownloadTask(activity, "", url, 0));
                } else {
                    // The network read must stay off the UI thread, so it runs on the Dispatcher's
                    // single background thread, after any saves posted earlier.
                    Dispatcher.getInstance().post(() -> saveImage(activity, url));
                }
                break;
            case 1:
                activity.runOnUiThread(new TaskRunner(activity, 7, url));
                break;
            case 2:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
                break;
            // Item 3 (close) and any other index do nothing beyond the dismissal already done by
            // the caller.
            default:
                break;
        }
    }

    // Off the main thread: reads the image into the app's pictures folder, named by its type, then shows
    // the saved-file dialog (TaskRunner 12) on the UI thread.
    static void saveImage(Activity activity, String url) {
        try {
            Connection connection = new TypedHolder(url);
            connection.connect();
            File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The file is first named only by the current millisecond time, because its type is
            // known only after the bytes are on disk; a name like 123456 later becomes 123456.png.
            File file = new File(folder, String.valueOf(System.currentTimeMillis()));
            InputStream stream = connection.getInputStream();
            boolean copied = ToastUtil.copyStreamToFile(file, stream);
            // Closed whether or not the copy worked, before the failure check can throw.
            ToastUtil.closeQuietly(stream);
            if (!copied) {
                throw new IOException(url);
            }
            // getSuffix reads the saved bytes, so this step must come after the copy.
            File image = new File(folder, file.getName() + "." + FileHasher.getSuffix(file));
            file.renameTo(image);
            activity.runOnUiThread(new TaskRunner(image, 12, activity));
        } catch (IOException e) {
            // An IOException from connecting, reading or a failed copy ends in the save-failed
            // text, shown through TaskRunner type 13 on the UI thread.
            activity.runOnUiThread(new TaskRunner(activity.getString(R.string.save_failed), 13, activity));
        }
    }
}
