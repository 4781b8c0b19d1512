/*
 * Interpolates linearly between two Numbers as doubles for animators. A null end takes the other
 * end's value, and two nulls give 0.
 */
package ly.img.android.pesdk.utils;

import android.animation.TypeEvaluator;

/**
 * Number lineare interpolation
 */
public final class NumberEvaluator implements TypeEvaluator<Number> {
    @Override
    public Double evaluate(final float fraction, final Number startValue, final Number endValue) {
        if (startValue == null) {
            return endValue == null ? 0.0 : endValue.doubleValue();
        } else if (endValue == null) {
            return startValue.doubleValue();
        }
        double startDouble = startValue.doubleValue();
        // With fraction 0.25, start 10 and end 20 this gives 10 + 0.25 * 10 = 12.5.
        return startDouble + fraction * (endValue.doubleValue() - startDouble);
    }
}
