// Stands in for AndroidX's TextView helper: keeps the TextView it works on.
package textview;

import android.widget.TextView;

public class TextViewHelper {
    public final TextView view;

    public TextViewHelper(TextView view) {
        this.view = view;
    }
}
