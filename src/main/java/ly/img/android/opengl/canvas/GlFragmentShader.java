package ly.img.android.opengl.canvas;

import android.opengl.GLES20;

/**
 * Source of a fragment shader; it may use the markers that {@link GlProgramProcessor} replaces.
 */
public class GlFragmentShader extends GlShader {
    public GlFragmentShader(String source) {
        super(source, GLES20.GL_FRAGMENT_SHADER);
    }
}
