// Stands in for AppCompat's MenuBuilder.Callback.
package menu;

import android.view.MenuItem;

public interface MenuCallback {
    boolean onItemSelected(MenuModel menu, MenuItem item);

    void onModeChange(MenuModel menu);
}
