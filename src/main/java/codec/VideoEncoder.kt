/*
 * Picks and configures a video encoder for a requested size, falling back across codecs when one
 * fails, and also names a decoder that can handle a stream. prepare calls
 * createEncoderWithFallback, which gets a codec from createCodec (either the one findCodecName
 * picks or the type's default encoder). It then fits the size to that codec's alignment and limits
 * and configures it. On failure, the codec's name goes into an exclude list kept across retries.
 * The result is a CodecSession holding the codec, its format and a rotation.
 */
package codec

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat

import kotlin.math.abs
import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.decoder.media.MediaCodecListCompat
import ly.img.android.pesdk.utils.ValueContainer

import ly.img.android.pesdk.utils.MathUtils

object VideoEncoder {

  /**
   * Creates the codec findCodecName names, or else the type's default encoder, and writes that
   * name or the "[MIME_TYPE_ENCODER]" marker to the callback so the caller can exclude it. When no
   * name is found and the marker is excluded or the list is null, it returns null.
   */
  private fun createCodec(
    mimeType: String,
    width: Int,
    height: Int,
    excludeCodecNames: MutableList<String>?,
    handledCodecNameCallback: ValueContainer<String?>?
  ): MediaCodec? {
    val mediaCodecName =
      findCodecName(
        mimeType,
        width,
        height,
        excludeCodecNames
      )?.also { handledCodecNameCallback?.set(it) }

    return (mediaCodecName?.let { MediaCodec.createByCodecName(it) })
      ?: if (excludeCodecNames?.contains("[MIME_TYPE_ENCODER]") == false) {
        handledCodecNameCallback?.set("[MIME_TYPE_ENCODER]")
        MediaCodec.createEncoderByType(mimeType)
      } else {
        null
      }
  }


  /**
   * Returns the first non-excluded encoder for the type that supports the exact size. Failing
   * that, it keeps the encoder whose maximum size, scaled to the requested aspect ratio, has the
   * largest area; ties go to the earlier codec.
   */
  private fun findCodecName(
    mimeType: String,
    width: Int,
    height: Int,
    excludeCodecNames: MutableList<String>?
  ): String? {
    var mediaCodecName: String? = null
    var maxSize = intArrayOf(0, 0)
    val codecCount = MediaCodecList.getCodecCount()
    if (codecCount > 0) {
      loop@ for (i in 0 until codecCount) {
        val codecInfo = MediaCodecList.getCodecInfoAt(i)
        if (codecInfo.isEncoder && ((excludeCodecNames?.contains(codecInfo.name)) != true)) {
          val supportedType = codecInfo.supportedTypes
          for (j in supportedType.indices) {
            val type = supportedType[j]
            if (type.equals(mimeType, true)) {
              val videoCaps = codecInfo.getCapabilitiesForType(mimeType).videoCapabilities
              if (videoCaps.isSizeSupported(width, height)) {
                mediaCodecName = codecInfo.name
                break@loop
              }
              // A size within both maxima that isSizeSupported still rejected is compared at its
              // full size.
              val codecSize = intArrayOf(width, height)
              // FIXME?: This code calculates the with and height for the same aspect ratio as the original size fit into the maxs the video caps return.
              val maxWidth = videoCaps.supportedWidths.upper
              val maxHeight = videoCaps.supportedHeights.upper
              if (codecSize[0] > maxWidth || codecSize[1] > maxHeight) {
                // Scales along the side that overflows most. 3840x2160 with a 1920x1080 maximum
                // gives 2.0 >= 2.0, so width 1920 and height 2160*1920/3840 = 1080.
                if ((codecSize[0] / MathUtils.max(maxWidth.toFloat(), 1f)) >=
                  (codecSize[1] / MathUtils.max(maxHeight.toFloat(), 1f))
                ) {
                  val lastW = codecSize[0]
                  codecSize[0] = maxWidth
                  codecSize[1] = ((codecSize[1] * codecSize[0]).toDouble() / lastW).roundToInt()
                } else {
                  val lastH = codecSize[1]
                  codecSize[1] = maxHeight
                  codecSize[0] = ((codecSize[0] * codecSize[1]).toDouble() / lastH).roundToInt()
                }
              }

              if (codecSize[0] * codecSize[1] > maxSize[0] * maxSize[1]) {
                maxSize = codecSize
                mediaCodecName = codecInfo.name
              }
            }
          }
        }
      }
    }

    return mediaCodecName
  }


