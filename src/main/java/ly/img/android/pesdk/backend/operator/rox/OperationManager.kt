/*
 * Keeps one shared instance per operation class and links them into two separate singly linked
 * chains, one for preview and one for export. The setOperations and setExportOperations methods
 * rebuild a chain from classes given in order, and must run before render for that mode. render
 * only hands the chain's head to RoxOperation.render, which walks to the tail and renders from
 * there. Operations report changes back through onDirty, which is forwarded to the listener. The
 * same instances are registered with, and unregistered from, the state handler.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.canvas.GlFrameBuffer
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

class OperationManager(val stateHandler: StateHandler, val isHeadlessRendered: Boolean) : GlFrameBuffer(), RoxOperation.OperationCallback {
    private var firstOperation: RoxOperation? = null
    private var firstExportOperation: RoxOperation? = null
    private var listener: OperationManagerListener? = null
    /**
     * Keyed by class in insertion order, so the preview and export chains reuse the same object
     * for a shared class.
     */
    private val operationsByClass: MutableMap<Class<out RoxOperation>, RoxOperation> = LinkedHashMap()

    /**
     * Appends the operation at the tail of the chosen chain and keeps the existing head; for
     * example, with chain A→B, linking C sets B's next to C and the head stays A. On an empty
     * chain the operation becomes the head.
     */
    private fun linkOperation(operation: RoxOperation, export: Boolean) {
        var operation = operation
        if (export && firstExportOperation != null) {
            firstExportOperation!!.lastAtExport().nextExportOperation = operation
            operation = firstExportOperation!!
        } else if (!export && firstOperation != null) {
            firstOperation!!.last().nextOperation = operation
            operation = firstOperation!!
        }
        if (export) {
            firstExportOperation = operation
        } else {
            firstOperation = operation
        }
    }

    private fun getOrCreateOperation(operationClass: Class<out RoxOperation>): RoxOperation {
        return operationsByClass.getOrPut(operationClass) {
            // Built with the class's no-argument constructor, then given its state handler,
            // callback and headless flag before it is registered.
            operationClass.newInstance().also {
                it.applyStateHandler(stateHandler)
                it.setCallback(this)
                it.isHeadlessRendered = isHeadlessRendered
                stateHandler.register(it)
            }
        }
    }

    private fun setOperationChain(operations: Array<out Class<out RoxOperation>>, forExport: Boolean) {
        if (forExport) {
            firstExportOperation = null
        } else {
            firstOperation = null
        }
        // Each next link is cleared before linking, so links left from an earlier chain don't leak
        // into the new order.
        for (aClass in operations) {
            val operation = getOrCreateOperation(aClass)
            if (forExport) {
                operation.nextExportOperation = null
            } else {
                operation.nextOperation = null
            }
            linkOperation(operation, forExport)
        }
    }

    override fun onDirty(operation: RoxOperation) {
        if (listener != null) {
            listener!!.onChanged()
        }
    }

    fun setListener(listener: OperationManagerListener?) {
        this.listener = listener
    }

    fun setExportOperations(vararg operations: Class<out RoxOperation>) {
        setOperationChain(operations, true)
    }

    fun setOperations(vararg operations: Class<out RoxOperation>) {
        setOperationChain(operations, false)
    }

    override fun onRebound() {
        super.onRebound()
        for ((_, value) in operationsByClass) {
            stateHandler.register(value)
        }
    }

    override fun onRelease() {
        // GL resources are released directly on the GL thread; elsewhere the release is queued to
        // it.
        if (Thread.currentThread() is GlThread) {
            for (operator in operationsByClass.values) {
                operator.releaseGlContext()
            }
        } else {
            val rThread = ThreadUtils.getGlThread()
            rThread?.queueEvent {
                for (operator in operationsByClass.values) {
                    operator.releaseGlContext()
                }
            }
        }
        // This runs right away, even if the release above was only queued.
        for (operator in operationsByClass.values) {
            operator.onOperatorReleased()
            stateHandler.unregister(operator)
        }
    }

    fun render(preview: Boolean) {
        val operation = if (preview) firstOperation else firstExportOperation
        // Throws if the chain for this mode was never set.
        operation?.render(preview) ?: throw RuntimeException("Operator can't render, because it has no Operations")
    }

    interface OperationManagerListener {
        fun onChanged()
    }
}
