package geometry;

import android.graphics.Rect;

import java.util.ArrayDeque;

/**
 * A pool of {@link Rect}s: obtain() hands out an empty or set rect, recycle() takes it back.
 */
public final class RectUtils {
    private static final int MAX_POOL_SIZE = 100;
    private static final ArrayDeque<Rect> POOL = new ArrayDeque<>();

    private RectUtils() {
    }

    public static Rect obtain() {
        Rect rect;
        synchronized (POOL) {
            rect = POOL.pollLast();
        }
        if (rect == null) {
            return new Rect();
        }
        rect.setEmpty();
        return rect;
    }

    public static Rect obtain(int left, int top, int right, int bottom) {
        Rect rect = obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    /**
     * A rect outside the pool, for a field that is kept.
     */
    public static Rect create(int left, int top, int right, int bottom) {
        return new Rect(left, top, right, bottom);
    }

    public static void recycle(Rect rect) {
        synchronized (POOL) {
            if (POOL.size() < MAX_POOL_SIZE) {
                POOL.addLast(rect);
            }
        }
    }
}
