/*
 * Opens CustomizedDialogActivity for an event, passing the merged rule and config params as one
 * serializable map in the dialog_extras extra. The event's action is stored as triggerEvent, and
 * also as previousTriggerEvent unless it equals the SET_HOMESCREEN key, ignoring case. When
 * packageName is non-empty, homeScreenType becomes internal if it names this app's own package,
 * ignoring case, and external otherwise.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.mobilemd.ui.onboard.CustomizedDialogActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CustomDialogPopAction implements EventAction {

    @Override
    public void execute(EventContext context, Map<String, String> params) {
        // A copy, so values of this firing do not stay in the rule's shared params.
        params = new HashMap<String, String>(params);
        Map<String, String> configParams = context.getParams();
        if(configParams != null){
            // Config params are copied into the map, overwriting equal keys.
            for(String key : configParams.keySet()){
                params.put(key, configParams.get(key));
            }
        }
        String event = context.getIntent().getAction();
        Context appContext = context.getContext();
        Intent dialogIntent = new Intent(appContext, CustomizedDialogActivity.class);
        params.put("triggerEvent", event);
        if(!OnboardingAction.SET_HOMESCREEN.getKey().equalsIgnoreCase(event)) {
            params.put("previousTriggerEvent", event);
        }
        String packageName = params.get("packageName");
        if(!StringUtils.isEmpty(packageName)){
            String homeScreenType = context.getContext().getPackageName().equalsIgnoreCase(packageName) ? "internal"
                    : "external";

            params.put("homeScreenType", homeScreenType);
        }
        // The cast holds because params is the HashMap made above.
        dialogIntent.putExtra("dialog_extras", (Serializable) params);
        // NEW_TASK lets startActivity work from a context that is not an activity; SINGLE_TOP
        // reuses the dialog if it is already on top.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        appContext.startActivity(dialogIntent);
        String messageId = params.get(ConditionKeys.ParamKey.messageId.name());
        Logger.i("CustomziedDialogPopAction", context.getIntent().getAction()+ " showing message for "+messageId);
    }
}
