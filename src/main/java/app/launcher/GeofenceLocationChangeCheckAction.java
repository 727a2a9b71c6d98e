package app.launcher;

import android.content.Intent;

import java.util.Map;

/**
 * While the current location comes from a geofence (solution 1) and Wi-Fi is connected, runs Wi-Fi
 * detection again so a Wi-Fi result can replace it.
 */
public class GeofenceLocationChangeCheckAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        LocationDetectionManager manager = ComponentFactory.getComponent(LocationDetectionManager.class);
        // Only under solution 1 with Wi-Fi connected; in any other state nothing happens.
        if (manager.getLocationDetectionSolution() == 1 && NetworkUtils2.isWifiConnected(ctx.getContext())) {
            // This synthetic intent stands in for a Wi-Fi change; the result is only logged.
            boolean changed = manager.onWifiStateChanged(new Intent("eca.REVALUATE_LOCATION"));
            Logger.d("GeofenceLocationChangeCheckAction", "wifi location changed: " + changed);
        }
    }
}
