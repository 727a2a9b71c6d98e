package app.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Bitmap;

/**
 * Preview of an installed widget provider for the add-widget picker: its bitmap and its size in
 * cells ({spanX, spanY}).
 */
public class WidgetPreview {

    public final String label;
    public final AppWidgetProviderInfo info;
    public final Bitmap bitmap;
    public final int[] size;

    public WidgetPreview(String label, AppWidgetProviderInfo info, Bitmap bitmap, int[] size) {
        this.label = label;
        this.info = info;
        this.bitmap = bitmap;
        // The size array is kept as given, so later changes to it show here.
        this.size = size;
    }
}
