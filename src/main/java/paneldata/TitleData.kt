package paneldata

import app.fonts.Asset

/**
 * The title that the title bar shows while the tool with the same id is open.
 */
class TitleData(id: String, val titleRes: Int) : Asset(id) {

    override val assetClass: Class<out Asset>
        get() = TitleData::class.java
}
