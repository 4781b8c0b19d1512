package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import app.option.ColorOption
import app.option.TintOption
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.widgets.HorizontalListView

/**
 * Base of the panels that pick the colour of something: the subclass says which colour
 * ([color]) and offers which colours ([colorList]). A tapped colour is applied at once; while the
 * pipette entry ([TintOption]) is selected, the colour the pipette samples is applied. Once tapped,
 * the pipette is the selected layer of the preview until the panel is left; the layer being
 * coloured meanwhile is [editedLayer].
 */
abstract class ColorOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    OptionAdapter.OptionClickListener<ColorOption> {

    abstract var color: Int

    abstract val colorList: ArrayList<ColorOption>

    private val pipetteState = stateHandler.getStateModel(ColorPipetteState::class.java)
    private val layerList = stateHandler.getStateModel(LayerListSettings::class.java)
    private var selectedOption: ColorOption? = null

    /**
     * The layer that was selected before the pipette, selected again when the panel is left.
     */
    private var layerBeforePipette: AbsLayerSettings? = null

    /**
     * The layer whose colour this panel sets: the selected layer, or the one that was selected
     * before the pipette took over.
     */
    protected val editedLayer: AbsLayerSettings?
        get() = if (pipetteState.selected) layerBeforePipette else layerList.currentLayer

    override fun getLayoutResource(): Int = R.layout.editor_panel_option_list

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val adapter = OptionAdapter()
        adapter.setItems(colorList)
        selectedOption = colorList.firstOrNull { it !is TintOption && it.color.colorValue == color }
        adapter.setSelectedItem(selectedOption)
        adapter.setOnItemClickListener(this)
        panelView.findViewById<HorizontalListView>(R.id.option_list)?.setAdapter(adapter)
    }

    override fun onItemClick(option: ColorOption) {
        selectedOption = option
        if (option !is TintOption) {
            color = option.color.colorValue
        } else if (!pipetteState.selected) {
            layerBeforePipette = layerList.currentLayer
            pipetteState.setSelected(true)
        }
    }

    /**
     * Selects the layer again that the pipette took over from, once the panel is off the menu's
     * stack, so that the menu stays at the tool of that layer.
     */
    private fun leavePipette() {
        if (pipetteState.selected) {
            layerBeforePipette?.let { layerList.setCurrentLayer(it) } ?: pipetteState.setSelected(false)
        }
        layerBeforePipette = null
    }

    override fun onDetached() {
        super.onDetached()
        leavePipette()
    }

    /**
     * Takes the colour the pipette sampled, while the pipette entry is selected.
     */
    fun setPipetteColor() {
        if (selectedOption is TintOption) {
            color = pipetteState.targetColor
        }
    }
}
