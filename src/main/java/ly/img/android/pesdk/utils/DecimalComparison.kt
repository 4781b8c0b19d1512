package ly.img.android.pesdk.utils

import java.math.BigDecimal

/**
 * Compares a [BigDecimal] by value, whatever its scale (1.0 and 1.00 are the same).
 */
class DecimalComparison private constructor(private val value: BigDecimal) {

    fun lessThan(other: BigDecimal): Boolean = value.compareTo(other) < 0

    companion object {
        @JvmStatic
        fun of(value: BigDecimal) = DecimalComparison(value)
    }
}
