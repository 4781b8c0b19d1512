package exif

/**
 * The Exif mode the save settings start with.
 */
class DefaultExifMode : ExifMode()
