/*
 * A GL program that copies a texture to its output unchanged: the vertex stage passes position and
 * texture coordinate through, and the fragment stage samples the texture at that coordinate.
 * setUniformImage binds the texture on unit 0, looking up the uniform location once and caching it
 * until forgetUniformLocations.
 */
package app.state;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.GlTexture;

/**
 * The shape-draw program: draws a texture unchanged onto the shape it is enabled on.
 */
public abstract class GlDrawable extends GlProgram {
    /**
     * -1 means the location has not been looked up yet.
     */
    private int imageLocation = -1;

    public GlDrawable() {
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
                "varying vec2 v_texCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(u_image, v_texCoord);\n" +
                "}"
            )
        );
    }

    public void setUniformImage(GlTexture texture) {
        if (imageLocation == -1)
            imageLocation = p("u_image");
        // Binding the texture on unit 0 ties the u_image sampler to that unit.
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    @Override
    public void forgetUniformLocations() {
        // The next setUniformImage call then looks the location up again instead of reusing the
        // old one.
        imageLocation = -1;
    }
}
