package app.launcher;

import android.content.Intent;

import com.zenvolio.mobilemd.location.geofence.GeofenceLocationCaptureService;

import java.util.Map;

/**
 * Starts a one-fix capture of the current street address when location service is on (API 18 or
 * later); the captured address comes back as eca.LOCATION_LEARNING.HOURLY.
 */
public class GeofenceLocationAddressCheckAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        // Both checks must pass; otherwise no capture starts and nothing is reported.
        if (!LocationSetupUtil.isJellyBeanMr2OrLater() || !LocationSetupUtil.isLocationEnabled()) {
            Logger.d("GeofenceLocationAddressCheckAction", "location service not available");
            return;
        }
        // Nothing comes back here; the address arrives later as a separate event.
        ctx.getContext().startService(new Intent(ctx.getContext(), GeofenceLocationCaptureService.class));
    }
}
