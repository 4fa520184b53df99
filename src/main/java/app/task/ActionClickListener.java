/*
 * Built with type 2, starts playback of its URL and swaps which panel buttons are enabled; every
 * other type does nothing.
 */
package app.task;

import android.view.View;

import java.io.IOException;

import app.control.Controller;
import app.core.BrowserActivity;
import app.webhelper.AppHelper;

// The player panel's play button.
public final class ActionClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final String url;
    public final int type;

    public ActionClickListener(BrowserActivity activity, String url, int type) {
        this.activity = activity;
        this.url = url;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        switch (type) {
            case 2:
                try {
                    // Controller.play first releases any media already playing. A bad data source
                    // throws IOException, which is shown as a message and leaves both buttons as
                    // they were.
                    Controller.play(url);
                } catch (IOException e) {
                    AppHelper.showMessage(activity, e.toString());
                    return;
                }
                // Once playback has started, play is disabled and stop is enabled.
                activity.primaryButton.setEnabled(false);
                activity.secondaryButton.setEnabled(true);
                break;
            default:
                break;
        }
    }
}
