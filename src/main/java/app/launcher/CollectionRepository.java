package app.launcher;

import app.launcher.AppGroupDescriptor.GroupType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory copy of the collections shown on the home pages, keyed by descriptor (name and type).
 * It is seeded at start-up by LauncherUtils.initCollections; every change except initCollection is
 * written through AppGroupManager, which stores it and tells the listeners.
 */
public class CollectionRepository {

    private static final String TAG = "CollectionRepository";

    /**
     * Insertion order is the page order. Only copies made by put are stored here, and every access
     * holds this object's lock.
     */
    private final Map<AppGroupDescriptor, List<AppInfo>> collections = new LinkedHashMap<AppGroupDescriptor, List<AppInfo>>();

    /**
     * Location id to {end date in ms to app list}, filled by LocationAppCollectionImpl.
     */
    private final Map<Integer, Map<Long, List>> timedCache = new ConcurrentHashMap<Integer, Map<Long, List>>();

    /** Apps of the current location group. */
    private List<AppInfo> apps;

    public synchronized Set<AppGroupDescriptor> getCollectionKeys() {
        return new LinkedHashSet<AppGroupDescriptor>(collections.keySet());
    }

    /**
     * Returns a copy, or null when no collection exists for the descriptor.
     */
    public synchronized List<AppInfo> getCollectionApps(AppGroupDescriptor descriptor) {
        List<AppInfo> list = collections.get(descriptor);
        return list == null ? null : new ArrayList<AppInfo>(list);
    }

    /**
     * A collection may exist with an empty list, which means the user emptied it.
     */
    public synchronized boolean hasCollection(AppGroupDescriptor descriptor) {
        return collections.containsKey(descriptor);
    }

    /**
     * Fills the cache from stored data; nothing is written.
     */
    public synchronized void initCollection(AppGroupDescriptor descriptor, List<AppInfo> apps) {
        // No group manager call, so loading neither writes back nor notifies listeners.
        put(descriptor, apps);
    }

    public void addCollection(AppGroupDescriptor descriptor, List<AppInfo> apps) {
        // The lock covers only the map change and is never held while the group manager runs.
        synchronized (this) {
            put(descriptor, apps);
        }
        getGroupManager().addGroup(toGroup(descriptor, apps));
    }

    public void createCollection(AppGroupDescriptor descriptor, List<AppInfo> apps) {
        Logger.d(TAG, "create collection " + descriptor);
        // A null list becomes an empty one, so the new collection still exists and is stored.
        addCollection(descriptor, apps == null ? new ArrayList<AppInfo>() : apps);
    }

    public void updateCollection(AppGroupDescriptor descriptor, List<AppInfo> apps) {
        synchronized (this) {
            put(descriptor, apps);
        }
        // removeGroup saves the group as given and reports UPDATE_GROUP.
        getGroupManager().removeGroup(toGroup(descriptor, apps));
    }

    /**
     * Adds one app unless the collection has it already. In the sticky dock the app takes the
     * slot given by its sort order.
     */
    public void addApp(AppGroupDescriptor descriptor, AppInfo app) {
        // Works on a copy; the change reaches the cache only through updateCollection.
        List<AppInfo> list = getCollectionApps(descriptor);
        if (list == null) {
            list = new ArrayList<AppInfo>();
        }
        if (GroupType.Sticky == descriptor.getGroupType()) {
            // Sticky: every app with the same sort order is dropped, walking backwards so removals
            // skip nothing, and the new app is then added even if equal to one already there.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i) != null && list.get(i).getSortOrder() == app.getSortOrder()) {
                    list.remove(i);
                }
            }
        } else if (list.contains(app)) {
            return;
        }
        list.add(app);
        updateCollection(descriptor, list);
    }

    public void removeCollection(AppGroupDescriptor descriptor) {
        synchronized (this) {
            collections.remove(descriptor);
        }
        getGroupManager().removeDescriptor(descriptor);
    }

    /**
     * Renames a collection; its apps stay.
     */
    public void replaceCollectionKey(AppGroupDescriptor newDescriptor, AppGroupDescriptor oldDescriptor) {
        synchronized (this) {
            // A missing old key yields null, which put turns into an empty list, so the new key
            // always exists.
            List<AppInfo> list = collections.remove(oldDescriptor);
            put(newDescriptor, list);
        }
        getGroupManager().updateDescriptor(oldDescriptor, newDescriptor);
    }

    /**
     * Renames a collection and sets its apps.
     */
    public void updateCatalog(AppGroupDescriptor newDescriptor, AppGroupDescriptor oldDescriptor, List<AppInfo> apps) {
        synchronized (this) {
            collections.remove(oldDescriptor);
        }
        getGroupManager().updateDescriptor(oldDescriptor, newDescriptor);
        updateCollection(newDescriptor, apps);
    }

    /**
     * Name and type are unchanged; icon or background changed, so the key object is replaced.
     */
    public void updateMeta(AppGroupDescriptor descriptor) {
        synchronized (this) {
            // Map.put on an equal key keeps the old key object. Removing first stores the new
            // descriptor with its new icon and background, and moves the entry to the end of the
            // order.
            List<AppInfo> list = collections.remove(descriptor);
            put(descriptor, list);
        }
        getGroupManager().addDescriptor(descriptor);
    }

    /**
     * Returns the first match in page order, as a copy.
     */
    public synchronized AppGroup findCollectionByType(GroupType type) {
        for (Map.Entry<AppGroupDescriptor, List<AppInfo>> entry : collections.entrySet()) {
            if (entry.getKey().getGroupType() == type) {
                return toGroup(entry.getKey(), new ArrayList<AppInfo>(entry.getValue()));
            }
        }
        return null;
    }

    public synchronized List<AppInfo> getApps() {
        // The shared list itself, not a copy.
        return apps;
    }

    public synchronized void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public Map<Integer, Map<Long, List>> getTimedCache() {
        return timedCache;
    }

    /**
     * The cached location list, or null when none is cached for the location yet.
     */
    public List<AppInfo> getTimedApps(int locationId) {
        Map<Long, List> byDate = timedCache.get(locationId);
        if (byDate == null || byDate.isEmpty()) {
            return null;
        }
        // Takes whichever entry the inner map yields first. The cast is unchecked.
        return (List<AppInfo>) byDate.values().iterator().next();
    }

    private void put(AppGroupDescriptor descriptor, List<AppInfo> apps) {
        // Copied so later changes to the caller's list do not reach the cache.
        collections.put(descriptor, apps == null ? new ArrayList<AppInfo>() : new ArrayList<AppInfo>(apps));
    }

    private static AppGroup toGroup(AppGroupDescriptor descriptor, List<AppInfo> apps) {
        AppGroup group = new AppGroup();
        group.setDescriptor(descriptor);
        group.setApps(apps == null ? new ArrayList<AppInfo>() : apps);
        return group;
    }

    private static AppGroupManager getGroupManager() {
        return ComponentFactory.getComponent(AppGroupManager.class);
    }
}
