package ly.img.android.pesdk.utils;

import android.graphics.Rect;

/**
 * Keeps the part of the screen that a text input leaves free for the layers: the larger of the
 * parts of the visible screen above and below the input's span.
 */
public final class SnapUtils {
    private static final Rect visibleRange = new Rect();

    private SnapUtils() {
    }

    /**
     * @param visibleScreen the visible screen rect
     * @param top           the input's top on the screen
     * @param bottom        the input's bottom on the screen
     */
    public static void setVisibleRange(Rect visibleScreen, float top, float bottom) {
        int spanTop = Math.max(visibleScreen.top, Math.min(visibleScreen.bottom, Math.round(top)));
        int spanBottom = Math.max(spanTop, Math.min(visibleScreen.bottom, Math.round(bottom)));
        synchronized (visibleRange) {
            if (spanTop - visibleScreen.top >= visibleScreen.bottom - spanBottom) {
                visibleRange.set(visibleScreen.left, visibleScreen.top, visibleScreen.right, spanTop);
            } else {
                visibleRange.set(visibleScreen.left, spanBottom, visibleScreen.right, visibleScreen.bottom);
            }
        }
    }
}
