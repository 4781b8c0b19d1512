package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList

/** The device's codecs by index (the regular ones, as MediaCodecList lists them). */
object MediaCodecListCompat {
  private val codecInfos: Array<MediaCodecInfo> by lazy { MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos }

  @JvmStatic fun getCodecCount(): Int = codecInfos.size

  @JvmStatic operator fun get(index: Int): MediaCodecInfo = codecInfos[index]
}
