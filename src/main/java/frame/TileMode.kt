package frame

/**
 * How the middle piece of a [FrameLayer] fills the length of its side.
 */
enum class TileMode {
    /**
     * The piece is repeated along the side, each copy as thick as the frame.
     */
    Repeat,

    /**
     * One piece is stretched over the side.
     */
    Stretch
}
