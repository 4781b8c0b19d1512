package app.state;

/**
 * Declares a final setting type that adds nothing to ExposureSettingBase.
 */
public final class ExposureSetting extends ExposureSettingBase {}
