package app.error;

import app.util.Checks;

/**
 * Exception carrying an integer error code next to its message.
 */
public class CodedException extends Exception {
    /**
     * Set once by each constructor and never changed afterwards.
     */
    private final int code;

    /**
     * @param message
     *            contains details regarding the error, must not be empty.
     * @param code
     *            the error code.
     */
    public CodedException(final String message, final int code) {
        // An empty message is rejected here, before any exception state is built.
        super( Checks.requireNotEmpty(message, "Provided message must not be empty."));
        this.code = code;
    }

    /**
     * Same message rule as above; the cause is kept for chaining.
     */
    public CodedException(final String message, final int code, final Throwable cause) {
        super( Checks.requireNotEmpty(message, "Provided message must not be empty."), cause);
        this.code = code;
    }
}
