/*
 * Relaunches the home screen through LauncherUtils using the event's context; the parameters are
 * unused.
 */
package app.launcher;

import java.util.Map;

public class OpenDefaultLauncherAction implements EventAction {

	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {
		LauncherUtils.relaunchHome(eventContext.getContext());
	}
}
