package ly.img.android.opengl.canvas;

import android.opengl.GLES20;

/**
 * Source of a shader: a vertex shader, unless a subclass gives another type.
 */
public class GlShader {
    final String source;
    final int shaderType;

    public GlShader(String source) {
        this(source, GLES20.GL_VERTEX_SHADER);
    }

    GlShader(String source, int shaderType) {
        this.source = source;
        this.shaderType = shaderType;
    }
}
