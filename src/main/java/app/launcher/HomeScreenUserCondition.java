package app.launcher;

import java.util.Map;

/**
 * Holds when "Mobie is the default launcher" equals the homeScreenUser param (false when absent).
 */
public class HomeScreenUserCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        // Only "true", in any case, parses to true; null or any other text gives false.
        boolean expected = Boolean.parseBoolean(params.get(ConditionKeys.ParamKey.homeScreenUser.name()));
        boolean homeScreenUser = LauncherUtils.isDefaultLauncher(conditionContext.getContext());
        Logger.d("HomeScreenUserCondition", "homeScreenUser|expected:" + homeScreenUser + "|" + expected);
        return homeScreenUser == expected;
    }
}
