/*
 * Applies the selected filter asset, which may be a LUT, a duotone or a hatch, each with its own
 * shader program. The filter is drawn into a frame buffer texture at the setting's intensity.
 * currentFilter caches the last accepted asset, so the LUT source is set on lutTexture only when
 * the selection changes. Any other asset type clears the cache and the source passes through.
 * glSetup is called from setup in the base class and clears the cache, so the next render sets the
 * LUT source again.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.shader.GlProgramDuoTone
import app.shader.GlProgramHatch
import app.shader.LutFilterVariant
import effectmodel.AbsEffect as AssetEntryType
import asset.DuoToneAsset
import asset.HatchAsset
import asset.LutAsset
import kotlin.math.min
import ly.img.android.pesdk.backend.model.state.FilterSettings
import render.RenderRequest
import render.RequestBuilder
import texture.GlFrameBufferTexture
import texture.GlTexture
import texture.MaskTexture

class RoxFilterOperation : RoxGlOperation() {

    /**
     * Null means pass through; otherwise it holds a LutAsset, HatchAsset or DuoToneAsset that was
     * accepted below.
     */
    private var currentFilter: AssetEntryType? = null

    private val factor = 1f

    // ----------------------------------------------------------------------------------------------------------------------

    // Programs
    private val lutProgram: LutFilterVariant by SetupInit {
        LutFilterVariant()
    }
    private val hatchProgram: GlProgramHatch by SetupInit {
        GlProgramHatch()
    }
    private val duoToneProgram: GlProgramDuoTone by SetupInit {
        GlProgramDuoTone()
    }

    // Texture
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().also {
            it.setFilter(GLES20.GL_LINEAR)
        }
    }

    private val lutTexture: MaskTexture by SetupInit {
        MaskTexture().also {
            it.setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE)
        }
    }

    private val filterSettings: FilterSettings by lazy {
        stateHandler.getStateModel(FilterSettings::class.java)
    }

    override fun doOperation(requested: RenderRequest): GlTexture {

        val scope = RequestBuilder.obtain(requested)
        val sourceTexture = requestSourceAsTexture(scope)
        scope.recycle()

        val filterValue = filterSettings.filterValue2
        // This uses equals. A null filterValue after a cached filter also enters here and ends as
        // null.
        if (currentFilter != filterValue) {
            currentFilter = filterValue
            if (filterValue is LutAsset) {
                // Only LUT assets need a texture source; hatch and duotone are driven purely by
                // uniforms.
                lutTexture.setSource(filterValue.lutFile)
            } else if (filterValue is HatchAsset || filterValue is DuoToneAsset) {
                /* Nothing to do */
            } else {
                // Unsupported values, null included, leave currentFilter null. The same value
                // therefore fails this comparison again and is re-checked on every render.
                currentFilter = null
            }
        }

        if (currentFilter == null) {
            return sourceTexture
        }

        frameBufferTexture.setSourceTexture(sourceTexture)
        try {
            // Bind the frame buffer texture
            frameBufferTexture.bind(true, 0)

            // currentFilter is a mutable property, so binding it to the local f is what allows the
            // smart casts in each branch. Null cannot reach here because of the early return.
            when (val f = currentFilter) {
                is LutAsset -> {
                    lutProgram.run {
                        useTextureType(sourceTexture.textureType)
                        begin()
                        bindLutTexture(lutTexture)
                        setHTileCount(f.hTileCount)
                        setVTileCount(f.vTileCount)
                        setIntensity(filterSettings.filterIntensity)
                        setTexRes(f.texRes)
                        bindImage(sourceTexture)
                        end()
                    }
                }
                is DuoToneAsset -> {
                    duoToneProgram.run {
                        useTextureType(sourceTexture.textureType)
                        begin()
                        setDarkColor(f.darkColor)
                        setLightColor(f.lightColor)
                        setIntensity(filterSettings.filterIntensity)
                        bindImage(sourceTexture)
                        end()
                    }
                }
                is HatchAsset -> {
                    hatchProgram.run {
                        useTextureType(sourceTexture.textureType)
                        begin()
                        // min of the two Ints is divided as a float; a 1200x900 request gives a
                        // delta of 15.
                        setDelta((min(requested.width, requested.height) ) / 60f)
                        setWidth(requested.width.toFloat())
                        setHeight(requested.height.toFloat())
                        setIntensity(filterSettings.filterIntensity)
                        bindImage(sourceTexture)
                        end()
                    }

                }
            }
        } catch (e: Exception) {
            // Failures are printed, and the frame buffer texture is returned regardless.
            e.printStackTrace()
        } finally {
            // Unbind the frame buffer texture
            frameBufferTexture.unbind()
        }

        return frameBufferTexture
    }


    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override val estimatedMemoryConsumptionFactor: Float
        get() = factor

    override fun glSetup(): Boolean {
        currentFilter = null
        return true
    }
}
