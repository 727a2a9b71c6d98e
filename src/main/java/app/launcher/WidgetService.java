package app.launcher;

import android.content.Context;

/**
 * Supplies the persistent store used for widget data.
 * <p/>
 * The instances are obtained using the {@link #FACTORY} factory.
 */
public interface WidgetService {

    // Singleton methods.
    static SingletonFactory<WidgetService> FACTORY = new SingletonFactory<WidgetService>() {
        @Override
        protected WidgetService createInstance(Context context) {
            return build(context);
        }

        // Each created service wraps a DatabaseProvider for the given context.
        protected WidgetService build(Context context) {
            return new DatabaseProvider(context);
        }

    };

    /**
     * Checks whether the store is available.
     * 
     * @return True if it is available, false otherwise.
     */
    boolean isAvailable();

    /**
     * Checks whether the store is ready for use.
     * 
     * @return True if the store can be used, false otherwise.
     */
    boolean isReady();

    /**
     * Returns an instance to the persistent store.
     * 
     * @return The persistent store.
     */
    DatabaseWrapper getStore();

}
