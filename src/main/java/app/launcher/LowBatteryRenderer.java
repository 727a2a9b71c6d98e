package app.launcher;

import com.zenvolio.mobilemd.R;

/**
 * Low battery card. The state "batteryLevel=..;remainingHours=.." gives the text; the state
 * LOW_BATTERY_REBOOTED says the power settings were restored.
 */
public class LowBatteryRenderer extends AbstractNotificationRenderer {

    @Override
    public int getIconResId() {
        return R.drawable.ic_battery;
    }

    @Override
    protected String getExpandedText() {
        String state = item.getState();
        // Checked before parsing, case ignored, since this state holds no key=value pairs.
        if ("LOW_BATTERY_REBOOTED".equalsIgnoreCase(state)) {
            return activity.getString(R.string.notification_tray_body_text_power_setting_restored);
        }
        String level = "";
        String hours = "";
        if (state != null) {
            for (String part : state.split(";")) {
                // Pairs without exactly one '=' are skipped; a missing key leaves its text empty,
                // e.g. "batteryLevel=15" gives empty hours.
                String[] keypair = part.split("=");
                if (keypair.length == 2 && "batteryLevel".equals(keypair[0])) {
                    level = keypair[1];
                } else if (keypair.length == 2 && "remainingHours".equals(keypair[0])) {
                    hours = keypair[1];
                }
            }
        }
        return activity.getString(R.string.low_battery_content, level, hours);
    }
}
