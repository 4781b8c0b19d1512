/*
 * Holds a three-part numeric version that orders by major, then minor, then patch, and compares
 * equal on those same fields. Text becomes a version through set, which the static parse calls on
 * a fresh 0.0.0 instance.
 */
package app.fonts

import java.text.ParseException

class SemVersion(
  var major: Int = 0,
  var minor: Int = 0,
  var patch: Int = 0
) : Comparable<SemVersion> {

  override fun compareTo(other: SemVersion): Int {
    return when {
      major < other.major -> -1
      major > other.major -> 1
      minor < other.minor -> -1
      minor > other.minor -> 1
      patch < other.patch -> -1
      patch > other.patch -> 1
      else -> 0
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as SemVersion

    if (major != other.major) return false
    if (minor != other.minor) return false
    if (patch != other.patch) return false

    return true
  }

  override fun hashCode(): Int {
    var result = major
    result = 31 * result + minor
    result = 31 * result + patch
    return result
  }


  @Throws(ParseException::class)
  fun set(version: String) {
    REGEX.find(version)?.groupValues?.also {
      major = (it[1]).toIntOrNull() ?: 0
      minor = (it[2]).toIntOrNull() ?: 0
      patch = (it[3]).toIntOrNull() ?: 0
    } ?: throw ParseException("Version string \"$version\" is not in SemVersion Format", 0)
  }

  override fun toString(): String {
    return "$major.$minor.$patch"
  }

  companion object {

    private val REGEX = Regex("""([0-9]+)[.]?([0-9]*)[.]?([0-9]*)""")

    @JvmStatic
    @Throws(ParseException::class)
    fun parse(version: String): SemVersion {
      return SemVersion().also {
        it.set(version)
      }
    }
  }
}
