package sdk

import config.ConfigProvider

/**
 * The operations of the preview chain in the order they render, from the loaded image to the
 * screen. Operations that are not in the program are left out of the chain. The video editor
 * starts the chain with the video composition instead of the image load.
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

    @JvmField
    val VIDEO_SHOW_STATE_CATEGORY = arrayOf(ROX + "RoxVideoCompositionOperation") + SHOW_STATE_CATEGORY.drop(1)

    /**
     * The chain of the product the editor runs as.
     */
    @JvmStatic
    fun of(configProvider: ConfigProvider): Array<String> =
        if (configProvider == ConfigProvider.VESDK) VIDEO_SHOW_STATE_CATEGORY else SHOW_STATE_CATEGORY
}
