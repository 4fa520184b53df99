/*
 * Holds a type code and a target object, and provides getSuffix. getSuffix names an image file's
 * format from the signature in its first bytes and never throws.
 */
package files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class FileHasher {
    public final int type;
    public final Object target;

    public FileHasher(Context context) {
        this(0, context);
    }

    public FileHasher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    // The image type's extension read from the file's first bytes: png, gif, webp, bmp, else jpg.
    public static String getSuffix(File file) {
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(file)) {
            // Twelve bytes are enough for every signature checked: the longest, WEBP, starts at
            // offset 8 and ends at 11.
            in.read(head);
        } catch (IOException e) {
            return "jpg";
        }
        String magic = new String(head, StandardCharsets.ISO_8859_1);
        if (magic.startsWith("\u0089PNG")) {
            return "png";
        }
        if (magic.startsWith("GIF8")) {
            return "gif";
        }
        // Both tags are required because RIFF is a general container: WEBP must appear at offset
        // 8, after RIFF and a 4-byte size.
        if (magic.startsWith("RIFF") && magic.startsWith("WEBP", 8)) {
            return "webp";
        }
        if (magic.startsWith("BM")) {
            return "bmp";
        }
        // Any other header, including a file shorter than a known signature, is treated as JPEG.
        return "jpg";
    }
}
