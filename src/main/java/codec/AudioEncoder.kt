/*
 * Creates and configures an AAC encoder by trying format combinations one after another. Each
 * combination number picks, for every rule, either the value from the caller's best format or one
 * of that rule's fallbacks. The first combination that builds and configures wins, and when all
 * fail an IllegalStateException is thrown.
 */
package codec

import android.media.MediaCodec
import android.media.MediaFormat

import kotlin.reflect.KClass

object AudioEncoder {

  /**
   * Fallback counts plus one give radices 2, 3, 3, 2 and 2, so these rules make 72 combinations. A
   * null fallback leaves its key unset.
   */
  private val formatRules = arrayOf(
    MediaFormat.KEY_MIME to Rule(String::class, MediaFormat.MIMETYPE_AUDIO_AAC),
    MediaFormat.KEY_SAMPLE_RATE to Rule(Int::class, 48000, 44100),
    MediaFormat.KEY_CHANNEL_COUNT to Rule(Int::class, 2, 1),
    MediaFormat.KEY_CHANNEL_MASK to Rule(Int::class, null),
    MediaFormat.KEY_BIT_RATE to Rule(Int::class, 128_000),
  )


  private fun fallbackCount(index: Int): Int {
    return formatRules[index].second.fallbacks.size
  }


  // Returns the fallback index of the given rule for this combination, -1 selects the value of the best format.
  private fun combinationIndex(combination: Int, combinationSize: Int): Int {
    // Reads the combination as a mixed-radix number, where the second parameter is the rule's
    // index and each digit has radix fallbacks+1. For example, combination 2 gives rule 1 the
    // digit 2 / 2 % 3 = 1, which is fallback index 0, so 48000 Hz.
    val offset = fallbackCount(combinationSize) + 1
    val divider = (0 until combinationSize).fold(1) { a, x ->
      a * (fallbackCount(x) + 1)
    }
    return combination / divider % offset - 1
  }

  fun createEncoder(bestAudioFormat: MediaFormat): MediaCodec {
    val ruleCount = formatRules.size - 1
    val number = (0..ruleCount).fold(1) { a, x -> a * (fallbackCount(x) + 1) }

    for (combination in 0 until number) {
      try {
        val audioFormat = MediaFormat()
        formatRules.forEachIndexed { index, (key, rule) ->
          index.let { combinationIndex(combination, it) }.also { combinationIndex ->
            when (rule.type) {
              String::class ->
                when (combinationIndex) {
                  -1 -> bestAudioFormat.getString(key)
                  else -> rule.fallbacks[combinationIndex] as String?
                }.let { it ?: return@let; audioFormat.setString(key, it) }
              Int::class ->
                when (combinationIndex) {
                  -1 -> bestAudioFormat.getInteger(key)
                  else -> rule.fallbacks[combinationIndex] as Int?
                }.let { it ?: return@let; audioFormat.setInteger(key, it) }
              else -> throw NotImplementedError("AutoFallbackRule type is not implemented.")
            }
          }
        }
        // Both keys are written after the rules on every attempt, so they replace whatever the
        // rules put under the MIME key.
        audioFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC)
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32768)

        return MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC).also {
          try {
            it.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
          } catch (configureException: Exception) {
            // The codec is released before rethrowing, so a failed attempt does not leave it open.
            it.release()
            throw configureException
          }
        }
      } catch (exception: Exception) {
        if (combination + 1 >= number) break
      }
    }

    throw IllegalStateException("AudioEncoder not supported")
  }

  private class Rule(val type: KClass<*>, vararg val fallbacks: Any?)
}
