package constants

/**
 * When the editor exports: always, also when nothing was changed.
 */
enum class OutputMode {
    EXPORT_ALWAYS
}
