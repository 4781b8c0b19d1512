package audio.encode

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import core.AppContext
import java.nio.ByteBuffer

/**
 * Writes the tracks of the encoders attached to it into one MPEG-4 file at [outputUri]. It starts
 * once every attached encoder has added its track; samples are written only after that.
 */
class Muxer(outputUri: Uri) {
    private val file = AppContext.get().contentResolver.openFileDescriptor(outputUri, "rwt")
        ?: throw IllegalStateException("Can't open $outputUri")
    private val native = MediaMuxer(file.fileDescriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

    private var attachedCount = 0
    private var trackCount = 0

    @Volatile
    private var started = false

    /**
     * Counts an encoder that will add one track.
     */
    @Synchronized
    fun attach(encoder: Any) {
        attachedCount++
    }

    /**
     * Adds a track of [format]; the track of the last attached encoder starts the muxer.
     * @return the index of the track.
     */
    @Synchronized
    fun addTrack(format: MediaFormat): Int {
        val index = native.addTrack(format)
        if (++trackCount == attachedCount) {
            native.start()
            started = true
        }
        return index
    }

    fun isStarted(): Boolean = started

    @Synchronized
    fun writeSampleData(trackIndex: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        native.writeSampleData(trackIndex, buffer, info)
    }

    /**
     * Ends the file (if the muxer started) and closes it.
     */
    @Synchronized
    fun release() {
        try {
            try {
                if (started) native.stop()
            } finally {
                native.release()
            }
        } finally {
            started = false
            file.close()
        }
    }
}
