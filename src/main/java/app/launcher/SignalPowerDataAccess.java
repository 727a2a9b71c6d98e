/*
 * Writes one row into signal_power_usage per call, holding the current time and six signal level
 * values.
 */
package app.launcher;

import android.content.ContentValues;

/**
 * Data access object for signal power usage records.
 *
 */
public final class SignalPowerDataAccess {

    private static SignalPowerDataAccess instance;

    /**
     * Gets the shared singleton instance.
     *
     * @return the singleton instance
     */
    public static synchronized SignalPowerDataAccess getInstance() {
        if (instance == null) {
            instance = new SignalPowerDataAccess();
        }
        return instance;
    }

    private SignalPowerDataAccess() {
    }

    public void saveSignalPower(double[] levels) {
        // Needs at least six values, in the order none, poor, moderate, good, great, scan. A null
        // or shorter array writes nothing, and values past index 5 are not stored.
        if (levels != null && levels.length >= 6) {
            // Epoch milliseconds from the system clock, shared by the whole row.
            long now = System.currentTimeMillis();
            DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
            ContentValues cv = new ContentValues();
            cv.put("timestamp", now);
            cv.put("none_level", levels[0]);
            cv.put("poor_level", levels[1]);
            cv.put("moderate_level", levels[2]);
            cv.put("good_level", levels[3]);
            cv.put("great_level", levels[4]);
            cv.put("scan_level", levels[5]);
            db.insert("signal_power_usage", null, cv);
        }
    }
    
}
