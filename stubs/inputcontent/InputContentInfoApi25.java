// Stands in for AndroidX InputContentInfoCompat's API 25 form: wraps the platform InputContentInfo.
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public class InputContentInfoApi25 {
    public final InputContentInfo info;

    public InputContentInfoApi25(Uri contentUri, ClipDescription description, Uri linkUri) {
        info = new InputContentInfo(contentUri, description, linkUri);
    }
}
