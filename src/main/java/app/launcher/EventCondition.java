/*
 * Plugin test that EcaEngine evaluates; throwing ActionError makes the rule run its exception
 * actions.
 */
package app.launcher;

import java.util.Map;

public interface EventCondition {
	public abstract boolean evaluate(EventContext ctx,
			Map<String, String> params) throws ActionError;
}
