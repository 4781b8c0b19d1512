/*
 * Applies tonal adjustments to a texture in a fixed order on un-premultiplied color: temperature,
 * gamma, shadows and highlights, a 4×4 color matrix plus offset, and then a linear remap for
 * whites and blacks, before premultiplying again. Every stage except the matrix runs only when its
 * uniforms differ from their neutral values: temperature 0, gamma 1, shadows and highlights 0,
 * whites and blacks 0. The Java class only writes those uniforms, caching each location in an int
 * that is -1 until its setter first runs and that forgetUniformLocations resets.
 */
package app.shader;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.GlTexture;

public abstract class ToneFilter extends GlProgram {
    private int gammaLocation = -1;
    private int highlightsLocation = -1;
    private int temperatureLocation = -1;
    private int imageLocation = -1;
    private int blacksLocation = -1;


    private int colorOffsetLocation = -1;
    private int colorMatrixLocation = -1;
    private int whitesLocation = -1;
    private int shadowsLocation = -1;

    /**
     * The matrix stage has no guard, so callers must set the color matrix (the identity for no
     * change) and the offset before drawing. GL starts unset uniforms at 0, which would make every
     * channel zero in the matrix stage and send gamma into its branch with a divisor of EPSILON.
     */
    public ToneFilter() {
        super(
            new GlShader(
                "" +
                "attribute vec4 a_position;\n" +
                "attribute vec4 a_texCoord;\n" +
                "\n" +
                "varying highp vec2 v_texCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = a_position;\n" +
                "    v_texCoord = a_texCoord.xy;\n" +
                "}"
            ),

            new GlFragmentShader(
                "" +
                "precision mediump float;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "uniform #INPUT_TYPE u_image;\n" +
                "\n" +
                "uniform float u_blacks;\n" +
                "uniform float u_whites;\n" +
                "uniform float u_temperature;\n" +
                "\n" +
                "uniform float u_gamma;\n" +
                "uniform float u_shadows;\n" +
                "uniform float u_highlights;\n" +
                "\n" +
                "uniform mat4 u_colorMatrix;\n" +
                "uniform vec4 u_colorOffset;\n" +
                "\n" +
                "const float EPSILON = 0.0000001;\n" +
                "\n" +
                "const mediump vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n" +
                "const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n" +
                "const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n" +
                "\n" +
                "vec3 map(vec3 x, float in_min, float in_max, float out_min, float out_max) {\n" +
                "  return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;\n" +
                "}\n" +
                "\n" +
                "const float tint = 0.0;\n" +
                "vec4 temprature(vec4 color) {\n" +
                "\n" +
                "  vec3 yiq = RGBtoYIQ * color.rgb;\n" +
                "  yiq.b = clamp(yiq.b + tint * 0.5226 * 0.1, -0.5226, 0.5226);\n" +
                "\n" +
                "  vec3 rgb = YIQtoRGB * yiq;\n" +
                "  vec3 processed = mix(\n" +
                "    (1.0 - 2.0 * (1.0 - rgb) * (1.0 - warmFilter)),\n" +
                "    (2.0 * rgb * warmFilter),\n" +
                "    vec3(rgb.r < 0.5, rgb.g < 0.5, rgb.b < 0.5)\n" +
                "  );\n" +
                "\n" +
                "  return vec4(mix(rgb, processed, u_temperature), color.a);\n" +
                "}\n" +
                "\n" +
                "\n" +
                "float calculateLuminance(vec3 rgb) {\n" +
                "    // This is the luminance calculation part of the RGB to HSL formular.\n" +
                "    vec4 p = mix(\n" +
                "        vec4(rgb.gb, 0.0, -1.0 / 3.0),\n" +
                "        vec4(rgb.bg, -1.0, 2.0 / 3.0),\n" +
                "        vec4(rgb.g < rgb.b)\n" +
                "    );\n" +
                "\n" +
                "    vec4 q = mix(\n" +
                "        vec4(rgb.r, p.yzx),\n" +
                "        vec4(p.xyw, rgb.r),\n" +
                "        vec4(rgb.r < p.x)\n" +
                "    );\n" +
                "\n" +
                "    float croma = q.x - min(q.w, q.y);\n" +
                "    float luminance = q.x - croma * 0.5;\n" +
                "    return luminance;\n" +
                "}\n" +
                "\n" +
                "vec4 shadowAndHighlight(vec4 color) {\n" +
                "  // Apply shadows and highlights\n" +
                "  float luminance = calculateLuminance(color.rgb);\n" +
                "  float shadow = u_shadows >= 0.0\n" +
                "    ? clamp(\n" +
                "            pow(luminance, 1.0 / (u_shadows + 1.0))\n" +
                "          + pow(luminance, 2.0 / (u_shadows + 1.0))  * -0.76\n" +
                "          - luminance\n" +
                "    , 0.0, max(u_shadows, 1.0))\n" +
                "    : -clamp(\n" +
                "            pow(luminance, 1.0 / (-u_shadows + 1.0))\n" +
                "          + pow(luminance, 2.0 / (-u_shadows + 1.0)) * -0.76\n" +
                "          - luminance\n" +
                "    , 0.0, max(-u_shadows, 1.0));\n" +
                "\n" +
                "  float highlight = u_highlights < 0.0\n" +
                "    ? clamp(\n" +
                "          1.0\n" +
                "          - pow(1.0 - luminance, 1.0 / (1.0 - u_highlights))\n" +
                "          - pow(1.0 - luminance, 2.0 / (1.0 - u_highlights)) * -0.8\n" +
                "          - luminance\n" +
                "     , -1.0, 0.0)\n" +
                "    : -clamp(\n" +
                "          1.0\n" +
                "          - pow(1.0 - luminance, 1.0 / (1.0 + u_highlights))\n" +
                "          - pow(1.0 - luminance, 2.0 / (1.0 + u_highlights)) * -0.8\n" +
                "          - luminance\n" +
                "     , -1.0, 0.0);\n" +
                "\n" +
                "  // Bright color need more contrast and dark color need more brightness.\n" +
                "  // This is to keep saturatation because the color information of a dark colors is lost.\n" +
                "  float shadowContrast   = shadow * luminance * luminance;\n" +
                "  float shadowBrightness = shadow - shadowContrast;\n" +
                "  color.rgb = clamp((luminance + highlight + shadowContrast) * ((color.rgb + shadowBrightness) / max(luminance, EPSILON)), 0.0, 1.0);\n" +
                "  return color;\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "\n" +
                "  vec4 color = clamp(texture2D(u_image, v_texCoord), 0.0, 1.0);\n" +
                "  color.rgb /= max(color.a, EPSILON); // Revert premultiplied alpha\n" +
                "\n" +
                "  // Apply Temperature\n" +
                "  if (u_temperature != 0.0) {\n" +
                "    color = temprature(color);\n" +
                "  }\n" +
                "\n" +
                "  // Apply gamma\n" +
                "  if (u_gamma != 1.0) {\n" +
                "    color.rgb = pow(color.rgb, vec3(1.0 / max(u_gamma, EPSILON)));\n" +
                "  }\n" +
                "\n" +
                "  // Apply shadows and highlights\n" +
                "  if (u_shadows != 0.0 || u_highlights != 0.0) {\n" +
                "    color = shadowAndHighlight(color);\n" +
                "  }\n" +
                "\n" +
                "  // Apply Color Matrix\n" +
                "  color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n" +
                "\n" +
                "  // Apply whites and blacks\n" +
                "  if (u_whites != 0.0 || u_blacks != 0.0) {\n" +
                "    color.rgb = clamp(map(color.rgb, 0.0, 1.0, u_blacks / 2.0, 1.0 + u_whites / 2.0), 0.0, 1.0);\n" +
                "  }\n" +
                "\n" +
                "  color.rgb *= color.a; // Do premultiplie alpha\n" +
                "\n" +
                "  gl_FragColor = color;\n" +
                "}"
            )
        );
    }

    
    /**
     * Uses the same layout as a column-major mat4: output channel i is the color dotted with
     * elements 4i..4i+3. This stage always runs, after shadows and highlights and before whites
     * and blacks.
     */
    public void setColorMatrix(float[] colorMatrix) {
        if(colorMatrixLocation == -1)
            colorMatrixLocation = p("u_colorMatrix");
        GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, colorMatrix, 0);
    }

    
    /**
     * The offset is added after the matrix and clamped to 0..1 with it, so an offset on alpha also
     * shifts the alpha used in the final premultiply.
     */
    public void setColorOffset(float r, float g, float b, float a) {
        if(colorOffsetLocation == -1)
            colorOffsetLocation = p("u_colorOffset");
        GLES20.glUniform4f(colorOffsetLocation, r,g,b,a);
    }

    
    /**
     * Each channel is raised to 1 / gamma, so 1 is neutral and 2 brightens 0.25 to 0.5. A value at
     * or below 0 is replaced by EPSILON in the divisor, which gives a huge exponent.
     */
    public void setGamma(float gamma) {
        if(gammaLocation == -1)
            gammaLocation = p("u_gamma");
        GLES20.glUniform1f(gammaLocation, gamma);
    }

    
    /**
     * Example with highlights 1, shadows 0 and a gray of 0.75: lightness is 0.75, the highlight
     * term is -clamp(1 - 0.5 + 0.2 - 0.75, -1, 0) = 0.05, and the shadow term clamps to 0. The
     * gray becomes (0.75 + 0.05) * 0.75 / 0.75 = 0.8.
     */
    public void setHighlights(float highlights) {
        if(highlightsLocation == -1)
            highlightsLocation = p("u_highlights");
        GLES20.glUniform1f(highlightsLocation, highlights);
    }

    
    /**
     * The source image goes on unit GL_TEXTURE0 through the texture's bindTexture.
     */
    public void bindImage(GlTexture sourceTexture) {
        if(imageLocation == -1)
            imageLocation = p("u_image");
        sourceTexture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    
    /**
     * Shadows and highlights scale colors around HSL lightness, (max + min) / 2, so (0.8, 0.4,
     * 0.2) has lightness 0.5. Example with shadows 1 and a gray of 0.25: shadow = 0.5 - 0.19 -
     * 0.25 = 0.06, split into contrast 0.06 * 0.0625 = 0.00375 and brightness 0.05625. The gray
     * becomes 0.25375 * (0.30625 / 0.25) ≈ 0.311.
     */
    public void setShadows(float shadows) {
        if(shadowsLocation == -1)
            shadowsLocation = p("u_shadows");
        GLES20.glUniform1f(shadowsLocation, shadows);
    }

    
    /**
     * At 1 the fully blended result is used. A channel below 0.5 after the YIQ round trip becomes
     * 2·rgb·warmFilter, so red 0.4 becomes 0.744 and blue 0.4 becomes 0. A channel at or above 0.5
     * becomes 1-2(1-rgb)(1-warm), so green 0.6 becomes 0.632. Values between 0 and 1 mix toward
     * that result, and negative values extrapolate away from it.
     */
    public void setTemperature(float temperature) {
        if(temperatureLocation == -1)
            temperatureLocation = p("u_temperature");
        GLES20.glUniform1f(temperatureLocation, temperature);
    }

    
    /**
     * Whites and blacks remap 0..1 linearly onto blacks/2 .. 1 + whites/2 and clamp the result:
     * blacks 0.2 with whites -0.4 gives 0.1 .. 0.8, so 0.5 becomes 0.45.
     */
    public void setWhites(float whites) {
        if(whitesLocation == -1)
            whitesLocation = p("u_whites");
        GLES20.glUniform1f(whitesLocation, whites);
    }

    /**
     * Resetting all nine locations to -1 makes each setter call p again on its next use.
     */
    @Override
    
    public void forgetUniformLocations() {
        gammaLocation = highlightsLocation = temperatureLocation = imageLocation = blacksLocation = colorOffsetLocation =
            colorMatrixLocation = whitesLocation = shadowsLocation = -1;
    }

    
    /**
     * Raises the low end of the remap by half the value, so blacks 0.2 sends 0 to 0.1. A negative
     * value pushes the low end below 0, and the clamp turns the darkest tones to black.
     */
    public void setBlacks(float blacks) {
        if(blacksLocation == -1)
            blacksLocation = p("u_blacks");
        GLES20.glUniform1f(blacksLocation, blacks);
    }
}
