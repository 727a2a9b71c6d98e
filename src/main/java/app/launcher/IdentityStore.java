package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device's unique id in the "identity" preferences.
 */
public final class IdentityStore {

    private static SharedPreferences prefs;

    private IdentityStore() {
    }

    public static synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("identity", Context.MODE_PRIVATE);
    }

    public static synchronized void setUniqueId(String uniqueId) {
        if (prefs == null) {
            // setUniqueId before init fails here instead of dropping the id.
            throw new IllegalStateException("IdentityStore not initialized");
        }
        // apply() writes to disk asynchronously, so the id is not on disk yet when this returns.
        prefs.edit().putString("unique_id", uniqueId).apply();
    }
}
