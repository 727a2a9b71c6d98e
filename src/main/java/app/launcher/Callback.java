package app.launcher;

/**
 * Told once when the owner is done, e.g. when the launcher pager is destroyed.
 */
public interface Callback {

    /**
     * Takes and returns nothing; an implementation must hold whatever state it needs.
     */
    void onDone();
}
