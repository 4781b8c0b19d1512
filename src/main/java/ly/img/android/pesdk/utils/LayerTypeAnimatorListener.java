package ly.img.android.pesdk.utils;

import android.animation.Animator;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Switches the given views to {@link View#LAYER_TYPE_HARDWARE} while an animation runs
 * and restores their previous layer types when it ends.
 */
public class LayerTypeAnimatorListener implements Animator.AnimatorListener {
    /**
     * Keyed by view, so a view passed twice is handled only once.
     */
    private final HashMap<View, Integer> layerTypes = new HashMap<>();

    /**
     * @param view         The target view.
     * @param moreSnapshot Further views to handle the same way.<br>
     *                     {@link #onAnimationStart(Animator)} stores the current layer type and
     *                     sets the layer type to {@link View#LAYER_TYPE_HARDWARE}.<br>
     *                     {@link #onAnimationEnd(Animator)} restores the stored layer types.
     */
    public LayerTypeAnimatorListener(final View view, final View... moreSnapshot) {
        // These values are overwritten at each start and are only used if onAnimationEnd runs
        // before any start.
        layerTypes.put(view, view.getLayerType());
        for (final View activeSnapshot : moreSnapshot) {
            layerTypes.put(activeSnapshot, activeSnapshot.getLayerType());
        }
    }

    @Override
    public final void onAnimationStart(final Animator animation) {
        for (final Map.Entry<View, Integer> entry : layerTypes.entrySet()) {
            final View activeSnapshot = entry.getKey();
            // Captured again at start, so layer type changes made after construction are the ones
            // restored at the end.
            entry.setValue(activeSnapshot.getLayerType());
            activeSnapshot.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        for (final Map.Entry<View, Integer> entry : layerTypes.entrySet()) {
            entry.getKey().setLayerType(entry.getValue(), null);
        }
    }

    /**
     * A cancelled Animator still calls onAnimationEnd afterwards, which restores the layer types.
     */
    @Override
    public final void onAnimationCancel(final Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(final Animator animation) {
    }
}
