package app.launcher;

import android.content.Context;

/**
 * Builds its instance at most once; a second create throws IllegalStateException.
 * create is protected so that factories may override it with their own protected builder.
 */
public abstract class SingletonFactory<T> {

	private T instance;

	protected T create(final Context context) {
		if (instance != null) {
			throw new IllegalStateException();
		}
		instance = createInstance(context);
		return instance;
	}

	protected abstract T createInstance(final Context context);
}
