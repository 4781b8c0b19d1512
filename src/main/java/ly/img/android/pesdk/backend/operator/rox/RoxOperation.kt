package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.util.Log
import core.AppContext
import ly.img.android.opengl.canvas.GlFrameBuffer
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.RenderAnswer
import render.RenderRequest
import render.RenderResult
import render.RequestBuilder
import render.SourceRequest
import app.state2.StateHandlerOwner
import texture.GlTexture
import kotlin.reflect.KProperty

/**
 * Operations form two linked chains, one for preview and one for export. Rendering starts at the
 * last operation of a chain, and each operation pulls its input from the one before it.
 */
abstract class RoxOperation protected constructor() : GlFrameBuffer(),
        StateHandlerOwner {
    private var callback: OperationCallback? = null
    protected var cache: RenderResult = RenderResult.obtain()
    protected var cachedRequest: RequestBuilder = RequestBuilder.obtain()
    /**
     * A flag that indicates that this Operation is only used for headless rendering
     */
    var isHeadlessRendered = false
    protected val uiDensity = AppContext.getAppResource().displayMetrics.density
    /**
     * Check if this operation can cache its output.
     * If it returns false, every child operation also returns false.
     * Only works for preview not for export so the export calls will always be calculated.
     */
    protected var canCache: Boolean = true
        get() = field && (prevOperation == null || prevOperation!!.canCache)
    protected var isDirty = true
    var nextExportOperation: RoxOperation? = null
        set(value) {
            // Setting the forward link also sets the backward link on the new next operation, so
            // requestSourceAnswer can walk back along the chain.
            if (value != null) {
                value.prevExportOperation = this
            }
            field = value
        }
    var nextOperation: RoxOperation? = null
        set(value) {
            if (value != null) {
                value.prevOperation = this
            }
            field = value
        }
    private var prevExportOperation: RoxOperation? = null
    private var prevOperation: RoxOperation? = null
    override lateinit var stateHandler: StateHandler
    protected var needSetup = true
        private set
    /**
     * This is used for predict the amount of memory that is needed for the handle this operation.
     * Usually this returns a factor of the output size how much memory is needed.
     */
    protected abstract val estimatedMemoryConsumptionFactor: Float

    /**
     * Walks back the chain of previous Operations and returns the highest estimated memory
     * consumption factor found on the way.
     */
    protected val necessaryMemory: Float
        get() {
            // The result is the largest factor in the chain, not the sum: factors 1.0, 2.5 and 1.5
            // give 2.5.
            var memory = 0f
            var operation: RoxOperation? = this
            while (operation != null) {
                memory = Math.max(memory, operation.estimatedMemoryConsumptionFactor)
                operation = operation.prevOperation
            }
            return memory
        }

    fun last(): RoxOperation {
        var operation: RoxOperation = this
        while (true) {
            operation = operation.nextOperation ?: return operation
        }
    }

    fun lastAtExport(): RoxOperation {
        var operation: RoxOperation = this
        while (true) {
            operation = operation.nextExportOperation ?: return operation
        }
    }

    /**
     * This is a constant -1 and is not read anywhere in this class.
     */
    private val sourceTextureId = -1

    private val setupBlocks = ArrayList<SetupInit<*>>()

    protected fun hasPrevOperation(forExport: Boolean): Boolean {
        // Preview requests look at the preview chain and export requests at the export chain.
        return !forExport && prevOperation != null || forExport && prevExportOperation != null
    }

    open fun onOperatorReleased() {
        // no-op
    }

    /**
     * Is called for every new given [requested]. Returns true if this Operation has to render again
     * for this request, false if the cached result can be used.
     *
     * @param requested [RenderRequest] witch has all needed information to check of another render is needed.
     */
    protected open fun isDirtyFor(requested: RenderRequest): Boolean {
        val isPreview = requested.isPreview
        // Export requests and operations that cannot cache always render again.
        var dirty = !canCache || isDirty || !isPreview
        if (!dirty) {
            // A missing cached result, or a result cached for a different request, forces a
            // render.
            dirty = cache.isEmpty() || (cachedRequest != requested)
            if (!dirty) {
                // A matching cache is still stale if any earlier preview operation is dirty. The
                // check recurses back along the preview chain.
                dirty = prevOperation?.isDirtyFor(requested) ?: false
            }
        }
        return dirty
    }

    override fun onRelease() {
        // After a release, the next render runs the setup again and skips the cache.
        needSetup = true
        isDirty = true
    }

    /**
     * Sets this Operation up if needed and renders it, or copies the cached result if it is not
     * dirty for [requested].
     *
     * @return [RenderResult] witch contains the result of this operation.
     */
    protected open fun render(requested: RenderRequest): RenderResult {
        // SetupInit values are initialized before setup(), so setup() can read them.
        if (needSetup) { // set up once before the first render
            needSetup = false
            setupBlocks.forEach {
                it.initialize()
            }
            setup()
        }
        // A new result is created on each call, and the caller recycles it, as render(Boolean)
        // does.
        val result = RenderResult.obtain()

        if (isDirtyFor(requested)) {
            // The flag is cleared before doOperation, so a flagAsDirty call made during the
            // operation still leaves it dirty.
            isDirty = false
            doOperation(requested, result)
            // Only preview results are stored. Export output is rendered again every time.
            if (canCache && requested.isPreview) {
                cache.copyFrom(result)
                cachedRequest.set(requested)
            }
        } else {
            result.copyFrom(cache)
        }

        return result
    }

    fun render(preview: Boolean) {
        // Rendering is forwarded to the end of the chain, so the whole chain runs from there
        // backwards.
        if (!preview && nextExportOperation != null) {
            lastAtExport().render(false)
        } else if (preview && nextOperation != null) {
            last().render(true)
        } else {
            val requestBuilder = RequestBuilder.obtain()
            requestBuilder.setPreview(preview)
            render(requestBuilder).recycle()
            requestBuilder.recycle()
        }
    }

    protected open fun requestSourceAnswer(requestI: SourceRequest): RenderAnswer {
        val requested = requestI.requested

        // A preview request pulls only from prevOperation, and an export request only from
        // prevExportOperation.
        val source: RenderAnswer? = if (requested.isPreview)
            if (prevOperation == null)
                null
            else
                prevOperation!!.render(requested).toAnswer()
        else
            if (prevExportOperation == null)
                null
            else
                prevExportOperation!!.render(requested).toAnswer()

        val answer: RenderAnswer = if (source == null) {
            Log.e("Error", "Missing previous operation for \"" + this.javaClass.simpleName + "\", please specify a start operation e.g. a loader or a content generator")
            prevOperation!!.render(requested).toAnswer()
        } else {
            source
        }

        return answer
    }

    open fun requestSourceAsBitmap(requestI: SourceRequest): Bitmap {
        val answer = requestSourceAnswer(requestI)
        val bitmap = answer.toBitmap()
        /* Release Answer. We got a bitmap and work with this now */
        answer.recycle()
        return bitmap
    }

    open fun requestSourceAsTexture(requestI: SourceRequest): GlTexture {
        val texture: GlTexture
        val answer = requestSourceAnswer(requestI)
        texture = answer.toTexture()
        /* Release Answer. We got a texture and work with this now */
        answer.recycle()
        return texture
    }

    fun requestSourceAsTexture(dependOn: RenderRequest, block: (SourceRequest) -> Unit): GlTexture {
        val result: GlTexture
        val builder = RequestBuilder.obtain(dependOn)
        block.invoke(builder)
        result = requestSourceAsTexture(builder)
        builder.recycle()
        return result
    }

    /**
     * This will return null if the texture is not ready.
     * See [RenderAnswer.hasTextureNoRender] for mor explanation.
     */
    open fun requestSourceAsTextureIfDone(requestI: SourceRequest): GlTexture? {
        var texture: GlTexture? = null
        val answer = requestSourceAnswer(requestI)
        // This returns a texture only when one is already available without rendering.
        if (answer.hasTextureNoRender()) {
            texture = answer.toTexture()
        }
        answer.recycle()
        return texture
    }

    /**
     * This will return null if the state of the answer is [RenderAnswer.State.None].
     */
    open fun requestSourceAsTextureOrNull(requestI: SourceRequest): GlTexture? {
        var texture: GlTexture? = null
        val answer = requestSourceAnswer(requestI)
        // An answer in state None produces null instead of a texture.
        if (answer.getState() !== RenderAnswer.State.None) {
            texture = answer.toTexture()
        }
        answer.recycle()
        return texture
    }

    /**
     * Called once before the first render, and again after the operation was released.
     */
    protected abstract fun setup()

    /**
     * This is the main function you need to override to handle your own operation.
     *
     * @param requested Contains all the request specification from the caller.
     * @param result    receives the output of this operation.
     */
    protected abstract fun doOperation(requested: RenderRequest, result: RenderResult)

    fun sourceTextureAsRequested(dependOn: RenderRequest): GlTexture {
        val result: GlTexture
        val builder = RequestBuilder.obtain(dependOn)
        result = requestSourceAsTexture(builder)
        builder.recycle()
        return result
    }

    protected fun sourceTextureAsRequestedOrNull(dependOn: RenderRequest): GlTexture? {
        // When the matching chain has no predecessor, this returns null without requesting a
        // source.
        return if (hasPrevOperation(!dependOn.isPreview)) {
            val builder = RequestBuilder.obtain(dependOn)
            val result: GlTexture? = requestSourceAsTextureOrNull(builder)
            builder.recycle()
            result
        } else null
    }

    open fun flagAsDirty() {
        isDirty = true
        // The callback is how OperationManager learns of the change and notifies its listener.
        if (callback != null) {
            callback!!.onDirty(this)
        }
    }

    fun setCallback(callback: OperationCallback) {
        this.callback = callback
    }

    override fun toString(): String {
        return "RoxOperation{id=" + this.javaClass.name + "}"
    }

    interface OperationCallback {
        fun onDirty(operation: RoxOperation)
    }

    object Uninitialized

    /**
     * This is a property delegate that registers itself in setupBlocks when it is constructed. Its
     * value is computed in render before setup().
     */
    protected inner class SetupInit<T : Any>(private var initializer: () -> T) {
        private var storedValue: Any? = null

        init {
            // Until the first setup, get() returns the Uninitialized marker through an unchecked
            // cast.
            storedValue = Uninitialized
            setupBlocks.add(this)
        }

        fun get(): T {
            return storedValue as T
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return get()
        }

        /**
         * This runs again after every release, so the initializer can run more than once.
         */
        fun initialize() {
            storedValue = initializer.invoke()
        }

        override fun toString(): String {
            return get().toString()
        }
    }
}
