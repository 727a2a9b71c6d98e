/*
 * Compares the OnBoardManager flag named by the "key" parameter with the boolean "value"
 * parameter, and passes when they agree.
 */
package app.launcher;

import java.util.Map;

public class MessageShownOnceCheckCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        final String tag = "MessageShownOnceCheckCondition";
        final String key = ConditionKeys.ParamKey.key.name();
        final String exp = ConditionKeys.ParamKey.value.name();

        final String keyName = params.get(key);
        final String expValue = params.get(exp);

        // Both parameters are required; if either is missing, the check fails.
        if (keyName == null || expValue == null) {
            Logger.w(tag, "parameters is not valid!");
            return false;
        }

        OnBoardManager onBoardManager = ComponentFactory.getComponent(OnBoardManager.class);

        boolean actual = onBoardManager.isFlagSet(keyName);

        // Boolean.valueOf treats anything but "true" (ignoring case) as false, so value "yes" with
        // the flag unset passes.
        boolean expected = Boolean.valueOf(expValue);

        boolean checked = expected == actual;

        Logger.d(tag, "KEY=" + keyName + " Expected=" + expValue + " Actual=" + actual
          + " RETURN=" + checked);

        return checked;
    }
}
