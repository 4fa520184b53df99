// Stands in for AppCompat's MenuPresenter.Callback.
package menu;

public interface PresenterCallback {
    void onMenuClosed(MenuModel menu, boolean allMenusAreClosing);

    boolean onOpenSubMenu(MenuModel menu);
}
