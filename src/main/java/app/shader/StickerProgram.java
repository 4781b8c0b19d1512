package app.shader;

import android.graphics.ColorMatrix;
import android.opengl.GLES20;

import ly.img.android.pesdk.utils.ColorMatrixUtils;
import texture.GlTexture;

/**
 * The program that draws a sticker: its image through the colour matrix of the layer, cut by its
 * mask, blended over what is drawn already.
 */
public class StickerProgram extends ColorMatrixProgram {
  private boolean blendingEnabled = false;

  public void setBlendingEnabled(boolean blendingEnabled) {
    this.blendingEnabled = blendingEnabled;
  }

  /**
   * Binds the sticker's image; the image is drawn with premultiplied alpha over the target when
   * blending is enabled.
   */
  @Override
  public void bindImage(GlTexture texture) {
    super.bindImage(texture);
    if (blendingEnabled) {
      GLES20.glEnable(GLES20.GL_BLEND);
      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    } else {
      GLES20.glDisable(GLES20.GL_BLEND);
    }
  }

  /**
   * Sets the colour matrix and offset from an Android {@link ColorMatrix} (4 x 5, offsets in 0 to
   * 255).
   */
  public void setColorFilter(ColorMatrix colorMatrix) {
    setColorMatrix(ColorMatrixUtils.toGlMatrix(colorMatrix));
    float[] offset = ColorMatrixUtils.toGlOffset(colorMatrix);
    setColorOffset(offset[0], offset[1], offset[2], offset[3]);
  }
}
