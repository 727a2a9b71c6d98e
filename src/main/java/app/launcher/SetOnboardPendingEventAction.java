/*
 * Sets the event parameter as OnBoardManager's pending event, or clears the pending event when the
 * parameter is null or empty.
 */
package app.launcher;

import java.util.Map;

public class SetOnboardPendingEventAction implements EventAction {

	@Override
	public void execute(EventContext eventContext,
			Map<String, String> parameters) {
		String event = parameters.get("event");
		Logger.i("SetOnboardPendingEventAction", "" + event);
		OnBoardManager onBoardManager = ComponentFactory.getComponent(OnBoardManager.class);
		if (event != null && !event.equals("")) {
			onBoardManager.setPendingEvent(event);
		} else {
			onBoardManager.clearPendingEvent();
		}
	}

}
