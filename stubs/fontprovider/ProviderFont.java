// Stands in for AndroidX FontsContractCompat.FontInfo: a font a font provider serves.
package fontprovider;

import android.net.Uri;

public class ProviderFont {
    public final Uri uri;
    public final int weight;
    public final boolean italic;

    public ProviderFont(Uri uri, int weight, boolean italic) {
        this.uri = uri;
        this.weight = weight;
        this.italic = italic;
    }
}
