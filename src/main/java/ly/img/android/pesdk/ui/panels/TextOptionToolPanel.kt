package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator.ofFloat
import android.content.Context
import android.graphics.Paint
import android.view.View
import app.option.AdjustmentOption
import app.option.AlignOption
import app.option.ModeImageOption
import app.option.StateQuickOption
import app.option.ToneOption
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.LayerTypeAnimatorListener
import text.R
import widgets.R as WidgetsR

/**
 * This [AbstractToolPanel] contains a list of [ModeImageOption]s to edit the current text layer
 * and a quick option list.
 */
open class TextOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), OptionAdapter.OptionClickListener<ModeImageOption> {

    /**
     * The list view which hold the options of this tool.
     */
    private lateinit var optionsListView: HorizontalListView

    /**
     * The list view which hold the quick options of this tool.
     */
    private lateinit var quickOptionListView: HorizontalListView

    /**
     * The adapter to the [optionsListView].
     */
    private lateinit var listAdapter: OptionAdapter

    /**
     * The adapter to the [quickOptionListView].
     */
    private lateinit var quickListAdapter: OptionAdapter

    /**
     *  The text layer this options modifies.
     */
    private var textLayerSettings: TextLayerSettings? = null

    /**
     * Holder of the align options.
     */
    private var alignOption: AlignOption? = null

    /**
     * Holder of the foreground color options.
     */
    private var foregroundColorOption: ToneOption? = null

    /**
     * Holder of the background color options.
     */
    private var backgroundColorOption: ToneOption? = null

    /**
     * List of the quick options
     */
    private lateinit var quickOptionList: ArrayList<ModeImageOption>

    /**
     * The Layer list to get the current selected layer from.
     */
    private val layerListSettings: LayerListSettings = stateHandler.getSettings(LayerListSettings::class.java)

    /**
     * Configuration holder
     */
    private val uiConfigText: UiConfigText = stateHandler.getSettings(UiConfigText::class.java)

    /**
     * UI state holder for text values (align).
     */
    private val uiStateText: UiStateText = stateHandler.getStateModel(UiStateText::class.java)

    /**
     * This holds the current text align.
     */
    private var textAlign: Paint.Align = Paint.Align.LEFT

    /**
     * This holds the foreground color value.
     */
    private var foregroundColor = uiConfigText.getDefaultTextColor()

    /**
     * This holds the background color value.
     */
    private var backgroundColor = uiConfigText.getDefaultTextBackgroundColor()

    /**
     * Shows the quick option list only while this panel is the current panel of the menu.
     */
    open fun onQuickOptionVisibilityChanged(menuState: UiStateMenu) {
        // INVISIBLE keeps the quick list's space in the layout, so nothing else moves when another
        // panel becomes current.
        quickOptionListView.visibility = if (menuState.currentToolPanel == this) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The settings whose history this panel uses.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>>
            = arrayOf(LayerListSettings::class.java)

    override fun getLayoutResource(): Int = Companion.layoutResource

    /**
     * Return the [layerListSettings] current layer if it is a text layer.
     *
     * @return the current text layer or null
     */
    private val currentTextLayerSettings: TextLayerSettings?
        get() {
            // Evaluates to null both when no layer is selected and when the selected layer is not
            // a text layer.
            return layerListSettings.currentLayer as? TextLayerSettings
        }

    /**
     * The menu state of the editor.
     */
    protected open val uiStateMenu: UiStateMenu
        get() = stateHandler.getStateModel(UiStateMenu::class.java)

    /**
     * Apply a new text align to the current sprite layer.
     *
     * @param align The new Align
     */
    open fun applyTextAlign(align: Paint.Align) {
        // The style is changed first and listeners are notified afterwards, so they see the new
        // align.
        textLayerSettings?.getTextContent()?.setAlign(align)
        textLayerSettings?.notifyTextChanged()
    }

    /**
     * Sets the rotation of the text layer to the negated rotation of the [TransformSettings] and performs a
     * [AbstractToolPanel.saveLocalState].
     */
    open fun mirrorSprite() {
        // The layer gets the opposite of the image rotation: a transform rotation of 90 gives a
        // layer rotation of -90.
        textLayerSettings?.setRotation(-stateHandler.getSettings(TransformSettings::class.java).rotation)

        saveLocalState()
    }

    /**
     * Flips the current sprite layer vertically or horizontally.
     * If the text layer is null, nothing happen.
     * And then it calls [AbstractToolPanel.saveLocalState]
     *
     * @param isVertical true to flip vertically, false to flip horizontally
     */
    open fun setSpriteFlag(isVertical: Boolean) {
        // With no text layer nothing is flipped, but the local state is still saved.
        textLayerSettings?.apply {
            if (isVertical) {
                flipVertical()
            } else {
                flipHorizontal()
            }
        }

        saveLocalState()
    }

    /**
     * Calls [AbstractToolPanel.saveLocalState] and opens the text font tool.
     */
    protected open fun showTextFontMenu() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_text_font")
    }

