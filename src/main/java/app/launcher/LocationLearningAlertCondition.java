package app.launcher;

import java.util.Map;

/**
 * Holds while no address learning alert is shown, so only one question is asked at a time.
 */
public class LocationLearningAlertCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        // Only the ADDRESS_LEARNING_CONFIRM category is looked at; alerts of other categories
        // never block.
        Alert alert = ComponentFactory.getComponent(AlertManager.class)
                .getAlertByCategory(Alert.AlertCategory.ADDRESS_LEARNING_CONFIRM);
        return alert == null;
    }
}
