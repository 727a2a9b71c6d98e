/*
 * Bluetooth card whose expanded content is the default text view plus an action that opens the
 * system Bluetooth settings.
 */
package app.launcher;

import android.content.Intent;
import android.view.View;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

import com.zenvolio.mobilemd.R;

public class BluetoothStormStartRenderer extends AbstractNotificationRenderer {
    @Override
    public int getIconResId() {
        return R.drawable.ic_bluetooth;
    }

    @Override
    protected String getExpandedText() {
        return activity.getResources().getString(R.string.bt_storm_start_level2_content);
    }

    @Override
    protected View createExpandedView() {
        // The action is registered with the card before super builds the text view; a click logs
        // SETTINGS_PRESSED and starts the platform Bluetooth settings screen.
        CardAction action = addAction(R.drawable.icon_setup, activity.getString(R.string.goto_bluetooth_settings), null);
        action.getLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	EventLogger.logEvent(ActivityType.BTStormStartedRender, ActionType.SETTINGS_PRESSED);
            	Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            	activity.startActivity(intent);
            }
        });

        return super.createExpandedView();
    }

}
