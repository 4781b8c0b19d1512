package app.state;

/**
 * Base of the camera's focus setting.
 */
public abstract class FocusSettingBase {}
