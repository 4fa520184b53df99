/*
 * Closes the dialog whichever button is pressed: type 1 dismisses it and any other type cancels
 * it.
 */
package app.listener;

import android.content.DialogInterface;

import app.task.TaskRunner;

// The saved-file dialog's buttons (TaskRunner 12): type 1 closes it, type 0 cancels it.
public final class DialogListener implements DialogInterface.OnClickListener {
    public final TaskRunner runner;
    public final int type;

    public DialogListener(TaskRunner runner, int type) {
        this.runner = runner;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 1:
                dialog.dismiss();
                break;
            default:
                // cancel, unlike dismiss, also notifies the dialog's OnCancelListener before the
                // dialog closes.
                dialog.cancel();
                break;
        }
    }
}
