// Stands in for FileDownloader's FileDownloadHelper: the application context (set by StartupApplication).
package download;

import android.content.Context;

public final class DownloadHelper {
    public static Context appContext;
}
