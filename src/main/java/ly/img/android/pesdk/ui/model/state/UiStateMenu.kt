/*
 * Keeps a stack of open tool panels for the editor UI and announces each change as a named state
 * event. On attach, the stack is seeded with the panel registered under menuId; that ground entry
 * stays at index 0, because leave, goToGround and switchTool only remove entries above it.
 * pushTool adds a panel on top, leave pops the top panel if it allows detaching, switchTool clears
 * everything above ground and pushes a new panel, and goToGround clears down to ground. After each
 * change, TOOL_STACK_CHANGED is sent before ENTER_TOOL or LEAVE_TOOL.
 */
package ly.img.android.pesdk.ui.model.state

import android.util.Log
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateModel
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import paneldata.PanelData

class UiStateMenu : ImglyState() {
    /**
     * Assigned in onManagerAttached; reading it before the state is attached throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolStack: ToolStack
        private set

    private var menuIdField: String? = null

    /**
     * Falls back to the main menu id while menuIdField is null; getRawMenuId returns the value
     * without this fallback.
     */
    val menuId: String
        get() = menuIdField ?: "imgly_tool_mainmenu"

    /**
     * Lazy, so the ProgressState model is only fetched on the first close or save click, after the
     * manager has been attached.
     */
    private val progressState: ProgressState by lazy { getStateModel(ProgressState::class.java) }

    override fun onManagerAttached(stateHandler: StateHandler) {
        super.onManagerAttached(stateHandler)

        loadStateModel<StateModel<*>>("ly.img.android.pesdk.ui.model.state.UiConfigMainMenu")

        toolStack = ToolStack(stateHandler)

        // A panel must already be registered under menuId through UiState.addPanel; otherwise the
        // !! throws and no ground entry is created.
        toolStack.push(UiState.findPanel(menuId)!!)

        notifyStateChanged("UiStateMenu.TOOL_STACK_CHANGED")
        notifyStateChanged("UiStateMenu.ENTER_TOOL")
    }

    /**
     * The top of the stack is the last index; on an empty stack, index -1 throws.
     */
    fun getCurrentPanel(): PanelData = toolStack[toolStack.size - 1].panelData

    val currentEntry: ToolStackEntry
        get() = toolStack[toolStack.size - 1]

    val currentToolPanel: AbstractToolPanel
        get() = toolStack[toolStack.size - 1].toolPanel

    /** Returns the entry below the given tool panel in the stack, if any. */
    fun entryFor(toolPanel: AbstractToolPanel): ToolStackEntry? {
        // Example: for the stack [ground, A, B], entryFor(B) gives 2 - 1 = 1, so it returns A; for
        // ground or an unknown panel, the index becomes -1 or -2 and getOrNull returns null.
        val index = toolStack.indexOfFirst { it.toolPanel == toolPanel } - 1
        return toolStack.getOrNull(index)
    }

    fun getRawMenuId() = menuIdField

    class ToolStack(private val stateHandler: StateHandler) : ArrayList<ToolStackEntry>() {
        /**
         * Returns add's result when the panel class can be created, and logs and returns false
         * otherwise; pushTool and switchTool do not check the result.
         */
        fun push(panelData: PanelData): Boolean {
            val panel = panelData.createToolPanel(stateHandler)
            return if (panel != null) {
                add(ToolStackEntry(panelData, panel))
            } else {
                Log.e("IMGLY", "Panel class not found, you may not have included the package")
                false
            }
        }
    }

    class ToolStackEntry(@JvmField val panelData: PanelData, @JvmField val toolPanel: AbstractToolPanel)

    /**
     * Set only by goToGround, so a call that arrives while it is still clearing the stack is
     * ignored.
     */
    private var isTransitioning = false

    fun leave(cancel: Boolean) {
        // With only the ground entry left, leave does nothing.
        if (toolStack.size > 1) {
            val currentEntry = this.currentEntry

            // The panel can veto leaving; in that case it only gets onDetachPrevented and the
            // stack stays unchanged.
            if (currentEntry.toolPanel.canDetach()) {
                notifyStateChanged(if (cancel) "UiStateMenu.CANCEL_AND_LEAVE" else "UiStateMenu.ACCEPT_AND_LEAVE")

                // The entry is removed before detach(cancel) is called; revertChanges runs only on
                // cancel and before onDetach, so onDetach always comes last.
                toolStack.remove(currentEntry)
                currentEntry.toolPanel.detach(cancel)
                if (cancel) {
                    currentEntry.toolPanel.revertChanges()
                }
                currentEntry.toolPanel.onDetach()

                notifyStateChanged("UiStateMenu.TOOL_STACK_CHANGED")
                notifyStateChanged(if (cancel) "UiStateMenu.LEAVE_AND_REVERT_TOOL" else "UiStateMenu.LEAVE_TOOL")
                // ENTER_GROUND is sent only when this pop brings the stack down to ground.
                if (toolStack.size == 1) {
                    notifyStateChanged("UiStateMenu.ENTER_GROUND")
                }
            } else {
                currentEntry.toolPanel.onDetachPrevented(cancel)
            }
        }
    }

