/*
 * Stands in for GLES20 under Robolectric, keeping in static fields what the renderer sent so that
 * tests can read it after a frame. Shader sources are stored per shader and joined per program on
 * attach; uniform locations are positions in one shared name list, so each value set is stored
 * under its uniform's name. Each glDrawArrays classifies the current program by words in its
 * source and, through the texture attached to the bound framebuffer, notes which kind of program
 * wrote each texture; screenImageWriter joins that with the texture a draw to the screen read.
 * Nothing here clears the maps; tests reset the counters they check.
 */
package ly.img.android.pesdk.ui.panels;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's GL draws nothing: this records which program drew from which texture into
 * which, the uniforms set by name, the draws of the blend program and where point sprites (the
 * brush's stamps) were drawn, as parts of their target from its left and top. It keeps the
 * viewport and gives a maximum texture size of 4096, which the brush's buffers are sized by.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    static final Map<Integer, String> sources = new HashMap<>();
    static final Map<Integer, String> programs = new HashMap<>();
    static final List<String> uniformNames = new ArrayList<>();
    static final Map<String, float[]> uniforms = new HashMap<>();
    static final Map<Integer, String> writers = new HashMap<>();
    static final Map<Integer, Integer> frameBufferTextures = new HashMap<>();
    static final List<float[]> stamps = new ArrayList<>();
    /**
     * program, frameBuffer and unit mirror the current GL bindings; texture0 is the texture last
     * bound on unit GL_TEXTURE0, screenSource the one that was bound there at the last draw to the
     * screen.
     */
    static int program, frameBuffer, unit, texture0, screenSource, blendDraws, blendMode;
    private static Buffer vertices;
    private static final int[] viewport = new int[4];

    @Implementation
    protected static synchronized void glViewport(int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }

    @Implementation
    protected static synchronized void glGetIntegerv(int name, int[] params, int offset) {
        // Any other name leaves params as they were.
        if (name == GLES20.GL_VIEWPORT) System.arraycopy(viewport, 0, params, offset, 4);
        if (name == GLES20.GL_MAX_TEXTURE_SIZE) params[offset] = 4096;
    }

    @Implementation
    protected static synchronized void glShaderSource(int shader, String source) {
        sources.put(shader, source);
    }

    @Implementation
    protected static synchronized void glAttachShader(int program, int shader) {
        // The vertex and fragment sources attached to one program are joined into one string, so a
        // uniform named in either shader is found by the contains checks in glDrawArrays.
        programs.merge(program, sources.get(shader), String::concat);
    }

    @Implementation
    protected static synchronized void glUseProgram(int id) {
        program = id;
    }

    @Implementation
    protected static synchronized int glGetUniformLocation(int program, String name) {
        if (!uniformNames.contains(name)) uniformNames.add(name);
        // Locations start at 1 and are shared by a name across all programs: the first name asked
        // for gets 1, and the setters look it up again at index location - 1. No location is ever
        // -1, so every uniform counts as present.
        return uniformNames.indexOf(name) + 1;
    }

    @Implementation
    protected static synchronized void glUniform1f(int location, float x) {
        uniforms.put(uniformNames.get(location - 1), new float[]{x});
    }

    @Implementation
    protected static synchronized void glUniform1i(int location, int x) {
        // Integer values are stored as floats too, so u_blendMode is read back with a cast.
        uniforms.put(uniformNames.get(location - 1), new float[]{x});
    }

    @Implementation
    protected static synchronized void glUniform4f(int location, float x, float y, float z, float w) {
        uniforms.put(uniformNames.get(location - 1), new float[]{x, y, z, w});
    }

    @Implementation
    protected static synchronized void glActiveTexture(int textureUnit) {
        unit = textureUnit;
    }

    @Implementation
    protected static synchronized void glBindTexture(int target, int texture) {
        // unit starts at 0, not at the GL_TEXTURE0 constant, so binds are tracked only after
        // glActiveTexture has selected GL_TEXTURE0.
        if (unit == GLES20.GL_TEXTURE0) texture0 = texture;
    }

    @Implementation
    protected static synchronized void glBindFramebuffer(int target, int id) {
        frameBuffer = id;
    }

    @Implementation
    protected static synchronized void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        // Remembers which texture backs the bound framebuffer, so a later draw into it can be
        // credited to that texture.
        frameBufferTextures.put(frameBuffer, texture);
    }

    @Implementation
    protected static synchronized void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer buffer) {
        vertices = buffer;
    }

    @Implementation
    protected static synchronized void glDrawArrays(int mode, int first, int count) {
        // For point draws each vertex is read as two floats at index 2i and mapped from clip space
        // -1..1 to 0..1, e.g. x -1 gives 0 and x 0 gives 0.5.
        for (int i = first; mode == GLES20.GL_POINTS && i < first + count; i++) {
            FloatBuffer points = (FloatBuffer) vertices;
            stamps.add(new float[]{(points.get(i * 2) + 1) / 2, (points.get(i * 2 + 1) + 1) / 2});
        }
        String source = programs.getOrDefault(program, "");
        // The last u_blendMode value set is taken as the mode of this draw.
        if (source.contains("u_blendMode")) {
            blendDraws++;
            blendMode = (int) uniforms.get("u_blendMode")[0];
        }
        String kind = source.contains("u_lutTexture") ? "lut" : source.contains("u_dark") ? "duotone" : "other";
        // Framebuffer 0 is the screen: the texture read there is remembered, while a draw into an
        // offscreen target marks its texture with the program kind.
        if (frameBuffer == 0) {
            screenSource = texture0;
        } else {
            writers.put(frameBufferTextures.get(frameBuffer), kind);
        }
    }

    /**
     * The program that made the image the screen shows last.
     */
    static synchronized String screenImageWriter() {
        // Null when the texture last shown on screen was never written through an offscreen
        // framebuffer.
        return writers.get(screenSource);
    }
}
