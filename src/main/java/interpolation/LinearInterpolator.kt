package interpolation

/**
 * Linear interpolation of two samples: their mean.
 */
object LinearInterpolator {
    fun interpolate(a: Short, b: Short): Int = (a + b) / 2
}
