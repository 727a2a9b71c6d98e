/*
 * Holds exactly when LocationSetupUtil reports location disabled; the context and parameters are
 * ignored.
 */
package app.launcher;

import java.util.Map;

public final class NegatedStateCondition implements EventCondition {
    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        return !LocationSetupUtil.isLocationEnabled();
    }
}
