package ly.img.android.serializer._3.type

/**
 * The range of a number that FileMapper reads.
 */
annotation class NumberRange(val from: Double = -Double.MAX_VALUE, val to: Double = Double.MAX_VALUE)
