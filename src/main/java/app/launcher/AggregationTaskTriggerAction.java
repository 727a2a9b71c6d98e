/*
 * Runs a partial aggregation from the current moment and logs once before it and once after it
 * returns.
 */
package app.launcher;

import android.content.Context;

import java.util.Map;

/**
 * Triggers the aggregation of usage data for one day.
 */
public class AggregationTaskTriggerAction implements EventAction {

	@Override
	public void execute(final EventContext eventContext, final Map<String, String> params) {

		Context context = eventContext.getContext();
		// The starting point is the current time in epoch milliseconds.
		long since = DateUtil.now().getTime();
		Logger.i("AggregationTaskTriggerAction", "start to aggregate data for one day since:" + since);
		// If this call throws, the completion message is never logged.
		AggregatorRunner.runPartialAggregation(context, since);
		
		Logger.i("AggregationTaskTriggerAction", "aggregation trigger task is done!");
	}

}
