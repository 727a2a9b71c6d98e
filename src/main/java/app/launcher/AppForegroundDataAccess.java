package app.launcher;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Keeps one running foreground-time row per app in the app_foreground_time table, on the store
 * taken from WidgetService at construction.
 */
public class AppForegroundDataAccess implements UsageSampler {

    private DatabaseWrapper database;

    public AppForegroundDataAccess() {
        WidgetService service = ComponentFactory.getComponent(WidgetService.class);
        database = service.getStore();
    }

    /**
     * Insert a record to the app_foreground_time table.
     *
     * @param appId             The application ID
     * @param appForegroundTime The total foreground time in milliseconds
     */
    public void insertForegroundTime(long appId, long appForegroundTime) {
        ContentValues cv = new ContentValues();
        cv.put("app_id", appId);
        cv.put("foreground_time", appForegroundTime);

        try {
            // A return of -1 from insert is logged, not thrown, so callers never learn the write
            // failed.
            if (database.insert("app_foreground_time", null, cv) == -1) {
                Logger.e("AppForegroundDataAccess", "Fail to insert app foreground time.");
            }
        } catch (Exception e) {
            Logger.e("AppForegroundDataAccess", "Exception while inserting app foreground time: ",
                    e);
        }
    }

    @Override
    public void recordInterval(long appId, long elapsedTime) {
        AppForegroundData result = getSample(appId);
        // getSample leaves the app ID at 0 when no row matched or the query threw, so an app ID of
        // 0 always takes the insert branch.
        if (result.getAppId() == 0) {
            insertForegroundTime(appId, elapsedTime);
        } else {
            // Totals accumulate: a stored 5000 ms plus an elapsed 1200 ms is written back as 6200
            // ms.
            updateForegroundTime(appId, result.getAppForegroundTime() + elapsedTime);
        }
    }

    /**
     * Update the specified foreground time of an application.
     *
     * @param appId             The application ID
     * @param appForegroundTime The total foreground time in milliseconds
     */
    public void updateForegroundTime(long appId, long appForegroundTime) {
        ContentValues cv = new ContentValues();
        cv.put("foreground_time", appForegroundTime);

        try {
            long result = database.update(
                    "app_foreground_time",
                    cv,
                    "app_id = '" + appId + "'",
                    null);
            if (result == -1) {
                Logger.e("AppForegroundDataAccess", "Fail to update app foreground time.");
            }
        } catch (Exception e) {
            Logger.e("AppForegroundDataAccess", "Exception while updating app foreground time: ",
                    e);
        }
    }

    @Override
    public int clearSamples() {
        try {
            // Deletes every row of the table and returns the number of rows
            // removed, or -1 when the delete throws.
            return database.delete("app_foreground_time", null, null);
        } catch (Exception e) {
            Logger.e("AppForegroundDataAccess", "Exception while clearing app foreground time " +
                    "table: ", e);
            return -1;
        }
    }

    /**
     * Get the foreground time of an application.
     *
     * @param appId The application ID
     * @return The stored foreground data, left empty when nothing is stored
     */
    @Override
    public AppForegroundData getSample(long appId) {
        // Returned as is when nothing matches, so callers see an app ID of 0 and a time of 0
        // rather than null.
        AppForegroundData appForegroundData = new AppForegroundData();
        Cursor cursor = null;
        try {
            cursor = database.querySimple(
                    "app_foreground_time",
                    new String[]{
                            "app_id",
                            "foreground_time"
                    },
                    "app_id='" + String.valueOf(appId) + "'",
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                // Only the first matching row is read; any further rows for the same app ID are
                // ignored.
                if (cursor.moveToFirst()) {
                    appForegroundData.setAppId(cursor.getLong(0));
                    appForegroundData.setAppForegroundTime(cursor.getLong(1));
                }
            }
        } catch (Exception e) {
            Logger.e("AppForegroundDataAccess", "Exception while " +
                    "retrieving app foreground time: ", e);
        } finally {
            // Runs on every path, including after a caught exception, so the cursor never stays
            // open.
            CursorUtils.closeQuietly(cursor);
        }
        return appForegroundData;
    }

}
