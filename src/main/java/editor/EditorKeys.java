package editor;

/**
 * The extras of an editor intent, in the order BaseEditorIntent reads them.
 */
public class EditorKeys {
    public static final String KEY_FIRST = "SETTINGS_LIST";
    public static final String KEY_SECOND = "BROADCAST_NAME";
    public static final String KEY_THIRD = "BROADCAST_PERMISSION";
}
