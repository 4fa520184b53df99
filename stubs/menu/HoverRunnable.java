// Stands in for AppCompat's cascading-menu hover runnable: after the hover delay, closes the menu shown after the hovered one.
package menu;

import app.data.TypedHolder;

public class HoverRunnable implements Runnable {
    public final TypedHolder owner;
    public final ShownMenuInfo next;
    public final MenuItemModel item;
    public final MenuModel menu;

    public HoverRunnable(TypedHolder owner, ShownMenuInfo next, MenuItemModel item, MenuModel menu) {
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        // Unlike AppCompat's, it never performs the hovered item's action to open its submenu.
        if (next != null) {
            next.menu.close(false);
        }
    }
}
