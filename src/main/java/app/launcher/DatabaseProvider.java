/*
 * Exposes one DatabaseWrapper as the WidgetService store and refuses access through getStore until
 * the wrapper reports itself open.
 */
package app.launcher;

import android.content.Context;

/**
 * Database service provider. Get store from database.
 */
public class DatabaseProvider implements WidgetService {
	
    private volatile DatabaseWrapper databaseManager;
    
    public DatabaseProvider(Context context) {
        databaseManager = new DatabaseWrapper(context);
    }

    @Override
    public DatabaseWrapper getStore() {
        if (!databaseManager.isOpen()) {
            throw new IllegalStateException("Database is not ready yet!");
        }
        return databaseManager;
    }

    @Override
    public boolean isReady() {
        // Unlike isAvailable, which only queries isOpen, this calls open on the wrapper and
        // returns its result.
        return databaseManager.open();
    }

    @Override
    public boolean isAvailable() {
        return databaseManager.isOpen();
    }

}
