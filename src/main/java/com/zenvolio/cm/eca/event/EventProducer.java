/*
 * Turns EventRegistry entries into AlarmManager alarms and turns those alarms back into events.
 * The schedule methods build one PendingIntent per event name, keyed by the name's hash, carrying
 * flags and the event's timer type. When an alarm fires, onReceive applies the missed-time and
 * once-per-day checks and sends a fresh Intent with the same action through EventUtil. It then
 * stores the fire time in default shared preferences under a per-action key. unscheduleEvent
 * rebuilds the same PendingIntent identity to cancel it.
 */
package com.zenvolio.cm.eca.event;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import app.launcher.DateUtil;
import app.launcher.EventAttribute;
import app.launcher.EventAttribute.TimerType;
import app.launcher.EventRegistry;
import app.launcher.EventUtil;
import app.launcher.Logger;

import java.util.Date;
import java.util.Map;

/**
 * Schedules timer alarms for the registered events and fires the events when the alarms go off.
 */
public class EventProducer extends BroadcastReceiver
{
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Logger.v("EventProducer", "action  " + action + " is received.");
		
		// Each action gets its own key, so each event type keeps a separate last-fired time.
		String lastEventTimeKey = action + "_eventFiredLastTime";
		
		boolean ignoreMissedScheduler = intent.getBooleanExtra("ignoreMissedScheduler", false);
		if(ignoreMissedScheduler) {
			// happenHour carries the event's minute of day, not an hour. For 540 (09:00), an alarm
			// arriving at 08:30 (minute 510) is dropped.
			int happenMinuteOfDay = intent.getIntExtra("happenHour", -1);
			int nowMinuteOfDay = DateUtil.getHourOfDay() * 60 + DateUtil.getMinute();

			if(nowMinuteOfDay < happenMinuteOfDay) {
				Logger.i("EventProducer", "ignore such event since current is " + nowMinuteOfDay + " but happen at minutes of day is " + happenMinuteOfDay);
				return ;
			}
		}

		String eventType = intent.getStringExtra("eventType");
		boolean ignoreDuplicateSchedule = intent.getBooleanExtra("ignoreDuplicatedScheduler", false);
		Logger.v("EventProducer", "eventType: " + eventType);
		// Only day timers scheduled without exact time are limited to one firing per calendar day.
		if (ignoreDuplicateSchedule && (EventAttribute.TimerType.timerForDay.name().equalsIgnoreCase(eventType))) {
			long lastFiredTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(lastEventTimeKey, 0);
			if (lastFiredTime != 0) {
				// Compares start-of-day instants: a fire at 07:00 today matches today's midnight
				// and the event is skipped, while one from yesterday does not.
				boolean sameDay = (DateUtil.today().getTime() == DateUtil.startOfDay(new Date(lastFiredTime)).getTime());
				if (sameDay) {
					Logger.i("EventProducer", "the event " + action + " has been fired on today!");
					return;
				}
			}
		}

		// The outgoing Intent carries only the action and a fixed extra; the scheduling extras are
		// not forwarded.
		Intent sampleEvent = new Intent(action);
		sampleEvent.putExtra("sampleParameterKey", "sampleParameterValue");
		
