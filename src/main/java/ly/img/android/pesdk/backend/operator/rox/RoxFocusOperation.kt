package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.shader.BlurProgramVariant
import app.shader.GradientBlurProgramVariant
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.utils.TransformedVector
import render.RenderRequest
import render.RequestBuilder
import texture.GlFrameBufferTexture
import texture.GlTexture
import texture.TextureArrayRenderer
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.sin

/**
 * Blurs the source around the focus of [FocusSettings]: the whole image (gaussian), or from the
 * focus outwards, sharp up to the inner radius and fully blurred from the outer one (radial,
 * mirrored, linear). Each blur is a horizontal and a vertical pass of [BlurProgramVariant] or
 * [GradientBlurProgramVariant]; a gradient blurs one side of a line, so the radial and mirrored
 * focus blur each side in turn (radial: four sides around the centre, turned by the focus angle).
 */
class RoxFocusOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 2.5f

    private val focusSettings: FocusSettings by lazy {
        stateHandler.getStateModel(FocusSettings::class.java)
    }

    private val loadState: LoadState by lazy {
        stateHandler.getStateModel(LoadState::class.java)
    }

    private val blurProgram: BlurProgramVariant by SetupInit { BlurProgramVariant() }

    private val gradientBlurProgram: GradientBlurProgramVariant by SetupInit { GradientBlurProgramVariant() }

    private val mipMaps: TextureArrayRenderer by SetupInit { TextureArrayRenderer() }

    private val passTextures: Array<GlFrameBufferTexture> by SetupInit {
        Array(2) {
            GlFrameBufferTexture().also {
                it.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
            }
        }
    }

    private val focus = TransformedVector()

    override fun doOperation(requested: RenderRequest): GlTexture {
        val scope = RequestBuilder.obtain(requested)
        val sourceTexture = requestSourceAsTexture(scope)
        scope.recycle()

        val mode = focusSettings.focusMode
        val imageSize = loadState.getSourceSize()
        if (mode == FocusSettings.Mode.NO_FOCUS || imageSize.isEmpty || focusSettings.intensity <= 0f) {
            return sourceTexture
        }

        // The focus in pixels of the output, which shows the requested region of the stage.
        val region = requested.region
        val toOutput = sourceTexture.width / region.width()
        focus.setTransformationInt(requested.transformation, imageSize.width, imageSize.height)
        focus.setSourceScaled(
            focusSettings.focusX2,
            focusSettings.focusY2,
            focusSettings.clampedInnerRadius,
            focusSettings.clampedOuterRadius,
            focusSettings.focusAngle2
        )
        val centerX = (focus.getDestinationX() - region.left) * toOutput
        val centerY = (focus.getDestinationY() - region.top) * toOutput
        val inner = focus.getDestinationRadiusValue() * toOutput
        val outer = focus.getDestinationScaleRaw() * toOutput
        val angle = Math.toRadians(focus.getDestinationRotationRaw().toDouble())
        val blurRadius = requested.transformation.mapRadius(
            MAX_BLUR_RADIUS * focusSettings.intensity * minOf(imageSize.width, imageSize.height)
        ) * toOutput

        // The sides to blur: from (start) to (end), at the angles of the normals of the focus line.
        val sides: List<Double?> = when (mode) {
            FocusSettings.Mode.GAUSSIAN -> listOf(null)
            FocusSettings.Mode.LINEAR -> listOf(angle)
            FocusSettings.Mode.MIRRORED -> listOf(angle, angle + Math.PI)
            else -> listOf(angle, angle + Math.PI / 2, angle + Math.PI, angle + Math.PI * 3 / 2)
        }
        // The linear focus ramps from its line, the others from the inner radius.
        val start = if (mode == FocusSettings.Mode.LINEAR) 0f else inner

        mipMaps.activeCount = ceil(ln(blurRadius / BLUR_STEPS) / ln(2f)).toInt() + 1

        var input: GlTexture = sourceTexture
        var output = 0
        for (side in sides) {
            for (horizontal in booleanArrayOf(true, false)) {
                val target = passTextures[output]
                target.setSourceTexture(input)
                mipMaps.render(input, input.width, input.height)
                try {
                    target.bind(true, 0)
                    if (side == null) {
                        blurProgram.run {
                            begin()
                            setOffset(0f, 0f, 0f, 0f)
                            setTexSize(input.width.toFloat(), input.height.toFloat())
                            setDelta(if (horizontal) 1f else 0f, if (horizontal) 0f else 1f)
                            setBlurRadius(blurRadius)
                            bindMipMapTexture(mipMaps)
                            end()
                        }
                    } else {
                        // The normal of the focus line: the side's edge handle sits on it.
                        val normalX = sin(side).toFloat()
                        val normalY = -cos(side).toFloat()
                        gradientBlurProgram.run {
                            begin()
                            setOffset(0f, 0f, 0f, 0f)
                            setTexSize(input.width.toFloat(), input.height.toFloat())
                            setDelta(if (horizontal) 1f else 0f, if (horizontal) 0f else 1f)
                            setBlurRadius(blurRadius)
                            setStartPosition(centerX + normalX * start, centerY + normalY * start)
                            setEndPosition(centerX + normalX * outer, centerY + normalY * outer)
                            bindMipMapTexture(mipMaps)
                            end()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    target.unbind()
                }
                input = target
                output = 1 - output
            }
        }
        return input
    }

    companion object {
        /**
         * The blur radius at full intensity, as a share of the shorter side of the image.
         */
        const val MAX_BLUR_RADIUS = 0.05f

        /**
         * The samples of the blur programs on each side of a pixel.
         */
        private const val BLUR_STEPS = 5f
    }
}
