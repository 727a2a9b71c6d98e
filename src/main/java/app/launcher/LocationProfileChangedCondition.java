package app.launcher;

import android.content.Intent;

import java.util.Map;

/**
 * For a profile change event (extras ssid, mode code, name): holds when an SSID is given and, if
 * the currentLocationMode param is set, the mode matches it. The state "ssid|mode|name" goes to
 * the context params.
 */
public class LocationProfileChangedCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        Intent intent = conditionContext.getIntent();
        String ssid = intent.getStringExtra("ssid");
        if (StringUtils.isEmpty(ssid)) {
            return false;
        }
        int mode = intent.getIntExtra("mode", LocationInfo.LocationMode.UNKNOWN.getCode());
        String expectedMode = params.get(ConditionKeys.ParamKey.currentLocationMode.name());
        if (!StringUtils.isEmpty(expectedMode)
                && LocationInfo.LocationMode.valueOf(expectedMode).getCode() != mode) {
            return false;
        }
        conditionContext.getParams().put(ConditionKeys.StateKey.state.name(),
                ssid + "|" + mode + "|" + StringUtils.nullToEmpty(intent.getStringExtra("name")));
        return true;
    }
}
