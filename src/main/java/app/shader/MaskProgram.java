/*
 * Multiplies a premultiplied image by a mask's alpha, pixel by pixel. The image is sampled at the
 * background coordinate and the mask at the texture coordinate, so the two attribute sets can
 * place them independently, and both samples are clamped to 0..1. bindImage uses texture unit 0
 * and bindMaskTexture unit 1. Locations stay in fields until forgetUniformLocations resets them.
 */
package app.shader;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShader;
import texture.GlTexture;

public class MaskProgram extends GlProgram {

  /**
   * Each location is -1 until its bind method first stores it.
   */
  private int imageLocation = -1;
  private int maskTextureLocation = -1;

  public MaskProgram() {
    // For example, mask alpha 0.5 on the pixel (0.8, 0.4, 0.2, 1.0) gives (0.4, 0.2, 0.1, 0.5),
    // which is still a premultiplied colour.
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
                "       \n" +
                "varying vec2 v_texCoord;\n" +
                "varying vec2 v_backgroundTexCoord;\n" +
                "       \n" +
                "uniform #INPUT_TYPE u_image;\n" +
                "uniform sampler2D u_maskTexture;\n" +
                "       \n" +
                "void main() {\n" +
                "vec4 sourceColor = clamp(texture2D(u_image, v_backgroundTexCoord), 0.0, 1.0);\n" +
                "vec4 maskColor = clamp(texture2D(u_maskTexture, v_texCoord), 0.0, 1.0);\n" +
                "       \n" +
                "// This works also of transparent input, because the sourceColor values are already with \"Premultiplied Alpha\"!\n" +
                "gl_FragColor = sourceColor.rgba * maskColor.a;\n" +
                "}"
        )
    );
  }

  /**
   * Uses unit 1 so the image on unit 0 stays bound.
   */
  public void bindMaskTexture(GlTexture texture) {
    if (maskTextureLocation == -1) {
      maskTextureLocation = p("u_maskTexture");
    }
    texture.bindTexture(maskTextureLocation, GLES20.GL_TEXTURE1);
  }

  // Forget the cached uniform locations so they are looked up again on next use.
  @Override
  public void forgetUniformLocations() {
    imageLocation = -1;
    maskTextureLocation = -1;
  }

  public void bindImage(GlTexture texture) {
    if (imageLocation == -1) {
      imageLocation = p("u_image");
    }
    texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }
}
