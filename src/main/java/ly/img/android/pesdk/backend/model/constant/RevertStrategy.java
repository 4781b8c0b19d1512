package ly.img.android.pesdk.backend.model.constant;

/**
 * How a revertible settings value is saved and restored.
 */
public enum RevertStrategy {
    /**
     * Not saved, not reverted.
     */
    NONE,
    /**
     * The value itself is kept.
     */
    PRIMITIVE,
    /**
     * A deep copy is kept and copied back.
     */
    CLONE_REVERT,
    /**
     * A list of layer settings, each with its own save state.
     */
    SETTINGS_LIST_REVERT,
    /**
     * A ValueHolder whose content is kept and set back.
     */
    REVERTIBLE_INTERFACE
}
