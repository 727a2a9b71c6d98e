package app.launcher;

import app.launcher.AlertManager.AlertAction;

/**
 * A callback do something whenever there is update on the Alert changes. 
 */
public interface AlertListener {
	/**
	 * Invoked whenever there's an Alert change (add, remove, update).
	 * @param source The object instance that caused the change.
	 * @param alert The alert object that has changed.
	 * @param action The action on the alert.
	 */
	void onAlertChanged(Object source, Alert alert, AlertAction action);
}
