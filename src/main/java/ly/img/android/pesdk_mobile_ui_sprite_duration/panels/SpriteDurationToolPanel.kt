/*
 * Drives the sprite duration tool panel. On attach it records whether the video was playing, stops
 * it, and fills the quick option bar from UiConfigSpriteDuration; on detach it restarts playback
 * only if it had been playing. Taps on the bar toggle playback or step the panel's local undo
 * history, and each playback change from the bar or through onPlayStateChanged enables the
 * TrimSpriteSlider controls only when no playback is requested. trimView is set in preAttach and
 * stays null before that, so every call on it is null-safe. Undo and redo are scoped to
 * LayerListSettings at history level -2.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import java.util.ArrayList
import app.option.StateQuickOption
import app.option.ModeImageOption
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.LayerTypeAnimatorListener
import ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider
import ly.img.android.pesdk.ui.R

open class SpriteDurationToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    /**
     * Captured in onAttached before the video is stopped; onDetached reads it to decide whether to
     * resume playback.
     */
    var videoWasInitiallyPlayed = false
    private val videoState: VideoState = stateHandler.getStateModel(VideoState::class.java)
    private val uiConfig: UiConfigSpriteDuration = stateHandler.getStateModel(UiConfigSpriteDuration::class.java)

    /**
     * Null until preAttach looks it up, and stays null if the layout has no trim_sprite_slider.
     */
    private var trimView: TrimSpriteSlider? = null
    private var quickListAdapter: OptionAdapter = OptionAdapter()

    // ----------------------------------------------------------------------------------------------
    override fun getLayoutResource(): Int = LAYOUT
    // ----------------------------------------------------------------------------------------------
    protected open fun onMenuChanged(historyState: HistoryState) {
        // Only StateQuickOption items are updated; other items in the list are skipped. Play/pause takes its
        // flag from the video state, undo and redo from the history at this panel's level, and any
        // other id gets true.
        quickListAdapter.items?.forEach {
            val option = (it as? StateQuickOption) ?: return@forEach
            option.setChecked(
                when (option.kind) {
                    OPTION_PLAY_PAUSE -> videoState.isPlayRequested
                    OPTION_UNDO -> historyState.canUndo(historyLevel)
                    OPTION_REDO -> historyState.canRedo(historyLevel)
                    else -> true
                }
            )
            // Each option whose checked state was just set is invalidated on its own, so the
            // adapter is told about that one item.
            quickListAdapter.invalidateItem(option)
        }
    }
    // ----------------------------------------------------------------------------------------------
    override fun onDetached() {
        // A video that was already stopped at attach time stays stopped when the panel detaches.
        if (videoWasInitiallyPlayed) videoState.startVideo()
    }
    // ----------------------------------------------------------------------------------------------

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        // Must be read before stopVideo, because reading it afterwards would record the stopped
        // state, and onDetached would then never resume playback.
        videoWasInitiallyPlayed = videoState.isPlayRequested
        videoState.stopVideo()

        // If the layout has no quick_option_list, the adapter is never filled or bound and no
        // click handling is set up.
        panelView.findViewById<HorizontalListView>(R.id.quick_option_list)?.let {
            quickListAdapter.setItems(createQuickOptionList())
            quickListAdapter.setOnItemClickListener(OptionAdapter.OptionClickListener<ModeImageOption> { option ->
                when ((option as? ModeImageOption)?.kind ?: -1) {
                    OPTION_PLAY_PAUSE -> {
                        if (videoState.isPlayRequested) {
                            videoState.stopVideo()
                        } else {
                            videoState.startVideo()
                        }
                        // Runs after the toggle, so tapping while the video plays stops it and
                        // enables the slider, and tapping while it is stopped starts it and
                        // disables the slider.
                        trimView?.setControlsEnabled(!videoState.isPlayRequested)
                    }

                    OPTION_UNDO -> undoLocalState()
                    OPTION_REDO -> redoLocalState()
                }
            })
            it.adapter = quickListAdapter
        }
    }
    // ----------------------------------------------------------------------------------------------
    protected fun onSettingsChangedEvents() {
        // Saves a local state on each settings change; OPTION_UNDO and OPTION_REDO then step back
        // and forth with undoLocalState and redoLocalState.
        saveLocalState()
    }
    // ----------------------------------------------------------------------------------------------
    override fun onDetachPrevented(b: Boolean?) {
        super.onDetachPrevented(b)
        // Beyond the base handling, a prevented detach also triggers the menu state's cancel
        // action.
        stateHandler.getStateModel(UiStateMenu::class.java).onCancelClicked()
    }
    // ----------------------------------------------------------------------------------------------
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        trimView = view.findViewById<TrimSpriteSlider>(R.id.trim_sprite_slider)
    }
    // ----------------------------------------------------------------------------------------------
    override fun createShowAnimator(panelView: View): Animator {
        // Fades in while sliding up from one panel height below its place, over 300 ms. The height
        // is read when the animator is built, so a view that is not yet laid out has height 0 and
        // only fades.
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
            )
            duration = 300
            addListener(LayerTypeAnimatorListener(panelView))
        }
    }

    override fun createExitAnimator(panelView: View): Animator {
        // Mirrors the show animation: fades out and slides down by the panel height over 300 ms.
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
            )
            duration = 300
            addListener(LayerTypeAnimatorListener(panelView))
        }
    }

    /**
     * Applies the same rule as the play/pause tap: the slider controls are enabled only while no
     * playback is requested.
     */
    fun onPlayStateChanged() {
        trimView?.setControlsEnabled(!videoState.isPlayRequested)
    }

    // ----------------------------------------------------------------------------------------------
    protected open fun createQuickOptionList(): ArrayList<ModeImageOption> {
        // Returns the configured list itself; subclasses can override this to supply a different
        // set of options.
        return uiConfig.quickOptionListTrimView
    }
    // ----------------------------------------------------------------------------------------------
    override fun getHistorySettings(): Array<Class<LayerListSettings>> = arrayOf(LayerListSettings::class.java)
    // ----------------------------------------------------------------------------------------------
    override fun getHistoryLevel(): Int = -2

    companion object {
        const val TOOL_ID = "imgly_tool_sprite_duration"
        /**
         * These kinds match the options built in UiConfigSpriteDuration. Both the click handler
         * and onMenuChanged switch on them.
         */
        const val OPTION_PLAY_PAUSE: Int = 0
        const val OPTION_UNDO: Int = 1
        const val OPTION_REDO: Int = 2
        private val LAYOUT: Int = R.layout.imgly_panel_tool_sprite_duration
    }
}
