package app.launcher;

/**
 * Checked error a condition throws to make the engine run the rule's actions_exception list.
 */
public class ActionError extends Exception {

	public ActionError(String msg) {
		super(msg);
	}

	/**
	 * Keeps the lower failure as cause, so it stays attached when the error is logged.
	 */
	public ActionError(String msg, Throwable cause) {
		super(msg, cause);
	}
}
