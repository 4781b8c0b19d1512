package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.OperationManager
import ly.img.android.pesdk.backend.views.abstracts.SurfaceRenderView

/**
 * Shows the editor's image: renders the preview chain of [EditorShowState] (load ... screen) onto
 * its surface on the GL thread, again whenever an operation of the chain changes.
 */
open class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceRenderView(context, attrs, defStyleAttr), OperationManager.OperationManagerListener {

    protected val stateHandler: StateHandler = if (isInEditMode) StateHandler(context) else StateHandler.fromViewContext(context)

    protected val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

    /**
     * Made on the GL thread with the first frame.
     */
    private var operationManager: OperationManager? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showState.setPreviewView(this)
        stateHandler.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler.unregister(this)
    }

    override fun onDrawFrame() {
        val manager = operationManager ?: OperationManager(stateHandler, false).also {
            it.setListener(this)
            it.setOperations(*showState.roxOperations)
            operationManager = it
        }
        manager.render(true)
    }

    /**
     * An operation of the chain changed.
     */
    override fun onChanged() {
        render()
    }

    fun render() {
        requestRender()
    }

    override fun onResume() {
        super.onResume()
        showState.onResume()
    }

    override fun onPause() {
        super.onPause()
        showState.onPause()
    }

    /**
     * The editor ends: the chain lets go of its GL resources and of the state handler.
     */
    fun release() {
        glThread?.queueEvent {
            operationManager?.releaseGlContext()
            operationManager = null
        }
    }
}
