/*
 * Plugin that EcaEngine runs with the key/value parameters parsed from a rule.
 */
package app.launcher;

import java.util.Map;

public interface EventAction {
	public abstract void execute(EventContext ctx, Map<String, String> params);
}
