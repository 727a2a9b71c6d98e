package app.launcher;

import android.content.Context;

import app.launcher.DeviceStatus.DeviceState;
import app.launcher.PolicyConfig.PolicyKey;

import java.util.Map;

public class BatteryDrainIdleCondition implements Condition {

    @Override
    public boolean evaluate(ConditionContext context, Map<String, String> params) {
        Context ctx = context.getContext();
        int drainThreshold = getDrainThreshold();
        String deviceIdle = DeviceState.DEVICE_IDLE.name();
        return BatteryIdleDrainFastManager.getInstance(ctx).checkDrainThreshold(deviceIdle,drainThreshold);
    }

    private int getDrainThreshold() {
        // The threshold defaults to 100 when the policy has no batteryDrainFastThreshold value.
        int drainThreshold = MobileMDPrefs.getInstance().getInt(PolicyKey.batteryDrainFastThreshold.name(), 100);
        return drainThreshold;
    }
}
