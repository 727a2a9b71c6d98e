package app.launcher;

import java.util.Map;

/**
 * Low battery state: not charging, level within [minBatteryLevel, maxBatteryLevel] and the save
 * battery state equal to isInSaveBatteryState (false when absent). The level goes to the context
 * params.
 */
public class LowBatteryCheckStatesCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        String minStr = params.get(ConditionKeys.ParamKey.minBatteryLevel.name());
        String maxStr = params.get(ConditionKeys.ParamKey.maxBatteryLevel.name());
        // Absent bounds cover the full 0..100 range, so with no params any level passes.
        int min = StringUtils.isEmpty(minStr) ? 0 : Integer.parseInt(minStr);
        int max = StringUtils.isEmpty(maxStr) ? 100 : Integer.parseInt(maxStr);
        // parseBoolean gives false for null or anything but "true", case ignored.
        boolean expectSaving = Boolean.parseBoolean(params.get(ConditionKeys.ParamKey.isInSaveBatteryState.name()));

        // While charging the method returns before the level is stored in the context params.
        if (BatteryInfo.isCharging(conditionContext.getContext())) {
            return false;
        }
        int level = BatteryInfo.getBatteryLevel(conditionContext.getContext());
        conditionContext.getParams().put(ResultVariable.currentBatteryLevel.name(), String.valueOf(level));
        boolean saving = new DeviceStateManager(conditionContext.getContext()).getStateStore().isInSaveBatteryState();

        Logger.d("LowBatteryCheckStatesCondition", "level|min|max|saving:" + level + "|" + min + "|" + max + "|" + saving);
        return level >= min && level <= max && saving == expectSaving;
    }
}
