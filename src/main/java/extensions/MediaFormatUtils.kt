/*
 * Reads and writes MediaFormat keys with a fallback, so that a format lacking a key yields the
 * given default rather than a read of an absent key.
 */
package extensions

import android.media.MediaFormat

/**
 * Reads a [MediaFormat] key with a default for a key the format does not hold.
 */
object MediaFormatUtils {
    @JvmStatic
    fun getInt(format: MediaFormat, key: String, default: Int): Int =
        if (format.containsKey(key)) format.getInteger(key) else default

    @JvmStatic
    fun getLong(format: MediaFormat, key: String, default: Long): Long =
        if (format.containsKey(key)) format.getLong(key) else default

    /**
     * A key that is present but holds a null string also falls back to default.
     */
    @JvmStatic
    fun getString(format: MediaFormat, key: String, default: String): String =
        if (format.containsKey(key)) format.getString(key) ?: default else default

    @JvmStatic
    fun setInt(format: MediaFormat, key: String, value: Int) = format.setInteger(key, value)

    @JvmStatic
    fun setLong(format: MediaFormat, key: String, value: Long) = format.setLong(key, value)
}
