package app.launcher;

import java.util.Map;

/**
 * Runs location detection for the event and holds when a new location was saved.
 */
public class LocationChangeCaptureCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        // Evaluating this condition is not a pure check: each call hands the event intent to the
        // manager, which may save a location.
        LocationDetectionManager manager = ComponentFactory.getComponent(LocationDetectionManager.class);
        boolean changed = manager.onWifiStateChanged(conditionContext.getIntent());
        Logger.d("LocationChangeCaptureCondition", "location changed: " + changed);
        return changed;
    }
}
