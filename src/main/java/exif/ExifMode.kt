package exif

import java.io.Serializable

/**
 * The Exif mode the save settings hold (the Exporter writes no Exif data). It is a value of the
 * save settings, so it is kept with them in a parcel.
 */
abstract class ExifMode : Serializable
