package app.launcher;

import java.util.Map;

/**
 * Compares the saved location mode with currentLocationMode and the mode before the last change
 * with lastLocationMode (mode names, case ignored). An absent param matches any mode.
 */
public class LocationChangeStatusCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        String current = params.get(ConditionKeys.ParamKey.currentLocationMode.name());
        String last = params.get(ConditionKeys.ParamKey.lastLocationMode.name());

        LocationDetectionManager manager = ComponentFactory.getComponent(LocationDetectionManager.class);
        // Params are compared with the enum constant names of these modes, case ignored.
        String savedMode = manager.getSavedLocationMode().name();
        String previousMode = manager.getPreviousLocationMode().name();
        Logger.d("LocationChangeStatusCondition", "previous|current:" + previousMode + "|" + savedMode);

        // An empty param counts as absent, like null, so either check is switched off by leaving
        // it blank.
        if (!StringUtils.isEmpty(current) && !current.equalsIgnoreCase(savedMode)) {
            return false;
        }
        return StringUtils.isEmpty(last) || last.equalsIgnoreCase(previousMode);
    }
}
