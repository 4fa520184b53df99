// Stands in for AppCompat's SubMenuBuilder: the menu an item of a parent menu opens.
package menu;

public class SubMenuModel extends MenuModel {
    public final MenuModel parent;
    public final MenuItemModel parentItem;

    public SubMenuModel(MenuModel parent, MenuItemModel parentItem) {
        this.parent = parent;
        this.parentItem = parentItem;
    }

    @Override
    public MenuModel getRootMenu() {
        return parent.getRootMenu();
    }
}
