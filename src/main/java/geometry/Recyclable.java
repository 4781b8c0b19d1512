package geometry;

/**
 * A pooled object that is reset to its initial state each time it is taken from its pool.
 */
public interface Recyclable {
    void reset();
}
