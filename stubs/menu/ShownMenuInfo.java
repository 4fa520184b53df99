// Stands in for AppCompat's CascadingMenuPopup.CascadingMenuInfo: a menu the cascading popup shows.
package menu;

public class ShownMenuInfo {
    public final MenuModel menu;

    public ShownMenuInfo(MenuModel menu) {
        this.menu = menu;
    }
}
