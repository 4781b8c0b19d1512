package paneldata

import app.fonts.Asset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/**
 * A tool panel registered under its tool id: [createToolPanel] builds the panel through its
 * constructor that takes the [StateHandler].
 */
class PanelData(id: String, private val panelClass: Class<out AbstractToolPanel>) : Asset(id) {

    val id: String
        get() = assetId

    override val assetClass: Class<out Asset>
        get() = PanelData::class.java

    fun createToolPanel(stateHandler: StateHandler): AbstractToolPanel? =
        panelClass.getConstructor(StateHandler::class.java).newInstance(stateHandler)
}
