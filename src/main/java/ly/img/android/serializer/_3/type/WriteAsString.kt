package ly.img.android.serializer._3.type

/**
 * Marks a value, or a class, that FileMapper writes as its text.
 */
annotation class WriteAsString
