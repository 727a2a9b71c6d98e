package app.launcher;

import android.content.Context;
import android.os.Handler;

/**
 * A monitoring module that MobileMDService starts on its handler thread and shuts down with it.
 */
public interface Initializer {

    void initialize(Context context);

    void initialize(Context context, Handler handler);

    /**
     * Paired with initialize; runs when MobileMDService stops.
     */
    void shutdown(Context context);
}
