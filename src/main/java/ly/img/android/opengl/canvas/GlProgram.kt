package ly.img.android.opengl.canvas

import android.opengl.GLES20
import android.util.Log

/**
 * Base of the GL programs: a vertex and a fragment shader, built on first use on the GL thread. The
 * fragment source goes through [GlProgramProcessor], so `#INPUT_TYPE` follows [useTextureType].
 * Subclasses look up their uniforms with [p] and forget them in [forgetUniformLocations].
 */
abstract class GlProgram(private val vertexShader: GlShader, private val fragmentShader: GlFragmentShader) : GlFrameBuffer() {
    private var programHandle = 0
    private var textureType = GLES20.GL_TEXTURE_2D
    private var builtTextureType = GLES20.GL_TEXTURE_2D
    private val viewport = IntArray(4)

    /**
     * The full-area shape drawn by [begin] and [end].
     */
    private val area by lazy { GlRect() }

    /**
     * Sets the texture target of the input (GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES); a new type
     * builds the program again on its next use.
     */
    fun useTextureType(textureType: Int) {
        this.textureType = textureType
    }

    /**
     * Builds the program when needed and makes it current.
     */
    fun use() {
        if (programHandle == 0 || builtTextureType != textureType) {
            build()
        }
        GLES20.glUseProgram(programHandle)
    }

    /**
     * Starts a pass over the whole bound target: the program is current, its uniforms can be set,
     * and [end] draws.
     */
    fun begin() {
        area.enable(this)
    }

    fun end() {
        area.draw()
        area.disable()
    }

    fun getAttribute(name: String): Int = GLES20.glGetAttribLocation(programHandle, name)

    /**
     * Location of the uniform [name] in the current program.
     */
    protected fun p(name: String): Int = GLES20.glGetUniformLocation(programHandle, name)

    /**
     * A `#RELATIVE` length (a share of the bound target's shorter side) in the `#ABSOLUTE` unit,
     * pixels of the bound target.
     */
    protected fun toAbsoluteSize(value: Float): Float {
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        return value * minOf(viewport[2], viewport[3])
    }

    /**
     * A point in pixels of the bound target as a `#RELATIVE` position: its texture coordinates.
     */
    protected fun toRelativePosition(x: Float, y: Float): FloatArray {
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        return floatArrayOf(x / viewport[2], y / viewport[3])
    }

    /**
     * The program was built again, so the uniform locations looked up so far are invalid.
     */
    open fun forgetUniformLocations() {}

    private fun build() {
        deleteProgram()
        val vertex = compile(vertexShader.shaderType, vertexShader.source)
        val fragment = compile(fragmentShader.shaderType, GlProgramProcessor.process(fragmentShader.source, textureType))
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] == 0) {
            Log.e("GlProgram", "link failed: " + GLES20.glGetProgramInfoLog(program))
        }
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        programHandle = program
        builtTextureType = textureType
        forgetUniformLocations()
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            Log.e("GlProgram", "compile failed: " + GLES20.glGetShaderInfoLog(shader))
        }
        return shader
    }

    private fun deleteProgram() {
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle)
            programHandle = 0
        }
    }

    override fun onRelease() {
        deleteProgram()
        forgetUniformLocations()
    }
}
