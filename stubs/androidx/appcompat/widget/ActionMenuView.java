// Stands in for AppCompat's ActionMenuView: its item-click listener and its menu callback.
package androidx.appcompat.widget;

import app.task.ItemClickListener;
import menu.MenuCallback;

/**
 * Not a view, unlike AppCompat's, which extends LinearLayoutCompat.
 */
public class ActionMenuView {
    public ItemClickListener itemClickListener;
    public MenuCallback menuCallback;
}
