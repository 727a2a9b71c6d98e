package app.launcher;

import java.util.Map;

/**
 * Holds when the presence of an alert of the given category equals "expected" (false when
 * absent).
 */
public class NotificationExistenceCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        String category = params.get(ConditionKeys.ParamKey.category.name());
        if (StringUtils.isEmpty(category)) {
            Logger.w("NotificationExistenceCondition", "category is empty!");
            return false;
        }
        boolean expected = Boolean.parseBoolean(params.get(ConditionKeys.ParamKey.expected.name()));
        boolean exists = ComponentFactory.getComponent(AlertManager.class)
                .getAlertByCategory(Alert.AlertCategory.valueOf(category)) != null;
        return exists == expected;
    }
}
