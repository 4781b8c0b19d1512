package app.state;

/**
 * Base of a setting stored as a raw number.
 */
public abstract class FlagSettingBase {
    private int rawValue;

    protected final void setRawValue(int rawValue) {
        this.rawValue = rawValue;
    }
}
