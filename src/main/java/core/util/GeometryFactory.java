package core.util;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

public final class GeometryFactory {

    public static Lazy createFromSource(Function0 initializer) {
        return LazyKt.lazy(initializer);
    }

    /**
     * Same as createFromSource, but also passes the given mode on to LazyKt.lazy.
     */
    public static Lazy createWithSource(LazyThreadSafetyMode lock, Function0 initializer) {
        return LazyKt.lazy(lock, initializer);
    }
}
