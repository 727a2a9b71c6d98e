/*
 * On Android below 4.3 this always holds; on 4.3 and later it holds only when LocationSetupUtil
 * reports a home location.
 */
package app.launcher;

import java.util.Map;

public class NoLocationWifiCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {

        if (!LocationSetupUtil.isJellyBeanMr2OrLater()) {
            Logger.v("NoLocationWifiMappedCondition", "below 4.3...");
            return true;
        }

        return LocationSetupUtil.hasHomeLocation();
    }
}
