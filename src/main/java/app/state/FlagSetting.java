package app.state;

/**
 * Setting holding a flag, stored as {@code 1} or {@code 0}.
 */
public final class FlagSetting extends FlagSettingBase {
    public final void setFlag(boolean flag) {
        // True is stored as 1 and false as 0.
        setRawValue(flag ? 1 : 0);
    }
}
