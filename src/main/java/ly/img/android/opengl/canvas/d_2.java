package ly.img.android.opengl.canvas;

import android.opengl.GLES20;

/**
 * Source of a fragment shader; it may use the markers that {@link GlProgramProcessor} replaces.
 */
public class d_2 extends GlShader {
    public d_2(String source) {
        super(source, GLES20.GL_FRAGMENT_SHADER);
    }
}
