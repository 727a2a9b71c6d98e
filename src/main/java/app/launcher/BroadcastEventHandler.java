package app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.zenvolio.capture.DataCollector;

/**
 * Registers one receiver for the intent actions of the events that have a policy rule. Subclasses
 * supply the event-to-action pairs and react to the intents.
 */
public abstract class BroadcastEventHandler implements Initializer {

	public static class EventFilter {
		String eventName;
		String intentAction;

		public EventFilter(String eventName, String intentAction) {
			this.eventName = eventName;
			this.intentAction = intentAction;
		}
	}

	protected BroadcastReceiver receiver;

	protected Context context;

	@Override
	public void initialize(Context context) {
	}

	@Override
	public void initialize(Context context, Handler handler) {
		EventFilter[] filters = getFilters();
		IntentFilter intentFilter = new IntentFilter();
		for (EventFilter filter : filters) {
			PolicyRule rule = PolicyManager.getInstance().getRule(
					filter.eventName);
			if (rule != null) {
				intentFilter.addAction(filter.intentAction);
			}
		}
		// With no rule for any event, nothing is registered, and shutdown then has no receiver to
		// remove.
		if (intentFilter.countActions() > 0) {
			receiver = createReceiver();
			// The handler makes onReceive run on that handler's thread rather than the main
			// thread.
			context.registerReceiver(receiver, intentFilter, null, handler);
		} else {
			Logger.i("BroadcastEventHandler", " - NOT started "
					+ getClass());
		}
	}

	protected BroadcastReceiver createReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext,
					Intent intent) {
				// The context field is set only here, so startDataCollector works only after at
				// least one broadcast has arrived.
				context = receiverContext;
				handleIntent(intent);
			}
		};
	}

	@Override
	public void shutdown(Context context) {
		if (this.receiver != null) {
			context.unregisterReceiver(this.receiver);
		}

		// Cleared so that a second shutdown does nothing.
		this.receiver = null;
	}

	protected void handleIntent(Intent intent) {
		Logger.d("BroadcastEventHandler",
				"Perform action for " + intent.getAction());
	}

	protected void startDataCollector(String name) {
		// keep the device awake while the data is collected
		ComponentFactory.getComponent(WakeLockManager.class).acquire(
				"DataCollector");
		// The event name becomes the intent action, which tells the collector which event started
		// it.
		Intent intent = new Intent(name);
		intent.setClass(context, DataCollector.class);
		context.startService(intent);
	}

	protected abstract EventFilter[] getFilters();

}
