package ly.img.android.pesdk.backend.decoder;

/**
 * The file format of an image source; UNSUPPORTED for anything that is no decodable image.
 */
public enum ImageFileFormat {
    PNG, JPEG, GIF, WEBP, UNSUPPORTED;

    /**
     * @param mimeType the mime type a decoder reports, e.g. "image/png"; null gives UNSUPPORTED
     */
    public static ImageFileFormat fromMimeType(String mimeType) {
        if (mimeType == null) {
            return UNSUPPORTED;
        }
        switch (mimeType.toLowerCase(java.util.Locale.ROOT)) {
            case "image/png":
                return PNG;
            case "image/jpeg":
            case "image/jpg":
                return JPEG;
            case "image/gif":
                return GIF;
            case "image/webp":
                return WEBP;
            default:
                return UNSUPPORTED;
        }
    }
}
