/*
 * Applies a 4x4 colour matrix plus an offset to an image, can multiply the result by a mask's
 * alpha, and paints diagonal stripes wherever the background coordinate falls outside 0..1. The
 * fragment shader first undoes the premultiplied alpha, then computes clamp(color * u_colorMatrix
 * + u_colorOffset, 0, 1) and premultiplies again. The image goes on texture unit 0 and the mask on
 * unit 1. Each setter keeps its location in a field until forgetUniformLocations resets it.
 */
package app.shader;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.GlTexture;

public abstract class ColorMatrixProgram extends GlProgram {

  /**
   * Each field is -1 until its setter first stores the result of p, and is reused after that.
   */
  private int outsideLineColorLocation = -1;
  private int imageLocation = -1;
  private int maskTextureLocation = -1;

  private int outsideLineAspectLocation = -1;
  private int colorOffsetLocation = -1;
  private int outsideRangeRectLocation = -1;
  private int applyMaskLocation = -1;
  private int colorMatrixLocation = -1;

  public ColorMatrixProgram() {
    // For the stripes, the background coordinate is scaled by u_outsideRangeRect.zw and shifted by
    // .xy. A pixel then gets the line colour where mod(50 * (x * aspect + y), 2) < 1.5, so three
    // quarters of each period is line and the rest transparent. For example, x * aspect + y = 0.01
    // gives mod(0.5, 2) = 0.5 and is striped, while 0.035 gives 1.75 and is clear. Inside 0..1 on
    // both axes the coloured pixel passes through unchanged.
    super(
        new GlShader(
            "" +
                "attribute vec4 a_position;\n" +
                "attribute vec4 a_texCoord;\n" +
                "attribute vec4 a_backgroundTexCoord;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "varying vec2 v_backgroundTexCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = a_position;\n" +
                "    v_texCoord = a_texCoord.xy;\n" +
                "    v_backgroundTexCoord = a_backgroundTexCoord.xy;\n" +
                "}"
        ),
        new GlFragmentShader(
            "" +
                "precision mediump float;\n" +
                "\n" +
                "uniform mediump #INPUT_TYPE u_image;\n" +
                "uniform sampler2D u_maskTexture;\n" +
                "uniform int u_applyMask;\n" +
                "\n" +
                "uniform mat4 u_colorMatrix;\n" +
                "uniform vec4 u_colorOffset;\n" +
                "\n" +
                "uniform vec4 u_outsideLineColor;\n" +
                "uniform vec4 u_outsideRangeRect; //(left, top, width, height)\n" +
                "uniform float u_outsideLineAspect;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "varying vec2 v_backgroundTexCoord;\n" +
                "\n" +
                "const float lineCount   = 50.0;\n" +
                "const float lineWeight  = 1.5;\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(u_image, v_texCoord);\n" +
                "\n" +
                "    if (color.a > 0.0) color.rgb /= color.a; // Undo premultiply alpha\n" +
                "\n" +
                "    // Apply Color Matrix\n" +
                "    color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n" +
                "\n" +
                "    color.rgb *= color.a; // Do premultiply alpha\n" +
                "\n" +
                "    // Apply mask\n" +
                "    if (u_applyMask == 1) {\n" +
                "        vec4 maskColor = clamp(texture2D(u_maskTexture, v_texCoord), 0.0, 1.0);\n" +
                "        color = color.rgba * maskColor.a;\n" +
                "    }\n" +
                "\n" +
                "    // Calculate outside stripes\n" +
                "    vec2 fullStageCoords = (v_backgroundTexCoord.xy * u_outsideRangeRect.zw) + u_outsideRangeRect.xy;\n" +
                "    bool vis = lineWeight > mod(lineCount * (fullStageCoords.x * u_outsideLineAspect + fullStageCoords.y), 2.0);\n" +
                "\n" +
                "    // Check if outside\n" +
                "    gl_FragColor = mix(\n" +
                "        color,\n" +
                "        mix(\n" +
                "          vec4(0.,0.,0., 0.),\n" +
                "          clamp(u_outsideLineColor * color.a, 0.0, 1.0),\n" +
                "          float(vis)\n" +
                "        ),\n" +
                "        float(\n" +
                "            v_backgroundTexCoord.x < 0.0 || // Left\n" +
                "            v_backgroundTexCoord.y < 0.0 || // Top\n" +
                "            v_backgroundTexCoord.x > 1.0 || // Right\n" +
                "            v_backgroundTexCoord.y > 1.0    // Bottom\n" +
                "        )\n" +
                "    );\n" +
                "\n" +
                "}"
        )
    );
  }

