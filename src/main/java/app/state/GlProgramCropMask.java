/*
 * Masks the image with a soft-edged circle. setTransform gives the rect the output shows, its
 * rotation and the output size; setCenter, setRadius and setScale place the circle in rect
 * coordinates; setTransparentBackground chooses what shows outside it. The fragment stage maps
 * each texel into the rect, turns that position back by the rotation around the rect's centre, and
 * mixes image and background by its distance from the centre. Each setter caches its uniform
 * location, -1 until looked up.
 */
package app.state;

import android.graphics.RectF;
import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.GlTexture;

/**
 * Cuts the image round: inside the circle of the given centre and radius the image shows, outside
 * the background (transparent, or opaque black). Centre and radius are given in the coordinates of
 * the rect that the output shows (see setTransform).
 */
public class GlProgramCropMask extends GlProgram {
    /**
     * Each location starts at -1 and is set on the first call of its setter;
     * forgetUniformLocations puts all eight back to -1.
     */
    private int imageLocation = -1;
    private int rectLocation = -1;
    private int rotationLocation = -1;
    private int sizeLocation = -1;
    private int centerLocation = -1;
    private int radiusLocation = -1;
    private int scaleLocation = -1;
    private int transparentLocation = -1;

    public GlProgramCropMask() {
        // One output pixel spans u_rect.z / u_size.x rect units, and the edge fades over one such
        // pixel each side of the radius; max(..., 1.0) keeps a zero width from dividing by zero.
        // Example: rect width 1000, output width 500 gives 2 units per pixel; radius 100 at scale
        // 1.5 gives 150, so the image fades out between 148 and 152 units from the centre. Only
        // the mask position is turned; the texture is sampled at the unturned coordinate.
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
                "precision highp float;\n" +
                "\n" +
                "uniform #INPUT_TYPE u_image;\n" +
                "uniform vec4 u_rect;\n" +
                "uniform float u_rotation;\n" +
                "uniform vec2 u_size;\n" +
                "uniform vec2 u_center;\n" +
                "uniform float u_radius;\n" +
                "uniform float u_scale;\n" +
                "uniform float u_transparent;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    vec2 rectCenter = u_rect.xy + u_rect.zw * 0.5;\n" +
                "    vec2 offset = u_rect.xy + v_texCoord * u_rect.zw - rectCenter;\n" +
                "    float angle = radians(-u_rotation);\n" +
                "    vec2 position = rectCenter + vec2(offset.x * cos(angle) - offset.y * sin(angle), offset.x * sin(angle) + offset.y * cos(angle));\n" +
                "    float pixel = u_rect.z / max(u_size.x, 1.0);\n" +
                "    float radius = u_radius * u_scale;\n" +
                "    float inside = 1.0 - smoothstep(radius - pixel, radius + pixel, distance(position, u_center));\n" +
                "    vec4 background = vec4(0.0, 0.0, 0.0, 1.0 - u_transparent);\n" +
                "    gl_FragColor = mix(background, texture2D(u_image, v_texCoord), inside);\n" +
                "}"
            )
        );
    }

    /**
     * The output of width x height pixels shows rect, turned by rotation degrees around its centre.
     */
    public void setTransform(float rotation, RectF rect, int width, int height) {
        if (rectLocation == -1)
            rectLocation = p("u_rect");
        if (rotationLocation == -1)
            rotationLocation = p("u_rotation");
        // The shader reads the rect as origin plus size, so width and height go in, not right and
        // bottom.
        GLES20.glUniform4f(rectLocation, rect.left, rect.top, rect.width(), rect.height());
        GLES20.glUniform1f(rotationLocation, rotation);
        // setTransform sets the size as well, so calling setSize alone is needed only when the
        // output size changes without a new transform; the shader reads only the width.
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        if (sizeLocation == -1)
            sizeLocation = p("u_size");
        GLES20.glUniform2f(sizeLocation, width, height);
    }

    public void setCenter(float x, float y) {
        if (centerLocation == -1)
            centerLocation = p("u_center");
        GLES20.glUniform2f(centerLocation, x, y);
    }

    public void setRadius(float radius) {
        if (radiusLocation == -1)
            radiusLocation = p("u_radius");
        GLES20.glUniform1f(radiusLocation, radius);
    }

    public void setScale(float scale) {
        if (scaleLocation == -1)
            scaleLocation = p("u_scale");
        GLES20.glUniform1f(scaleLocation, scale);
    }

    public void setTransparentBackground(boolean transparent) {
        if (transparentLocation == -1)
            transparentLocation = p("u_transparent");
        // The shader uses this as the background alpha, one minus the value: true gives
        // transparent black, false opaque black.
        GLES20.glUniform1f(transparentLocation, transparent ? 1f : 0f);
    }

    public void setInputTexture(GlTexture texture) {
        if (imageLocation == -1)
            imageLocation = p("u_image");
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    @Override
    public void forgetUniformLocations() {
        imageLocation = rectLocation = rotationLocation = sizeLocation = centerLocation = radiusLocation =
            scaleLocation = transparentLocation = -1;
    }
}
