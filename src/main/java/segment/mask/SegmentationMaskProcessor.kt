package segment.mask

import allocation.store
import android.graphics.Bitmap
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.SegmentationMask
import com.google.mlkit.vision.segmentation.Segmenter
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import ly.img.android.opengl.GlRawTextureData
import ly.img.android.opengl.toTextureData
import ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation
import texture.GlTexture as Texture
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

@Suppress("BooleanMethodIsAlwaysInverted")
class SegmentationMaskProcessor(
	/**
	 * A [Boolean] indicating whether mask [refinement][SegmentationMaskProcessor.MaskGrid.hasRunAtLeast] is enabled.
	 */
	private val refine: Boolean = true,

	/**
	 * The [ProcessingMode] to use.
	 */
	mode: ProcessingMode = ProcessingMode.SINGLE_IMAGE,
) {

	/**
	 * Called with the mask bitmap and whether a large enough foreground region was found
	 * (always `true` if refinement is disabled).
	 */
	var onMaskReady: (maskBitmap: Bitmap, refined: Boolean) -> Unit = { _, _ -> }

	/**
	 * Called when the segmentation fails.
	 */
	var onError: (Throwable) -> Unit = Throwable::printStackTrace

	private val segmenterOptions: SelfieSegmenterOptions = SelfieSegmenterOptions.Builder()
		.setDetectorMode(mode.count)
		.enableRawSizeMask()
		.build()

	private val segmenterClient: Segmenter = Segmentation.getClient(segmenterOptions)


	/**
	 * Flag indicating whether the processor is busy;
	 * while it is set, [segmentFromBitmap] and [segmentFromTexture] do nothing and return `false`.
	 */
	private val processing = AtomicBoolean(false)


	private var bitmapAllocation: Bitmap? = null

	private var rawMaskAllocation: ByteBuffer? = null

	private val maskGrid = MaskGrid()


	private var textureBufferAllocation: GlRawTextureData? = null

	private var maskBitmapAllocation: Bitmap? = null


	/**
	 * The result handler.
	 */
	private val resultHandler: (SegmentationMask) -> Unit = { result: SegmentationMask -> writeMask(result, refine) }

	/**
	 * The error handler.
	 */
	private val errorHandler: (Throwable) -> Unit = { error: Throwable ->
		processing.set(false)
		onError(error)
	}


	/**
	 * Builds the segmentation mask bitmap from [result], optionally checking it
	 * for a large enough foreground region with [MaskGrid.hasRunAtLeast] before.
	 */
	private fun writeMask(result: SegmentationMask, refine: Boolean) {

		/* Reuse or allocate a ByteBuffer of area size. */
		val rawMaskAllocation = rawMaskAllocation
			?.takeIf { alloc -> alloc.capacity() == result.width * result.height }
			?: ByteBuffer.allocate(result.width * result.height).store(this::rawMaskAllocation)

		// The buffer may be reused, so writing must restart at index 0 to fill exactly width ×
		// height bytes.
		rawMaskAllocation.position(0)

		/* Copy data from float buffer to compact mask buffer */
		result.buffer.apply {
			position(0)
			while (hasRemaining()) {
				// Confidence in [0, 1] is scaled to a byte; for example, 0.5 gives 127.5, which
				// rounds to 128. Values above 1 are clamped to 255.
				val sample = float * 255f
				val byte = sample.roundToInt().coerceAtMost(255).toByte()
				rawMaskAllocation.put(byte)
			}
		}

		/* Check whether the mask contains a large enough foreground region. */
		val maxGroupSize = (RoxBackgroundRemoveOperation.edgeThreshold * RoxBackgroundRemoveOperation.edgeThreshold * 256 * 256).roundToInt()

		// minSize grows with the square of edgeThreshold; for example, 0.1 gives 0.01 × 65536 ≈
		// 655 cells.
		val hasRoughForeground = !refine || maskGrid.hasRunAtLeast(
				width = result.width,
				height = result.height,
				maskBytes = rawMaskAllocation.array(),
				minSize = maxGroupSize)

		/* Reuse or create ALPHA_8 bitmap for mask */
		val bitmap = maskBitmapAllocation
			?.takeIf { alloc -> alloc.width == result.width && alloc.height == result.height }
			?: Bitmap.createBitmap(result.width, result.height, Bitmap.Config.ALPHA_8).store(this::maskBitmapAllocation)

		// ALPHA_8 stores one byte per pixel, matching the buffer size. Rewinding lets the copy
		// read the whole mask.
		bitmap.copyPixelsFromBuffer(rawMaskAllocation.position(0))

		onMaskReady(bitmap, /* refined = */ hasRoughForeground)

		// The busy flag is cleared only after onMaskReady returns, so a call made from inside the
		// callback is still rejected.
		processing.set(false)
	}

	/**
	 * Extracts a segmentation mask from a [bitmap].
	 */
	private fun segmentBitmap(bitmap: Bitmap, refine: Boolean) {
		val image = InputImage.fromBitmap(bitmap, 0)
		segmentImage(image, refine)
	}

	private fun segmentImage(image: InputImage, refine: Boolean) {
		val task = segmenterClient.process(image)
		if (refine) {
			task
				.addOnSuccessListener(resultHandler)
				.addOnFailureListener(errorHandler)
		} else { // synchronous
			// Tasks.await throws on the main thread; that exception also goes to errorHandler.
			try {
				val result = Tasks.await(task)
				resultHandler(result)
			} catch (exception: Exception) {
				// errorHandler clears the busy flag, so the next call is accepted.
				errorHandler(exception)
			}
		}
	}

	/**
	 * Extracts a segmentation mask from a [Bitmap]; the mask is delivered via [onMaskReady].
	 * @param refine Whether the mask is computed asynchronously; otherwise the call blocks until the mask is ready.
	 * @return `false` if the processor is busy.
	 */
	fun segmentFromBitmap(refine: Boolean, bitmap: () -> Bitmap): Boolean {
		// Only one caller can get past this; the flag is cleared in writeMask or errorHandler.
		return if (processing.compareAndSet(false, true)) {
			segmentBitmap(bitmap(), refine)
			return true
		} else false
	}

	/**
	 * Extracts a segmentation mask from a [Texture]; the mask is delivered via [onMaskReady].
	 * @param refine Whether the mask is computed asynchronously; otherwise the call blocks until the mask is ready.
	 * @return `false` if the processor is busy.
	 */
	fun segmentFromTexture(refine: Boolean, texture: () -> Texture): Boolean {
		return if (processing.compareAndSet(false, true)) {
			val textureData = texture().toTextureData(textureBufferAllocation).store(this::textureBufferAllocation)

			val bitmap = textureData.toBitmap(bitmapAllocation).store(this::bitmapAllocation)

			segmentBitmap(bitmap, refine)

			true
		} else false
	}

	/**
	 * Releases the allocated bitmap (if any).
	 */
	fun releaseBitmap() {
		// The mask bitmap passed to onMaskReady is not released here.
		bitmapAllocation?.recycle()
		bitmapAllocation = null
	}


	/**
	 * Computes for each foreground cell of a segmentation mask the size of the region
	 * reached by moving right (x++) and down (y++).
	 */
	private class MaskGrid {

		/**
		 * One cell of a segmentation mask.
		 */
		inner class MaskNode(private val column: Int, private val row: Int) {

			private var visited: Boolean = false

			var size: Int = 0
				private set

			/**
			 * Returns this cell's count plus the sizes of its right and lower neighbours;
			 * the result is cached until [reset].
			 */
			fun computeSize(): Int {
				if (!visited) {
					visited = true
					if (isForeground(column, row)) {
						size = 1
						// A cell reached along several paths is counted once per path. In a fully
						// foreground 2×2 block the bottom-right cell is 1, its left and upper
						// neighbours are 2 each, and the top-left cell is 1 + 2 + 2 = 5.
						size += findNode(column + 1, row)?.computeSize() ?: 0
						size += findNode(column, row + 1)?.computeSize() ?: 0
					} else {
						size = 0
					}
				}
				return size
			}

			fun reset() {
				visited = false
				size = 0
			}
		}


		private val gridSize: Int = 256

		private val grid: Array<MaskNode> = Array(gridSize * gridSize) { position: Int ->
			MaskNode(column = position % gridSize, row = position / gridSize)
		}

		/**
		 * The mask array.
		 */
		private lateinit var maskBytes: ByteArray

		/**
		 * The width of [maskBytes].
		 */
		private var width: Int = 0

		/**
		 * The height of [maskBytes].
		 */
		private var height: Int = 0


		private fun findNode(column: Int, row: Int): MaskNode? {
			// Neighbours are only ever taken to the right or below, so no lower bound check is
			// needed.
			if (column >= width) return null
			if (row >= height) return null

			// Nodes are laid out with a fixed stride of gridSize, while isForeground indexes the
			// mask with a stride of width.
			return grid[(row * gridSize) + column]
		}

		private fun isForeground(column: Int, row: Int): Boolean {
			val position = row * width + column
			// Only a byte of exactly 255 (signed -1) counts as foreground, i.e. a confidence that
			// rounds to 1.0 (at least 254.5 / 255).
			return maskBytes[position] == (-1).toByte()
		}


		/**
		 * Determines whether or not there exists an object which is at least [minSize] large.
		 */
		fun hasRunAtLeast(width: Int, height: Int, maskBytes: ByteArray, minSize: Int): Boolean {
			this.width = width
			this.height = height
			this.maskBytes = maskBytes

			// Clears the cached sizes from the previous mask; without this, computeSize would
			// return stale values.
			grid.forEach(MaskNode::reset)
			grid.forEach { n: MaskNode -> n.computeSize() }

			val maxSize = grid.maxOf { node -> node.size }

			return minSize <= maxSize
		}

	}


	/**
	 * The mode of processing.
	 */
	enum class ProcessingMode(val count: Int) {

		/**
		 * Processing of single images.
		 */
		SINGLE_IMAGE(SelfieSegmenterOptions.SINGLE_IMAGE_MODE),

		/**
		 * Processing of a stream of images.
		 */
		STREAM(1),

	}

}
