/*
 * Builds one instance per component class on demand and caches it by class for the whole process.
 * A class that declares a static FACTORY field is built through it with the stored context; any
 * other class is built through its no-argument constructor. init should run first, and
 * getComponent falls back to the application context when it has not.
 */
package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ComponentFactory {
	/**
	 * Null until init or the first getComponent call.
	 */
	private static ComponentFactory instance;

	private Map<Class<?>, Object> cache = new ConcurrentHashMap<Class<?>, Object>();

	private Context context;

	private ComponentFactory(Context context) {
		this.context = context;
	}

	private static final SingletonFactory<ComponentFactory> FACTORY = new SingletonFactory<ComponentFactory>() {

		@Override
		protected ComponentFactory createInstance(Context context) {
			return build(context);
		}

		protected ComponentFactory build(Context context) {
			return new ComponentFactory(context);
		}
	};

	public static void init(Context context) {
		// FACTORY allows only one create, so calling init a second time throws
		// IllegalStateException.
		instance = FACTORY.create(context);
	}

	public static <T> T getComponent(Class<T> type) {
		if(instance == null){
			// not initialized yet, create it with the application context
			Logger.i("ComponentFactory","instance is null, so recreate it again!");
			// This path also calls create, so a later init call throws.
			instance = FACTORY.create(ApplicationMobileMD.getAppContext());
		}
		return instance.getOrCreate(type);
	}

	private <T> T getOrCreate(Class<T> type) {
		// Double-checked lookup: the lock-free read serves cached components, and the second read
		// inside the lock stops two threads from building the same class. Locking on the Class
		// object blocks only concurrent builds of that one type.
		T result = (T) cache.get(type);
		if (result == null) {
			synchronized (type) {
				result = (T) cache.get(type);
				if (result == null) {
					result = createComponent(type);
					// A failed build returns null and is not cached, so the next call tries again.
					if (result != null) {
						cache.put(type, result);
					}
				}
			}
		}
		return result;
	}

	private <T> T createComponent(Class<T> type) {
		T result = null;
		try {
			try {
				// getDeclaredField finds only fields declared on the type itself, not inherited
				// ones; get(null) works because FACTORY is static.
				Field factoryField = type.getDeclaredField("FACTORY");
				factoryField.setAccessible(true);
				SingletonFactory<T> factory = (SingletonFactory<T>) factoryField
						.get(null);
				result = factory.create(context);
			} catch (NoSuchFieldException e) {
				// Needs an accessible no-argument constructor; otherwise the outer catch logs the
				// error and null is returned.
				result = type.newInstance();
			}
		} catch (Exception e) {
			Logger.e("ComponentFactory", "Unable to initialize " + type, e);
		}
		return result;
	}

}
