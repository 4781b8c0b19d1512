/*
 * Tests how MultiRect resolves its constraints: the clip rectangle against the minimum size and
 * aspect ratio, offsets that pass the clip, and corner drags. Each test takes a rect from the pool
 * methods and recycles it at the end.
 */
package geometry;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vd.Edge;

@RunWith(RobolectricTestRunner.class)
public class MultiRectTest {

    @Test
    public void clipWinsOverMinimumSizeAndAspect() {
        MultiRect rect = MultiRect.obtainEmpty();
        rect.setClipRectF(new RectF(0, 0, 250, 250));
        rect.setMinSize(150);
        rect.setAspectRatio(2);
        // Asked for 300 by 100, the clip caps the width at 250, and aspect 2 gives a height of
        // 125, below the 150 minimum. The clip wins.
        rect.set(0, 0, 300, 100);
        assertEquals(250, rect.width(), 1e-3);
        assertEquals(125, rect.height(), 1e-3);
        rect.recycle();
    }

    @Test
    public void offsetPastTheClipStopsAtItsEdge() {
        MultiRect rect = MultiRect.obtainWithBounds(10, 10, 60, 60);
        rect.setClipRectF(new RectF(0, 0, 100, 100));
        // Moving 10..60 by 70 would give 80..130, so it stops with its right edge at 100 and its
        // left at 50. The -20 stops with its top at 0, which puts the bottom at 50.
        rect.offset(70, -20);
        assertEquals(new RectF(50, 0, 100, 50), new RectF(rect));
        rect.recycle();
    }

    @Test
    public void draggedCornerKeepsTheOppositeCornerAndTheAspect() {
        MultiRect rect = MultiRect.obtainWithBounds(0, 0, 200, 100);
        rect.setAspectRatio(2);
        // Dragging the top-left corner to y 60 leaves a height of 40 above the fixed bottom at
        // 100. Aspect 2 makes the width 80, so the left edge moves to 200 - 80 = 120.
        rect.setEdgePosition(Edge.TOP_LEFT, 0, 60);
        assertEquals(new RectF(120, 60, 200, 100), new RectF(rect));
        rect.recycle();
    }
}
