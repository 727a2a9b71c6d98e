package app.launcher;

import java.util.Map;

/**
 * Holds when Wi-Fi is switched off.
 */
public class WifiDisabledCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        // Params are ignored; only the current Wi-Fi state counts.
        return NetworkUtils2.isWifiDisabled(conditionContext.getContext());
    }
}
