package app.launcher;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The recommended expressions (zones) downloaded from the community server, keyed by group name.
 * RecommendExprDownloadTask refills it; the collection screens look zones up by name.
 */
public class ComponentRegistry {

    /**
     * Re-registering a name replaces its config but keeps its first position, so getAll lists
     * zones in first-registration order.
     */
    private final Map<String, CollectionConfig> components = new LinkedHashMap<String, CollectionConfig>();

    public synchronized void register(String name, CollectionConfig config) {
        components.put(name, config);
    }

    public synchronized CollectionConfig get(String name) {
        return components.get(name);
    }

    /**
     * A copy, so callers may unregister while they walk it.
     */
    public synchronized Set<CollectionConfig> getAll() {
        return new LinkedHashSet<CollectionConfig>(components.values());
    }

    public synchronized void unregister(String name) {
        components.remove(name);
    }

    public synchronized void clear() {
        components.clear();
    }
}
