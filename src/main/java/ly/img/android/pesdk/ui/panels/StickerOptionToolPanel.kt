package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import app.fonts.StickerAsset
import bitmap.MaskState
import app.lists.PredicateFilteredList
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.LayerTypeAnimatorListener
import ly.img.android.pesdk.utils.ThreadUtils
import app.option.IntensityOption
import app.option.ModeImageOption
import app.option.StateQuickOption
import app.option.ToggleItem
import resources.R
import tools.ToolMode

/**
 * Panel that contains the Sticker Option UI and the UI-buttons for different available tools
 *
 * @param stateHandler StateHandler that contains all attached Settings-objects
 */
open class StickerOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    OptionAdapter.OptionClickListener<ModeImageOption>, SeekSlider.OnSeekBarChangeListener {

    /**
     * The Module that contains all information about the elements
     */
    private val layerListSettings: LayerListSettings = stateHandler.getSettings(LayerListSettings::class.java)

    /**
     * The Uiconfiguration of the Sticker-Panel
     */
    private val uiConfig: UiConfigSticker = stateHandler.getStateModel(UiConfigSticker::class.java) as UiConfigSticker

    private lateinit var quickOptionListView: HorizontalListView
    private lateinit var listAdapter: OptionAdapter
    private lateinit var quickListAdapter: OptionAdapter
    private lateinit var optionList: PredicateFilteredList<ModeImageOption>
    private lateinit var quickOptionList: ArrayList<ModeImageOption>
    private lateinit var optionsListView: HorizontalListView
    private lateinit var seekBar: SeekSlider

    private var currentMode: ToolMode = ToolMode.NONE

    /**
     * @return the currently active [UiStateMenu]
     */
    protected open val uiStateMenu
        get() = stateHandler.getStateModel(UiStateMenu::class.java) as UiStateMenu

    /**
     * Return the value of the currently selected sticker's opacity.
     * If no sticker is selected, it will return [Float.POSITIVE_INFINITY]
     */
    open val opacity: Float
        get() = stickerLayer?.getOpacity() ?: Float.POSITIVE_INFINITY

    /**
     * Tha value of the currently selected sticker's saturation.
     * If no sticker is selected, it will return [Float.POSITIVE_INFINITY]
     */
    open val saturation: Float
        get() = stickerLayer?.getSaturation() ?: Float.POSITIVE_INFINITY

    /**
     * Return the value of the currently selected sticker's contrast.
     * If no sticker is selected, it will return [Float.POSITIVE_INFINITY]
     */
    open val contrast: Float
        get() = stickerLayer?.getContrast() ?: Float.POSITIVE_INFINITY

    /**
     * Return the value of the currently selected sticker's brightness.
     * If no sticker is selected, it will return [Float.POSITIVE_INFINITY]
     */
    open val brightness: Float
        get() = stickerLayer?.getBrightness() ?: Float.POSITIVE_INFINITY

    /**
     * Tha value of the currently selected sticker's ink-color.
     * If no sticker is selected, it will return [Color.WHITE]
     *
     * @see .openInkColor
     */
    open val inkColor: Int
        get() = stickerLayer?.getInkColor() ?: Color.WHITE

    /**
     * Tha value of the currently selected sticker's tint-color.
     * If no sticker is selected, it will return [Color.WHITE]
     *
     * @see .openTintColor
     */
    open val tintColor: Int
        get() = stickerLayer?.getTintColor() ?: Color.WHITE

    /**
     * The sticker layer that was selected in [LayerListSettings] when the panel was refreshed.
     */
    private var stickerLayer: ImageStickerLayerSettings? = null

    /**
     * Whether the flip option of the currently selected sticker is shown.
     */
    private var isOptionsToggled = false

