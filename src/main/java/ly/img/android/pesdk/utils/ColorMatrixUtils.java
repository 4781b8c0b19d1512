package ly.img.android.pesdk.utils;

import android.graphics.ColorMatrix;

/**
 * Colour matrices of the adjustments, each neutral at 0, and their form for the GL programs.
 * Matrices work on colour values 0..255, as {@link ColorMatrix} does.
 */
public final class ColorMatrixUtils {

    private ColorMatrixUtils() {
    }

    /**
     * Scales the colours by 2^exposure: 1 doubles them, -1 halves them.
     */
    public static ColorMatrix exposureMatrix(float exposure) {
        float scale = (float) Math.pow(2, exposure);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1f);
        return matrix;
    }

    /**
     * -1 gives grey, 1 twice the saturation.
     */
    public static ColorMatrix saturationMatrix(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation + 1f);
        return matrix;
    }

    /**
     * Stretches the colours around mid grey: -1 gives flat grey, 1 twice the contrast.
     */
    public static ColorMatrix contrastMatrix(float contrast) {
        float scale = contrast + 1f;
        return scaleAndOffset(scale, 127.5f * (1f - scale));
    }

    /**
     * Adds the brightness to every colour channel: 1 gives white, -1 black.
     */
    public static ColorMatrix brightnessMatrix(float brightness) {
        return scaleAndOffset(1f, 255f * brightness);
    }

    /**
     * Scales the alpha: 1 keeps it, 0 makes the colours transparent.
     */
    public static ColorMatrix opacityMatrix(float opacity) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(1f, 1f, 1f, opacity);
        return matrix;
    }

    private static ColorMatrix scaleAndOffset(float scale, float offset) {
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0
        });
    }

    /**
     * The 4x4 part of the matrix as the programs' u_colorMatrix takes it: output channel i is
     * dot(rgba, values[4i..4i+3]).
     */
    public static float[] toGlMatrix(ColorMatrix matrix) {
        float[] array = matrix.getArray();
        float[] values = new float[16];
        for (int row = 0; row < 4; row++) {
            System.arraycopy(array, row * 5, values, row * 4, 4);
        }
        return values;
    }

    /**
     * The offsets of the matrix as the programs' u_colorOffset takes them, in 0..1.
     */
    public static float[] toGlOffset(ColorMatrix matrix) {
        float[] array = matrix.getArray();
        return new float[]{array[4] / 255f, array[9] / 255f, array[14] / 255f, array[19] / 255f};
    }
}
