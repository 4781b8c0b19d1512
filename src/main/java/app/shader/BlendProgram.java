/*
 * A GL program whose vertex stage passes position and texture coordinate through, and whose
 * fragment stage blends two textures. The image goes on texture unit 0 and the overlay on unit 1;
 * the blend mode is passed as an int uniform. Each setter looks up its uniform location on first
 * use and caches it until forgetUniformLocations resets the cache.
 */
package app.shader;

import android.opengl.GLES20;

import blend.BlendMode;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.GlTexture;

/**
 * Blends an overlay over the image in a {@link BlendMode}. Both textures cover the same area; the
 * overlay's alpha (its coverage times its intensity) mixes the image with the blended colour, so a
 * transparent overlay leaves the image as it is. Colours are premultiplied in and out.
 */
public abstract class BlendProgram extends GlProgram {
    /**
     * -1 means not looked up yet; each setter asks p for its location once and then reuses it.
     */
    private int imageLocation = -1;
    private int overlayLocation = -1;
    private int blendModeLocation = -1;

    public BlendProgram() {
        // The fragment stage divides both colours by their alpha (zero alpha gives black), blends
        // them, mixes the result into the image by the overlay's alpha, then multiplies by the
        // image alpha, so output alpha is always the image's alpha. Example, mode 5: b = 0.5, o =
        // 0.5 gives 0.25; with overlay alpha 0.5, mix gives 0.375. Mode 3 with b = 0.25, o = 0.8:
        // b < 0.5, so 2 x 0.25 x 0.8 = 0.4. Mode 8 uses the same formula with image and overlay
        // swapped.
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

            // The modes are numbered in the order of BlendMode; b is the image, o the overlay.
            new GlFragmentShader(
                "" +
                "precision mediump float;\n" +
                "\n" +
                "varying mediump vec2 v_texCoord;\n" +
                "uniform mediump #INPUT_TYPE u_image;\n" +
                "uniform sampler2D u_overlay;\n" +
                "uniform int u_blendMode;\n" +
                "\n" +
                "float overlayChannel(float b, float o) {\n" +
                "    return b < 0.5 ? 2.0 * b * o : 1.0 - 2.0 * (1.0 - b) * (1.0 - o);\n" +
                "}\n" +
                "\n" +
                "float colorBurnChannel(float b, float o) {\n" +
                "    if (b >= 1.0) return 1.0;\n" +
                "    if (o <= 0.0) return 0.0;\n" +
                "    return 1.0 - min(1.0, (1.0 - b) / o);\n" +
                "}\n" +
                "\n" +
                "float softLightChannel(float b, float o) {\n" +
                "    if (o <= 0.5) return b - (1.0 - 2.0 * o) * b * (1.0 - b);\n" +
                "    float d = b <= 0.25 ? ((16.0 * b - 12.0) * b + 4.0) * b : sqrt(b);\n" +
                "    return b + (2.0 * o - 1.0) * (d - b);\n" +
                "}\n" +
                "\n" +
                "vec3 blend(vec3 b, vec3 o) {\n" +
                "    if (u_blendMode == 1) return min(b, o);\n" +
                "    if (u_blendMode == 2) return b + o - b * o;\n" +
                "    if (u_blendMode == 3) return vec3(overlayChannel(b.r, o.r), overlayChannel(b.g, o.g), overlayChannel(b.b, o.b));\n" +
                "    if (u_blendMode == 4) return max(b, o);\n" +
                "    if (u_blendMode == 5) return b * o;\n" +
                "    if (u_blendMode == 6) return vec3(colorBurnChannel(b.r, o.r), colorBurnChannel(b.g, o.g), colorBurnChannel(b.b, o.b));\n" +
                "    if (u_blendMode == 7) return vec3(softLightChannel(b.r, o.r), softLightChannel(b.g, o.g), softLightChannel(b.b, o.b));\n" +
                "    if (u_blendMode == 8) return vec3(overlayChannel(o.r, b.r), overlayChannel(o.g, b.g), overlayChannel(o.b, b.b));\n" +
                "    return o;\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 image = texture2D(u_image, v_texCoord);\n" +
                "    vec4 overlay = texture2D(u_overlay, v_texCoord);\n" +
                "    vec3 b = image.a > 0.0 ? image.rgb / image.a : vec3(0.0);\n" +
                "    vec3 o = overlay.a > 0.0 ? overlay.rgb / overlay.a : vec3(0.0);\n" +
                "    vec3 color = mix(b, clamp(blend(b, o), 0.0, 1.0), overlay.a);\n" +
                "    gl_FragColor = vec4(color * image.a, image.a);\n" +
                "}"
            )
        );
    }

    /**
     * The image uses texture unit 0.
     */
    public void bindImage(GlTexture texture) {
        if (imageLocation == -1)
            imageLocation = p("u_image");
        // Separate units let both samplers read their own texture; binding both to one unit would
        // let the second bind replace the first.
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    /**
     * The overlay uses texture unit 1.
     */
    public void bindOverlay(GlTexture texture) {
        if (overlayLocation == -1)
            overlayLocation = p("u_overlay");
        // Unit 1 keeps the overlay apart from the image on unit 0.
        texture.bindTexture(overlayLocation, GLES20.GL_TEXTURE1);
    }

    public void setBlendMode(BlendMode blendMode) {
        if (blendModeLocation == -1)
            blendModeLocation = p("u_blendMode");
        // The shader compares this int with 1 to 8, so the order of the BlendMode constants
        // decides which formula each mode gets; ordinal 0, or any value above 8, falls through to
        // returning the overlay colour.
        GLES20.glUniform1i(blendModeLocation, blendMode.ordinal());
    }

    /**
     * Forgets every cached location so each setter resolves its uniform again on its next call.
     */
    @Override
    public void forgetUniformLocations() {
        imageLocation = overlayLocation = blendModeLocation = -1;
    }
}
