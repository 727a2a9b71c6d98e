/*
 * Process-wide registry, reached through getInstance, that maps a context name to the
 * EventStormFilter and StormListener classes registered for it. Each class is instantiated on
 * first lookup through its no-argument constructor and the instance is cached, so later lookups
 * for that name return the same object and a stateful filter keeps its counts across calls.
 * Registration returns the registry for chaining; registering a name again replaces its factory
 * and drops any cached instance.
 */
package app.launcher;

import java.util.HashMap;
import java.util.Map;

public class EventStormFilterRegistry {

    private static EventStormFilterRegistry instance = new EventStormFilterRegistry();
    private Map<String,LazyInstance<EventStormFilter> > filterFactories = new HashMap<String, LazyInstance<EventStormFilter>>();
    private Map<String,LazyInstance<StormListener> > listenerFactories = new HashMap<String, LazyInstance<StormListener>>();

    public static EventStormFilterRegistry getInstance() {
        return instance;
    }

    public EventStormFilterRegistry registerFilter(String contextName, Class<? extends EventStormFilter> clazz) {
        LazyInstance<EventStormFilter> conditionFactory = new LazyInstance<EventStormFilter>(clazz);
        filterFactories.put(contextName, conditionFactory);
        return this;
    }



    public EventStormFilterRegistry registerListener(String contextName, Class<? extends StormListener> clazz) {
        LazyInstance<StormListener> conditionFactory = new LazyInstance<StormListener>(clazz);
        listenerFactories.put(contextName, conditionFactory);
        return this;
    }

    public EventStormFilter createFilter(String contextName) throws RegistryException {
        LazyInstance<EventStormFilter> conditionFactory = filterFactories.get(contextName);
        // Unknown names give null, not an exception; RegistryException comes only from a failed
        // instantiation.
        return (conditionFactory == null) ? null : conditionFactory.get();
    }

    public StormListener createListener(String contextName) throws RegistryException {
        LazyInstance<StormListener> conditionFactory = listenerFactories.get(contextName);
        if (conditionFactory != null) {
            return conditionFactory.get();
        } else {
            Logger.v("EventStormFilterRegistry", contextName + " listener not found.");
            return null;
        }

    }


    /**
     * Holds a class and creates its single instance on the first get. Class.newInstance needs an
     * accessible no-argument constructor, and its checked failures are wrapped in
     * RegistryException; a failed get leaves instance null, so the next get tries again.
     */
    static class LazyInstance<T> {
        T instance;
        Class<? extends T> clazz;

        public LazyInstance(Class<? extends T> clazz) {
            this.clazz = clazz;
        }

        public T get() throws RegistryException {
            if (instance == null) {
                try {
                    instance = clazz.newInstance();
                } catch (InstantiationException e) {
                    throw new RegistryException(e);
                } catch (IllegalAccessException e) {
                    throw new RegistryException(e);
                }
            }
            return instance;
        }
    }

}
