/*
 * Starts PreferencesLocationCenter in a new task from the event's context, and does nothing when
 * the context is null. The NEW_TASK flag lets a non-Activity context start it.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.mobilemd.launcherui.prefs.PreferencesLocationCenter;

import java.util.Map;

public class OpenLocationPrefsAction implements EventAction {

	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {
		Context context = eventContext.getContext();
		if (context != null) {
			Intent intent = new Intent(context, PreferencesLocationCenter.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
