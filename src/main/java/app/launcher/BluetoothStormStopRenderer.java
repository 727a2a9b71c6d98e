/*
 * Text-only Bluetooth card: the default expanded view shows the storm-stop content string under a
 * Bluetooth icon.
 */
package app.launcher;

import com.zenvolio.mobilemd.R;

public class BluetoothStormStopRenderer extends AbstractNotificationRenderer {

	@Override
	public int getIconResId() {
		return R.drawable.icon_bluetooth;
	}

    @Override
    protected String getExpandedText() {
        return activity.getResources().getString(R.string.bt_storm_stop_content);
    }
}
