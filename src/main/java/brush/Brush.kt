package brush

/**
 * The paint of one stroke: its [size] as a part of the image's longer side, its [hardness] (1 is a
 * sharp edge, towards 0 the edge fades out from the centre) and its ARGB [color].
 */
data class Brush(val size: Float, val hardness: Float, val color: Int)
