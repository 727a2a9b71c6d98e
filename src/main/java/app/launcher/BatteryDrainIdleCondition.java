/*
 * Delegates to BatteryIdleDrainFastManager, asking whether drain during the DEVICE_IDLE state
 * meets a threshold read from MobileMDPrefs on every evaluation. The params map is not used.
 */
package app.launcher;

import android.content.Context;

import app.launcher.UsageConstants.DeviceState;
import app.launcher.Settings2.SettingKey;

import java.util.Map;

public class BatteryDrainIdleCondition implements EventCondition {

    @Override
    public boolean evaluate(EventContext context, Map<String, String> params) {
        Context ctx = context.getContext();
        int drainThreshold = getDrainThreshold();
        String deviceIdle = DeviceState.DEVICE_IDLE.name();
        return BatteryIdleDrainFastManager.getInstance(ctx).checkDrainThreshold(deviceIdle,drainThreshold);
    }

    private int getDrainThreshold() {
        // The threshold defaults to 100 when the batteryDrainFastThreshold setting has never been
        // stored.
        int drainThreshold = MobileMDPrefs.getInstance().getInt(SettingKey.batteryDrainFastThreshold.name(), 100);
        return drainThreshold;
    }
}
