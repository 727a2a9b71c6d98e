package app.launcher;

import android.content.Context;

/**
 * Interface for data aggregation task
 *
 */
public interface AggregationTask {

    /**
     * Execute task
     * @param context The context
     */
    void execute(Context context);

    /**
     * @param context The context
     * @param startTime The range start in milliseconds
     * @param endTime The range end in milliseconds
     */
    void aggregateRange(Context context, long startTime, long endTime);
}
