/*
 * Forwards to KeyEvent.startTracking so the framework tracks the key.
 */
package app.launcher;

import android.view.KeyEvent;

class KeyEventHelper {
    public static void startKeyTracking(KeyEvent event) {
        event.startTracking();
    }
}
