/*
 * Subclass of NullPointerException with no members, so existing NullPointerException handlers also
 * catch it.
 */
package core.util;

public class NullValueException extends NullPointerException {
}
