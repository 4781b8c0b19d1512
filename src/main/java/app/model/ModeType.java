package app.model;

/**
 * What the camera takes; the first one is the default.
 */
public enum ModeType {
    PHOTO,
    VIDEO
}
