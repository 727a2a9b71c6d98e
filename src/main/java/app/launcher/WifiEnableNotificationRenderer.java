package app.launcher;

import com.zenvolio.mobilemd.R;

public class WifiEnableNotificationRenderer extends AbstractNotificationRenderer {
    @Override
    public int getIconResId() {
        return R.drawable.ic_wifi;
    }

    private String replaceCurrentLocation(String text) {
        // Uses the saved location mode. The Wi-Fi disable renderer uses the previous mode instead.
        LocationInfo.LocationMode locationType = ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationMode();
        if (locationType == LocationInfo.LocationMode.HOME) {
            text = text.replace("{currentLocation}", activity.getString(R.string.wifi_home));
        } else if (locationType == LocationInfo.LocationMode.OFFICE) {
            text = text.replace("{currentLocation}", activity.getString(R.string.wifi_workplace));
        } else {
            text = text.replace("{currentLocation}", activity.getString(R.string.wifi_public));
        }
        return text;
    }

    @Override
    protected String getExpandedText() {
        String text = activity.getString(R.string.wifi_enable_notification_content);
        // replace {SSID} of notification body with the actual value
        WifiConnectedPrefs wifiPrefs = new WifiConnectedPrefs(activity);
        // the last wifi SSID that the device connected to
        String ssid = wifiPrefs.getWifiConnectedTo();
        // the current location for the device
        LocationInfo.LocationMode locationMode = ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationMode();
        // Only the masked form of the SSID goes to the log.
        LocationMaskedValue lmv = new LocationMaskedValue(ssid);
        // locationMode.name() throws if the mode is null.
        Logger.i("WifiEnableNotificationRenderer", "Connected to: " + lmv.getDisplayValue() + " at: " + locationMode.name());
        // now replace {SSID} with actual ssid
        text = text.replace("{SSID}", ssid);
        // now replace {currentLocation} base on current location
        text = replaceCurrentLocation(text);
        return text;

    }

}
