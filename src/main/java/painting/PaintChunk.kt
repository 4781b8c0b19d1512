package painting

import brush.Brush
import ly.img.android.pesdk.utils.FloatPointList

/**
 * One stroke of a [Painting]: the [brush] it is painted with and its [points], in coordinates
 * relative to the image (0 to 1 on each axis).
 */
class PaintChunk(val brush: Brush, val points: FloatPointList = FloatPointList())
