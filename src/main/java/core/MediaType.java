package core;

import android.net.Uri;

import java.net.URLConnection;

/**
 * The kind of media a uri points at, by the MIME type its content resolver or file name gives.
 */
public enum MediaType {
    IMAGE,
    VIDEO,
    AUDIO,
    UNKNOWN;

    public static MediaType getType(Uri uri) {
        String mimeType = uri == null ? null : AppContext.get().getContentResolver().getType(uri);
        if (mimeType == null && uri != null && uri.getLastPathSegment() != null) {
            mimeType = URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        }
        if (mimeType == null) {
            return UNKNOWN;
        } else if (mimeType.startsWith("image/")) {
            return IMAGE;
        } else if (mimeType.startsWith("video/")) {
            return VIDEO;
        } else if (mimeType.startsWith("audio/")) {
            return AUDIO;
        }
        return UNKNOWN;
    }
}
