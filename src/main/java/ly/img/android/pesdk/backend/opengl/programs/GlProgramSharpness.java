/*
 * Builds a GL program that sharpens with a four-neighbour Laplacian. Each pixel gets its own value
 * times four minus its left, right, upper and lower neighbours, scaled by the sharpness, and added
 * back to the pixel. Callers put the program in use, then set the input texture, the texel size
 * and the sharpness. Each setter asks for its uniform location once and keeps it until
 * forgetUniformLocations clears all three.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.GlTexture;

/**
 * Sharpens by adding the difference between a pixel and its four direct neighbours, weighted by
 * the sharpness (0 leaves the image as it is, negative values soften it).
 */
public class GlProgramSharpness extends GlProgram {
    /**
     * Each location stays -1 until its setter first runs, and goes back to -1 in
     * forgetUniformLocations.
     */
    private int imageLocation = -1;
    private int texelSizeLocation = -1;
    private int sharpnessLocation = -1;

    public GlProgramSharpness() {
        // Worked case: a colour of 0.5 with four neighbours of 0.3 and a sharpness of 0.5 gives an
        // edge of 2.0 - 1.2 = 0.8 and an output of 0.5 + 0.4 = 0.9. The result is clamped between
        // 0 and the pixel's alpha, so no channel rises above it.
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
                "uniform #INPUT_TYPE u_image;\n" +
                "uniform vec2 u_texelSize;\n" +
                "uniform float u_sharpness;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(u_image, v_texCoord);\n" +
                "    vec4 neighbours = texture2D(u_image, v_texCoord + vec2(-u_texelSize.x, 0.0))\n" +
                "        + texture2D(u_image, v_texCoord + vec2(u_texelSize.x, 0.0))\n" +
                "        + texture2D(u_image, v_texCoord + vec2(0.0, -u_texelSize.y))\n" +
                "        + texture2D(u_image, v_texCoord + vec2(0.0, u_texelSize.y));\n" +
                "    vec3 edge = color.rgb * 4.0 - neighbours.rgb;\n" +
                "    gl_FragColor = vec4(clamp(color.rgb + edge * u_sharpness, 0.0, color.a), color.a);\n" +
                "}"
            )
        );
    }

    public void setInputTexture(GlTexture texture) {
        if (imageLocation == -1)
            imageLocation = p("u_image");
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    /**
     * One pixel in texture coordinates: 1 / width and 1 / height of the image.
     */
    public void setTexelSize(float x, float y) {
        if (texelSizeLocation == -1)
            texelSizeLocation = p("u_texelSize");
        // glUniform acts on the program currently in use, so the program must be in use before
        // this call. For a 1000 by 500 image, pass 0.001 and 0.002.
        GLES20.glUniform2f(texelSizeLocation, x, y);
    }

    public void setSharpness(float sharpness) {
        if (sharpnessLocation == -1)
            sharpnessLocation = p("u_sharpness");
        GLES20.glUniform1f(sharpnessLocation, sharpness);
    }

    @Override
    public void forgetUniformLocations() {
        // The chained assignment sets all three to -1, so each setter asks for its location again
        // on its next call.
        imageLocation = texelSizeLocation = sharpnessLocation = -1;
    }
}
