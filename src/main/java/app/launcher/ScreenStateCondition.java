package app.launcher;

import java.util.Map;

/**
 * Holds when the screen state equals the isScreenOn param (false when absent).
 */
public class ScreenStateCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        boolean expected = Boolean.parseBoolean(params.get(ConditionKeys.ParamKey.isScreenOn.name()));
        boolean screenOn = LauncherUtils.isScreenOn(conditionContext.getContext());
        Logger.d("ScreenStateCondition", "screenOn|expected:" + screenOn + "|" + expected);
        return screenOn == expected;
    }
}
