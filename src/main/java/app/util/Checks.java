package app.util;

/**
 * Argument checks.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * @return the value, if it is neither null nor empty.
     * @throws IllegalArgumentException
     *             with the message, otherwise.
     */
    public static String requireNotEmpty(final String value, final String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
