/*
 * Blurs along u_delta with the same 11-tap tent weights as a one-direction blur, but with a radius
 * that grows from zero at u_startPosition to u_blurRadius at u_endPosition. Each fragment projects
 * its coordinate onto the start-to-end vector, clamps the fraction to 0..1 and smooths it with
 * smoothstep. That fraction then scales the radius, which sets both the tap spread and the lod.
 * Setters keep the result of p in fields, and forgetUniformLocations resets every field to -1.
 */
package app.shader;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.TextureArrayRenderer;

public abstract class GradientBlurProgram extends GlProgram {

  /**
   * Each location is -1 until its setter first fills it.
   */
  private int blurRadiusLocation = -1;
  private int texSizeLocation = -1;
  private int deltaLocation = -1;
  private int sourceLocation = -1;
  private int textureLocation = -1;
  private int lodRectLocation = -1;
  private int endPositionLocation = -1;
  private int offsetLocation = -1;
  private int startPositionLocation = -1;

  public GradientBlurProgram() {
    // Both vectors divide y by aspect = width / height, so the projection is measured with equal
    // units on both axes. For example, start (0, 0), end (1, 0) and coordinate (0.5, 0.3) give a
    // fraction of 0.5, smoothstep 0.5, and half of u_blurRadius. Coordinates past the end clamp to
    // 1 and get the full radius. A radius of 40 gives lod log2(8) = 3.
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
                "uniform #ABSOLUTE float u_blurRadius;\n" +
                "\n" +
                "uniform #RELATIVE vec2 u_startPosition;\n" +
                "uniform #RELATIVE vec2 u_endPosition;\n" +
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
                "    float aspect = u_texSize.x / u_texSize.y;\n" +
                "\n" +
                "    vec2 vector = u_endPosition - u_startPosition;\n" +
                "    vector.y /= aspect;\n" +
                "\n" +
                "    vec2 vector2 = v_texCoord - u_startPosition;\n" +
                "    vector2.y /= aspect;\n" +
                "\n" +
                "    float radius = smoothstep(0.0, 1.0, abs(clamp(dot(vector2, vector) / dot(vector, vector), 0.0, 1.0))) * u_blurRadius;\n" +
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
   * Converts the radius with toAbsoluteSize before uploading it.
   */
  public void setRelativeBlurRadius(float blurRadius) {
    setBlurRadius(toAbsoluteSize(blurRadius));
  }

  /**
   * The largest radius, reached at and beyond the end position.
   */
  public void setBlurRadius(float blurRadius) {
    if (blurRadiusLocation == -1) {
      blurRadiusLocation = p("u_blurRadius");
    }
    GLES20.glUniform1f(blurRadiusLocation, blurRadius);
  }

  /**
   * The blur direction is independent of the start-to-end direction that controls the radius.
   */
  public void setDelta(float x, float y) {
    if (deltaLocation == -1) {
      deltaLocation = p("u_delta");
    }
    GLES20.glUniform2f(deltaLocation, x, y);
  }

  /**
   * Converts x and y with toRelativePosition and passes the resulting array on;
   * setEndPositionVector takes a pair that has already been converted.
   */
  public void setEndPosition(float x, float y) {
    setEndPositionVector(toRelativePosition(x, y));
  }

  /**
   * Reads two floats starting at index 0 of the array.
   */
  public void setEndPositionVector(float[] vector) {
    if (endPositionLocation == -1) {
      endPositionLocation = p("u_endPosition");
    }
    GLES20.glUniform2fv(endPositionLocation, 1, vector, 0);
  }

  // Binds the mip map level textures and uploads their level rectangles.
  public void bindMipMapTexture(TextureArrayRenderer textureArrayRenderer) {
    if (textureLocation == -1) {
      textureLocation = p("texu_image");
    }
    if (lodRectLocation == -1) {
      lodRectLocation = p("lodRectu_image");
    }
    // Binds before update() and reads the slot ids after it. The ids array must hold four ints for
    // each element counted by getClampedActiveCount().
    textureArrayRenderer.bindTextures(textureLocation, GLES20.GL_TEXTURE0);
    textureArrayRenderer.update();
    int[] ids = textureArrayRenderer.getSlotTextureIds();
    GLES20.glUniform4iv(lodRectLocation, textureArrayRenderer.getClampedActiveCount(), ids, 0);
  }

  /**
   * Marks where the radius is zero. Fragments behind the start project to a negative fraction,
   * which clamps to 0, so they stay sharp.
   */
  public void setStartPosition(float x, float y) {
    setStartPositionVector(toRelativePosition(x, y));
  }

  /**
   * Reads two floats starting at index 0 of the array.
   */
  public void setStartPositionVector(float[] vector) {
    if (startPositionLocation == -1) {
      startPositionLocation = p("u_startPosition");
    }
    GLES20.glUniform2fv(startPositionLocation, 1, vector, 0);
  }

  /**
   * Used both for the aspect in the projection and for scaling the tap offsets, so it must be the
   * source's pixel size.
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
    endPositionLocation = -1;
    offsetLocation = -1;
    startPositionLocation = -1;
  }

  /**
   * Uploads the margins the vertex shader removes; x + w and y + h must stay below 1 to keep the
   * remap divisor positive.
   */
  public void setOffset(float x, float y, float w, float h) {
    if (offsetLocation == -1) {
      offsetLocation = p("offset");
    }
    GLES20.glUniform4f(offsetLocation, x, y, w, h);
  }
}
