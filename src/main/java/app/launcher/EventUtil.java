/*
 * Delivers intents to ECAService, either at once while holding a wake lock tagged "ECAService"
 * from the shared WakeLockManager, or later through AlarmManager. It can also cancel scheduled
 * intents. Every intent has its class set to ECAService, so any action string is delivered there.
 */
package app.launcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.cm.eca.ECAService;

import java.util.Date;

public final class EventUtil {

	/**
	 * Sends the intent to ECAService.
	 */
	public static void sendEvent(Context context, Intent intent) {
		final WakeLockManager wakeManager = ComponentFactory
				.getComponent(WakeLockManager.class);
		// The lock is taken before startService so the device stays awake while the service
		// starts; this class never releases it.
		wakeManager.acquire("ECAService");
		intent.setClass(context, ECAService.class);
		context.startService(intent);
		Logger.v("EventUtil", "Sent:" + intent.getAction());
	}

	/**
	 * Sends an intent with the given action to ECAService.
	 */
	public static void sendAction(Context context, String actionName) {
		final WakeLockManager wakeManager = ComponentFactory
				.getComponent(WakeLockManager.class);
		wakeManager.acquire("ECAService");
		Intent intent = new Intent(actionName);
		intent.setClass(context, ECAService.class);
		context.startService(intent);
		Logger.v("EventUtil", "Sent:" + actionName);
	}

	/**
	 * Schedules the intent for ECAService after the given delay in
	 * milliseconds.
	 */
	public static void scheduleEvent(Context context, Intent intent, long delay) {
		Logger.d(
				"EventUtil",
				"Scheduling ECA event, action: " + intent.getAction()
						+ " at "
						+ new Date(System.currentTimeMillis() + delay));
		intent.setClass(context, ECAService.class);
		// Request code 0 plus action and component identify the PendingIntent, and extras do not.
		// FLAG_UPDATE_CURRENT puts the new extras into an existing match, and AlarmManager.set
		// replaces its earlier alarm, so rescheduling an action leaves one alarm with the latest
		// extras.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device; for example, a delay of 60000
		// fires about one minute from now, though newer platforms may deliver set() alarms
		// inexactly.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
				pendingIntent);
	}

	/**
	 * Schedules an intent with the given action for ECAService after the
	 * given delay in milliseconds.
	 */
	public static void scheduleAction(Context context, String actionName,
			long delay) {
		Logger.d("EventUtil", "Scheduling ECA event, action: " + actionName
				+ " at " + new Date(System.currentTimeMillis() + delay));
		Intent intent = new Intent(actionName);
		intent.setClass(context, ECAService.class);
		// Without FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps its earlier
		// extras.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
				pendingIntent);
	}

	/**
	 * Cancels the scheduled event with the given action.
	 */
	public static void cancelEvent(Context context, String actionName) {

		Logger.v("EventUtil", "canceling ECA event, action: " + actionName);
		Intent intent = new Intent(actionName);
		intent.setClass(context, ECAService.class);
		// Same action, component and request code as the scheduling methods, so this matches their
		// alarm whatever extras it carried.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}
}
