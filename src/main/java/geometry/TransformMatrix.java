package geometry;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/**
 * A pooled {@link Matrix} with the mappings the layers use (rotation, radius) and an evaluator
 * that animates from one matrix to another.
 */
public class TransformMatrix extends Matrix implements TransformNode {
    private static final ObjectPool<TransformMatrix> POOL = new ObjectPool<>(1000, TransformMatrix::new);

    /**
     * Interpolates each of the nine values; the result is a new matrix of the pool.
     */
    public static final TypeEvaluator<TransformMatrix> EVALUATOR = (fraction, startValue, endValue) -> {
        float[] start = new float[9];
        float[] end = new float[9];
        startValue.getValues(start);
        endValue.getValues(end);
        for (int i = 0; i < 9; i++) {
            start[i] += (end[i] - start[i]) * fraction;
        }
        TransformMatrix result = obtain();
        result.setValues(start);
        return result;
    };

    private boolean permanent = false;
    private boolean recycled = false;
    private TransformNode recycler = null;
    private final float[] vector = new float[2];

    protected TransformMatrix() {
    }

    /**
     * @return an identity matrix of the pool
     */
    public static TransformMatrix obtain() {
        TransformMatrix matrix = POOL.obtain();
        matrix.reset();
        matrix.recycled = false;
        matrix.permanent = false;
        return matrix;
    }

    public static TransformMatrix obtain(Matrix source) {
        TransformMatrix matrix = obtain();
        if (source != null) {
            matrix.set(source);
        }
        return matrix;
    }

    /**
     * A matrix that stays out of the pool: recycle() leaves it alone.
     */
    public static TransformMatrix permanent() {
        TransformMatrix matrix = obtain();
        matrix.permanent = true;
        return matrix;
    }

    /**
     * Maps the points of {@code src} (x, y pairs, at most four) onto those of {@code dst}.
     */
    public boolean setPolyToPoly(float[] src, float[] dst) {
        return setPolyToPoly(src, 0, dst, 0, src.length / 2);
    }

    public TransformMatrix copy() {
        return obtain(this);
    }

    /**
     * @return a matrix of the pool that maps back, or the identity if this one is not invertible
     */
    public TransformMatrix obtainInverted() {
        TransformMatrix inverted = obtain();
        invert(inverted);
        return inverted;
    }

    /**
     * Maps an angle in degrees: the matrix's rotation is added and a flip mirrors it.
     */
    public float mapRotation(float rotation) {
        double radians = Math.toRadians(rotation);
        vector[0] = (float) Math.cos(radians);
        vector[1] = (float) Math.sin(radians);
        mapVectors(vector);
        return (float) Math.toDegrees(Math.atan2(vector[1], vector[0]));
    }

    /**
     * Sets the matrix that scales by zoom and turns by rotation (degrees) around sourcePos,
     * mirrored horizontally if flip, and then moves sourcePos onto destinationPos.
     */
    public void setTransformation(float zoom, float rotation, boolean flip, float[] sourcePos, float[] destinationPos) {
        setTranslate(-sourcePos[0], -sourcePos[1]);
        postScale(flip ? -zoom : zoom, zoom);
        postRotate(rotation);
        postTranslate(destinationPos[0], destinationPos[1]);
    }

    @Override
    public void recycle() {
        if (!permanent && !recycled) {
            recycled = true;
            POOL.release(this);
        }
    }

    @Override
    public TransformNode getRecycler() {
        return recycler;
    }

    @Override
    public void setRecycler(TransformNode recycler) {
        this.recycler = recycler;
    }
}
