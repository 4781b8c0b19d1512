package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/**
 * A configuration file of format 3.0.0: its version and the size of the image it edits.
 */
class PESDKFile {
    @get:Required
    var version: String = "3.0.0"

    var image: Image? = null

    class Image {
        var width: Int = 0
        var height: Int = 0
    }
}
