package app.state;

import app.model.ModeType;

/**
 * Stores a mode as its enum ordinal, so null and the first constant both give 0.
 */
public final class ModeSetting extends ModeSettingBase {
    public final void setMode(ModeType mode) {
        super.setIndex(mode == null ? 0 : mode.ordinal() );
    }
}
