// Stands in for AndroidX TypefaceCompat: the shared font loader and the cache of typefaces built from resources.
package typeface;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.LruCache;

import app.data.TypedHolder;

public final class TypefaceHelper {
    public static final TypedHolder impl = new TypedHolder(8);
    public static final Cache cache = new Cache();

    public static String createResourceKey(Resources resources, int id, String fileName, int cookie, int style) {
        return id + "-" + fileName + "-" + cookie + "-" + style;
    }

    public static final class Cache extends LruCache<String, Typeface> {
        Cache() {
            super(16);
        }

        public void store(String key, Typeface typeface) {
            put(key, typeface);
        }
    }
}
