/*
 * Holds one timer attribute per action name in a shared instance; registering a name again
 * replaces its attribute.
 */
package app.launcher;

import java.util.HashMap;
import java.util.Map;

public class EventRegistry {
	private static EventRegistry instance = new EventRegistry();

	public static EventRegistry getInstance() {
		return instance;
	}

	// HashMap < "action name", EventAttribute >
	private Map<String, EventAttribute> events;

	/**
	 * getInstance returns only the static instance; the public constructor makes separate
	 * registries. The map is a plain HashMap with no locking.
	 */
	public EventRegistry() {
		events = new HashMap<String, EventAttribute>();
	}

	public void register(String action, EventAttribute event) {
		Logger.v("EventRegistry", "is registering event:" + action);
		events.put(action, event);
	}

	public void unregister(String action) {
		Logger.v("EventRegistry", "is un-registering event:" + action);
		events.remove(action);
	}

	public Map<String, EventAttribute> getEvents() {
		return events;
	}
}
