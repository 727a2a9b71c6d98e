package app.launcher;

/**
 * Getters take a container object and a default; how the container is used depends on the
 * implementation.
 */
public interface PreferenceStore {

	boolean getBoolean(String key, Object container, boolean defaultValue);

	int getInt(String key, Object container, int defaultValue);

	String getString(String key, Object container, String defaultValue);

	/**
	 * Parameter meanings depend on the implementation and are not spelled out here.
	 */
	void putInt2(String key, String value, int xtime);

	void putBoolean2(String key, String value, boolean b);

}
