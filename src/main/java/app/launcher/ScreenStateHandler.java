package app.launcher;

import android.content.Intent;

/**
 * Starts the data collector when the screen turns on, if the policy has a rule for the event.
 */
public class ScreenStateHandler extends BroadcastEventHandler {

	@Override
	protected EventFilter[] getFilters() {
		return new EventFilter[] { new EventFilter(
				EventHandler.EventName.EVENT_SCREEN_ON.name(), Intent.ACTION_SCREEN_ON) };
	}

	@Override
	protected void handleIntent(Intent intent) {
		Logger.d("ScreenStateHandler", "Screen state: " + intent.getAction());
		startDataCollector(EventHandler.EventName.EVENT_SCREEN_ON.name());
	}
}
