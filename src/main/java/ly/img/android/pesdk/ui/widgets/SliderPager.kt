/*
 * Shows one child view at a time as a page and slides horizontally between pages. Setting page
 * passes the new and old index to invalidPage, which hides every other child, animates the two
 * pages involved and then notifies tabListener. Adding a child re-runs invalidPage for the current
 * page, so children that are not the current page end up hidden.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout
import ly.img.android.pesdk.utils.AnimationCallbacks

open class SliderPager protected constructor() : StateRelativeLayout(null, null) {
  var tabListener: (() -> Unit)? = null
  private val pageViews: List<View>
    get() = List(childCount) { getChildAt(it) }

  lateinit var pageTitles: List<TabTitle>
    private set
  var page: Int = 0
    set(value) {
      // This runs before field is assigned so that invalidPage still receives the old index as
      // prev.
      invalidPage(value, field)
      field = value
    }

  private var pageAnimator: Animator? = null

  val pageCount: Int
    get() = childCount

  private fun invalidPage(page: Int, prev: Int = -1) {

    val pageView: View? = pageViews.getOrNull(page)
    val prevView: View? = pageViews.getOrNull(prev)

    pageViews.forEach {
      if (it != pageView && it != prevView) {
        it.visibility = View.GONE
      }
    }
    if (page != prev) {
      if (prevView != null && pageView != null) {
        val animatorSet = AnimatorSet()
        // Cancels a slide that is still running so that an earlier animation stops driving the
        // same views.
        pageAnimator?.cancel()
        pageAnimator = animatorSet

        val width = width
        // A hidden or fully off-screen page is first parked one width away on the side it enters
        // from; width - 1 tolerates rounding. Example with width 1080, going from page 0 to 2: the
        // new page starts at +1080 and the old page leaves toward -1080.
        if (pageView.visibility == View.GONE || Math.abs(pageView.translationX) >= width - 1) {
          pageView.translationX = (if (prev >= page) -1f else 1f) * width
        }

        animatorSet.playTogether(
            ObjectAnimator.ofFloat(
                prevView,
                "translationX",
                prevView.translationX,
                (if (prev < page) -1f else 1f) * width
            ),
            ObjectAnimator.ofFloat(
                pageView,
                "translationX",
                pageView.translationX,
                0f
            )
        )

        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 500
        animatorSet.addListener(AnimationCallbacks(
            onStart = {
              pageView.visibility = View.VISIBLE
            },
            onEnd = {
              prevView.visibility = View.GONE
            }
        ))
        animatorSet.start()
      } else {
        prevView?.visibility = View.GONE
        pageView?.visibility = View.VISIBLE
      }
    }
    tabListener?.invoke()
  }

  override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
    super.addView(child, index, params)
    // prev defaults to -1 here, so no animation runs and only the current page is made visible.
    invalidPage(page)
  }

  override fun addViewInLayout(child: View?, index: Int, params: ViewGroup.LayoutParams?, preventRequestLayout: Boolean): Boolean {
    val addViewInLayout = super.addViewInLayout(child, index, params, preventRequestLayout)
    invalidPage(page)
    return addViewInLayout
  }

  companion object
}
