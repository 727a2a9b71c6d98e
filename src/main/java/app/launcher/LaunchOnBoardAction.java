/*
 * Resets the launcher components through LauncherUtils using the event's context; the parameters
 * are not used.
 */
package app.launcher;

import java.util.Map;

public class LaunchOnBoardAction implements EventAction {

	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {
		LauncherUtils.resetLauncherComponents(eventContext.getContext());

	}

}
