package app.launcher;

/**
 * Supplies a value as a string.
 */
public interface ValueProvider {

    /**
     * Returns the value as text for insertion into messages.
     */
    String getValue();
}
