package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zenvolio.capture.db.staticdata.StaticDataCollectTask;
import com.zenvolio.capture.receiver.BatteryUsageService;
import com.zenvolio.capture.receiver.NetworkTrafficService;
import com.zenvolio.uploader.monitor.NetworkReceiver;
import com.zenvolio.uploader.monitor.RebootReceiver;

/**
 * The class is a singleton
 */
public final class ActiveCapture {
    /**
     * The tag used to output logs
     */
    private static final String TAG = "ActiveCapture";
    /**
     * The instance
     */
    private static ActiveCapture instance;
    /**
     * The current context
     */
    private Context context;

    /**
     * Start the capture
     *
     * @param context The context
     */
    public static synchronized void start(Context context) {
        // the capture has been started, do nothing;
        if (instance != null) {
            // A second call keeps the first instance and its original context; the new context is
            // ignored.
            Logger.v(TAG, "active capture is already initialized");
            return;
        }
        // create a new one
        instance = new ActiveCapture(context);
        // run it
        instance.startTasks();
    }

    /**
     * Constructor
     * <p>
     * Please use the start() method to start the capture
     *
     * @param context The context
     */
    private ActiveCapture(Context context) {
        // hold the context
        this.context = context;
    }


    /**
     * Start all tasks
     */
    private void startTasks() {

        // load the policy
        PolicyManager.getInstance().loadPolicy(context);

        // start the battery alarm
        scheduleBatteryAlarm();

        // Scheduled after the battery alarm, so both alarms are set before the receivers are
        // enabled.
        scheduleDataUsageAlarm();

        // Enable the network receiver so that network status changes get registered.
        enableNetworkReceiver();

        //Enable the reboot receiver
        enableRebootReceiver();

        // start collecting static data after a delay
        TaskScheduler.getInstance().scheduleTaskDelayed(context,
                new StaticDataCollectTask(), 120L);

        // Both services are started with the same event name; each receives it under the
        // "eventName" extra.
        notifyNetworkService("EVENT_APP_STARTED");
        notifyBatteryService("EVENT_APP_STARTED");
    }

    /**
     * Skips scheduling entirely when the interval is zero or negative, so no alarm is set for that
     * case.
     */
    private void scheduleDataUsageAlarm() {
        if (AppConfig.getDataUsageCheckInterval() <= 0) {
            Logger.e(TAG, "Either policy is null or dataUsageCheckInterval is lower than 0.");
            return;
        }
        // The interval is read a second time here, so a policy change between the two reads is not
        // rechecked.
        long interval = AppConfig.getDataUsageCheckInterval();
        Logger.v(TAG, " New dataUsageCheckInterval interval is :" + interval);
        // convert to milliseconds
        final long triggerInterval = interval * 60000L;
        // schedule the data usage alarm
        try {
            new AlarmScheduler().setDataUsageAlarm(context, triggerInterval);
        } catch (Exception e) {
            Logger.v(TAG, " Failed to set up data usage alarm   : " + e);
        }
    }

    /**
     * Start collecting battery data periodically
     */
    private void scheduleBatteryAlarm() {
        // set the battery interval
        long interval = 0;
        // If reading the interval throws, interval stays 0 and the alarm below is still set with a
        // zero trigger interval.
        try {
            if (AppConfig.getBatteryCheckInterval() <= 0) {
                Logger.e(TAG, "Either policy is null or batteryCheckInterval is lower than 0.");
                return;
            }
            interval = AppConfig.getBatteryCheckInterval();
            Logger.v(TAG, " New battery interval is :" + interval);
        } catch (Exception e) {
            Logger.v(TAG, " Failed to set up alarm   : " + e);
        }
        // convert it to milliseconds
        final long triggerInterval = interval * 60000L;
        // schedule the battery alarm
        try {
            // Any failure from the scheduler is logged and swallowed so the remaining startup
            // steps still run.
            new AlarmScheduler().setBatteryAlarm(context, triggerInterval);
        } catch (Exception e) {
            Logger.v(TAG, " Failed to set up alarm   : " + e);
        }
    }

    /**
     * Enable network receiver
     */
    private void enableNetworkReceiver() {
        // Enabling at runtime lets the receiver get broadcasts only after capture has started;
        // DONT_KILL_APP keeps the process alive.
        ComponentName componentName = new ComponentName(context,
                NetworkReceiver.class);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Same pattern as the network receiver: enabled only once capture starts, without killing the
     * app.
     */
    private void enableRebootReceiver() {
        ComponentName componentName = new ComponentName(context,
                RebootReceiver.class);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Notify network service
     *
     * @param intentAction The event name
     */
    private void notifyNetworkService(String intentAction) {
        // Explicit intent targeting the service class, so only that service receives the event.
        Intent intent = new Intent();
        intent.putExtra("eventName", intentAction);
        intent.setClass(context, NetworkTrafficService.class);
        context.startService(intent);
    }

    /**
     * Notify battery service
     *
     * @param intentAction The event name
     */
    private void notifyBatteryService(String intentAction) {
        Intent intent = new Intent();
        intent.putExtra("eventName", intentAction);
        intent.setClass(context, BatteryUsageService.class);
        context.startService(intent);
    }
}
