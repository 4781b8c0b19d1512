/*
 * Unchecked exception that can be created with or without a message.
 */
package core.util;

public final class FaultException extends RuntimeException {

    public FaultException() {
    }

    public FaultException(String msg) {
        super(msg);
    }
}
