package app.launcher;

import android.database.Cursor;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Cache results for system events.
 *
 */
public final class SysEventDataAccess {

    private static SysEventDataAccess instance;

    /**
     * Maps event names to ids for 12 hours after load, so a change in sys_event can take up to
     * that long to show up.
     */
    private LoadingCache<String, Integer> eventTypeCache = null;

    private DatabaseWrapper db = null;

    /**
     * Gets the shared singleton instance.
     *
     * @return the singleton instance
     */
    public static synchronized SysEventDataAccess getInstance() {
        if (instance == null) {
            instance = new SysEventDataAccess();
        }
        return instance;
    }

    private SysEventDataAccess() {
        db = ComponentFactory.getComponent(WidgetService.class).getStore();
        eventTypeCache =
            CacheBuilder.newBuilder().expireAfterWrite(12L,
                    TimeUnit.HOURS).build(new CacheLoader<String, Integer>() {
                @Override
                public Integer load(String eventType) throws Exception {
                    final int id = queryEventType(eventType);
                    if (id == -1) {
                        throw new Exception("Event type not loaded: " + eventType);
                    }
                    return id;
                }
            });
    }

    /**
     * Gets the event type for the specified event name.
     *
     * @param eventName the event name
     * @return the event type
     */
    public int queryEventType(String eventName) {
        Cursor c = null;
        try {
            final String[] columns = {"event_id"};
            final String where = "event_type = ?";
            final String[] args = {eventName};
            // With several matching rows, only the first one's event_id is used.
            c = db.queryDistinct(false, "sys_event", columns, where, args, null, null, null, null);

            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            Logger.e("SysEventDataAccess", "Get Event Type Exception.", e);
        } finally {
            CursorUtils.closeQuietly(c);
        }
        return -1;
    }

    /**
     * Get event type given an event name, using the cache.
     * @param eventName the event name
     * @return the event type, or -1 on failure
     */
    public int getEventType(String eventName) {
        try {
            return eventTypeCache.get(eventName).intValue();
        } catch (ExecutionException e) {
            Logger.e("SysEventDataAccess", "Get Event Type Exception.", e);
        }
        return -1;
    }
}
