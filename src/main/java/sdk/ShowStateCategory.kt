package sdk

/**
 * The operations of the preview chain in the order they render, from the loaded image to the
 * screen. Operations that are not in the program are left out of the chain.
 */
object ShowStateCategory {
    private const val ROX = "ly.img.android.pesdk.backend.operator.rox."

    @JvmField
    val SHOW_STATE_CATEGORY = arrayOf(
        ROX + "RoxLoadOperation",
        ROX + "RoxBackgroundRemoveOperation",
        ROX + "RoxAdjustOperation",
        ROX + "RoxClarityOperation",
        ROX + "RoxSharpnessOperation",
        ROX + "RoxFilterOperation",
        ROX + "RoxFocusOperation",
        ROX + "RoxLayerCombineOperation",
        ROX + "RoxCropMaskOperation",
        ROX + "RoxWatermarkOperation",
        ROX + "RoxScreenOperation"
    )
}
