package frame

/**
 * Which sides of a frame run the whole length of the image and which fit between them.
 */
enum class FrameLayout {
    /**
     * Left and right run the whole height; top and bottom fit between them.
     */
    HorizontalInside,

    /**
     * Top and bottom run the whole width; left and right fit between them.
     */
    VerticalInside
}
