// Stands in for AppCompat's MenuItemImpl: an item of a menu.
package menu;

public class MenuItemModel {
}
