package app.launcher;

import java.util.Map;

/**
 * Holds when the user's "don't remind me" choice for the category (and subCategory) equals
 * "expected" (false when absent).
 */
public class UserDrmEnabledCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        String category = params.get(ConditionKeys.ParamKey.category.name());
        if (StringUtils.isEmpty(category)) {
            Logger.w("UserDrmEnabledCondition", "category is empty!");
            return false;
        }
        // Empty or absent means the whole category is asked. Names must match the enum constants
        // exactly; an unknown category or subcategory throws IllegalArgumentException.
        String subCategory = params.get(ConditionKeys.StateKey.subCategory.name());
        // Only "true", in any case, parses as true; absent gives false.
        boolean expected = Boolean.parseBoolean(params.get(ConditionKeys.ParamKey.expected.name()));

        // The store keeps the "don't remind me" checkbox value under its enabled flag.
        boolean dontRemind = AlertSettingsStore.create(conditionContext.getContext()).isAlertEnabled(
                Alert.AlertCategory.valueOf(category),
                StringUtils.isEmpty(subCategory) ? null : Alert.AlertSubCategory.valueOf(subCategory));
        Logger.d("UserDrmEnabledCondition", category + " dontRemind|expected:" + dontRemind + "|" + expected);
        return dontRemind == expected;
    }
}
