/*
 * Unchecked error for malformed rules and unknown plugin names.
 */
package app.launcher;

public class RuleException extends RuntimeException {

	public RuleException() {
		super();
	}

	public RuleException(String msg) {
		super(msg);
	}

	public RuleException(Throwable throwable) {
		super(throwable);
	}
}
