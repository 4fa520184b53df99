/*
 * A plain holder with four public fields and no behaviour; each field is null until assigned.
 */
package app.task;

import android.view.View;

import app.state.ViewState;

// The overflow menu's presenter: its menu state, the view the popup needs attached, the popup once shown, and the
// opening runnable still posted (TaskRunner type 0).
public class ChromeClientImpl {
    public ViewState state;
    public View view;
    public PopupHolder popup;
    public Runnable pending;
}
