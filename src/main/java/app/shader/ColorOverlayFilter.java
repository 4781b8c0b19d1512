/*
 * Multiplies every texel of the input texture, channel by channel, by one RGBA color set through
 * setColor. The sampler and color locations are cached in ints that stay -1 until first use and
 * are cleared by forgetUniformLocations.
 */
package app.shader;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.GlTexture;

public abstract class ColorOverlayFilter extends GlProgram {
    private int colorLocation = -1;
    private int imageLocation = -1;

    public ColorOverlayFilter() {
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
                "varying mediump vec2 v_texCoord;\n" +
                "uniform mediump #INPUT_TYPE u_image;\n" +
                "\n" +
                "uniform vec4 u_color;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(u_image, v_texCoord) * u_color;\n" +
                "}"
            )
        );
    }

    /**
     * The sampler is bound on unit GL_TEXTURE0 through the texture's bindTexture.
     */
    public void bindImage(GlTexture sourceTexture) {
        if(imageLocation == -1)
            imageLocation = p("u_image");
        sourceTexture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    /**
     * Resetting both locations to -1 makes the next setColor or bindImage call p again.
     */
    @Override
    
    public void forgetUniformLocations() {
        colorLocation = imageLocation = -1;
    }

    
    /**
     * Each argument scales the matching texel channel: (1, 0, 0, 1) keeps only red and alpha, and
     * (0.5, 0.5, 0.5, 0.5) halves all four.
     */
    public void setColor(float r, float g, float b, float a) {
        if(colorLocation == -1)
            colorLocation = p("u_color");
        GLES20.glUniform4f(colorLocation, r,g,b,a);
    }
}
