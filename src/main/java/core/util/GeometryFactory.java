package core.util;

import fc.Producer;

public final class GeometryFactory extends Matrix2 {

    public static Lazy createFromSource(Producer initializer) {
        return LazyImpl.create(initializer);
    }

    /**
     * Same as createFromSource, but also passes the given mode on to LazyImpl.create.
     */
    public static Lazy createWithSource(LazyMode lock, Producer initializer) {
        return LazyImpl.create(lock, initializer);
    }
}
