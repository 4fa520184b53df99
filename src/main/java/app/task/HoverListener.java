/*
 * Enter receives the menu's MenuItemModel, while exit receives a plain Android MenuItem.
 */
package app.task;

import android.view.MenuItem;

import menu.MenuItemModel;
import menu.MenuModel;

// Hover over the items of a cascading menu.
public interface HoverListener {
    void onHoverEnter(MenuModel menu, MenuItemModel item);

    void onHoverExit(MenuModel menu, MenuItem item);
}
