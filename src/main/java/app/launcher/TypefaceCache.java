/*
 * Loads a font from the assets as name plus ".ttf" once per name and keeps it in a static map, so
 * later calls with the same name return the same Typeface whatever context is passed.
 */
package app.launcher;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class TypefaceCache {
    private static Map<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface loadTypeface(Context context, String typeface) {
        Typeface typeface1 = typefaceCache.get(typeface);
        if (typeface1 == null) {
            typeface1 = Typeface.createFromAsset(context.getAssets(), typeface + ".ttf");
            typefaceCache.put(typeface, typeface1);
        }
        return typeface1;
    }
}
