package ly.img.android.pesdk.utils;

import java.io.File;
import java.util.Collection;
import java.util.Set;

/**
 * Tracks the temporary files that settings refer to, so that they are deleted once no settings
 * list needs them.
 */
public class FileTracker {
    private static Set<String> trackedFiles = null;

    /**
     * Files tracked from now on are collected into the given set; null stops collecting.
     */
    public static synchronized void setTrackedFiles(Set<String> files) {
        trackedFiles = files;
    }

    public static void deleteFiles(Collection<String> paths) {
        for (String path : paths) {
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                file.deleteOnExit();
            }
        }
    }
}
