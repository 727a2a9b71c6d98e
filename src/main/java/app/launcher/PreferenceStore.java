package app.launcher;

/**
 * Values are addressed by a type and a key within that type; getters take a default.
 */
public interface PreferenceStore {

	boolean getBoolean(String type, Object key, boolean defaultValue);

	int getInt(String type, Object key, int defaultValue);

	String getString(String type, Object key, String defaultValue);

	void putInt(String type, String key, int value);

	void putBoolean(String type, String key, boolean value);

}
