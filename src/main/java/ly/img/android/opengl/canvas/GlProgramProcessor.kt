package ly.img.android.opengl.canvas

import android.opengl.GLES11Ext

/**
 * Turns the markers of the shader sources into GLSL:
 * - `#INPUT_TYPE` becomes the sampler type of the input texture (sampler2D, or samplerExternalOES
 *   with its extension for camera and video frames);
 * - `#ABSOLUTE` and `#RELATIVE` only tell in which unit a uniform is given, and are dropped;
 * - a line `virtualMipMap2D#name#` declares the texture array `texname` with its level rects
 *   `lodRectname` (as TextureArrayRenderer binds them) and the function that
 *   `textureVirtualMipMap2D(name, coord, lod)` calls, which mixes the two nearest levels.
 */
object GlProgramProcessor {
    const val LEVELS = 8
    private val mipMapLine = Regex("virtualMipMap2D#(\\w+)#[^\\n]*")

    fun process(source: String, textureType: Int): String {
        var result = source
            .replace("#ABSOLUTE ", "")
            .replace("#RELATIVE ", "")
        if (result.contains("#INPUT_TYPE")) {
            result = if (textureType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
                "#extension GL_OES_EGL_image_external : require\n" + result.replace("#INPUT_TYPE", "samplerExternalOES")
            } else {
                result.replace("#INPUT_TYPE", "sampler2D")
            }
        }
        val names = mipMapLine.findAll(result).map { it.groupValues[1] }.toList()
        result = mipMapLine.replace(result) { mipMapDeclaration(it.groupValues[1]) }
        names.forEach { result = result.replace("textureVirtualMipMap2D($it,", "textureVirtualMipMap2D_$it(") }
        return result
    }

    private fun mipMapDeclaration(name: String): String {
        val sample = StringBuilder()
        for (level in 0 until LEVELS) {
            sample.append("    if (level == $level) return texture2D(tex$name[$level], coord);\n")
        }
        return "uniform sampler2D tex$name[$LEVELS];\n" +
            "uniform ivec4 lodRect$name[$LEVELS];\n" +
            "vec4 textureLevel_$name(int level, vec2 coord) {\n" +
            sample +
            "    return texture2D(tex$name[${LEVELS - 1}], coord);\n" +
            "}\n" +
            "vec4 textureVirtualMipMap2D_$name(vec2 coord, float lod) {\n" +
            "    float level = clamp(lod, 0.0, ${LEVELS - 1}.0);\n" +
            "    int lower = int(floor(level));\n" +
            "    return mix(textureLevel_$name(lower, coord), textureLevel_$name(int(ceil(level)), coord), level - float(lower));\n" +
            "}"
    }
}
