/*
 * Undoes the premultiplied alpha of each sample, bends the channels with a power curve set by
 * u_intensity, and blends from u_dark to u_light by the resulting luminance. It then multiplies
 * the blend's alpha by the input alpha and premultiplies again. bindImage uses texture unit 0, and
 * the three setters upload the intensity and the two colours, each keeping its location in a field
 * until forgetUniformLocations clears it.
 */
package app.shader;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.GlTexture;

/**
 * Maps the luminance of the input image onto a gradient between a dark and a light color.
 */
public abstract class DuoToneProgram extends GlProgram {
  /**
   * Each location starts at -1, meaning not yet looked up. A setter fills it on first use and
   * reuses it until forgetUniformLocations() sets it back to -1.
   */
  private int lightLocation = -1;
  private int intensityLocation = -1;
  private int darkLocation = -1;

  private int imageLocation = -1;

  public DuoToneProgram() {
    // An intensity above 0 gives rgb = 1 - (1 - rgb)^(i + 1), which brightens. Otherwise the
    // shader uses rgb^(1 - i), which darkens, and 0 leaves the channels as they are. For example,
    // 0.5 with intensity 1 becomes 0.75, and with intensity -1 becomes 0.25. A pixel with alpha 0
    // is divided by EPSILON rather than zero, and its output alpha is 0.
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
                "precision mediump float; // highp recommended because otherwise the values can beyond the range.\n" +
                "\n" +
                "// Input Image #INPUT_TYPE is replaced with the input image type. ex. sampler2D or samplerExternalOES\n" +
                "uniform #INPUT_TYPE u_image;\n" +
                "\n" +
                "uniform float u_intensity;\n" +
                "\n" +
                "uniform vec4 u_light;\n" +
                "uniform vec4 u_dark;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "\n" +
                "const float EPSILON = 0.000001;\n" +
                "const vec3 GRAYSCALE_WEIGHTS = vec3(0.2126, 0.7152, 0.0722);\n" +
                "\n" +
                "vec4 mapColor(vec4 color) {\n" +
                "    if (u_intensity > 0.0) {\n" +
                "        color.rgb = 1.0 - pow(1.0 - color.rgb, vec3(max(u_intensity + 1.0, EPSILON)));\n" +
                "    } else {\n" +
                "        color.rgb = pow(color.rgb, vec3(max(-u_intensity + 1.0, EPSILON)));\n" +
                "    }\n" +
                "\n" +
                "    // Colorimetric (perceptual luminance-preserving) RGB to grayscale conversion\n" +
                "    // https://en.wikipedia.org/wiki/Grayscale#Colorimetric_(perceptual_luminance-preserving)_conversion_to_grayscale\n" +
                "    float luminance = dot(GRAYSCALE_WEIGHTS, color.rgb);\n" +
                "\n" +
                "    // Apply DuoTone\n" +
                "    vec4 duotone = mix(u_dark, u_light, clamp(luminance, 0.0, 1.0));\n" +
                "    duotone.a *= color.a;\n" +
                "\n" +
                "    return duotone;\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(u_image, v_texCoord);\n" +
                "    color.rgb /= max(color.a, EPSILON);       // Revert premultiplied alpha\n" +
                "    color = mapColor(color);\n" +
                "    color.rgb *= color.a;\n" +
                "    gl_FragColor = color;\n" +
                "}"
        )
    );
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
   * The sign picks between the brightening and darkening curves traced in the constructor, and the
   * magnitude sets the exponent.
   */
  public void setIntensity(float intensity) {
    if (intensityLocation == -1) {
      intensityLocation = p("u_intensity");
    }
    GLES20.glUniform1f(intensityLocation, intensity);
  }

  /**
   * The colour reached at luminance 1. It is given unpremultiplied, because the shader
   * premultiplies after mixing, and its alpha is scaled by the input alpha.
   */
  public void setLight(float r, float g, float b, float a) {
    if (lightLocation == -1) {
      lightLocation = p("u_light");
    }
    GLES20.glUniform4f(lightLocation, r, g, b, a);
  }

  // Forget the cached uniform locations so they are looked up again on next use.
  @Override
  public void forgetUniformLocations() {
    lightLocation = -1;
    intensityLocation = -1;
    darkLocation = -1;

    imageLocation = -1;
  }

  /**
   * The colour reached at luminance 0; a luminance of 0.5 gives the average of dark and light.
   */
  public void setDark(float r, float g, float b, float a) {
    if (darkLocation == -1) {
      darkLocation = p("u_dark");
    }
    GLES20.glUniform4f(darkLocation, r, g, b, a);
  }
}
