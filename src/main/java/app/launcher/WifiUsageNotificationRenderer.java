/*
 * Renders the Wi-Fi usage notification with the Wi-Fi icon and a fixed content string from
 * resources.
 */
package app.launcher;

import com.zenvolio.mobilemd.R;

public class WifiUsageNotificationRenderer extends AbstractNotificationRenderer{

    @Override
    public int getIconResId() {
        return R.drawable.ic_wifi;
    }

    @Override
    protected String getExpandedText() {
        String text = activity.getResources().getString(R.string.wifi_usage_notification_content);
        return text;
    }
}
