package geometry;

import java.util.ArrayDeque;

import kotlin.jvm.functions.Function0;

/**
 * Keeps up to maxSize released instances for reuse. obtain() resets a {@link Recyclable} before it
 * is handed out; release() calls onRecycled() and keeps the instance while there is room.
 */
public class ObjectPool<T extends TransformNode> {
    private final int maxSize;
    private final Function0<? extends T> factory;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    public ObjectPool(int maxSize, Function0<? extends T> factory) {
        this.maxSize = maxSize;
        this.factory = factory;
    }

    public T obtain() {
        T instance;
        synchronized (free) {
            instance = free.pollLast();
        }
        if (instance == null) {
            instance = factory.invoke();
        }
        if (instance instanceof Recyclable) {
            ((Recyclable) instance).reset();
        }
        return instance;
    }

    /**
     * Obtains an instance that the given scope recycles with its other objects.
     */
    public T obtain(Pool scope) {
        T instance = obtain();
        scope.recyclables().add(instance);
        scope.register(instance);
        return instance;
    }

    public void release(T instance) {
        instance.setRecycler(null);
        instance.onRecycled();
        synchronized (free) {
            if (free.size() < maxSize) {
                free.addLast(instance);
            }
        }
    }

    /**
     * Drops an instance that is finalized, so the pool never hands it out again.
     */
    public void forget(T instance) {
        synchronized (free) {
            free.remove(instance);
        }
    }
}
