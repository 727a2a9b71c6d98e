/*
 * The catch-up runs first and the column reset second, each with a newly created manager and the
 * event's context.
 */
package app.launcher;

import android.content.Context;

import java.util.Map;

/**
 * Runs the daily aggregation catch-up and the table column reset.
 */
public class ApplicationUpgradeAction implements EventAction {

	@Override
	public void execute(final EventContext eventContext, final Map<String, String> params) {
		Logger.i("ApplicationUpgradeAction", "will re-aggreate daily action ...");
		Context context = eventContext.getContext();
		DailyAggregationCatchupManager dailyAggregationCatchupManager = new DailyAggregationCatchupManager();
		// If the catch-up throws, the column reset below does not run.
		dailyAggregationCatchupManager.runCatchup(context);
		
		new TableColumnsResetManager().runColumnReset(context);
	}

}
