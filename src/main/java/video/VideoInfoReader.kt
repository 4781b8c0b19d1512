/*
 * Reads a video's width, height and duration by preparing a MediaPlayer on the path and then
 * releasing it. A bad data source throws, and a failed prepare returns all three values as null.
 */
package video

import android.media.MediaPlayer
import java.io.IOException

object VideoInfoReader {

  @Throws(IOException::class)
  fun readVideoInfo(path: String): VideoInfo {
    val player = MediaPlayer()
    try {
      player.setDataSource(path)
    } catch (e: Throwable) {
      player.release()
      throw e
    }
    player.setOnErrorListener { mp: MediaPlayer?, what: Int, extra: Int -> onPlayerError(mp,what,extra) }

    try {
      player.prepare()
    } catch (e: Throwable) {
      player.release()
      return VideoInfo(null, null, null)
    }
    player.videoHeight

    val videoInfo = VideoInfo(player.videoWidth, player.videoHeight, player.duration)

    player.stop()
    player.release()

    return videoInfo
  }

  private fun onPlayerError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
    // Returning true marks the error as handled, so MediaPlayer does not go on to call its
    // completion listener.
    return true
  }

  data class VideoInfo(
    val width: Int?,
    val height: Int?,
    val duration: Int?
  )
}
