/*
 * Stamps an RGBA texture as one GL point sprite: the vertex stage places the point at
 * a_position.xy and sizes it by u_brushSize, and the fragment stage samples the texture across the
 * sprite and scales it by u_stepAlpha. Each setter writes one uniform and caches its location in
 * an int that is -1 until first use. glUniform writes go to whichever program is current, so the
 * setters assume this program is in use.
 */
package app.shader;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.GlTexture;

/**
 * Draw a rgba image as a point sprite of the brush size, scaled by the step alpha.
 */
public abstract class BrushFilter extends GlProgram {
    private int brushSizeLocation = -1;
    private int imageLocation = -1;
    private int stepAlphaLocation = -1;

    public BrushFilter() {
        // gl_PointCoord runs from 0 to 1 across the sprite, so the whole image is squeezed into
        // each stamp. A stepAlpha of 0.5 halves r, g, b and a together.
        super(
                new GlShader("" +
                                "uniform float u_brushSize;\n" +
                                "" +
                                "attribute vec4 a_position;\n" +
                                "\n" +
                                "void main() {\n" +
                                "    gl_Position = vec4(a_position.xy, 0.0, 1.0);\n" +
                                "    gl_PointSize = u_brushSize;\n" +
                                "}"
                ),

                new GlFragmentShader("" +
                        "precision mediump float;\n" +
                        "\n" +
                        "uniform mediump #INPUT_TYPE u_image;\n" +
                        "uniform float u_stepAlpha;\n" +
                        "\n" +
                        "const float EPSILON = 0.0000001;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vec4 faceColor = texture2D(u_image, gl_PointCoord);\n" +
                        "    gl_FragColor = faceColor * u_stepAlpha;\n" +
                        "}"
                )
        );
    }

    /**
     * Passes the cached sampler location and unit GL_TEXTURE0 to the texture's bindTexture.
     */
    public void bindImage(GlTexture sourceTexture) {
        if(imageLocation == -1)
            imageLocation = p("u_image");
        sourceTexture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    
    public void setStepAlpha(float stepAlpha) {
        if(stepAlphaLocation == -1)
            stepAlphaLocation = p("u_stepAlpha");
        GLES20.glUniform1f(stepAlphaLocation, stepAlpha);
    }

    /**
     * Resetting to -1 makes every setter call p again on its next use instead of reusing a stored
     * location.
     */
    @Override
    
    public void forgetUniformLocations() {
        brushSizeLocation = imageLocation = stepAlphaLocation = -1;
    }

    
    /**
     * The value is in pixels, because gl_PointSize is, so 32 draws a 32×32 pixel stamp.
     */
    public void setBrushSize(float brushSize) {
        if(brushSizeLocation == -1)
            brushSizeLocation = p("u_brushSize");
        GLES20.glUniform1f(brushSizeLocation, brushSize);
    }
}
