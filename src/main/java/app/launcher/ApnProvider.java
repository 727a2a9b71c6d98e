package app.launcher;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

/**
 * The APN public APIs.
 */
public interface ApnProvider {

    /**
     * Shared factory; every instance it creates is an ApnController built with the given context.
     */
    static final SingletonFactory<ApnProvider> FACTORY = new SingletonFactory<ApnProvider>() {
        @Override
        protected ApnProvider createInstance(Context context) {
            return createProvider(context);
        }

        /**
         * Create an instance of APN interface.
         *
         * @param context  The context to use
         * @return a APN provider
         */
       protected ApnProvider createProvider(Context context) {
            return new ApnController(context);
        }
    };


    /**
     * Insert new APN configuration.
     *
     *@param values  All default values of APN
     */
    void insertApn( ContentValues values);

    /**
     * Returns the APN helper.
     *
     * @return the APN helper
     */
    ApnController.ApnStatus getHelper();

    /**
     * Returns all stored APN configurations as ContentValues.
     */
    List<ContentValues> getAll();


}
