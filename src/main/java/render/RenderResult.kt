package render

import texture.GlTexture

/**
 * What an operation rendered: its output texture, and whether the output is complete (every source
 * was ready).
 */
class RenderResult private constructor() {
    private var texture: GlTexture? = null
    private var complete = false

    fun setTexture(texture: GlTexture?) {
        this.texture = texture
    }

    fun setComplete(complete: Boolean) {
        this.complete = complete
    }

    fun isEmpty(): Boolean = texture == null

    fun copyFrom(other: RenderResult) {
        texture = other.texture
        complete = other.complete
    }

    /**
     * Hands the result to the operation that asked for it; this result is recycled.
     */
    fun toAnswer(): RenderAnswer {
        val answer = RenderAnswer.obtain(
            texture,
            when {
                texture == null -> RenderAnswer.State.None
                complete -> RenderAnswer.State.Complete
                else -> RenderAnswer.State.Incomplete
            }
        )
        recycle()
        return answer
    }

    fun recycle() {
        texture = null
        complete = false
        synchronized(pool) {
            if (pool.size < MAX_POOL_SIZE) pool.add(this)
        }
    }

    companion object {
        private const val MAX_POOL_SIZE = 32
        private val pool = ArrayList<RenderResult>()

        @JvmStatic
        fun obtain(): RenderResult = synchronized(pool) { pool.removeLastOrNull() } ?: RenderResult()
    }
}
