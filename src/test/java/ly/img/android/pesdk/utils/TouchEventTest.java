/*
 * Builds real MotionEvents from flat coordinate pairs and wraps each one with TouchEvent.obtain,
 * with or without a matrix into layer coordinates. The tests check how positions are mapped and
 * how the transform difference of a drag, a pinch and a turn is derived.
 */
package ly.img.android.pesdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchEventTest {

    /**
     * xy holds x and y pairs, one pair per pointer, and each pointer's id is its index; for
     * example, (0, 0, 10, 0) gives two pointers.
     */
    private static TouchEvent touch(int action, Matrix matrix, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        // Down time and event time are 0, meta and button state 0, precision 1 in both axes, and
        // device, edge flags, source and flags all 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        return TouchEvent.obtain(event, matrix);
    }

    @Test
    public void dragIsMappedIntoTheLayersCoordinates() {
        Matrix toImage = new Matrix();
        toImage.setScale(2, 2);
        TouchEvent down = touch(MotionEvent.ACTION_DOWN, toImage, 10, 10);
        assertTrue(down.isCheckpoint());
        // The matrix scales by 2, so a touch at (10, 10) reads as (20, 20) in layer coordinates.
        assertArrayEquals(new float[]{20, 20}, down.getPosition(0), 0);

        TouchEvent move = touch(MotionEvent.ACTION_MOVE, toImage, 30, 15);
        assertFalse(move.isCheckpoint());
        TouchEvent.TransformDiff diff = move.obtainTransformDifference();
        // The finger moved by (20, 5) on screen, which the scale turns into (40, 10) in the layer,
        // while the screen event keeps the raw 20.
        assertEquals(40, diff.xDiff, 1e-4);
        assertEquals(10, diff.yDiff, 1e-4);
        assertEquals(20, move.getScreenEvent().obtainTransformDifference().xDiff, 1e-4);

        assertTrue(touch(MotionEvent.ACTION_UP, toImage, 30, 15).isRelease());
    }

    @Test
    public void pinchAndTurnAroundAFixedCentre() {
        touch(MotionEvent.ACTION_DOWN, null, 0, 0);
        // Shifting index 1 into the action makes this the second finger going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), null, 0, 0, 10, 0);
        // The two fingers go from (0, 0) and (10, 0) to (0, 0) and (0, 20), so their distance
        // doubles from 10 to 20, their direction turns by 90 degrees and their midpoint moves from
        // (5, 0) to (0, 10).
        TouchEvent.TransformDiff pinch = touch(MotionEvent.ACTION_MOVE, null, 0, 0, 0, 20).obtainTransformDifference();
        assertEquals(2, pinch.scale, 1e-4);
        assertEquals(90, pinch.angleDiff, 1e-3);
        assertEquals(10, pinch.distanceDiff, 1e-4);
        assertEquals(-5, pinch.xDiff, 1e-4);
        assertEquals(10, pinch.yDiff, 1e-4);

        touch(MotionEvent.ACTION_DOWN, null, 10, 0);
        TouchEvent turn = touch(MotionEvent.ACTION_MOVE, null, 0, -20);
        // The vector from the pinned centre goes from (10, 0) to (0, -20): twice as long, turned
        // by -90 degrees, and with the centre pinned the x shift is 0.
        turn.setFixedCenterPoint(0, 0);
        TouchEvent.TransformDiff diff = turn.obtainTransformDifference();
        assertEquals(-90, diff.angleDiff, 1e-3);
        assertEquals(2, diff.scale, 1e-4);
        assertEquals(0, diff.xDiff, 0);
    }
}
