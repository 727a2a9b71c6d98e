/*
 * Maps plugin names used in rules to EventAction and EventCondition classes, creating each plugin
 * on first use and reusing it afterwards. Both register methods return this, so calls can be
 * chained. EcaEngine looks up a plugin by name for every condition and action it runs.
 */
package app.launcher;

import java.util.HashMap;
import java.util.Map;

public class PluginRegistry {
	private static PluginRegistry instance = new PluginRegistry();

	public static PluginRegistry getInstance() {
		return instance;
	}

	private Map<String, LazyInstance<EventAction>> actions;
	private Map<String, LazyInstance<EventCondition>> conditions;

	public PluginRegistry() {
		actions = new HashMap<String, LazyInstance<EventAction>>();
		conditions = new HashMap<String, LazyInstance<EventCondition>>();
	}

	public PluginRegistry registerAction(String name,
			Class<? extends EventAction> clz) {
		// Registering a name again replaces its class and drops any instance already created.
		actions.put(name, new LazyInstance<EventAction>(clz));
		return this;
	}

	public PluginRegistry registerCondition(String name,
			Class<? extends EventCondition> clz) {
		conditions.put(name, new LazyInstance<EventCondition>(clz));
		return this;
	}

	public EventAction getAction(String name) {
		final LazyInstance<EventAction> value = actions.get(name);
		if (value == null) {
			// An unknown name throws RuleException; EcaEngine logs it for actions.
			throw new RuleException("action not found: " + name);
		}
		return value.get();
	}

	public EventCondition getCondition(String name) {
		final LazyInstance<EventCondition> value = conditions.get(name);
		if (value == null) {
			throw new RuleException("condition not found: " + name);
		}
		return value.get();
	}

	static class LazyInstance<T> {
		Class<? extends T> clazz;
		T instance;

		public LazyInstance(Class<? extends T> clazz) {
			this.clazz = clazz;
		}

		public T get() {
			// A plain null check with no locking; the class needs an accessible no-argument
			// constructor, or the failure is wrapped in RuleException.
			if (instance == null) {
				try {
					instance = clazz.newInstance();
				} catch (InstantiationException e) {
					throw new RuleException(e);
				} catch (IllegalAccessException e) {
					throw new RuleException(e);
				}
			}
			return instance;
		}
	}

}
