/*
 * Process-wide store of scheduler values in the SchedulerPrefs shared preferences file. Every
 * accessor is synchronized, and each write is committed before the method returns.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public final class SchedulerPrefStore
{
	private static SchedulerPrefStore instance = null;
	/**
	 * Static and set in the constructor, so the context passed to the first getInstance call
	 * decides which preferences are used.
	 */
	private static SharedPreferences prefs = null;

	private SchedulerPrefStore(Context context)
	{
		prefs = context.getSharedPreferences("SchedulerPrefs", Context.MODE_PRIVATE);
	}

	public synchronized static SchedulerPrefStore getInstance(Context ctx)
	{
		if (instance == null)
		{
			instance = new SchedulerPrefStore(ctx);
		}

		return instance;
	}

	public synchronized long getLong(String key)
	{
        // Missing keys read as 0, which TaskScheduler treats as having no record.
        return prefs.getLong(key, 0);
	}

	public synchronized Set<String> getAllKeys() {
		Set<String> keys = null;
		Map<String, ?> map = prefs.getAll();
		if (map != null) {
			keys = map.keySet();
		}
		return keys;
	}

	public synchronized void remove(String key) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
 	}

	public synchronized void putLong(String key, long value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();		
	}
	
	public synchronized void putBoolean(String key, boolean value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();		
	}
}
