package interpolation

import kotlin.ranges.coerceAtMost
import kotlin.math.hypot
import kotlin.math.round as rint

class SplineInterpolator(private var samples: ShortArray, private var offset: Int, private var stride: Int, private var monotonicBuffer: FloatArray) {
    /**
     * Reuses the given buffer only when its size equals count; otherwise allocates a new one.
     */
    private val count: Int = samples.size / stride
    private val tangents: FloatArray = if (getMonotonicBuffer().size == count) monotonicBuffer else FloatArray(count)

    /**
     * Rise from sample index to index + 1; index must stay below count - 1.
     */
    private fun sampleDelta(index: Int): Float =
        (samples[offset + stride * (index + 1)] - samples[offset + stride * index]).toFloat()

    init {
        computeTangents()
    }

    fun getMonotonicBuffer(): FloatArray {
        return monotonicBuffer
    }

    fun interpolate(progression: Float): Short =
            when {
                // With fewer than two samples there is no segment; falls back to the sample at
                // offset, else 0.
                count < 2 -> samples.getOrNull(offset) ?: 0
                progression <= 0 -> samples[offset]
                progression >= count - 1 -> samples[offset + stride * (count - 1)]
                progression.toInt().toFloat() == progression -> samples[offset + stride * progression.toInt()]
                else -> {
                    val base = progression.toInt()
                    val delta = progression - base

                    val startTerm = samples[offset + stride * base] * (2 * delta + 1) + tangents[base] * delta
                    val endTerm = samples[offset + stride * (base + 1)] * (3 - 2 * delta) + tangents[base + 1] * (delta - 1)

                    // Hermite blend: samples 0 and 100 with tangents 100 at delta 0.5 give 50*0.25
                    // + 150*0.25 = 50.
                    rint(startTerm * (1 - delta) * (1 - delta) + endTerm * delta * delta).toInt().toShort()
                }
            }

    fun computeTangents() {
        if (count < 2) return

        val end = count - 1
        val last = end - 1

        /*
        * The first tangent is the slope of the first segment.
        */
        tangents[0] = sampleDelta(0)

        /*
        * Each remaining tangent is the average of the slopes of the
        * segments on either side of it.
        */
        var i = 1
        while (i <= end) {
            val prev = i - 1
            val ar = sampleDelta(prev)
            when {
                // Equal neighbours get zero tangents so the segment stays flat; this also avoids
                // dividing by ar.
                ar == 0f -> {
                    tangents[prev] = 0f
                    tangents[i] = 0f
                }
                else -> {
                    val al = (ar + sampleDelta(i.coerceAtMost(last))) * 0.5f
                    val nsl = tangents[prev] / ar
                    val nr = al / ar
                    val ab = hypot(nsl, nr)

                    /*
                    * If the combined magnitude is outside the expected range,
                    * scale both tangents back down.
                    */
                    if (ab > 3f) {
                        // Ratios 12 and 9 give ab 15 and scale 0.2, so the new ratios are 2.4 and
                        // 1.8.
                        val scale = 3f / ab

                        // Multiplying by ar restores the segment's sign and size, and overwrites
                        // the earlier tangent.
                        tangents[prev] = scale * nsl * ar
                        tangents[i] = scale * nr * ar
                    } else
                        tangents[i] = al
                }
            }

            i++
        }
    }
}
