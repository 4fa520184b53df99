// Stands in for FileDownloader's FileDownloadUtils.formatString.
package download;

import java.util.Locale;

public final class TextUtil {
    public static String format(String format, Object[] args) {
        return String.format(Locale.ENGLISH, format, args);
    }
}
