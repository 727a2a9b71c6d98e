package app.launcher;

import android.content.Intent;

/**
 * Records the in-use and idle battery drain at each screen change, and starts the data collector
 * when the screen turns on, if the policy has a rule for the event.
 */
public class ScreenStateHandler extends BroadcastEventHandler {

	@Override
	protected EventFilter[] getFilters() {
		return new EventFilter[] { new EventFilter(
				EventHandler.EventName.EVENT_SCREEN_ON.name(), Intent.ACTION_SCREEN_ON), new EventFilter(
				EventHandler.EventName.EVENT_SCREEN_ON.name(), Intent.ACTION_SCREEN_OFF) };
	}

	@Override
	protected void handleIntent(Intent intent) {
		Logger.d("ScreenStateHandler", "Screen state: " + intent.getAction());
		BatteryDrainRecorder recorder = BatteryDrainRecorder.getInstance(context);
		// Each drain check runs before recordScreenState, so it still measures the period this
		// change ends.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			// the in-use period ends and an idle period starts
			recorder.checkForegroundDrain();
			recorder.recordScreenState(true);
		} else {
			// the idle period ends and an in-use period starts
			recorder.checkIdleDrain();
			recorder.recordScreenState(false);
			recorder.saveLatestForegroundState(EventHandler.EventName.EVENT_SCREEN_ON.name());
			// Only screen-on starts the collector. Screen-off just records drain.
			startDataCollector(EventHandler.EventName.EVENT_SCREEN_ON.name());
		}
	}
}
