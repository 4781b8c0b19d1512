package ly.img.android.serializer._3.type

/**
 * Marks a value that FileMapper always writes, even where it equals the default.
 */
annotation class Required
