/*
 * Callbacks for a named value change with a revised flag, and for added or removed elements.
 */
package app.state2;

public interface ChangeListener {
    void onChanged(String keyName, boolean revised);
    void onAdded(Object element);
    void onRemoved(Object element);
}
