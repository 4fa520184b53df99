// Stands in for AppCompat's ActionMenuView: E is its item-click listener, v its menu callback.
package androidx.appcompat.widget;

import app.task.ItemClickListener;
import menu.MenuCallback;

public class ActionMenuView {
    public ItemClickListener E;
    public MenuCallback v;
}