    /**
     * Calls [AbstractToolPanel.saveLocalState] and opens the text foreground color tool.
     */
    protected open fun showTextForegroundColorMenu() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_text_foreground_color")
    }

    /**
     * Opens the text background color tool.
     */
    protected open fun showTextBackgroundColorMenu() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_text_background_color")
    }

    /**
     * Calls [AbstractToolPanel.saveLocalState] and opens the sprite duration tool.
     */
    protected open fun showSpriteDurationMenu() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_sprite_duration")
    }

    /**
     * Opens the text tool.
     */
    protected open fun showTextOptions() {
        uiStateMenu.pushToolById("imgly_tool_text")
    }

    /**
     * Calls [AbstractToolPanel.saveLocalState], clears the current layer
     * and opens the text tool.
     */
    protected open fun showTextMenu() {
        saveLocalState()

        // Saves first so the state of the deselected layer is recorded. After the selection is
        // cleared, currentTextLayerSettings is null.
        layerListSettings.setCurrentLayer(null)

        uiStateMenu.pushToolById("imgly_tool_text")
    }

    /**
     * Switch the text align to the next state an apply it to the current text sprite.
     */
    protected open fun cycleTextAlign() {
        // The align cycles LEFT → CENTER → RIGHT → LEFT. The when covers every Paint.Align value,
        // so it needs no else branch.
        val align = when (textAlign) {
            Paint.Align.LEFT -> Paint.Align.CENTER
            Paint.Align.CENTER -> Paint.Align.RIGHT
            Paint.Align.RIGHT -> Paint.Align.LEFT
        }
        textAlign = align
        // alignOption is null when the option list had no AlignOption of kind 5. The layer and the
        // UI state are still updated.
        alignOption?.let {
            it.setAlign(align)
            listAdapter.invalidateItem(it)
        }
        applyTextAlign(textAlign)

        uiStateText.textAlign = textAlign
    }

    /**
     * Removes the current text layer and then call [AbstractToolPanel.saveLocalState]
     */
    open fun removeTextLayer() {
        // Nothing is removed or saved when no text layer is bound.
        textLayerSettings?.apply {
            layerListSettings.removeLayer(this)
            saveLocalState()
        }
    }

    /**
     * Commit change to the current text layer.
     */
    open fun commitTextLayer() {
        // saveEndState only runs when a text layer is bound.
        textLayerSettings?.let {
            layerListSettings.toggleLayerLock(it)
            saveEndState()
        }
    }

    /**
     * Update the options to current values of the state layer.
     */
    open fun refreshOptionValues() {
        // With no text layer the options keep their previous values.
        val style = textLayerSettings?.getTextContent() ?: return

        foregroundColorOption?.let {
            it.setIndex(style.getTextColor())
            listAdapter.invalidateItem(it)
        }

        backgroundColorOption?.let {
            it.setIndex(style.getBackgroundColor())
            listAdapter.invalidateItem(it)
        }

        textAlign = style.getAlign()
        alignOption?.let {
            it.setAlign(style.getAlign())
            listAdapter.invalidateItem(it)
        }
    }

    /**
     * Enables the undo and redo [StateQuickOption] buttons depending on the [historyState]
     * and refreshes all [StateQuickOption]s.
     */
    open fun updateHistoryOptions(historyState: HistoryState) {
        // Kinds 11 and 12 are the undo and redo entries handled in onItemClick. Every
        // StateQuickOption is redrawn, whatever its kind. This needs onAttached to have run,
        // because quickOptionList is lateinit.
        quickOptionList.forEach { item ->
            if (item is StateQuickOption) {
                when (item.getKind()) {
                    12 -> item.setChecked(historyState.canRedo(1))
                    11 -> item.setChecked(historyState.canUndo(1))
                }

                quickListAdapter.invalidateItem(item)
            }
        }
    }

    /**
     * Enables the remove layer button unless the current layer is locked
     * and refreshes all [StateQuickOption]s.
     */
    open fun updateQuickOptionStates() {
        quickOptionList.forEach { item ->
            if (item is StateQuickOption) {
                when (item.getKind()) {
                    // Kind 8 is the remove entry, so removing a locked current layer is disabled.
                    8 -> item.setChecked(!layerListSettings.isLayerLocked(layerListSettings.currentLayer))
                }

                quickListAdapter.invalidateItem(item)
            }
        }
    }

    /**
     * Bounds the values and the data of current selected text sprite to the views.
     */
    override fun refresh() {
        // The current layer is read again on every refresh because the selection can change while
        // the panel stays attached.
        textLayerSettings = currentTextLayerSettings
        refreshOptionValues()
    }

    /**
     * The passing values of the option entity callback to this class.
     *
     * @param entity a new clicked option.
     */
    override fun onItemClick(entity: ModeImageOption) {
        // These kind numbers are shared with createOptionList, onAttached and the quick option
        // updates. Unlisted kinds are ignored.
        when (entity.getKind()) {
            0 -> showTextMenu()
            1 -> showTextOptions()
            2 -> showTextFontMenu()
            3 -> showTextForegroundColorMenu()
            4 -> showTextBackgroundColorMenu()
            5 -> cycleTextAlign()
            6 -> setSpriteFlag(false)
            7 -> setSpriteFlag(true)
            8 -> removeTextLayer()
            9 -> commitTextLayer()
            10 -> mirrorSprite()
            11 -> undoLocalState()
            12 -> redoLocalState()
            13 -> showSpriteDurationMenu()
        }
    }

    /**
     * Gets called if the text panel gets attached to UI, reads the values of the current text layer
     * and sets up the option lists and their adapters.
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        // The layer values must be read before createOptionList, which seeds the options from
        // textAlign, foregroundColor and backgroundColor.
        textLayerSettings = currentTextLayerSettings

        val style = textLayerSettings?.getTextContent()

        // With no text layer the align falls back to LEFT and the colors fall back to the
        // configured defaults.
        textAlign = style?.getAlign() ?: Paint.Align.LEFT

        foregroundColor = style?.getTextColor() ?: uiConfigText.getDefaultTextColor()
        backgroundColor = style?.getBackgroundColor() ?: uiConfigText.getDefaultTextBackgroundColor()

        val list = createOptionList()

        for (item in list) {
            // Only AdjustmentOption items are tracked. A matching kind with the wrong type leaves
            // its holder null.
            if (item !is AdjustmentOption) continue

            when (item.getKind()) {
                3 -> foregroundColorOption = item as? ToneOption
                4 -> backgroundColorOption = item as? ToneOption
                5 -> alignOption = item as? AlignOption
            }
        }

        // listAdapter must be assigned before any click can reach cycleTextAlign or
        // refreshOptionValues, which both use it.
        listAdapter = OptionAdapter()
        listAdapter.setItems(list)
        listAdapter.setOnItemClickListener(this)
        optionsListView = panelView.findViewById<View>(WidgetsR.id.options) as HorizontalListView
        optionsListView.adapter = listAdapter

        quickOptionListView = panelView.findViewById<View>(R.id.quickOption) as HorizontalListView

        quickListAdapter = OptionAdapter()
        // Until this assignment, the history and quick option updates would throw because
        // quickOptionList is lateinit.
        quickOptionList = createQuickOptionList()
        quickListAdapter.setItems(quickOptionList)
        quickListAdapter.setOnItemClickListener(this)
        quickOptionListView.adapter = quickListAdapter
    }

    /**
     * Gets called before this panel gets detached and ends the edit mode of [textLayerSettings].
     */
    override fun onBeforeDetach(panelView: View, discard: Boolean): Int {
        // Edit mode ends whether or not the panel is discarded, and this happens before the base
        // class handles the detach.
        textLayerSettings?.setSelected(false)
        return super.onBeforeDetach(panelView, discard)
    }

    /**
     * Reset [textLayerSettings] to null.
     */
    override fun onDetached() {
        // Once detached, the align, flip, remove and commit actions do nothing until a layer is
        // bound again.
        textLayerSettings = null
    }

    /**
     * Create an animator to hide this tool panel.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()

        val alpha = ofFloat(panelView, "alpha", 1f, 0f)
        // The panel fades out while sliding down by the options list height.
        val translationY = ofFloat(panelView,
                "translationY",
                0f, optionsListView.height.toFloat())

        animatorSet.playTogether(alpha, translationY)
        animatorSet.addListener(LayerTypeAnimatorListener(panelView))
        animatorSet.duration = 300

        return animatorSet
    }

    /**
     * Create an animator to show this tool panel.
     */
    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()

        val listAlpha = ofFloat(optionsListView, "alpha", 0f, 1f)
        val quickListAlpha = ofFloat(quickOptionListView, "alpha", 0f, 1f)
        // Heights are read when the animator is created. Before layout a view's height is 0, so
        // the lists only fade in without sliding.
        val listTranslationY = ofFloat(optionsListView,
                "translationY",
                optionsListView.height.toFloat(), 0f)
        val quickListTranslationY = ofFloat(quickOptionListView,
                "translationY",
                quickOptionListView.height.toFloat(), 0f)

        animatorSet.playTogether(listAlpha, quickListAlpha, listTranslationY, quickListTranslationY)
        animatorSet.addListener(LayerTypeAnimatorListener(optionsListView, quickOptionListView))
        animatorSet.duration = 300

        return animatorSet
    }

    /**
     * Creates and returns the quick option list.
     *
     * @return The quick options to this tool panel.
     */
    protected open fun createQuickOptionList(): ArrayList<ModeImageOption> = uiConfigText.quickOptionsList

    /**
     * Creates and returns the option list.
     *
     * @return The options of this tool panel.
     */
    protected open fun createOptionList(): ArrayList<ModeImageOption> {
        // Kinds 3, 4 and 5 are seeded from the fields set in onAttached. All other kinds stay as
        // configured.
        val list = uiConfigText.optionList

        for (item in list) {
            when (item.getKind()) {
                3 -> (item as? ToneOption)?.setIndex(foregroundColor)
                4 -> (item as? ToneOption)?.setIndex(backgroundColor)
                5 -> (item as? AlignOption)?.setAlign(textAlign)
                else -> continue
            }
        }

        return list
    }

    /**
     * If this panel is attached, calls [saveEndState] and [showTextOptions].
     *
     * @see [showTextOptions]
     */
    open fun refreshIfAttached() {
        // The end state is saved and the text tool reopened only while this panel is attached.
        if (isAttached) {
            saveEndState()
            showTextOptions()
        }
    }

    /**
     * Gets called when the user choose a menu entry.
     * If the current menu entry belongs to this class, it calls [AbstractToolPanel.saveLocalState].
     */
    open fun onMenuStateChanged(menuState: UiStateMenu) {
        // javaClass is the runtime class, so a subclass only matches a tool whose panelClass is
        // that subclass.
        if (menuState.currentToolPanel.javaClass == javaClass) {
            saveLocalState()
        }
    }

    companion object {
        /**
         * This layout must contain the options and quickOption ids looked up in onAttached.
         */
        private val layoutResource = R.layout.text_option_tool_panel
    }
}
