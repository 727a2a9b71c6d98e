package app.launcher;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Placeholder preview bitmaps of the widget pages, keyed by resource id and size; cleared when a
 * page is shown, hidden or released so the memory goes back.
 */
public final class WidgetCache {

    /**
     * LruCache counts entries here because sizeOf is not overridden, so at most 8 bitmaps are
     * kept.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8);

    private WidgetCache() {
    }

    public static Bitmap get(String key) {
        return cache.get(key);
    }

    public static void put(String key, Bitmap bitmap) {
        // LruCache rejects null values with NullPointerException.
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public static void clear() {
        cache.evictAll();
    }
}
