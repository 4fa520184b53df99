// Stands in for AppCompat's CascadingMenuPopup: the menus shown one beside the other, and the handler of its hover delays.
package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class CascadingPopup {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<ShownMenuInfo> shownMenus = new ArrayList<>();
}
