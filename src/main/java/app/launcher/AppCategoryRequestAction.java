/*
 * Event action that starts AppGrouperService with the pending app category request action, unless
 * the default shared preference prefs_collection_app_mapping_request_key2 is already true.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvolio.mobilemd.apps.AppGrouperService;

import java.util.Map;

public class AppCategoryRequestAction implements EventAction {

    @Override
    public void execute(EventContext eventContext, Map<String, String> params) {
        final Context ctx = eventContext.getContext();
        SharedPreferences userPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A missing flag reads as false, so the request goes out on every firing until something
        // stores true.
        boolean currentStatus = userPreferences.getBoolean("prefs_collection_app_mapping_request_key2", false);
        if(!currentStatus) {
            sendAppGrouperRequest(ctx);
        }
    }

    private void sendAppGrouperRequest(final Context ctx){
        Intent grouperIntent = new Intent();
        grouperIntent.setAction("ACTION_PENDING_APP_CATEGORY_REQUEST");
        grouperIntent.setClass(ctx, AppGrouperService.class);
        ctx.startService(grouperIntent);
    }
}
