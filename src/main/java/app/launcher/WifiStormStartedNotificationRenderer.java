/*
 * Renders the Wi-Fi storm started notification with a fixed content string. Its one action logs an
 * analytics event and opens the system Wi-Fi settings.
 */
package app.launcher;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.zenvolio.mobilemd.R;

public class WifiStormStartedNotificationRenderer extends AbstractNotificationRenderer {

    @Override
    protected View createExpandedView() {

        // add actionitem card to go to wifi settings page
        CardAction actionItem = addAction(R.drawable.icon_setup, activity.getString(R.string.goto_wifi_settings), null);
        actionItem.getLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // log the event
                EventLogger.logEvent(Analytics.ActivityType.WiFiStormStartedRender, Analytics.ActionType.SETTINGS_PRESSED);
                activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        return super.createExpandedView();
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_wifi;
    }

    @Override
    protected String getExpandedText() {
        String text = activity.getResources().getString(R.string.wifi_storm_start_content);
        return text;
    }
}
