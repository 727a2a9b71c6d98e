package app.launcher;

import android.content.Intent;

public class BatteryStateChangeHandler extends BroadcastEventHandler {

	/**
	 * A change must exceed this many levels to start a collection. A rule without "delta" gives
	 * -1, which lets every broadcast through.
	 */
	private int levelDelta = 1;
	private int lastLevel = 0;

	public BatteryStateChangeHandler() {
		PolicyRule rule = PolicyManager.getInstance().getRule(
				EventHandler.EventName.EVENT_BATTERY_CHANGE.name()); // rule loaded from the policy
		levelDelta = rule != null ? rule.getDelta() : 1;
	}

	@Override
	protected EventFilter[] getFilters() {
		return new EventFilter[] { new EventFilter(
				EventHandler.EventName.EVENT_BATTERY_CHANGE.name(),
				Intent.ACTION_BATTERY_CHANGED) };
	}

	@Override
	protected void handleIntent(Intent intent) {
		int level = intent.getIntExtra("level", 0);
		Logger.d("BatteryStateChangeHandler", "Battery Change level: " + level
				+ " pre level : " + lastLevel + " delta : " + levelDelta);

		// Strictly greater: with delta 1, a move from 50 to 52 collects but 50 to 51 does not.
		// lastLevel starts at 0, so the first reading above delta always collects.
		if (StrictMath.abs(level - lastLevel) > levelDelta) {
			lastLevel = level;
			startDataCollector(EventHandler.EventName.EVENT_BATTERY_CHANGE
					.name());
		}
	}
}