    /**
     * Updates the visibility of the quickOptionListView depending on the active panel.
     */
    open fun updateVisibility(menuState: UiStateMenu) {
        // This is an identity check: only this exact panel instance shows the quick options.
        quickOptionListView.visibility = if (menuState.currentToolPanel === this) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Check if the [LayerListSettings.isCurrentLayerList] can be cast to [ImageStickerLayerSettings].
     *
     * @return the casted [ImageStickerLayerSettings]
     */
    private fun findStickerLayer(): ImageStickerLayerSettings? {
        return layerListSettings.currentLayer as? ImageStickerLayerSettings
    }

    /**
     * Defines which Settings are used in this panel.
     * The needed Settings have to be defined here so that the historyManager is able to manage required
     * Settings objects.
     *
     * @return needed Settings for History
     *
     * @see StateHandler
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        // Every sticker change is stored in LayerListSettings, so that is the only Settings class
        // that needs history.
        return arrayOf(LayerListSettings::class.java)
    }

    /**
     * The layoutResource is used to generate a layout from the [AbstractToolPanel.getContext].
     *
     * @return Resource from the panel Layout
     */
    override fun getLayoutResource(): Int {
        return StickerOptionToolPanel.layoutResource
    }

    /**
     * Switches to the tool where different Stickers can be selected.
     */
    open fun openStickerSelection() {
        // The sticker is deselected first and the switch waits for the menu's answer to that (the
        // main menu), so the sticker list opens after it and adds a new sticker.
        layerListSettings.setCurrentLayer(null)
        ThreadUtils.post {
            uiStateMenu.switchToolById("imgly_tool_sticker_selection")
        }
    }

    /**
     * Opens the sticker selection as submenu.
     */
    open fun openStickerSelectionSubMenu() {
        uiStateMenu.pushToolById("imgly_tool_sticker_selection")
    }

    /**
     * Shows or hides the flip option when the mask state of the sticker no longer matches it.
     */
    open fun onMaskStateChanged() {
        // The flip option is shown only while the mask state is YES. The flag is flipped only on a
        // mismatch. Invalidating the list then re-runs OptionFilter, which reads isOptionsToggled
        // for kind 15.
        if ((stickerLayer?.maskState == MaskState.YES && !isOptionsToggled)
            || (stickerLayer?.maskState == MaskState.NO && isOptionsToggled)
        ) {
            isOptionsToggled = !isOptionsToggled
            optionList.refilter()
        }
    }

    /**
     * Refreshes the panel and the seekbar.
     */
    open fun refreshPanel() {
        refresh()
        animateSeekBar()
    }

    /**
     * Saves the local state if this panel is the current tool.
     */
    open fun onToolChanged(menuState: UiStateMenu) {
        // The check uses the runtime class, so a subclass panel matches only its own class.
        if (menuState.currentToolPanel.javaClass == javaClass) {
            saveLocalState()
        }
    }

    /**
     * The OnSeekBarChangeListener for the Sticker-SeekBar
     *
     * @see .onSeekBarChangeEnded
     * @param bar   Instance of SeekSlider that is changes
     * @param value The current value of this SeekSlider
     */
    override fun onSeekBarChanged(bar: SeekSlider, value: Float) {
        when (currentMode) {
            // Positive slider values are doubled, so contrast spans -1 to 2 while the slider spans
            // -1 to 1. For example, slider 0.5 gives contrast 1.0, and slider -0.4 stays -0.4.
            // animateSeekBar divides by 2 to reverse this.
            ToolMode.CONTRAST -> setContrast(if (value > 0) value * 2 else value)
            ToolMode.BRIGHTNESS -> setBrightness(value)
            ToolMode.SATURATION -> setSaturation(value)
            ToolMode.OPACITY -> setOpacity(value)
            // With no mode active, slider changes are ignored.
            ToolMode.NONE -> {
            }
        }
    }

    /**
     * Saves the local state when the SeekBar has ended changing.
     *
     * @param bar   SeekSlider that has ended changing
     * @param value The value of this SeekSlider
     */
    override fun onSeekBarChangeEnded(bar: SeekSlider, value: Float) {
        // State is saved once per gesture, not on every change.
        saveLocalState()
    }

    /**
     * Gets called when the panel gets attached.
     *
     * - initializes the views and the option lists
     * - [.refresh] the panel
     *
     * @param context   The context of the activity where this panel gets shown
     * @param panelView The rootView.
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        //init the views
        seekBar = panelView.requireViewById(R.id.seekBar)
        optionsListView = panelView.requireViewById(ly.img.android.pesdk.ui.R.id.optionList)
        optionsListView.setAnimated(false)
        quickOptionListView = panelView.requireViewById(R.id.quickOptionList)
        seekBar.setOnSeekBarChangeListener(this)
        // This is only the starting range. animateSeekBar later animates min and max to those of
        // the current mode.
        seekBar.setRange(-1f, 1f)
        // The seekbar starts hidden: fully transparent and shifted down by its own height.
        seekBar.alpha = 0f
        seekBar.value = 0f
        seekBar.translationY = seekBar.height.toFloat()
        quickOptionListView.translationY = seekBar.height.toFloat()
        listAdapter = OptionAdapter()

        optionList = createOptionList()
        listAdapter.setOnItemClickListener(this)
        listAdapter.setItems(optionList)
        optionsListView.adapter = listAdapter

        quickListAdapter = OptionAdapter()
        quickOptionList = createQuickOptionList()
        quickListAdapter.setItems(quickOptionList)
        quickListAdapter.setOnItemClickListener(this)
        quickOptionListView.adapter = quickListAdapter

        //refresh panel for changes
        refresh()
    }

    /**
     * Gets called before the panel gets detached.
     * - set [ImageStickerLayerSettings.isSelected] to false
     *
     * @param panelView       The rootView.
     * @param openNextImmediately States if a another panel will be open next.
     *
     * @return the delay of the detach
     */
    override fun onBeforeDetach(panelView: View, openNextImmediately: Boolean): Int {
        // The sticker is deselected before the base class runs its detach.
        stickerLayer?.setSelected(false)
        return super.onBeforeDetach(panelView, openNextImmediately)
    }

    /**
     * Gets called when the panel is detached.
     * - set the Layer to null (will be set again in [.refresh] when required)
     */
    override fun onDetached() {
        // After this the getters return their fallbacks until refresh selects a layer again.
        stickerLayer = null
    }

    /**
     * Builds the list of Options that can be used for manipulating of Stickers.
     *
     * @return all options of the sticker configuration
     */
    protected open fun createOptionList(): PredicateFilteredList<ModeImageOption> {
        val optionList = PredicateFilteredList<ModeImageOption>()
        optionList.setSource(uiConfig.optionList)
        return optionList
    }

    /**
     * Gets called after panel was re-initialized.
     * - fetches the selected sticker layer
     * - sets up the options for its sticker asset
     */
    override fun refresh() {
        // The layer is null when the current layer is not an image sticker. Every setter then does
        // nothing.
        stickerLayer = findStickerLayer()
        // The flip option starts toggled only when the asset is changed and its mask state is YES.
        // setupOptions also admits kind 15 only for changed assets.
        isOptionsToggled = (optionConfig?.isChanged ?: false) && stickerLayer?.maskState == MaskState.YES
        val config: StickerAsset? = optionConfig
        if (config != null) setupOptions(config)

        // This always ends in NONE. If the mode was already NONE, toggleMode also clears the list
        // selection.
        toggleMode(ToolMode.NONE)
    }

    private var runningAnimator: AnimatorSet? = null

    /**
     * Sets the value and the visibility of the seekbar to the value of the current mode.
     */
    open fun animateSeekBar() {
        var value: Float
        when (currentMode) {
            ToolMode.CONTRAST -> {
                val tempContrast = contrast
                // This reverses the doubling in onSeekBarChanged, so contrast 1.0 puts the slider
                // at 0.5. Negative contrast maps one to one.
                value = if (tempContrast > 0) tempContrast / 2 else tempContrast
            }
            ToolMode.BRIGHTNESS -> value = brightness
            ToolMode.SATURATION -> value = saturation
            ToolMode.OPACITY -> value = opacity
            ToolMode.NONE -> value = 0f
        }

        // The seekbar is shown for every mode except NONE. When hidden, it slides down by its
        // height.
        val needSeekBar = currentMode != ToolMode.NONE
        // Any running animator is cancelled first, so that two sets never drive the same seekbar
        // properties at once.
        if (runningAnimator != null) {
            runningAnimator?.cancel()
            runningAnimator = null
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(seekBar, "min", seekBar.min, currentMode.min),
            ObjectAnimator.ofFloat(seekBar, "max", seekBar.max, currentMode.max),
            ObjectAnimator.ofFloat(seekBar, "value", seekBar.value, value),
            ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.alpha, if (needSeekBar) 1f else 0f),
            ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.translationY, if (needSeekBar) 0f else seekBar.height.toFloat()),
            ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.translationY, if (needSeekBar) 0f else seekBar.height.toFloat())
        )
        animatorSet.addListener(object : Animator.AnimatorListener {

            private var cancelled = false

            override fun onAnimationStart(animation: Animator) {
                // The seekbar must be visible before a fade-in starts. It is only hidden again at
                // the end, once alpha has reached 0.
                seekBar.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // Android still calls onAnimationEnd after a cancel. The flag stops a cancelled
                // run from setting visibility from a half-faded alpha. The animator that replaced
                // it decides instead.
                if (!cancelled) seekBar.visibility = if (seekBar.alpha == 0f) View.INVISIBLE else View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animatorSet.duration = 300
        runningAnimator = animatorSet
        animatorSet.start()
    }

    /**
     * Saves the local state and opens the sprite duration submenu.
     */
    protected open fun openSpriteDuration() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_sprite_duration")
    }

    /**
     * Opens Submenu where the ink color of the Sticker can be selected
     */
    open fun openInkColorMenu() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_sticker_ink_color")
    }

    /**
     * Opens Submenu where the tint color of the Sticker can be selected
     */
    open fun openTintColorMenu() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_sticker_tint_color")
    }

    /**
     * Sets the brightness of the selected sticker.
     *
     * @param brightness Brightness value to be set
     */
    open fun setBrightness(brightness: Float) {
        stickerLayer?.setBrightness(brightness)
    }

    /**
     * Sets the contrast of the selected sticker.
     *
     * @param contrast Contrast value to be set
     */
    open fun setContrast(contrast: Float) {
        stickerLayer?.setContrast(contrast)
    }

    /**
     * Sets the opacity of the selected sticker.
     *
     * @param opacity Opacity value to be set
     */
    open fun setOpacity(opacity: Float) {
        stickerLayer?.setOpacity(opacity)
    }

    /**
     * Sets the saturation of the selected sticker.
     *
     * @param saturation Saturation value to be set
     */
    open fun setSaturation(saturation: Float) {
        stickerLayer?.setSaturation(saturation)
    }

    /**
     * Rotates the selected sticker against the rotation of the image, so that it is shown upright.
     */
    open fun straightenSticker() {
        // The negated image rotation cancels out the image rotation. An image rotated by 90 gets a
        // sticker rotation of -90.
        stickerLayer?.setRotation(-stateHandler.getSettings(TransformSettings::class.java).rotation)
        saveLocalState()
    }

    /**
     * Flips the selected [ImageStickerLayerSettings].
     */
    open fun flipSticker() {
        val layer = stickerLayer
        if (layer != null) {
            layer.flip()
            saveLocalState()
        }
    }

    /**
     * Toggles the lock of the selected sticker layer.
     */
    open fun toggleStickerLock() {
        val layer = stickerLayer
        if (layer != null) {
            layerListSettings.toggleLayerLock(layer)
            saveLocalState()
        }
    }

    /**
     * Deletes the [stickerLayer] that is currently selected and saves the end state.
     */
    open fun deleteSticker() {
        val layer = stickerLayer
        if (layer != null) {
            layerListSettings.removeLayer(layer)
            // Deletion saves an end state, while the other sticker edits save a local state.
            saveEndState()
        }
    }

    /**
     * Updates the lock quick option
     * Updates the quickOptionList
     */
    open fun updateQuickOptions() {
        for (item in quickOptionList) {
            if (item is StateQuickOption) {
                if (item.kind == 6) {
                    // A checked lock option means the current layer is unlocked.
                    item.isChecked = !layerListSettings.isLayerLocked(layerListSettings.currentLayer)
                }
                // Every StateQuickOption is pushed to the adapter, not only the lock option.
                quickListAdapter.invalidateItem(item)
            }
        }
    }

    /**
     * Updates the quickOptions for undo/redo
     * Updates the quickOptionList
     */
    open fun updateQuickHistory(historyState: HistoryState) {
        for (item in quickOptionList) {
            if (item is StateQuickOption) {
                // 8 is redo, 9 is undo
                if (item.kind == 8 || item.kind == 9) {
                    // Each history option is checked while its step is available. Kind 8 is redo
                    // and kind 9 is undo.
                    item.isChecked = (item.kind == 8 && historyState.canRedo(1))
                            || (item.kind == 9 && historyState.canUndo(1))
                }
                quickListAdapter.invalidateItem(item)
            }
        }
    }

    /**
     * Updates the flip option to the flip state of the selected sticker.
     */
    open fun refreshFlipOption() {
        // Only the first kind-15 item is updated.
        for (item in optionList) {
            if (item.kind == 15) {
                (item as? ToggleItem)?.isChecked = stickerLayer?.isFlipped ?: false
                listAdapter.invalidateItem(item)
                break
            }
        }
    }

    /**
     * Updates values to the currently selected option.
     */
    open fun refreshOptionValues() {
        // Nothing is updated while no sticker is selected, so the fallback white is never written
        // into the options.
        if (stickerLayer != null) {
            for (item in optionList) {
                if (item is IntensityOption) {
                    if (item.kind == 2) {
                        item.setIndex(inkColor)
                        item.setChecked(true)
                        listAdapter.invalidateItem(item)
                    } else if (item.kind == 1) {
                        item.setIndex(tintColor)
                        item.setChecked(true)
                        listAdapter.invalidateItem(item)
                    }
                }
            }
        }
    }

    /**
     * Filters the options for the given sticker asset and sets the color values.
     *
     * @param config sticker asset which defines the available options for the Panel
     */
    protected open fun setupOptions(config: StickerAsset) {
        val list = ArrayList<Int>()
        // Kinds 14, 13 and 16 are offered for every sticker. These are the selection submenu,
        // opacity and sprite duration.
        list.add(14)
        list.add(13)
        list.add(16)

        if (config.isChanged)
            list.add(15)

        when (config.options) {
            StickerAsset.StickerOptions.COLORIZED_STICKER -> list.add(2)
            StickerAsset.StickerOptions.SOLID_STICKER -> list.add(1)
            StickerAsset.StickerOptions.NO_OPTIONS -> {
            }
            StickerAsset.StickerOptions.ADJUSTMENT_OPTIONS -> {
                list.add(12)
                list.add(10)
                list.add(11)
            }
            else -> throw RuntimeException("Not supported option mode")
        }
        // The source is reset before the new filter is set, so the filter runs against the full
        // option list from the config.
        optionList.setSource(uiConfig.optionList)
        optionList.setFilter(OptionFilter(list, this))
        for (item in optionList) {
            if (item is IntensityOption) {
                // Kind 2 takes the ink colour and kind 1 the tint colour. This matches the mapping
                // in onItemClick and refreshOptionValues.
                when (item.kind) {
                    2 -> item.setIndex(inkColor)
                    1 -> item.setIndex(tintColor)
                }
            }
        }
    }

    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(
                optionsListView, "translationY",
                optionsListView.height.toFloat(),
                0f
            ),
            ObjectAnimator.ofFloat(
                quickOptionListView, "translationY",
                quickOptionListView.height / 2f, seekBar.height.toFloat()
            )
        )
        animatorSet.addListener(
            LayerTypeAnimatorListener(
                optionsListView,
                quickOptionListView
            )
        )
        animatorSet.duration = 300
        return animatorSet
    }

    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(
                panelView, "translationY",
                0f,
                optionsListView.height.toFloat()
            )
        )
        animatorSet.addListener(LayerTypeAnimatorListener(panelView))
        animatorSet.duration = 300
        return animatorSet
    }

    protected open fun createQuickOptionList(): ArrayList<ModeImageOption> {
        return uiConfig.quickOptionList
    }

    /**
     * Runs the action of the clicked option and toggles the seekbar mode.
     *
     * @param entity Clicked option
     */
    override fun onItemClick(entity: ModeImageOption) {
        val newMode: ToolMode

        when (entity.kind) {
            0 -> {
                openStickerSelection()
                return
            }
            1 -> {
                openTintColor()
                newMode = ToolMode.NONE
            }
            2 -> {
                openInkColor()
                newMode = ToolMode.NONE
            }
            3 -> {
                setFlipped(false)
                newMode = ToolMode.NONE
            }
            4 -> {
                setFlipped(true)
                newMode = ToolMode.NONE
            }
            5 -> {
                straightenSticker()
                return
            }
            6 -> {
                toggleStickerLock()
                newMode = ToolMode.NONE
            }
            7 -> {
                deleteSticker()
                return
            }
            8 -> {
                redoLocalState()
                return
            }
            9 -> {
                undoLocalState()
                return
            }
            10 -> newMode = ToolMode.CONTRAST

            11 -> newMode = ToolMode.SATURATION

            12 -> newMode = ToolMode.BRIGHTNESS

            13 -> newMode = ToolMode.OPACITY

            14 -> {
                openStickerSelectionSubMenu()
                newMode = ToolMode.NONE
            }
            15 -> {
                // Any active mode is ended before flipping, so the seekbar hides.
                toggleMode(ToolMode.NONE)
                flipSticker()
                return
            }
            16 -> {
                openSpriteDuration()
                return
            }
            else -> return
        }
        // This is reached only by cases that assign newMode. Cases that return keep the current
        // mode and seekbar as they are.
        toggleMode(newMode)
    }

    /**
     * Opens the tint color submenu.
     */
    open fun openTintColor() {
        openTintColorMenu()
    }

    /**
     * Opens the ink color submenu.
     */
    open fun openInkColor() {
        openInkColorMenu()
    }

    /**
     * Flips the selected sticker horizontally or vertically.
     */
    open fun setFlipped(flipStatus: Boolean) {
        val layer = stickerLayer
        if (layer != null) {
            // true flips horizontally and false flips vertically. The state is saved even when no
            // sticker is selected.
            if (flipStatus) {
                layer.flipHorizontal()
            } else {
                layer.flipVertical()
            }
        }
        saveLocalState()
    }

    /**
     * Method for toggling the modes of the different OptionItems
     */
    private fun toggleMode(newMode: ToolMode) {
        // Choosing the active mode a second time turns it off and clears the selection. Any other
        // mode replaces the current one.
        if (currentMode === newMode) {
            currentMode = ToolMode.NONE
            listAdapter.setSelectedItem(null)
        } else {
            currentMode = newMode
        }
        animateSeekBar()
    }

    /**
     * The sticker asset of the selected sticker layer.
     */
    open val optionConfig: StickerAsset?
        get() = stickerLayer?.stickerAsset

    /**
     * Lets only the options of the given kinds pass; the flip option only while it is toggled on.
     */
    private class OptionFilter(private val list: ArrayList<Int>, private val panel: StickerOptionToolPanel) : PredicateFilteredList.FilterPredicate<ModeImageOption> {

        override fun test(item: ModeImageOption): Boolean {
            if (list.contains(item.kind)) {
                // This test also brings the flip toggle in line with the sticker's flip state as a
                // side effect. The item is then shown only while isOptionsToggled is true.
                if (15 == item.kind) {
                    val toggleStatus = panel.stickerLayer?.isFlipped ?: false
                    if ((item as? ToggleItem)?.isChecked != toggleStatus) {
                        (item as? ToggleItem)?.isChecked = toggleStatus
                        panel.listAdapter.invalidateItem(item)
                    }
                    return panel.isOptionsToggled
                }

                return true
            }

            return false
        }
    }

    companion object {
        /**
         * The layout-resource that will be used to create the visible part of this panel
         */
        private val layoutResource = R.layout.imgly_panel_tool_sticker_option
    }
}
