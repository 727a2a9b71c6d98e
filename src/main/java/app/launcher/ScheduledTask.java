package app.launcher;

import android.content.Context;

/**
 * ScheduledTask defines task interface for re-occurring scheduler.
 *
 */
public interface ScheduledTask
{
	/**
	 * Runs the task.
	 *
	 * @param ctx context instance
	 * @return result of the run
	 */
	 boolean run(Context ctx);
}
