package app.launcher;

/**
 * Listener for events announced by a loader; extra names the event.
 */
public interface ActionCallback {

    /**
     * Each announced event arrives here; events are told apart only by extra, since this method is
     * the only one.
     */
    void onEvent(Object source, String extra);
}
