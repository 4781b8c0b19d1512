package core.util;

final class VersionInfo {

    /**
     * The single shared instance; the private constructor prevents any other.
     */
    public static final VersionInfo INSTANCE = new VersionInfo();

    private VersionInfo() {
    }

    /**
     * Returns the version 1.7.20.
     *
     * @return A {@link Version} object.
     */
    public static final Version getVersion() {
        return new Version(1, 7, 20);
    }
}
