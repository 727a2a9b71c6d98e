/*
 * Opens the app's settings screen in a new task, choosing the screen by platform version; a null
 * context does nothing.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Map;

public class OpenSettingsAction implements EventAction {

	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {
		Context context = eventContext.getContext();

		if (context != null) {
			Intent intent = new Intent(context, com.zenvolio.mobilemd.launcherui.MobieSettingsActivity.class);
			// On API 11 and older, MdSettingsActivity replaces MobieSettingsActivity.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				intent = new Intent(context, com.zenvolio.mobilemd.ui.MdSettingsActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
