package app.launcher;

import java.util.Map;

/**
 * Holds when "the saved location mode is a known one" (not UNKNOWN or UNCONFIRMED) equals
 * "expected" (false when absent). The location name goes to the context params.
 */
public class KnownLocationModeCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        boolean expected = Boolean.parseBoolean(params.get(ConditionKeys.ParamKey.expected.name()));
        LocationInfo.LocationMode mode = ComponentFactory.getComponent(LocationDetectionManager.class)
                .getSavedLocationMode();
        // A null mode counts as known here, because it matches neither UNKNOWN nor UNCONFIRMED.
        boolean known = mode != LocationInfo.LocationMode.UNKNOWN && mode != LocationInfo.LocationMode.UNCONFIRMED;
        // The name is stored whenever the mode is known, even when the condition then returns
        // false.
        if (known) {
            conditionContext.getParams().put(ResultVariable.currentLocation.name(), LauncherUtils.getCurrentLocationName());
        }
        Logger.d("KnownLocationModeCondition", "mode|expected:" + mode + "|" + expected);
        return known == expected;
    }
}
