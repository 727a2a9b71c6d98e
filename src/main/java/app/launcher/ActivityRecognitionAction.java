/*
 * Starts or stops activity recognition through a newly created ActivityRecognitionManager,
 * depending on the "start" parameter.
 */
package app.launcher;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.Map;

public class ActivityRecognitionAction implements EventAction {

	@Override
	public void execute(final EventContext eventContext, final Map<String, String> params) {
		// Only "true", in any letter case, means start; a missing or other value means stop.
		boolean start = Boolean.valueOf(params.get("start"));
		ActivityRecognitionManager manager = new ActivityRecognitionManager(ApplicationMobileMD.getAppContext());
		if (start ) {
			manager.onStart();
		} else {
			manager.onStop();
		}
	}

}
