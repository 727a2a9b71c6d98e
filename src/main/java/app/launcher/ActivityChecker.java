package app.launcher;

import android.content.Context;

/**
 * Decides whether community files may be fetched now: only while a network connection is up.
 */
public class ActivityChecker {

    private final Context context;

    public ActivityChecker(Context context) {
        this.context = context;
    }

    /**
     * Any available network counts; the connection type is not looked at here.
     */
    public boolean check() {
        return NetworkUtils2.isNetworkAvailable(context);
    }
}
