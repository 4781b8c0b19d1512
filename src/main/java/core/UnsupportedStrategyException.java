package core;

/**
 * Thrown for a revert strategy that a settings value cannot be saved with.
 */
public class UnsupportedStrategyException extends RuntimeException {
    public UnsupportedStrategyException(String message) {
        super(message);
    }
}