    /**
     * Also true for an empty stack.
     */
    val isOnGround: Boolean
        get() = toolStack.size <= 1

    fun onAcceptClicked() {
        notifyStateChanged("UiStateMenu.ACCEPT_CLICKED")
    }

    fun onCancelClicked() {
        notifyStateChanged("UiStateMenu.CANCEL_CLICKED")
    }

    fun onCloseClicked() {
        // Close and save clicks are dropped while a progress indicator is shown.
        if (!progressState.isProgressIndicatorShown) {
            notifyStateChanged("UiStateMenu.CLOSE_CLICKED")
        }
    }

    fun onSaveClicked() {
        if (!progressState.isProgressIndicatorShown) {
            notifyStateChanged("UiStateMenu.SAVE_CLICKED")
        }
    }

    fun onListSettingsChanged(listSettings: LayerListSettings) {
        // With no current layer, the menu returns to ground; with a layer whose layerName is null,
        // nothing changes.
        val settings: AbsLayerSettings? = listSettings.currentLayer
        if (settings != null) {
            settings.layerName?.let {
                switchToolById(it)
            }
        } else {
            goToGround()
        }
    }

    fun goToGround() {
        if (toolStack.size > 1 && !isTransitioning) {
            isTransitioning = true

            var stackUnchanged = true
            // Pops entries from the top down to index 1; each popped panel gets only
            // detach(false), with no revertChanges or onDetach as in leave.
            for (i in toolStack.size - 1 downTo 1) {
                toolStack.removeLast().toolPanel.detach(false)
                stackUnchanged = false
            }

            notifyStateChanged("UiStateMenu.TOOL_STACK_CHANGED")
            notifyStateChanged(if (stackUnchanged) "UiStateMenu.ENTER_TOOL" else "UiStateMenu.LEAVE_TOOL")
            notifyStateChanged("UiStateMenu.ENTER_GROUND")

            isTransitioning = false
        }
    }

    fun switchTool(newTool: PanelData) {
        val currentPanelData = currentEntry
        // Uses equals on PanelData; if the requested tool is already on top, that panel is
        // refreshed instead of being rebuilt.
        if (currentPanelData.panelData != newTool) {
            // Example: with [ground], the loop from 0 down to 1 is empty and ENTER_TOOL is sent;
            // with [ground, A], A is removed and LEAVE_TOOL is sent.
            var stackUnchanged = true
            for (i in toolStack.size - 1 downTo 1) {
                toolStack.removeAt(i).toolPanel.detach(false)
                stackUnchanged = false
            }

            toolStack.push(newTool)

            notifyStateChanged("UiStateMenu.TOOL_STACK_CHANGED")
            notifyStateChanged(if (stackUnchanged) "UiStateMenu.ENTER_TOOL" else "UiStateMenu.LEAVE_TOOL")
        } else {
            currentPanelData.toolPanel.refresh()
        }
    }

    fun switchToolById(toolId: String) {
        // An id with no registered panel sends the menu back to ground.
        UiState.findPanel(toolId)?.let {
            switchTool(it)
        } ?: goToGround()
    }

    fun pushTool(newTool: PanelData) {
        // Compares only against the top entry, so the same panel can appear lower in the stack
        // again; pushing the top panel again only sends REFRESH_PANEL.
        if (newTool != currentEntry.panelData) {
            toolStack.push(newTool)
            notifyStateChanged("UiStateMenu.TOOL_STACK_CHANGED")
            notifyStateChanged("UiStateMenu.ENTER_TOOL")
        } else {
            notifyStateChanged("UiStateMenu.REFRESH_PANEL")
        }
    }

    fun pushToolById(toolId: String) {
        UiState.findPanel(toolId)?.let {
            pushTool(it)
        } ?: goToGround()
    }

    companion object
}
