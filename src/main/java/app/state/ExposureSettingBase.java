package app.state;

/**
 * Base of the camera's exposure setting.
 */
public abstract class ExposureSettingBase {}
