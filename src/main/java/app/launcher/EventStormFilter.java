/*
 * Rate-limits a stream of events and detects bursts, called storms. Each filter call counts the
 * event and marks it for suspension when it follows the previous accepted event too closely. It
 * also compares the count within a window of getWindowSeconds against getEventLimit: reaching the
 * limit starts a storm and a quiet window ends it. Starts and stops go to the StormListener that
 * EventStormFilterRegistry holds for the intent's action, and WatchdogTask timers end a storm once
 * no window reset has happened for two windows.
 */
package app.launcher;

import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

public abstract class EventStormFilter {

	/**
	 * Time of the last event that was not suspended; suspended events leave it unchanged, so
	 * spacing is measured from the last accepted one.
	 */
	private long lastEventTime = 0;
	/**
	 * Counts every event in the current window, suspended ones included; resetWindow clears it
	 * together with windowStart.
	 */
	private int eventCount = 0;
	private long windowStart = 0;
	/**
	 * stormActive and stormEnded keep start and stop notifications from repeating; both begin
	 * false, so the first quiet window sends a stop even if no storm was started.
	 */
	private boolean stormActive = false;
	private boolean stormEnded = false;

	/**
	 * Filter events based on frequency. Enter "storm" state if more than (eventLimit) events fire in a given time interval.
	 */
	public boolean filter (EventContext event) {
		boolean suspend = false;

		eventCount++;

		final long current = System.currentTimeMillis();
		long delta = current - lastEventTime;

		int seconds = getWindowSeconds();
		long eventLimit = getEventLimit();
		// initialize values, only do this once.
		if (windowStart == 0) {
			windowStart = current;
			WatchdogTask watchdog = new WatchdogTask(event);
			new Timer().schedule(watchdog, this.getWindowSeconds() *1000l, this.getWindowSeconds() * 1000l);
		}

		final Intent intent = event.getIntent();
		// calculate the event frequency
		long eventFreq =  seconds * 1000l / eventLimit;

		Logger.v("EventStormFilter", "current: " + current + " previous: " + lastEventTime + " action: " + intent.getAction() + " threshold: " + eventFreq );
		// check if event occurrence time conforms to the threshold
		if (delta > eventFreq) {
			lastEventTime = current;
		} else { // ignore event
			suspend = true;
		}
		Logger.d("EventStormFilter", "## event[" + intent.getAction() + "], event number[" + eventCount + "]");

		boolean enterStorm = false;
		boolean exitStorm = false;
		// check if the window has expired.
		if ( (current - windowStart) / (1000l) >= seconds ) {
			if (eventCount >= eventLimit) {
				enterStorm = true;
			} else if (eventCount <= eventLimit / 2) {
				exitStorm = true;
			}
			else {
				// the event threshold is not exceeded - reset the window and check again.
			}
			resetWindow();
		} else {
			// Inside the window, reaching the limit starts a storm at once instead of waiting for
			// the window to close.
			if (eventCount >= eventLimit) {
				enterStorm = true;
				resetWindow();
			}
		}

		if (enterStorm && !stormActive) {
			// notify storm started
			notifyStormStarted(event);
			stormActive = true;
			stormEnded = false;
		}
		if (exitStorm && !stormEnded ) {
			// notify storm ended
			notifyStormStopped(event);
			stormActive = false;
			stormEnded = true;
		}

		return suspend;
	}


	private void resetWindow() {
		windowStart = System.currentTimeMillis();
		eventCount = 0;
	}

	public abstract int getWindowSeconds();
	public abstract int getEventLimit();

	private void notifyStormStopped(EventContext event) {

		final Intent intent = event.getIntent();
		String action = intent.getAction();
		StormListener listener = null;
		try {
			listener = EventStormFilterRegistry.getInstance().createListener(action);
		} catch (RegistryException e) {
		}
		if (listener != null) {
			Logger.i("EventStormFilter", "## Storm stopped, event[" + intent.getAction() + "], Duration[" + this.getWindowSeconds() + "], Occurence[" + this.getEventLimit() + "]");
			listener.onStormStopped(event);
		}
	}

	private void notifyStormStarted(EventContext event) {
		final Intent intent = event.getIntent();
		String action = intent.getAction();
		StormListener listener = null;
		try {
		 	listener = EventStormFilterRegistry.getInstance().createListener(action);
		} catch (RegistryException e) {
			Logger.w("EventStormFilter", "not found listener. ", e);
		}
		if (listener != null) {
			Logger.i("EventStormFilter", "## Storm started, event[" + intent.getAction() + "], Duration[" + this.getWindowSeconds() + "], Occurence[" + this.getEventLimit() + "]");
			// Each started storm adds another watchdog timer alongside the one from the first
			// call.
			WatchdogTask watchdog = new WatchdogTask(event);
			new Timer().schedule(watchdog, this.getWindowSeconds() *1000l, this.getWindowSeconds() * 1000l);
			listener.onStormStarted(event);
		}

	}


	/**
	 * Runs every window length on a Timer thread; once more than two window lengths (over 20000 ms
	 * for a 10 s window) pass without a window reset, it reports the storm stopped, restarts the
	 * window and cancels only this task.
	 */
	class WatchdogTask extends TimerTask {

		private EventContext event;

		public WatchdogTask(EventContext event) {
			this.event = event;
		}

		@Override
		public void run() {

			Logger.v("EventStormFilter", "watchdog is running.");

			if (System.currentTimeMillis() - windowStart > getWindowSeconds() * 1000l * 2) {
				Logger.d("EventStormFilter", "remove storm start notification.");
				notifyStormStopped(event);
				resetWindow();
				stormActive = false;
				stormEnded = true;
				cancel();
			}
		}
	}

}
