/*
 * Base for GL-backed operations. A subclass returns a texture from doOperation(requested), and the
 * wrapper stores it in the RenderResult and marks the result complete unless the pass was flagged
 * incomplete. isIncomplete is reset at the start of each pass. It is set by flagAsIncomplete or by
 * an invalid source answer, so either must happen during doOperation to count. setup calls glSetup
 * and ignores its Boolean result.
 */
package ly.img.android.pesdk.backend.operator.rox

import render.RenderRequest
import render.RenderResult
import render.RenderAnswer
import render.SourceRequest
import texture.GlTexture

abstract class RoxGlOperation : RoxOperation() {

    var isIncomplete: Boolean = false
        private set

    protected abstract fun doOperation(requested: RenderRequest): GlTexture?

    override fun doOperation(requested: RenderRequest, result: RenderResult) {
        isIncomplete = false
        val answer = doOperation(requested)
        // A null texture leaves the result's texture unset, but completion is still written.
        answer?.let { result.setTexture(it) }
        result.setComplete(!isIncomplete)
    }

    fun flagAsIncomplete() {
        isIncomplete = true
    }

    protected open fun glSetup(): Boolean = true

    override fun requestSourceAnswer(requestI: SourceRequest): RenderAnswer {
        val answer = super.requestSourceAnswer(requestI)
        // An invalid upstream answer marks this whole pass incomplete, even if the subclass still
        // returns a texture.
        if (!answer.isValid) {
            isIncomplete = true
        }
        return answer
    }

    /**
     * Returns a [GlTexture] when the RenderRequest was successful or null
     */
    public override fun requestSourceAsTextureOrNull(requestI: SourceRequest): GlTexture? = super.requestSourceAsTextureOrNull(requestI)

    protected override fun setup() {
        glSetup()
    }

    override fun toString(): String {
        return "RoxGlOperation{" + "id=" + javaClass.name + '}'.toString()
    }
}
