/*
 * Draws the shared preview texture through one filter: a LUT, a duotone, or an unmodified copy
 * when the filter is neither or unset. setFilter stores the filter and raises a dirty flag, and
 * the draw pass clears that flag when it loads the LUT texture source. Each frame clears to black
 * first and, while attached, posts the next redraw.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import effectmodel.AbsEffect as AssetEntryType
import asset.DuoToneAsset as DuoToneAssetEntry
import asset.LutAsset as LutAssetEntry
import app.shader.GlProgramDuoTone as DuoToneFilter
import app.shader.LutFilterVariant
import app.state.ZoomSetting
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.UiTextureView
import texture.MaskTexture

/**
 * This view renders the shader of the set [filter] onto a [GlRect].
 */
open class FilterPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : UiTextureView(context, attrs, defStyle) {

    /**
     * Copied into a local once per frame, so one frame draws one filter.
     */
    private var filter: AssetEntryType? = null
    /**
     * Cleared only by the LUT branch, so it stays raised while a duotone or plain filter is shown.
     */
    private var filterDirty = AtomicBoolean(false)

    /**
     * Created by LazySetup on first access.
     */
    private val shape by LazySetup { GlRect() }
    private val lutProgram by LazySetup { LutFilterVariant() }
    private val duoToneProgram by LazySetup { DuoToneFilter() }
    private val shapeDrawProgram by LazySetup { ZoomSetting() }
    private val lutTexture by LazySetup {
        MaskTexture().apply {
            // Nearest sampling and edge clamping keep LUT lookups from interpolating between
            // texels or wrapping past the edges.
            setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE)
        }
    }

    override fun initialize(): Boolean {
        // Raised so the first LUT frame after initialization sets the LUT texture source.
        filterDirty.set(true)
        return true
    }

    override fun onDrawFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        val currentFilter = filter
        // Until a preview texture exists, frames show only the black clear, but redraws keep being
        // scheduled.
        val previewTexture = RoxLoadOperation.previewTexture
        if (previewTexture != null) {
            if (currentFilter is LutAssetEntry) {
                val lutFilter = currentFilter
                // compareAndSet reloads the source once per raised flag, even if setFilter runs
                // during the draw.
                if (filterDirty.compareAndSet(true, false))
                    lutTexture.setSource(lutFilter.lutFile)

                with(lutProgram) {
                    useTextureType(previewTexture.textureType)

                    with(shape) {
                        enable(lutProgram)
                        lutProgram.bindLutTexture(lutTexture)
                        setHTileCount(lutFilter.hTileCount)
                        setVTileCount(lutFilter.vTileCount)
                        // Full intensity shows the LUT effect at full strength.
                        setIntensity(1f)
                        setTexRes(lutFilter.texRes)

                        bindImage(previewTexture)

                        draw()
                        disable()
                    }
                }
            } else if (currentFilter is DuoToneAssetEntry) {
                with(duoToneProgram) {
                    useTextureType(previewTexture.textureType)

                    with(shape) {
                        enable(duoToneProgram)
                        setIntensity(0f)
                        bindImage(previewTexture)
                        val duoToneFilter = currentFilter
                        setDarkColor(duoToneFilter.darkColor)
                        setLightColor(duoToneFilter.lightColor)

                        draw()
                        disable()
                    }
                }
            } else with(shapeDrawProgram) {
                useTextureType(previewTexture.textureType)

                with(shape) {
                    enable(shapeDrawProgram)
                    setUniformImage(previewTexture)

                    draw()
                    disable()
                }
            }
        }
        // Each frame posts the next redraw request, so the preview refreshes continuously while
        // attached.
        if (isAttached) {
            post { requestRedraw() }
        }
    }

    /**
     * Sets the filter whose shader should be rendered.
     *
     * @param [filter] The filter which should be rendered.
     */
    open fun setFilter(filter: AssetEntryType) {
        this.filter = filter
        // Raised after assigning, so the reload that clears it reads the new filter.
        filterDirty.set(true)
    }

}
