/*
 * Gives each confirmed location of mode OTHER whose name is empty or 'Elsewhere' its Wi-Fi SSID as
 * its name and a fresh location id. loadLocations reads the distinct matching (SSID id, SSID,
 * location id) rows from the view. getMaxLocationId finds the highest id in use, and saveLocation
 * numbers the rows on from there, with one update per row. When no row matches, nothing is
 * written.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingUpgrader {
    private Context context;
    private final DatabaseWrapper database;

    public LocationSettingUpgrader(Context context, DatabaseWrapper database) {
        this.context = context;
        this.database = database;
    }

    public void upgrade() {
        List<LocationInfo> locations = new ArrayList<>();
        loadLocations(locations);
        if (locations.size() < 1) {
            Logger.i("UpgradeDb237", "don't need to upgrade location setting.");
        } else {
            // New ids continue after the current maximum: with a maximum of 7 and three rows, they
            // become 8, 9 and 10 in the query's sort order.
            int maxID = getMaxLocationId();
            Logger.v("UpgradeDb237", "maxID: " + maxID);
            for (LocationInfo loc : locations) {
                Logger.v("UpgradeDb237", "loc: " + loc.toString());
                maxID = saveLocation(maxID, loc);
            }
        }
    }

    /**
     * Returns the id it tried to assign even when the update fails, so a failed row still uses up
     * its number and the next row takes the one after it.
     */
    private int saveLocation(int maxLocationID, LocationInfo loc) {
        int locationId = maxLocationID + 1;
        // The where arguments are the row's original SSID id and location id, turned into strings
        // by concatenation.
        String[] conditionArgs = {loc.wifiSSIDID + "", loc.locationID + ""};
        try {
            ContentValues values = new ContentValues();
            values.put("location_name", loc.wifiSSID);
            values.put("location_id", maxLocationID + 1);
            database.update("locationBasedPatternData", values,
                    "wifi_ssid_id = ? AND location_id = ?", conditionArgs);
        } catch (Exception e) {
            Logger.e("UpgradeDb237", "update location info exception.", e);
        }
        return locationId;
    }

    private void loadLocations(List<LocationInfo> locations) {
        Cursor cursor = null;
        String[] columns = {"wifi_ssid_id",
                "wifissid", "location_id"};
        LocationInfo loc;
        // LocationInfo is qualified with its package here because inside this class the simple
        // name resolves to the nested class below.
        String selection = "location_mode = " + app.launcher.LocationInfo.LocationMode.OTHER.getCode()
                + " AND confirmed >= " + app.launcher.LocationInfo.ConfirmState.MDCONFIRMED.getCode()
                + " AND (location_name = '' OR location_name = 'Elsewhere')";

        String orderBy = "wifi_ssid_id ASC, location_id ASC";
        Logger.v("UpgradeDb237", "selection: " + selection);
        Logger.v("UpgradeDb237", "order by: " + orderBy);
        // The query runs outside the try below, so an exception from the query itself reaches the
        // caller of upgrade().
        cursor = database.queryDistinct(true, "v_locationBasedPatternData", columns, selection, null, null, null, orderBy, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A row that fails to read is skipped. An exception outside this block stops
                    // reading but keeps the rows already added.
                    try {
                        loc = new LocationInfo();
                        loc.wifiSSIDID = cursor.getInt(0);
                        loc.wifiSSID = cursor.getString(1);
                        loc.locationID = cursor.getInt(2);
                        locations.add(loc);
                    } catch (Exception e) {
                        // don't mind one invalid data.
                        Logger.v("UpgradeDb237", "one invalid data returned, ignore it. ");
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e("UpgradeDb237", "Exception while reading location pattern db: ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private int getMaxLocationId() {
        // Stays 0 if the query fails or returns no row, and new ids then start at 1.
        int maxID = 0;
        String sql = "select max(location_id) from v_locationBasedPatternData";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                maxID = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.e("UpgradeDb237", "getMaxLocationId", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return maxID;
    }

    /**
     * Holds one row from loadLocations. saveLocation uses its ids only to find the row, and its
     * SSID as the new name.
     */
    static class LocationInfo {
        public int locationID;
        public int wifiSSIDID;
        public String wifiSSID;

        @Override
        public String toString() {
            return "LocationInfo{" +
                    "wifiSsidID=" + wifiSSIDID +
                    ", wifiSsid='" + wifiSSID + '\'' +
                    ", locationID=" + locationID +
                    '}';
        }
    }
}
