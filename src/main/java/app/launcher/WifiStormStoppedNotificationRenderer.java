/*
 * Renders the Wi-Fi storm stopped notification with a Wi-Fi icon and a fixed content string. It
 * adds no actions of its own.
 */
package app.launcher;

import com.zenvolio.mobilemd.R;

public class WifiStormStoppedNotificationRenderer extends AbstractNotificationRenderer {

    @Override
    public int getIconResId() {
        return R.drawable.icon_wifi;
    }

    @Override
    protected String getExpandedText() {
        String text = activity.getResources().getString(R.string.wifi_storm_stop_content);
        return text;
    }

}
