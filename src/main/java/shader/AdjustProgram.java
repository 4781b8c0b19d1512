package shader;

import android.graphics.ColorMatrix;

import app.shader.ToneFilter;
import ly.img.android.pesdk.utils.ColorMatrixUtils;

/**
 * The program of the adjust operation: the tone filter, which takes its colour matrix as a
 * {@link ColorMatrix}.
 */
public final class AdjustProgram extends ToneFilter {

    public void setColorMatrix(ColorMatrix colorMatrix) {
        setColorMatrix(ColorMatrixUtils.toGlMatrix(colorMatrix));
        float[] offset = ColorMatrixUtils.toGlOffset(colorMatrix);
        setColorOffset(offset[0], offset[1], offset[2], offset[3]);
    }
}
