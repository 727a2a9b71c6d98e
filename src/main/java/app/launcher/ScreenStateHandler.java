package app.launcher;

import android.content.Intent;

/**
 * Starts the data collector when the screen turns on or off, for the events the policy has rules
 * for.
 */
public class ScreenStateHandler extends BroadcastEventHandler {

	@Override
	protected EventFilter[] getFilters() {
		return new EventFilter[] {
				new EventFilter(EventHandler.EventName.EVENT_SCREEN_ON.name(), Intent.ACTION_SCREEN_ON),
				new EventFilter(EventHandler.EventName.EVENT_SCREEN_OFF.name(), Intent.ACTION_SCREEN_OFF) };
	}

	@Override
	protected void handleIntent(Intent intent) {
		Logger.d("ScreenStateHandler", "Screen state: " + intent.getAction());
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			startDataCollector(EventHandler.EventName.EVENT_SCREEN_ON.name());
		} else {
			startDataCollector(EventHandler.EventName.EVENT_SCREEN_OFF.name());
		}
	}
}
