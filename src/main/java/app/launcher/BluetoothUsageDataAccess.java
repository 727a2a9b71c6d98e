package app.launcher;

import android.database.Cursor;

import java.util.Date;

/**
 * Read operations for Bluetooth usage information.
 */
public final class BluetoothUsageDataAccess {

    static BluetoothUsageDataAccess instance;

    /**
     * One aggregate column, so the query returns a single count row.
     */
    private static final String[] connectedTimesColumns = {"COUNT(*) AS btConnectedTimes"};
    private DatabaseWrapper database;

    private BluetoothUsageDataAccess() {
        WidgetService service = ComponentFactory.getComponent(WidgetService.class);
        database = service.getStore();
    }

    public static BluetoothUsageDataAccess getInstance() {
        if (instance == null) {
            instance = new BluetoothUsageDataAccess();
        }
        return instance;
    }

    /**
     * Get the number of times the Bluetooth connected throughout the time period
     *
     * @param startDate the start time of the time period
     * @param endDate   the end time of the time period
     * @return the number of bluetooth connected times
     */
    public int getConnectedTimes(Date startDate, Date endDate) {
        int btConnectedTimes = 0;

        // With a null start or end date no query runs and 0 is returned.
        if (startDate != null && endDate != null) {
            Cursor cursor = database.querySimple(
                    "v_dcevent2",
                    connectedTimesColumns,
                    "event = 'EVENT_BLUETOOTH_CONNECT' AND time >= ? AND time < ?",
                    new String[]{String.valueOf(startDate.getTime()),
                            String.valueOf(endDate.getTime())},
                    null, null, null);
            try {
                // An empty or null cursor leaves the count at 0 and only logs that no information
                // was found.
                if (CursorUtils.hasRows(cursor)) {
                    if (cursor.moveToFirst()) {
                        btConnectedTimes = cursor.getInt(0);
                    }

                    Logger.v("BluetoothUsageDataAccess",
                            "BT connected times: " + btConnectedTimes);
                } else {
                    Logger.v("BluetoothUsageDataAccess", "No BT connected information");
                }
            } finally {
                // The cursor is closed even when reading the count throws, since the query sits
                // outside this try.
                CursorUtils.closeQuietly(cursor);
            }
        }

        return btConnectedTimes;
    }

}
