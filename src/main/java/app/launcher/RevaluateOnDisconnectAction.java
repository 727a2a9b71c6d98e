package app.launcher;

import java.util.Map;

/**
 * Restores the device state saved when battery saving started and marks it reverted; the
 * revaluateOnDisconnect param, when given, is stored for the next unplug.
 */
public class RevaluateOnDisconnectAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        DeviceStateManager manager = new DeviceStateManager(ctx.getContext());
        PowerSaveSettingsStore store = manager.getStateStore();
        if (store.isInSaveBatteryState()) {
            manager.restoreState();
            // Marked reverted only after a restore, and only when a saved state existed.
            store.setReverted(true);
        }
        String revaluate = params.get(ConditionKeys.ParamKey.revaluateOnDisconnect.name());
        // A missing param leaves the stored setting as it was. Any value other than "true" stores
        // false.
        if (revaluate != null) {
            store.setRevaluateOnDisconnect(Boolean.parseBoolean(revaluate));
        }
    }
}