  /**
   * Uploads 16 floats from index 0 with no transpose, so the array is read column by column.
   * Because the shader computes color * u_colorMatrix, output channel i is the dot product of the
   * colour with array[4i..4i+3]. The identity matrix with a zero offset leaves colours unchanged
   * apart from the clamp.
   */
  public void setColorMatrix(float[] array) {
    if (colorMatrixLocation == -1) {
      colorMatrixLocation = p("u_colorMatrix");
    }
    GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, array, 0);
  }

  /**
   * Added after the matrix, in unpremultiplied 0..1 space; for example, (0.1, 0, 0, 0) raises red
   * by 0.1 before the clamp.
   */
  public void setColorOffset(float r, float g, float b, float a) {
    if (colorOffsetLocation == -1) {
      colorOffsetLocation = p("u_colorOffset");
    }
    GLES20.glUniform4f(colorOffsetLocation, r, g, b, a);
  }

  /**
   * Uses unit 0 so that the mask, on unit 1, can stay bound at the same time.
   */
  public void bindImage(GlTexture texture) {
    if (imageLocation == -1) {
      imageLocation = p("u_image");
    }
    texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }

  public void bindMaskTexture(GlTexture texture) {
    if (maskTextureLocation == -1) {
      maskTextureLocation = p("u_maskTexture");
    }
    texture.bindTexture(maskTextureLocation, GLES20.GL_TEXTURE1);
  }

  /**
   * Multiplies the x term of the stripe formula, which sets how steeply the stripes run across the
   * stage.
   */
  public void setOutsideLineAspect(float aspect) {
    if (outsideLineAspectLocation == -1) {
      outsideLineAspectLocation = p("u_outsideLineAspect");
    }
    GLES20.glUniform1f(outsideLineAspectLocation, aspect);
  }

  /**
   * Reads four floats from index 0 as RGBA. The shader scales them by the result alpha, so stripes
   * over transparent pixels come out transparent too.
   */
  public void setOutsideLineColor(float[] color) {
    if (outsideLineColorLocation == -1) {
      outsideLineColorLocation = p("u_outsideLineColor");
    }
    GLES20.glUniform4fv(outsideLineColorLocation, 1, color, 0);
  }

  /**
   * Maps 0..1 background coordinates into the space the stripe pattern uses: stage = coord *
   * (width, height) + (left, top).
   */
  public void setOutsideRangeRect(float left, float top, float width, float height) {
    if (outsideRangeRectLocation == -1) {
      outsideRangeRectLocation = p("u_outsideRangeRect");
    }
    GLES20.glUniform4f(outsideRangeRectLocation, left, top, width, height);
  }

  // Forget the cached uniform locations so they are looked up again on next use.
  @Override
  public void forgetUniformLocations() {
    outsideLineColorLocation = -1;
    imageLocation = -1;
    maskTextureLocation = -1;
    outsideLineAspectLocation = -1;
    colorOffsetLocation = -1;
    outsideRangeRectLocation = -1;
    applyMaskLocation = -1;
    colorMatrixLocation = -1;
  }

  /**
   * Only the value 1 turns on the mask multiply; any other value leaves the colour unmasked. When
   * it is on, the mask bound by bindMaskTexture is sampled at v_texCoord, the same coordinate as
   * the image.
   */
  public void setApplyMask(int applyMask) {
    if (applyMaskLocation == -1) {
      applyMaskLocation = p("u_applyMask");
    }
    GLES20.glUniform1i(applyMaskLocation, applyMask);
  }
}
