/*
 * Holds when LocationSetupUtil reports location enabled while location mode for the context is not
 * on.
 */
package app.launcher;

import java.util.Map;

public final class WifiNotSsidCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        return LocationSetupUtil.isLocationEnabled()
          && !LocationSetupUtil.isLocationModeOn(conditionContext.getContext());
    }
}
