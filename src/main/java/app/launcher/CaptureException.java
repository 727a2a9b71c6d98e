package app.launcher;

import java.io.IOException;

/**
 * Checked exception raised when a capture step fails; callers handle it like any other
 * IOException.
 */
public final class CaptureException extends IOException {

    /**
     * Constructor
     *
     * @param message The detail message
     */
    public CaptureException(String message) {
        super(message);
    }
}
