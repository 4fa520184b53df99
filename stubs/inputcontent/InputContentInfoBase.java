// Stands in for AndroidX InputContentInfoCompat's form before API 25: keeps the content URI, its description and link.
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;

public class InputContentInfoBase {
    public final Uri contentUri;
    public final ClipDescription description;
    public final Uri linkUri;

    public InputContentInfoBase(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }
}
