// Stands in for AndroidX ContentInfoCompat.Compat: the content a view receives.
package viewcompat;

import android.content.ClipData;
import android.view.ContentInfo;

public interface ContentInfoWrapper {
    ClipData clip();

    int getFlags();

    int getSource();

    ContentInfo getOrigin();
}