  private fun createEncoderWithFallback(
    width: Int,
    height: Int,
    bitRate: Int,
    frameRate: Int,
    iFrameInterval: Int,
    mimeType: String,
    rotation: Int
  ): CodecSession {
    val excludeCallbacks = mutableListOf<String>()
    val handledCodecNameContainer = ValueContainer<String?>(null)

    // Rounds the size to the nearest multiple of the alignment.
    fun fitAlign(size: Int, alignment: Int): Int {
      // Exact halves round up: 1080 with alignment 16 has remainder 8, and 8/16 = 0.5, so it
      // becomes 1088. 1075 has remainder 3, so it becomes 1072.
      return if ((size % alignment).toFloat() / alignment < 0.5) {
        size - size % alignment
      } else {
        size + (alignment - size % alignment) % alignment
      }
    }

    // Each pass excludes one more codec name. The loop ends either by returning a configured
    // session or by rethrowing once a failed attempt has no new name to exclude.
    while (true) {
      var createdEncoder: MediaCodec? = null
      try {
        val videoEncoder = createCodec(
          mimeType,
          width,
          height,
          excludeCallbacks,
          handledCodecNameContainer
        )?.also { createdEncoder = it } ?: throw RuntimeException(
          "This device does not support video encoding," +
            " this is against the AOSP CTS requirements."
        )

        val capabilities = videoEncoder.codecInfo.getCapabilitiesForType(mimeType)
        val videoCaps = capabilities.videoCapabilities
        val colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface

        // Find the correct codec supported size and ratio.
        val lowerW = videoCaps.supportedWidths.lower
        val alignedWidth = fitAlign(width, videoCaps.widthAlignment)
        val targetWidth = MathUtils.min(
          videoCaps.supportedWidths.upper,
          alignedWidth
        )
        val targetRatio = width.toFloat() / height

        var bestRatioDelta = Float.MAX_VALUE
        var bestWidth = width
        var bestHeight = height
        // Walks widths from the aligned target down to the minimum, pairs each with an aligned,
        // clamped height, and keeps the strictly smallest ratio error, so ties keep the wider
        // size. For 1920x1080 with alignment 16 and wide enough ranges, 1920 gets height 1088 (off
        // by about 0.013). The search ends on 1792x1008, the first width whose aligned height is
        // exactly 16:9. If the target is below the minimum width, the requested size is kept.
        for (currentWidth in targetWidth downTo lowerW step videoCaps.widthAlignment) {
          val size = (currentWidth / targetRatio).roundToInt()
          val potentialHeight = videoCaps.getSupportedHeightsFor(currentWidth).clamp(
            fitAlign(size, videoCaps.heightAlignment)
          )

          val candidateRatio = abs(currentWidth.toFloat() / potentialHeight - targetRatio)
          val ratioMismatch = candidateRatio < bestRatioDelta
          if (ratioMismatch) {
            bestRatioDelta = candidateRatio
            bestWidth = currentWidth
            bestHeight = potentialHeight
          }
        }

        // The bitrate is clamped into the codec's range, and the Surface color format selects
        // surface input.
        val targetBitrate = videoCaps.bitrateRange.clamp(bitRate)
        val format = MediaFormat
          .createVideoFormat(mimeType, bestWidth, bestHeight)
          .also {
            it.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat)
            it.setInteger(MediaFormat.KEY_BIT_RATE, targetBitrate)
            it.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
            it.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval)
          }
        videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)

        return CodecSession(videoEncoder, format, rotation)
      } catch (e: Exception) {
        e.printStackTrace()
        createdEncoder?.release()
        // Rethrows when no name was handled or the name is already excluded, for example after the
        // type-default marker fails.
        handledCodecNameContainer.get()?.takeIf { it !in excludeCallbacks }?.also { excludeCallbacks.add(it) } ?: throw e
      }
    }
  }

  /**
   * With allowRotated, also builds an encoder for the swapped size tagged 90 and keeps whichever
   * has the larger fitted area, releasing the other. Equal areas keep the unrotated one, and both
   * codecs are open until the comparison.
   */
  fun prepare(
    width: Int,
    height: Int,
    bitRate: Int,
    frameRate: Int,
    iFrameInterval: Int,
    mimeType: String,
    allowRotated: Boolean
  ): CodecSession {
    val videoRGB = createEncoderWithFallback(
      width,
      height,
      bitRate,
      frameRate,
      iFrameInterval,
      mimeType,
      0
    )

    return if (allowRotated) {
      val videoRGB90 = createEncoderWithFallback(
        height,
        width,
        bitRate,
        frameRate,
        iFrameInterval,
        mimeType,
        90
      )
      if (videoRGB.getArea() < videoRGB90.getArea()) {
        videoRGB.getCodec().release()
        videoRGB90
      } else {
        videoRGB90.getCodec().release()
        videoRGB
      }
    } else {
      videoRGB
    }
  }

  /**
   * Returns the first decoder that supports the size and frame rate in either orientation.
   * Otherwise it returns the first decoder whose maximum width and height cover the size as given,
   * or null if there is none.
   */
  fun findDecoderName(
    mimeType: String,
    width: Int,
    height: Int,
    frameRate: Double,
    excludeCodecNames: MutableList<String>?
  ): String? {
    val codecCount = MediaCodecListCompat.getCodecCount()
    var mediaCodecName: String? = null
    if (codecCount > 0) {
      for (i in 0 until codecCount) {
        val codecInfo = MediaCodecListCompat[i]
        if (!codecInfo.isEncoder && ((excludeCodecNames?.contains(codecInfo.name)) != true)) {
          for (type in codecInfo.supportedTypes) {
            if (type.equals(mimeType, true)) {
              val videoCaps = codecInfo.getCapabilitiesForType(mimeType).videoCapabilities
              if (
                (videoCaps.areSizeAndRateSupported(width, height, frameRate))
                || (videoCaps.areSizeAndRateSupported(height, width, frameRate))
              ) {
                return codecInfo.name
              } else if (mediaCodecName == null && videoCaps.supportedWidths
                  .upper >= width && videoCaps.supportedHeights
                  .upper >= height
              ) {
                mediaCodecName = codecInfo.name
              }
            }
          }
        }
      }
    }

    return mediaCodecName
  }

  /**
   * Width, height and area are read once at construction from the format. Sessions built here get
   * their format from createVideoFormat, so both keys exist, and prepare sets rotation to 0 or 90.
   */
  class CodecSession(
    private val codec: MediaCodec,
    private val format: MediaFormat,
    private val rotation: Int
  ) {

    private val width = format.getInteger(MediaFormat.KEY_WIDTH)
    private val height = format.getInteger(MediaFormat.KEY_HEIGHT)
    private val area = width * height

    fun getArea(): Int = area
    fun getRotation(): Int = rotation

    fun getHeight(): Int = height
    fun getWidth(): Int = width
    fun isRotated(): Boolean = rotation != 0

    fun getCodec(): MediaCodec = codec

  }
}
