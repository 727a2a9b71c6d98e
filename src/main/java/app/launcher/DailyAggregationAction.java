/*
 * Event action that logs the start of daily aggregation, then hands the event's context to
 * AggregatorRunner.runAggregation.
 */
package app.launcher;

import java.util.Map;

public class DailyAggregationAction implements EventAction {

    @Override
    public void execute(EventContext eventContext, Map<String, String> params) {
       Logger.v("DailyAggregaterTaskAction", "daily aggregation is starting...");

        AggregatorRunner.runAggregation(eventContext.getContext());
    }
}
