package app.state;

/**
 * Base of a setting stored as the index of a {@link app.model.ModeType}.
 */
public abstract class ModeSettingBase {
    private int index;

    protected void setIndex(int index) {
        this.index = index;
    }
}
