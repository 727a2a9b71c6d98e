/*
 * Records the current wall-clock time in milliseconds under "upload_usagelog_eventFiredLastTime"
 * in the default shared preferences.
 */
package app.launcher;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class UploadEventTriggerTimeStoreAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> attrs) {
        Logger.i("UploadEventTriggerTimeStoreAction", "ECA - Store Uploading Event Trigger Time ...");

        long eventFiredLastTime = System.currentTimeMillis();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getContext());
        // commit writes synchronously, so the timestamp is on disk when execute returns.
        preferences.edit().putLong("upload_usagelog_eventFiredLastTime", eventFiredLastTime).commit();
    }

}
