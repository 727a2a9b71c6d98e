/*
 * Saves app usage at a fixed interval while the screen is on. initialize(context, handler) reads
 * the interval from AppConfig and posts a delayed task on the given handler. Each run saves
 * through the UsageStoreProvider component's store when the screen is on, then reposts itself
 * until shutdown sets the stopped flag.
 */
package app.launcher;

import android.content.Context;
import android.os.Handler;

public class AppUsagePeriodicCheck implements Initializer {

    private Handler handler;
    private boolean stopped;
    private int intervalSeconds = 0;

    /**
     * This form does nothing; scheduling starts only through the overload that takes a Handler.
     */
    @Override
    public void initialize(Context context) {
    }

    @Override
    public void initialize(Context context, Handler handler) {
        this.intervalSeconds = AppConfig.getAppUsageMonitorInterval();
        this.handler = handler;

        stopped = false;
        scheduleCheck(context);
    }

    @Override
    public void shutdown(Context context) {
        stopped = true;
    }

    /**
     * stopped is checked only when posting. A task already queued at shutdown still runs once,
     * saving if the screen is on, and then does not repost. The delay is intervalSeconds * 1000L,
     * so 300 s becomes 300000 ms, and the long multiply keeps large intervals from overflowing
     * int.
     */
    private void scheduleCheck(final Context context) {
        if (stopped) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean screenOn = LauncherUtils.isScreenOn(context);

                if (screenOn) {
                    Logger.v("AppUsagePeriodicCheckHandler", "screen on. can go.");
                    ComponentFactory.getComponent(UsageStoreProvider.class).getUsageStore().saveUsage();
                }

                scheduleCheck(context);

            }
        }, intervalSeconds * 1000L);
    }

}
