/*
 * Carries one event through rule processing: the Android context, the triggering intent, a
 * payload, the last ActionError, string parameters copied from intent extras, and action names
 * queued for the current rule. EcaEngine reads the queued names after the conditions run and
 * clears them after each rule.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class EventContext {
	private Context context;
	private Intent intent;
	private Object payload;
	private ActionError exception;
	// pending actions only support string action names...
	private Set<String> pendingActionNames = null;
	private Map<String, String> contextParams = new HashMap<String, String>();

	public EventContext(Context context, Intent intent, Object payload,
			ActionError exception) {
		super();
		this.context = context;
		this.intent = intent;
		this.payload = payload;
		this.exception = exception;
		parseExtras(intent);
	}

	private void parseExtras(Intent intent) {
		if (intent != null) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final Set<String> keys = extras.keySet();
				// only when needContext is "true", copy every extra into
				// contextParams.
				if (keys.contains("needContext")
						&& "true".equalsIgnoreCase(extras.get("needContext")
								.toString())) {
					for (String key : keys) {
						Object value = extras.get(key);
						if (value != null) {
							contextParams.put(key, value.toString());
						}
					}
				}
			}
		}
	}

	public ActionError getException() {
		return exception;
	}

	public void setException(ActionError exception) {
		this.exception = exception;
	}

	public Context getContext() {
		return context;
	}

	public Intent getIntent() {
		return intent;
	}

	public Map<String, String> getParams() {
		return contextParams;
	}

	/**
	 * Keeps insertion order and drops duplicates, so each queued name runs once, in the order it
	 * was queued.
	 */
	public void addPendingAction(String actionName) {
		if (pendingActionNames == null) {
			pendingActionNames = new LinkedHashSet<String>();
		}
		pendingActionNames.add(actionName);
	}

	public Set<String> getPendingActions() {
		// Null until the first addPendingAction call, so callers must check for null.
		return pendingActionNames;
	}

	public void clearPendingActions() {
		// Empties the set instead of setting it to null, so after the first use this returns an
		// empty set.
		if (pendingActionNames != null) {
			pendingActionNames.clear();
		}
	}

}
