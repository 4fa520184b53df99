/*
 * Static helpers for showing a short toast, closing a stream while ignoring its close error, and
 * writing a stream or a raw resource into a file. copyResourceToFile opens the resource, hands it
 * to copyStreamToFile and closes it afterwards. Both copy methods report failure by returning
 * false instead of throwing, so callers must check the result.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null argument is accepted and ignored, so callers can pass a stream that was never opened.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    // A new empty file in the cache folder, or null when none can be made.
    public static File getTempFile(Context context) {
        try {
            return File.createTempFile("tmp", null, context.getCacheDir());
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyStreamToFile(File file, InputStream in) {
        // The target file is created or overwritten. try-with-resources closes the output on both
        // success and failure, but the input stream is left for the caller to close.
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // Copies 8 KB at a time until read returns -1, writing only the count bytes actually
            // read in each pass.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            // Any read or write IOException ends up here, and the file may then hold only part of
            // the data.
            return false;
        }
    }

    public static boolean copyResourceToFile(File file, Resources resources, int id) {
        InputStream in = resources.openRawResource(id);
        try {
            return copyStreamToFile(file, in);
        } finally {
            // copyStreamToFile never closes its input, so the resource stream is closed here in
            // finally, whether the copy returns or throws.
            closeQuietly(in);
        }
    }
}
