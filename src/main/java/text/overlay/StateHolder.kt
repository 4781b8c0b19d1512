package text.overlay

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * This class holds the temperature scale and the marker of the rendered text.
 */
abstract class StateHolder {

    companion object {}

    /**
     * There are multiple representations of temperatures for example Celsius, Kelvin or Fahrenheit.
     */
    abstract val scale: Scale

    /**
     * The temperature in the [scale].
     */
    abstract val temperature: Float

    /**
     * Marker of the text rendered on the image.
     */
    abstract val textDrawable: Marker

    /**
     * Stored reference to the state manager.
     */
    private var modelManager: StateHandler? = null

    fun setModelManager(value: StateHandler) {
        modelManager = value
    }

    class Marker

    /**
     * Each constant has an empty body, so each one is its own anonymous subclass of Scale.
     */
    enum class Scale {
        Fahrenheit {},
        Celsius {},
        Kelvin {};
    }
}
