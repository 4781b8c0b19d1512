package geometry

/**
 * A pooled geometry object. [recycler] is the [Pool] scope that recycles it together with the
 * other objects of the scope; [onRecycled] runs when it goes back to its pool.
 */
interface TransformNode {
    var recycler: TransformNode?

    fun recycle()

    fun onRecycled() {}
}
