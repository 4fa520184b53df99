/*
 * Connects the system web view's downloads to the activity: each download start becomes one
 * TaskRunner that carries this holder and the URL.
 */
package app.browser;

import android.webkit.DownloadListener;

import app.core.BrowserActivity;
import app.task.TaskRunner;
import app.webhelper.Dispatcher;

// The system view's download listener: hands the URL to BrowserActivity.canLoad off the main thread (TaskRunner 9).
public final class BrowserHolder implements DownloadListener {
    public final BrowserActivity activity;

    public BrowserHolder(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The user agent, content disposition, MIME type and length are dropped, so only the URL
        // reaches the task.
        Dispatcher.getInstance().post(new TaskRunner(this, 9, url));
    }
}
