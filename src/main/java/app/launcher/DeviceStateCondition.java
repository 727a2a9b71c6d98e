/*
 * Compares the device's stored save-battery state, read through a new DeviceStateManager on each
 * call, with the isInSaveBatteryState policy parameter. The condition holds when the two agree.
 */
package app.launcher;

import app.launcher.ConditionKeys.ParamKey;

import java.util.Map;

public class DeviceStateCondition implements EventCondition {

    @Override
    public boolean evaluate(EventContext context, Map<String, String> params) {
        boolean isTrue = false;

        // Null or empty params give false, so an empty policy never matches.
        if (params == null || params.size() == 0) {
            Logger.w("DeviceStateCondition", "conditionParameters is empty!");
            return false;
        }
        
        String isInSaveBatteryStateParam = params.get(ParamKey.isInSaveBatteryState.name());
        
        // A missing value parses as false, so a params map without this key matches only when the
        // device is not in save-battery state.
        boolean isInSaveBatteryStateCondition = Boolean.parseBoolean(isInSaveBatteryStateParam);
        
        DeviceStateManager deviceStateManager = new DeviceStateManager(context.getContext());

        boolean stateInSaveBatteryState = deviceStateManager.getStateStore().isInSaveBatteryState();

        Logger.v("DeviceStateCondition", "input param isInSaveBatteryState = "
                + isInSaveBatteryStateCondition + ", device in saveBatteryState = " + stateInSaveBatteryState);

        isTrue = (stateInSaveBatteryState == isInSaveBatteryStateCondition);

        return isTrue;
    }

}
