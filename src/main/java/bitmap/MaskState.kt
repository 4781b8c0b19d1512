package bitmap

/**
 * Whether a mask of a sticker's foreground was found: not known yet, found, or none.
 */
enum class MaskState {
    UNKNOWN,
    YES,
    NO
}
