/*
 * Checked exception the registry raises when a registered class cannot be instantiated, carrying
 * the reflection failure as its cause.
 */
package app.launcher;

public class RegistryException extends Exception {

    public RegistryException() {
        super();
    }

    public RegistryException(Throwable cause) {
        super(cause);
    }
}
