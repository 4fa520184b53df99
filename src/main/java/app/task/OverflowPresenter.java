/*
 * Two public fields, both null until assigned; the class itself does no work.
 */
package app.task;

import menu.MenuModel;
import menu.PresenterCallback;

// The overflow menu's presenter: its menu and the callback told when menus close or open.
public class OverflowPresenter {
    public MenuModel menu;
    public PresenterCallback callback;
}
