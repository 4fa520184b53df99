/*
 * Takes the URL from the runner's secondary and the activity from its primary. Type 10 expects a
 * TypedHolder whose target is the activity, type 11 a BrowserHolder, and any other type does
 * nothing.
 */
package app.task;

import app.browser.BrowserHolder;
import app.core.BrowserActivity;
import app.data.TypedHolder;

// The download could not start (TaskRunner 8: X5 view, type 10; TaskRunner 9: system view, type 11):
// the URL is opened outside the app.
public final class OpenExternallyRunnable implements Runnable {
    public final int type;
    public final TaskRunner runner;

    public OpenExternallyRunnable(int type, TaskRunner runner) {
        this.type = type;
        this.runner = runner;
    }

    @Override
    public void run() {
        // The cast runs before the switch, so secondary must be a String for every type.
        String url = (String) runner.secondary;
        switch (type) {
            case 10:
                BrowserActivity.openExternally((BrowserActivity) ((TypedHolder) runner.primary).target, url);
                break;
            case 11:
                BrowserActivity.openExternally(((BrowserHolder) runner.primary).activity, url);
                break;
        }
    }
}
