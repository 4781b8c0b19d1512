package constants

/**
 * Where an export is kept; the save settings start with TEMP, a file of its own. With GALLERY_URI
 * the written file is deleted once the export is done (EditorSaveState.finishExport).
 */
enum class SaveLocation {
    TEMP,
    GALLERY_URI
}
