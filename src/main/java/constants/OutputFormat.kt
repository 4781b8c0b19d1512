package constants

/**
 * The format an export writes, with the extension of its file; AUTO takes the format of the
 * source (see EditorSaveState.outputFormatValue).
 */
enum class OutputFormat(val extension: String) {
    AUTO(""),
    IMAGE_JPEG("jpg"),
    IMAGE_PNG("png"),
    VIDEO_MP4("mp4")
}
