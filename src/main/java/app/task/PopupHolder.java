/*
 * Wraps a PopupWindow together with an anchor that can be swapped before showing.
 */
package app.task;

import android.view.View;
import android.widget.PopupWindow;

// The overflow popup: a PopupWindow dropped from its anchor.
public class PopupHolder {
    public final PopupWindow window;
    public View anchor;

    public PopupHolder(PopupWindow window, View anchor) {
        this.window = window;
        this.anchor = anchor;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /**
     * x and y offset the popup from the anchor's bottom-left corner.
     */
    public void show(int x, int y, boolean useOffsets, boolean showTitle) {
        window.showAsDropDown(anchor, x, y);
    }
}
