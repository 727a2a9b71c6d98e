package app.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;

/**
 * A widget placed on a widget page. Item type 4 marks widgets in the favorites store; the page is
 * the inherited screen field.
 */
public class WidgetInfo extends ItemInfo {

    /**
     * Stays -1 while no widget id is held; the predefined constructor always leaves it at -1.
     */
    public int widgetId = -1;
    public ComponentName provider;
    public String providerName;
    public AppWidgetProviderInfo providerInfo;
    public int zone;
    public int appWidgetType;
    /** Placeholder image shown while the provider is not installed; -1 means none. */
    public int imageResId = -1;
    public String bgUri;

    public WidgetInfo(int widgetId, ComponentName provider) {
        this.itemType = 4;
        this.widgetId = widgetId;
        this.provider = provider;
        // With a null provider, providerName and packageName stay unset.
        if (provider != null) {
            this.providerName = provider.flattenToString();
            this.packageName = provider.getPackageName();
        }
    }

    /**
     * A predefined widget; provider is the flattened component name.
     */
    public WidgetInfo(String packageName, String provider, int cellX, int cellY, int previewResId, int zone) {
        // unflattenFromString gives null for a string without '/', which the null check above
        // handles.
        this(-1, ComponentName.unflattenFromString(provider));
        this.packageName = packageName;
        this.cellX = cellX;
        this.cellY = cellY;
        this.imageResId = previewResId;
        this.zone = zone;
    }

    /**
     * span holds {spanX, spanY} in cells.
     */
    public WidgetInfo withSpan(int[] span) {
        // span needs at least two entries. The method returns this for chaining.
        this.spanX = span[0];
        this.spanY = span[1];
        return this;
    }

    public int getPreviewResId() {
        return imageResId;
    }

    @Override
    public String toString() {
        return "WidgetInfo(widgetId=" + widgetId + " provider=" + providerName + " zone=" + zone + " " + super.toString() + ")";
    }
}
