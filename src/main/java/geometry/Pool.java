package geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * A scope of pooled geometry objects: each object added to {@link #recyclables()} and registered
 * is recycled, together with the others, by {@link #recycle()}.
 */
public class Pool implements TransformNode {
    private static final ObjectPool<Pool> POOL = new ObjectPool<>(32, Pool::new);

    private final ArrayList<TransformNode> recyclables = new ArrayList<>();
    private TransformNode recycler = null;

    public static Pool obtain() {
        return POOL.obtain();
    }

    public List<TransformNode> recyclables() {
        return recyclables;
    }

    /**
     * Makes this scope the recycler of the node.
     */
    public <T extends TransformNode> T register(T node) {
        node.setRecycler(this);
        return node;
    }

    /**
     * Recycles every registered object that this scope still owns, then the scope itself.
     */
    @Override
    public void recycle() {
        for (TransformNode node : recyclables) {
            if (node.getRecycler() == this) {
                node.setRecycler(null);
                node.recycle();
            }
        }
        recyclables.clear();
        POOL.release(this);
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
