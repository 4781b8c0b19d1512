package exif

import java.io.Serializable

/**
 * Which Exif data an export keeps. It is a value of the save settings, so it is kept with them
 * in a parcel.
 */
abstract class ExifMode : Serializable
