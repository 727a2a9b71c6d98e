package app.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

/**
 * Keeps widget preview bitmaps in a persistent store, keyed by the widget's
 * component name and cell size.
 */
public final class WidgetPreviewCache  {

    /**
     * Singleton instance.
     */
    private static WidgetPreviewCache instance = new WidgetPreviewCache();

    /**
     * The store of the preview bitmaps.
     */
    private DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
    
    /**
     * Built on first load and reused for every query.
     */
    private String previewSelection;

    /**
     * Returns the singleton instance of this class.
     * 
     * @return The single instance of this class.
     */
    public static WidgetPreviewCache getInstance() {
        return instance;
    }

    /**
     * Default private constructor.
     */
    private WidgetPreviewCache() {
    }

    /**
     * Saves a preview bitmap for a given widget and cell size in the
     * persistent store.
     * 
     * @param info
     *            The widget's provider info.
     * @param preview
     *            Its preview bitmap.
     * @param cellSizes
     *            The widget's horizontal and vertical cell span.
     */
    public void savePreview(AppWidgetProviderInfo info, Bitmap preview, int[] cellSizes) {
        // Each row stores the flattened component name and a size key such as "2*3" for a 2 by 3
        // span. With no bitmap, the row is stored with no preview_bitmap column.
        String component = info.provider.flattenToString();
        ContentValues values = new ContentValues();
        values.put("name", component);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (preview != null) {
            preview.compress(Bitmap.CompressFormat.PNG, 100, buffer);
            values.put("preview_bitmap", buffer.toByteArray());
        }
        values.put("preview_size", cellSizes[0] + "*" + cellSizes[1]);
        db.insert("widget_previews", null, values);
    }


    /**
     * Deletes all previews for a given package.
     * 
     * @param packageName
     *            The name of the package we want to purge.
     */
    public void deletePreviews(final String packageName) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Component names flatten to "package/class", so this pattern matches every widget
                // of the package. The deletion runs on the thread pool and does not block the
                // caller.
                db.delete("widget_previews", "name LIKE ?", new String[] { packageName + "/%" });
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Returns the stored preview of the specified widget at the given cell
     * size, or null if there is none.
     * 
     * @param info
     *            The provider info of the widget we want the preview of.
     * @param cellSizes
     *            The widget's horizontal and vertical cell span.
     * 
     * @return The stored bitmap or null.
     */
    public Bitmap loadPreview(AppWidgetProviderInfo info, int[] cellSizes) {
        // Check the persistent store.
        Bitmap returnPreview = null;
        if (previewSelection == null) {
            previewSelection = "name = ? AND preview_size = ?";
        }
        Cursor c = db.query("widget_previews", new String[] {
                "preview_bitmap"
        }, previewSelection, new String[] {
                info.provider.flattenToString(), cellSizes[0] + "*" + cellSizes[1]
        }, null, null, null, null);
        // Only the first matching row is used. The cursor is closed on both branches.
        if (c.getCount() > 0) {
            c.moveToFirst();
            byte[] blob = c.getBlob(0);
            c.close();
            if (blob != null) {
                try {
                    // Undecodable data yields null instead of throwing to the caller.
                    returnPreview = BitmapFactory.decodeByteArray(blob, 0, blob.length, null);
                } catch (IllegalArgumentException e) {
                    // The blob was bad, return. 
                }
            }
        } else {
            c.close();
        }
        return returnPreview;
    }

}