		EventUtil.sendEvent(context, sampleEvent);
		PreferenceManager.getDefaultSharedPreferences (context).edit().putLong(lastEventTimeKey, (new Date()).getTime()).apply();
		Logger.v("EventProducer", "fired event for " + action);
	}
	
	public void scheduleAll(Context context)
	{
		Logger.v("EventProducer", "in schedule method");
		Map<String, EventAttribute> eventAttrs = EventRegistry.getInstance().getEvents();
		if (eventAttrs == null || eventAttrs.isEmpty()) {
			Logger.i("EventProducer", "no pending event candidate");
			return;
		}

		for (Map.Entry<String, EventAttribute> entry : eventAttrs.entrySet())
		{
			this.scheduleEvent(context, entry.getKey(), entry.getValue());
		}
	}
	
	public void scheduleOne(Context context, String eventName)
	{
		Map<String, EventAttribute> eventAttrs = EventRegistry.getInstance().getEvents();
		if (eventAttrs == null || eventAttrs.isEmpty()) {
			Logger.i("EventProducer", "no pending event candidate");
			return;
		}

		this.scheduleEvent(context, eventName, eventAttrs.get(eventName));
	}
	
	public void scheduleEvent(Context context, String eventType, EventAttribute attr) {
		TimerType timerType = attr.getType();
		if(!attr.isEnable()) {
			Logger.w("EventProducer", "will ignore this event, since this event has been disable!");
			return ;
		}
		
		int frequencyInHour = attr.getRepeatOnHour ();
		int repeatAtOclock = attr.getRepeatAtOclock ();
		boolean exactTime = attr.isScheduleAtExactTime();

		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent timerIntent = new Intent(context, EventProducer.class);
		// The action is the event name, which unscheduleEvent relies on to find this alarm again.
		timerIntent.setAction(eventType);  //hack for alarm intent, other information gone
		timerIntent.putExtra("ignoreMissedScheduler", attr.isIgnoreMissedScheduler());
		// Inexact schedules get the once-per-day guard in onReceive; exact ones do not.
		timerIntent.putExtra("ignoreDuplicatedScheduler", !exactTime);
		timerIntent.putExtra("happenHour", attr.getRepeatAtOclock());
		timerIntent.putExtra("eventType", timerType.name());

		// The request code is the name's hash. With FLAG_UPDATE_CURRENT, rescheduling the same
		// event reuses this PendingIntent with new extras, and the new alarm replaces the old one.
		PendingIntent pi = PendingIntent.getBroadcast(context, eventType.hashCode(), timerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		long time = 0;
		long elapsedTime_interval = 0;
		switch (timerType)
		{
			case timerForHour: {
				// A value of -1 or above 23 schedules nothing. For 6, the first alarm is now and
				// it repeats every 21,600,000 ms.
				if (frequencyInHour != -1 && frequencyInHour <= 23) {
					time = DateUtil.currentTimeMillis();
					elapsedTime_interval = 3600000 * frequencyInHour;
					alarmMgr.setInexactRepeating(AlarmManager.RTC, time, elapsedTime_interval, pi);
				}

				break;
			}
			case timerForMinute: {
				// The same repeat value is used as a minute count: 15 repeats every 900,000 ms,
				// starting now.
				if (frequencyInHour != -1 && frequencyInHour <= 59) {
					time = DateUtil.currentTimeMillis();
					elapsedTime_interval = 60000 * frequencyInHour;
					alarmMgr.setInexactRepeating(AlarmManager.RTC, time, elapsedTime_interval, pi);
				}


				break;
		  	}
			case timerForDay: {
				if (repeatAtOclock == -1)
					break;

				int minuteOfDay = DateUtil.getHourOfDay() * 60 + DateUtil.getMinute();
				// Once today's target minute has passed, the first alarm moves to tomorrow.
				if(minuteOfDay >= repeatAtOclock) { // fire next day
					long installTime = this.getInstallTime(context);
					// For inexact day timers, on any day other than the install day, the missed
					// run fires now through onReceive. Its once-per-day check still suppresses the
					// run if the event already fired today.
					if (!exactTime) {
						boolean installedToday = (DateUtil.getDay(new Date(installTime))
								== DateUtil.getDay(new Date()));
						if (!installedToday) {
							Logger.i("EventProducer",
									eventType + " will be scheduled at the future time, so fired event immediately.");
							this.onReceive(context, timerIntent);
						}
					}

					// For a target of 540 at 10:00, today's midnight plus 32,400,000 ms plus one
					// day gives 09:00 tomorrow.
					time = DateUtil.today().getTime() + 60000 * repeatAtOclock + DateUtil.MS_PER_DAY;
				} else {
					// The minute of day splits into clock time, so 750 becomes 12:30 today.
					int minute = repeatAtOclock % 60;
					int hour = repeatAtOclock / 60;
					time = DateUtil.getTimeToday(hour, minute);
				}
				elapsedTime_interval = DateUtil.MS_PER_DAY;

				// Exact timers use setRepeating and the others use setInexactRepeating; both wake
				// the device.
				if (exactTime) {
					alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, time, DateUtil.MS_PER_DAY, pi);
					break;
				}

				alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, time, DateUtil.MS_PER_DAY, pi);
				break;
		  }
			// Other timer types schedule nothing and leave time at 0, so the log shows the epoch.
			default :
				break;
		}
		Logger.i("EventProducer", "will schedule event:" + eventType + " attribute:" + attr.toString() + " trigger time: " + new Date(time) + " interval=" + elapsedTime_interval + " hash=" + eventType.hashCode());
	}

	private long getInstallTime(Context context) {
		long firstInstallTime ;
		try {
			String packageName = context.getApplicationInfo().packageName;
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			firstInstallTime = info.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.w("EventProducer", "failed to get install time.");
			// Falling back to now makes installedToday true in scheduleEvent, so the event is not
			// fired immediately.
			firstInstallTime = System.currentTimeMillis();
		}
		return firstInstallTime;
	}
	
	public void unscheduleAll(Context context) {
		Logger.v("EventProducer", "in unschedule");
		Map<String, EventAttribute> eventAttrs = EventRegistry.getInstance().getEvents();
		if (eventAttrs == null || eventAttrs.isEmpty()) {
			Logger.v("EventProducer", "no pending event candidate");
			return ;
		}
		
		for (String eventType : eventAttrs.keySet()) {
			this.unscheduleEvent(context, eventType);
		}
	}
	
	public void unscheduleEvent(Context context, String eventType) {
		Intent alarmIntent = new Intent(context, EventProducer.class);
		alarmIntent.setAction(eventType);
		// Component, action and request code match scheduleEvent. Extras do not affect
		// PendingIntent matching, so this finds the scheduled alarm's PendingIntent.
		PendingIntent pi = PendingIntent.getBroadcast(context, eventType.hashCode(), alarmIntent, 0);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}
}
