/*
 * Turns an image into an opaque black-and-white drawing. Each fragment works in pixel coordinates
 * and computes a Sobel edge strength from its eight neighbours' weighted grey values. It outputs
 * black where the edge is strong, or where luminance falls below thresholds that add diagonal
 * hatch lines. width and height must match the image's pixel size, because the shader converts
 * between texture and pixel coordinates with them. Setters keep their locations in fields until
 * forgetUniformLocations resets them.
 */
package app.shader;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.GlTexture;

public abstract class SketchProgram extends GlProgram {
  /**
   * Each location is -1 until its setter first fills it.
   */
  private int deltaLocation = -1;
  private int widthLocation = -1;
  private int intensityLocation = -1;
  private int imageLocation = -1;
  private int heightLocation = -1;

  public SketchProgram() {
    // With intensity 1 the cut-offs are: edge > 0.4; luminance < 0.38 with hatch lines every delta
    // pixels; < 0.25 with lines every 0.3 * delta; and < 0.18 for solid black. Intensity 0 doubles
    // them to 0.8, 0.76, 0.5 and 0.36, which gives more black. A pixel is on a hatch line when
    // mod(|flippedX - y|, spacing) <= 1.5; for example, delta 10 and a difference of 21 give 1, so
    // the pixel is black. Output alpha is always 1.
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
                "varying vec2 v_texCoord;\n" +
                "uniform #INPUT_TYPE u_image;\n" +
                "\n" +
                "uniform float width;\n" +
                "uniform float height;\n" +
                "uniform float delta;\n" +
                "\n" +
                "uniform float intensity;\n" +
                "\n" +
                "const float EPSILON = 0.0000001;\n" +
                "const vec3 weights = vec3(0.3, 0.59, 0.1);\n" +
                "\n" +
                "vec4 getColorAt(float x, float y) {\n" +
                "    return clamp(texture2D(u_image, vec2(x, y) / vec2(width, height)), 0.0, 1.0);\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "\n" +
                "  float x = v_texCoord.x * float(width);\n" +
                "  float y = v_texCoord.y * float(height);\n" +
                "\n" +
                "  vec4 color = getColorAt(x, y);\n" +
                "\n" +
                "  float lum = clamp(dot(color.rgb, weights), 0.0, 1.0);\n" +
                "\n" +
                "  // sample neightbors\n" +
                "  vec3 topLeft  = getColorAt(x - 1.0, y - 1.0).rgb;\n" +
                "  vec3 top      = getColorAt(x      , y - 1.0).rgb;\n" +
                "  vec3 topRight = getColorAt(x + 1.0, y - 1.0).rgb;\n" +
                "\n" +
                "  vec3 bottomLeft  = getColorAt(x - 1.0, y + 1.0).rgb;\n" +
                "  vec3 bottom      = getColorAt(x      , y + 1.0).rgb;\n" +
                "  vec3 bottomRight = getColorAt(x + 1.0, y + 1.0).rgb;\n" +
                "\n" +
                "  vec3 left  = getColorAt(x - 1.0, y).rgb;\n" +
                "  vec3 right = getColorAt(x + 1.0, y).rgb;\n" +
                "\n" +
                "  float horizontalSobel = dot( topLeft + 2.0 * top  + topRight   - bottomLeft - 2.0 * bottom - bottomRight, weights);\n" +
                "  float verticalSobel   = dot(-topLeft - 2.0 * left - bottomLeft + topRight   + 2.0 * right  + bottomRight, weights);\n" +
                "  float edge = sqrt(horizontalSobel * horizontalSobel + verticalSobel * verticalSobel);\n" +
                "\n" +
                "  float flippedX = height - x - 1.0;\n" +
                "\n" +
                "  bool isPixelBlack =\n" +
                "      // filter noise\n" +
                "      (edge > 0.4 * (2.0 - intensity))\n" +
                "      // if dark enough use first hatch stage, that is strokes with distance of 'delta'.\n" +
                "      || (lum < 0.38 * (2.0 - intensity) && mod(abs(flippedX - y), delta) <= 1.5)\n" +
                "      // if even darker use second hatch stage, that is strokes with distance of a third 'delta'.\n" +
                "      || (lum < 0.25 * (2.0 - intensity) && mod(abs(flippedX - y), delta * 0.3) <= 1.5)\n" +
                "      // if too dark, just output black\n" +
                "      || (lum < 0.18 * (2.0 - intensity));\n" +
                "\n" +
                "  vec4 outputColor = vec4(\n" +
                "      !isPixelBlack,\n" +
                "      !isPixelBlack,\n" +
                "      !isPixelBlack,\n" +
                "      1.0\n" +
                "  );\n" +
                "\n" +
                "  gl_FragColor = outputColor;\n" +
                "}"
        )
    );
  }

  /**
   * Pixel height used to scale the y coordinate. It also enters flippedX = height - x - 1, which
   * sets where the diagonal hatch lines fall.
   */
  public void setHeight(float imageSize) {
    if (heightLocation == -1) {
      heightLocation = p("height");
    }
    GLES20.glUniform1f(heightLocation, imageSize);
  }

  /**
   * Binds the image on texture unit 0.
   */
  public void bindImage(GlTexture texture) {
    if (imageLocation == -1) {
      imageLocation = p("u_image");
    }
    texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }

  /**
   * The shader multiplies v_texCoord.x by this value and divides by it again when sampling.
   * Neighbour taps land exactly one pixel apart only when it equals the texture width.
   */
  public void setWidth(float widthLocation) {
    if (this.widthLocation == -1) {
      this.widthLocation = p("width");
    }
    GLES20.glUniform1f(this.widthLocation, widthLocation);
  }

  /**
   * Sets the intensity that scales every threshold by (2 - intensity).
   */
  public void setIntensity(float intensity) {
    if (intensityLocation == -1) {
      intensityLocation = p("intensity");
    }
    // At 2 every threshold is 0, so the luminance tests never pass and any nonzero edge turns
    // black. Above 2 the edge test holds everywhere, so the whole output is black.
    GLES20.glUniform1f(intensityLocation, intensity);
  }

  // Forget the cached uniform locations so they are looked up again on next use.
  @Override
  public void forgetUniformLocations() {
    deltaLocation = -1;
    widthLocation = -1;
    intensityLocation = -1;
    imageLocation = -1;
    heightLocation = -1;
  }

  /**
   * Hatch spacing in pixels for the first dark stage; the darker stage uses 0.3 of it. With 0, mod
   * has no defined result in GLSL.
   */
  public void setDelta(float delta) {
    if (deltaLocation == -1) {
      deltaLocation = p("delta");
    }
    GLES20.glUniform1f(deltaLocation, delta);
  }
}
