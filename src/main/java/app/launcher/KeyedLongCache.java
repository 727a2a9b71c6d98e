package app.launcher;

import android.util.SparseArray;

/**
 * Process-wide map of int keys to longs, with all access synchronized on the instance.
 */
public final class KeyedLongCache {
	private static KeyedLongCache instance = new KeyedLongCache();
	
	private SparseArray<Long> values;
	
	private KeyedLongCache() {
		values = new SparseArray<Long>();
	}
	
	public static KeyedLongCache getInstance() {
		return instance;
	}
	
	public synchronized long getValue(int key) {
		// -1 means absent, so a stored -1 cannot be told apart from a missing key.
		if (values == null || values.get(key) == null) {
			return -1L;
		}
		
		return values.get(key).longValue();
	}
	
	public synchronized void putValue(int key, long value) {
		if (values != null) {
			values.put(key, value);
		}
	}
}
