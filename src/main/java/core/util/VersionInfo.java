package core.util;

import kotlin.KotlinVersion;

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
     * @return A {@link KotlinVersion} object.
     */
    public static final KotlinVersion getVersion() {
        return new KotlinVersion(1, 7, 20);
    }
}
