package ly.img.android.pesdk.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Measures a stream by reading it to its end.
 */
public final class StreamSizer {
    private StreamSizer() {
    }

    /**
     * @return the number of bytes left in the stream, or -1 if it cannot be read
     */
    public static int getSize(InputStream stream) {
        byte[] buffer = new byte[8192];
        int size = 0;
        try {
            int read;
            while ((read = stream.read(buffer)) != -1) {
                size += read;
            }
        } catch (IOException e) {
            return -1;
        }
        return size;
    }
}
