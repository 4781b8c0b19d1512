/*
 * Blurs an image along one direction in a single pass: the fragment shader takes 11 samples at t =
 * -5..5 spaced along u_delta, weights each by 1 - |t/5| and divides by the weight total. Callers
 * set uniforms through the setters, and each setter keeps the result of p in a field after its
 * first call. forgetUniformLocations puts every field back to -1, so the next setter call fetches
 * its location again. The sample level grows with the radius as lod = max(log2(radius / 5), 0),
 * and bindMipMapTexture supplies the textures that textureVirtualMipMap2D reads.
 */
package app.shader;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.TextureArrayRenderer;

public abstract class BlurProgram extends GlProgram {

  /**
   * Each location starts at -1, meaning not yet fetched; the matching setter fills it once and
   * reuses it until forgetUniformLocations runs.
   */
  private int blurRadiusLocation = -1;
  private int texSizeLocation = -1;
  private int deltaLocation = -1;
  private int sourceLocation = -1;
  private int textureLocation = -1;
  private int lodRectLocation = -1;
  private int offsetLocation = -1;

  public BlurProgram() {
    // The vertex shader remaps texture coordinates as (coord - offset.xy) / (1 - offset.xy -
    // offset.zw). With offset (0.1, 0, 0.1, 0), x = 0.1 becomes 0 and x = 0.9 becomes 1. The 11
    // tap weights are 0, 0.2, 0.4, 0.6, 0.8, 1, 0.8, 0.6, 0.4, 0.2, 0, which sum to 5. A radius of
    // 20 gives lod log2(4) = 2, and a radius of 3 gives a negative log2 that clamps to lod 0.
    super(
        new GlShader(
            "" +
                "attribute highp vec4 a_position;\n" +
                "attribute highp vec4 a_texCoord;\n" +
                "uniform highp vec4 offset;\n" +
                "varying mediump vec2 v_texCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = a_position;\n" +
                "    vec2 offsetCords = (a_texCoord.xy - offset.xy) / (vec2(1.0) - offset.xy - offset.zw);\n" +
                "    v_texCoord = offsetCords.xy;\n" +
                "}"
        ),
        new GlFragmentShader(
            "" +
                "precision highp float;\n" +
                "\n" +
                "virtualMipMap2D#u_image#// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.\n" +
                "\n" +
                "uniform #ABSOLUTE float u_blurRadius;\n" +
                "\n" +
                "uniform vec2 u_delta;\n" +
                "uniform vec2 u_texSize;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "\n" +
                "const float blurSteps = 5.0;\n" +
                "const float EPSILON = 0.000001;\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 color = vec4(0.0);\n" +
                "    float total = 0.0;\n" +
                "\n" +
                "    float radius = u_blurRadius;\n" +
                "\n" +
                "    float percent;\n" +
                "    float weight;\n" +
                "    vec4 samplePix;\n" +
                "\n" +
                "    float lod = max(log2(radius / blurSteps), 0.0);\n" +
                "    for (float t = -blurSteps; t <= blurSteps; t++) {\n" +
                "        percent = t / blurSteps;\n" +
                "\n" +
                "        samplePix = textureVirtualMipMap2D(u_image, v_texCoord + u_delta * percent * radius / u_texSize, lod);\n" +
                "\n" +
                "        weight = (1.0 - abs(percent));\n" +
                "        color += samplePix * weight;\n" +
                "        total += weight;\n" +
                "    }\n" +
                "\n" +
                "    color /= max(total, EPSILON);\n" +
                "\n" +
                "    gl_FragColor = clamp(color, 0.0, 1.0);\n" +
                "}"
        )
    );
  }

  /**
   * Converts the radius with toAbsoluteSize before uploading it; setBlurRadius takes the value as
   * it is.
   */
  public void setRelativeBlurRadius(float blurRadius) {
    setBlurRadius(toAbsoluteSize(blurRadius));
  }

  /**
   * Taps sit at u_delta * (t/5) * radius / u_texSize, so with a unit delta the outermost tap is
   * radius pixels away. For example, radius 10 on a 1000-pixel-wide texture with delta (1, 0)
   * reaches 0.01 in texture space.
   */
  public void setBlurRadius(float blurRadius) {
    if (blurRadiusLocation == -1) {
      blurRadiusLocation = p("u_blurRadius");
    }
    GLES20.glUniform1f(blurRadiusLocation, blurRadius);
  }

  /**
   * Sets the sampling direction: (1, 0) spreads the taps horizontally and (0, 1) vertically. With
   * (0, 0) all taps land on the same point, so the result is that one sample at the chosen lod.
   */
  public void setDelta(float x, float y) {
    if (deltaLocation == -1) {
      deltaLocation = p("u_delta");
    }
    GLES20.glUniform2f(deltaLocation, x, y);
  }

  // Binds the mip map level textures and uploads their level rectangles.
  public void bindMipMapTexture(TextureArrayRenderer textureArrayRenderer) {
    if (textureLocation == -1) {
      textureLocation = p("texu_image");
    }
    if (lodRectLocation == -1) {
      lodRectLocation = p("lodRectu_image");
    }
    // The textures are bound before update() runs, and the slot ids are read afterwards.
    // glUniform4iv reads four ints per counted element, so the ids array must hold at least 4 *
    // getClampedActiveCount() values.
    textureArrayRenderer.bindTextures(textureLocation, GLES20.GL_TEXTURE0);
    textureArrayRenderer.update();
    int[] ids = textureArrayRenderer.getSlotTextureIds();
    GLES20.glUniform4iv(lodRectLocation, textureArrayRenderer.getClampedActiveCount(), ids, 0);
  }

  /**
   * Must be the source's pixel size, because the shader divides each tap offset by it.
   */
  public void setTexSize(float x, float y) {
    if (texSizeLocation == -1) {
      texSizeLocation = p("u_texSize");
    }
    GLES20.glUniform2f(texSizeLocation, x, y);
  }

  // Forget the cached uniform locations so they are looked up again on next use.
  @Override
  public void forgetUniformLocations() {
    blurRadiusLocation = -1;
    texSizeLocation = -1;
    deltaLocation = -1;
    sourceLocation = -1;
    textureLocation = -1;
    lodRectLocation = -1;
    offsetLocation = -1;
  }

  /**
   * Uploads the margins the vertex shader cuts away. x + w and y + h must stay below 1, or the
   * remap divisor reaches zero or changes sign.
   */
  public void setOffset(float x, float y, float w, float h) {
    if (offsetLocation == -1) {
      offsetLocation = p("offset");
    }
    GLES20.glUniform4f(offsetLocation, x, y, w, h);
  }
}
