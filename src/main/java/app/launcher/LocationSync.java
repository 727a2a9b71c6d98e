package app.launcher;

import android.content.ContentValues;

import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import java.util.Collection;

/**
 * Brings the learned Wi-Fi patterns in line with the user's location profiles: every pattern of
 * an SSID mapped to a location (entry type 0) takes that location's id and name. The pattern
 * cache is reloaded afterwards.
 */
public final class LocationSync {

    private LocationSync() {
    }

    public static synchronized void sync() {
        Collection<Location> locations = ComponentFactory.getComponent(LocationProfileDataAccess.class).getAllLocations();
        if (locations == null || locations.isEmpty()) {
            return;
        }
        DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        for (Location location : locations) {
            for (LocationEntry entry : location.getEntries()) {
                String ssid = NetworkUtils2.normalizeSsid(entry.getInfo());
                if (entry.getType() != 0 || StringUtils.isEmpty(ssid)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("location_id", location.getLocationId());
                values.put("location_name", location.getName());
                try {
                    store.update("locationBasedPatternData", values,
                            "wifi_ssid_id in (select ssid_id from wifi_ssid where ssid = ?)", new String[] {ssid});
                } catch (Exception e) {
                    Logger.e("LocationSync", "Failed to sync patterns of location " + location.getLocationId(), e);
                }
            }
        }
        LocationPatternDataAccess.getInstance().reload();
    }
}
