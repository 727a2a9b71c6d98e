package app.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves the tables and views of the store database as content://<package>/<table>.
 * The selection goes to SQLite as given, so callers may append "group by" to it.
 */
public class MobileMDProvider extends ContentProvider {

    /**
     * Only these tables and views are reachable; any other last path segment throws
     * IllegalArgumentException.
     */
    private static final Set<String> TABLES = new HashSet<String>(Arrays.asList("App", "staticdata",
            "DCEvent2", "v_dcevent2", "alertLog", "batteryIdleDrainInfo", "v_timeBasedPatternData"));

    @Override
    public boolean onCreate() {
        // The store is opened by the application start, not here.
        return true;
    }

    private DatabaseWrapper getStore() {
        return ComponentFactory.getComponent(WidgetService.class).getStore();
    }

    private String getTable(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // No limit is passed, so the whole result set comes back.
        return getStore().query(getTable(uri), projection, selection, selectionArgs, null, null,
                sortOrder, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = getStore().insert(getTable(uri), null, values);
        // A row id of -1 means the insert failed; the caller gets null instead of a URI.
        return rowId == -1 ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getStore().update(getTable(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes are refused for every table, including the listed ones.
        throw new UnsupportedOperationException("delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared for any URI.
        return null;
    }
}
