package ly.img.android.opengl.canvas;

import android.opengl.GLES20;

/**
 * Source of a vertex shader.
 */
public class m_2 {
    final String source;
    final int shaderType;

    public m_2(String source) {
        this(source, GLES20.GL_VERTEX_SHADER);
    }

    m_2(String source, int shaderType) {
        this.source = source;
        this.shaderType = shaderType;
    }
}
