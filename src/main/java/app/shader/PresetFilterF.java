package app.shader;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;

/**
 * Fills a quad with one colour, except where its background coordinate lies inside the 0 to 1
 * square of the cut-out rect: there it draws nothing. The inverted text design draws its padding
 * this way around the text.
 */
public class PresetFilterF extends GlProgram {
    private int colorLocation = -1;

    public PresetFilterF() {
        super(
            new GlShader(
                "" +
                "attribute vec4 a_position;\n" +
                "attribute vec4 a_backgroundTexCoord;\n" +
                "\n" +
                "varying highp vec2 v_backgroundTexCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = a_position;\n" +
                "    v_backgroundTexCoord = a_backgroundTexCoord.xy;\n" +
                "}"
            ),
            new GlFragmentShader(
                "" +
                "precision mediump float;\n" +
                "\n" +
                "uniform vec4 u_color;\n" +
                "\n" +
                "varying highp vec2 v_backgroundTexCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    vec2 inside = step(vec2(0.0), v_backgroundTexCoord) * step(v_backgroundTexCoord, vec2(1.0));\n" +
                "    if (inside.x * inside.y > 0.5) {\n" +
                "        discard;\n" +
                "    }\n" +
                "    gl_FragColor = vec4(u_color.rgb * u_color.a, u_color.a);\n" +
                "}"
            )
        );
    }

    @Override
    public void forgetUniformLocations() {
        colorLocation = -1;
    }

    /**
     * The fill colour, each channel 0 to 1.
     */
    public void setColor(float r, float g, float b, float a) {
        if (colorLocation == -1)
            colorLocation = p("u_color");
        GLES20.glUniform4f(colorLocation, r, g, b, a);
    }
}
