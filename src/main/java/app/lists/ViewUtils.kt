/*
 * Helpers for walking view trees and for finding where views sit on screen. getScreenY and
 * getVisibleScreenRect share one location buffer, so each call overwrites the coordinates left by
 * the last one.
 */
package app.lists

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import geometry.RectUtils

object ViewUtils {

    private val tmpLocation = IntArray(2)

    /**
     * Visits each child before its own children, in pre-order; with recursive false, only direct
     * children are visited.
     */
    fun View.forEachChild(recursive: Boolean = true, block: (View) -> Unit) {
        if (this is ViewGroup) {
            for (i in 0 until this.childCount) {
                val child = this.getChildAt(i)
                block(child)
                if (recursive) {
                    child.forEachChild(block = block)
                }
            }
        }
    }

    @JvmStatic
    fun getScreenY(view: View?): Float {
        if (view != null) {
            view.getLocationOnScreen(tmpLocation)
            // Removing translationY gives the untranslated position: a view drawn at screen y 300
            // with translationY 50 returns 250.
            return tmpLocation[1] - view.translationY
        }
        return 0f
    }

    @JvmStatic
    fun getVisibleScreenRect(view: View): Rect {
        view.getLocationOnScreen(tmpLocation)
        val visibleRect = RectUtils.obtain(
            tmpLocation[0],
            tmpLocation[1],
            tmpLocation[0] + view.width,
            tmpLocation[1] + view.height
        )

        val windowVisibleDisplayFrame = RectUtils.obtain()
        view.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame)
        // If the window frame does not overlap the view, Rect.intersect returns false and leaves
        // visibleRect unchanged.
        visibleRect.intersect(windowVisibleDisplayFrame)
        RectUtils.recycle(windowVisibleDisplayFrame)

        return visibleRect
    }

    // Searches the parents of this view, and their subtrees, for a view with the given id
    fun View.findAncestorViewById(id: Int): View? {
        // Each step searches the parent's whole subtree, siblings included, and the walk stops
        // once the parent is not a View.
        val parent = this.parent as? View ?: return null
        return parent.findViewById<View>(id)
            ?: if (parent == this)
                null
            else
                parent.findAncestorViewById(id)
    }

}
