/*
 * Hands out SharedPreferences views backed by the preference_store table: one StorePreferences per
 * name, all sharing a single PreferenceStoreDataAccess and so a single cache. The constructor is
 * private, so instances come only from FACTORY.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PreferencesManager
{
    static final SingletonFactory<PreferencesManager> FACTORY =
    new SingletonFactory<PreferencesManager>()
    {
        @Override
        protected PreferencesManager createInstance(Context context)
        {
            // The Context is not passed on; the manager keeps no reference to it.
            return create(context);
        }
        protected PreferencesManager create(Context context)
        {
            return new PreferencesManager();
        }
    };

    private PreferenceStoreDataAccess dataStore = new PreferenceStoreDataAccess();

    private Map<String, SharedPreferences> preferencesByName = new ConcurrentHashMap<String, SharedPreferences>();

    private PreferencesManager()
    {
        // only created by FACTORY
    }

    public SharedPreferences getPreferences(String name)
    {
        // Each name gets one StorePreferences, made on first request and returned again
        // afterwards. The name becomes the category of every row it reads or writes.
        if (!preferencesByName.containsKey(name))
        {
            preferencesByName.put(name, new StorePreferences(name, dataStore));
        }

        return preferencesByName.get(name);
    }

    public SharedPreferences getDefaultPreferences()
    {
        return getPreferences("DEFAULT");
    }
}
