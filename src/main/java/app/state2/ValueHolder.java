/*
 * Generic read and write access to a single value of type T.
 */
package app.state2;

public interface ValueHolder<T> {
    void setValue(T newValue);
    T getValue();
}
