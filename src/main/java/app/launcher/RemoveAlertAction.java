package app.launcher;

import java.util.Map;

/**
 * Removes the alert of the category named in the params.
 */
public class RemoveAlertAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        String category = params.get(ConditionKeys.StateKey.category.name());
        if (StringUtils.isEmpty(category)) {
            Logger.w("RemoveAlertAction", "category is empty!");
            return;
        }
        // Removes only alerts from the BACKEND channel. valueOf throws for an unknown category
        // name.
        ComponentFactory.getComponent(AlertManager.class)
                .removeAlertByCategory(Alert.AlertChannel.BACKEND, Alert.AlertCategory.valueOf(category));
    }
}
