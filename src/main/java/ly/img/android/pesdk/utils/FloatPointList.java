/*
 * Growable float array storing points as interleaved x, y pairs; size counts floats and pointCount
 * is half of it. Adding grows the array by half its length, with a first allocation of at least
 * 1000 floats, and clear only resets size, keeping capacity. equals and hashCode look only at the
 * first size floats. getBackingArray and mapPoints expose or change the live array in place.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Matrix;

import java.util.Arrays;

public class FloatPointList {
    private static final float[] EMPTY = new float[0];
    /**
     * Capacity may exceed size; floats at index size and beyond are leftovers that equals,
     * hashCode and toArray ignore.
     */
    transient float[] data;
    private int size;

    /**
     * Bumped on every capacity check and on clear.
     */
    protected transient int modCount = 0;

    public FloatPointList() {
        this.data = EMPTY;
    }

    public FloatPointList(float[] data) {
        // Copies the input, so later changes to the caller's array do not show here.
        this.data = Arrays.copyOf(data, data.length);
        size = data.length;
    }

    private void ensureCapacityFor(int minCapacity) {
        // The first growth from the shared empty array jumps straight to 1000 floats (500 points),
        // avoiding many small copies.
        ensureCapacity(data == EMPTY
            ? Math.max(1000, minCapacity)
            : minCapacity);
    }

    private void ensureCapacity(int minCapacity) {
        modCount++;
        if (minCapacity - data.length > 0)
            grow(minCapacity);
    }

    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

    private void grow(int minCapacity) {
        // overflow-conscious code
        int oldCapacity = data.length;
        // Grows by 1.5x, so a 1000-float array becomes 1500. If that is still short of
        // minCapacity, minCapacity is used, and anything above MAX_ARRAY_SIZE goes through
        // hugeCapacity.
        int newCapacity = oldCapacity + (oldCapacity >> 1);
        if (newCapacity - minCapacity < 0)
            newCapacity = minCapacity;
        if (newCapacity - MAX_ARRAY_SIZE > 0)
            newCapacity = hugeCapacity(minCapacity);
        data = Arrays.copyOf(data, newCapacity);
    }

    private static int hugeCapacity(int minCapacity) {
        // A negative minCapacity means size + 2 wrapped past Integer.MAX_VALUE.
        if (minCapacity < 0) // overflow
            throw new OutOfMemoryError();
        return (minCapacity > MAX_ARRAY_SIZE)
            ? Integer.MAX_VALUE
            : MAX_ARRAY_SIZE;
    }

    private String outOfBoundsMessage(int index) {
        return "Index: " + index + ", Size: " + size;
    }

    public boolean addPoint(float x, float y) {
        ensureCapacityFor(size + 2);
        data[size++] = x;
        data[size++] = y;
        return true;
    }

    public boolean addPointArray(float[] point) {
        ensureCapacityFor(size + 2);
        data[size++] = point[0];
        data[size++] = point[1];
        return true;
    }

    public void clear() {
        modCount++;
        size = 0;
    }

    public float[] toArray() {
        return Arrays.copyOf(data, size);
    }


    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        if (!(o instanceof FloatPointList)) {
            return false;
        }

        FloatPointList other = (FloatPointList) o;
        if (other.size != size)
            return false;
        for (int i = 0; i < size; i++) {
            // Comparing bit patterns makes NaN equal to NaN but 0.0 unequal to -0.0, consistent
            // with hashCode.
            if (Float.floatToIntBits(data[i]) != Float.floatToIntBits(other.data[i]))
                return false;
        }
        return true;
    }

    public float[] getPoint(int i) {
        return readPoint(i, new float[2]);
    }

    public float[] readPoint(int i, float[] dest) {
        if (i >= pointCount())
            throw new IndexOutOfBoundsException(outOfBoundsMessage(i));
        // Point i starts at float 2i; for i = 3 that is data[6] and data[7].
        i <<= 1;
        dest[0] = data[i];
        dest[1] = data[i + 1];
        return dest;
    }


    @Override
    public int hashCode() {
        int result = 1;
        for (int i = 0; i < size; i++)
            result = 31 * result + Float.floatToIntBits(data[i]);
        return result;
    }

    public FloatPointList mapPoints(Matrix matrix) {
        // Transforms all pointCount points in place through the matrix.
        matrix.mapPoints(data, 0, data, 0, size >> 1);
        return this;
    }

    public int pointCount() {
        return size >> 1;
    }

    public float[] getBackingArray() {
        return data;
    }

    public int getFloatCount() {
        return size;
    }
}
