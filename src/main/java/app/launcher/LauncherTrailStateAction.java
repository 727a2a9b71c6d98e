/*
 * When this app is the default launcher, takes the source extra from the intent and puts it,
 * together with the State value TrailState, into editors of the OnBoard preferences. Otherwise it
 * only logs a warning.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class LauncherTrailStateAction implements EventAction {

	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {

		Context context = eventContext.getContext();
		if (LauncherUtils.isDefaultLauncher(context)) {
			Intent intent = eventContext.getIntent();
			// getStringExtra gives null when the intent has no source extra.
			String source = intent.getStringExtra("source");
			PreferencesManager preferencesManager = ComponentFactory.getComponent(PreferencesManager.class);
			preferencesManager.getPreferences("OnBoard").edit().putString("Source", source);
			Logger.v("LauncherTrailStateAction", "mobie is default launcher, and source is :" + source);

			ComponentFactory.getComponent(PreferencesManager.class).getPreferences("OnBoard").edit().putString("State", "TrailState");

		} else {
			Logger.w("LauncherTrailStateAction", "Mobie is not set default launcher");
		}

	}

}
