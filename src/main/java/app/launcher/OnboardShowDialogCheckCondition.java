/*
 * Lets an onboarding dialog group through only when its "dialogGroup" key in the default shared
 * preferences is not set to true.
 */
package app.launcher;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class OnboardShowDialogCheckCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {

        final String TAG = "OnboardShowDialogCheckCondition";
        boolean result;

        String dialogKey = params.get("dialogGroup");

        Logger.i(TAG, "check dialog_group:" + dialogKey);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
          conditionContext.getContext());

        // A stored true blocks the dialog and queues a "no_action" pending action; an unset key
        // defaults to false and passes.
        if (sp.getBoolean(dialogKey, false)) {
            conditionContext.addPendingAction("no_action");
            result = false;
        } else {
            result = true;
        }

        // The group key is copied into the context params whatever the outcome.
        conditionContext.getParams().put("dialogGroup", dialogKey);

        return result;
    }
}
