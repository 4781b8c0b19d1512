package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import animation.ListItemAnimator
import ly.img.android.pesdk.backend.views.abstracts.UiRecyclerView
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.EmptyAdapter
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import widget.R

/**
 * A [RecyclerView] that only scrolls horizontally and flings with a reduced velocity.
 *
 * @param context Context to create the view
 */
open class HorizontalListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : UiRecyclerView(context,
    attrs, defStyle) {

  /**
   * Two rects, for the left and right edges, are reused on every layout instead of being allocated
   * each time.
   */
  private val gestureExclusionRects = listOf<Rect>(Rect(), Rect())

  val linearLayoutManager: LinearLayoutManager

  init {
    // An empty adapter is set before any real one, so the list never runs without an adapter.
    super.setAdapter(EmptyAdapter())

    // Without attrs, or without the attribute, items are not animated.
    val animated = attrs != null && context.theme.obtainStyledAttributes(attrs, R.styleable
        .HorizontalListView, defStyle, 0)
        .let { val value = it.getBoolean(R.styleable.HorizontalListView_animated, false); it.recycle(); value }
    val layoutManager = LinearLayoutManager(context)
    layoutManager.setOrientation(RecyclerView.HORIZONTAL)
    layoutManager.setItemPrefetchEnabled(true)
    layoutManager.setInitialPrefetchItemCount(0)

    linearLayoutManager = layoutManager
    super.setLayoutManager(linearLayoutManager)

    setAnimated(animated)
  }

  override fun onDetachedFromWindow() {
    // Swapping in an empty adapter before detaching means the list no longer holds the previous
    // adapter once it is off the window.
    super.setAdapter(EmptyAdapter())
    super.onDetachedFromWindow()
  }

  override fun setAdapter(adapter: Adapter<*>?) {
    super.setAdapter(adapter)
  }

  open fun setAdapter(adapter: OptionAdapter?) {
    super.setAdapter(adapter)
  }

  /**
   * Final so subclasses cannot replace the layout manager. The scroll methods work directly on
   * linearLayoutManager.
   */
  final override fun setLayoutManager(layout: LayoutManager?) {
    super.setLayoutManager(layout)
  }

  override fun onTouchEvent(e: MotionEvent): Boolean {
    // A touch is dropped when its event time equals lastTouchEventTime, which is shared by all
    // instances, or when more than one pointer is down.
    return lastTouchEventTime != e.eventTime &&
        e.pointerCount == 1 &&
        super.onTouchEvent(e)
  }

  override fun fling(velocityX: Int, velocityY: Int): Boolean {
    // Only the horizontal velocity is scaled. With 0.5, a velocity of 2000 becomes 1000.
    return super.fling((velocityX.toDouble() * velocityMultiplier).toInt(), velocityY)
  }

  /**
   * Set that items should be animated on changes
   */
  fun setAnimated(animated: Boolean) {
    if (animated) useDefaultItemAnimator()
    else setItemAnimator(null)
  }

  fun useDefaultItemAnimator() {
    val defaultItemAnimator = ListItemAnimator()
    defaultItemAnimator.setAddDuration(300)
    defaultItemAnimator.setChangeDuration(0)
    defaultItemAnimator.setMoveDuration(300)
    defaultItemAnimator.setRemoveDuration(300)
    itemAnimator = defaultItemAnimator
  }

  /**
   * Scrolls the list to a position if this position is not in the view it scrolls the smallest amount
   * to get it in the view. May be the item can then not be spotted in the middle of the screen.
   *
   * @param position Position in the Adapter to move the scrolling to
   * @see scrollToIndexSmooth
   */
  open fun scrollToIndex(position: Int) {
    scrollToIndexSmooth(position, false)
  }

  /**
   * Scrolls the list to a passed position.
   *
   * @param position is the index of the list element
   * @param smooth   centers the element in the list if true
   */
  open fun scrollToIndexSmooth(position: Int, smooth: Boolean) {
    val smoothScroller: RecyclerView.SmoothScroller

    // Smooth scrolling centers the item. Otherwise ItemSmoothScroller moves it just enough to
    // bring it into view.
    if (smooth) smoothScroller = CenterSmoothScroller(context)
    else smoothScroller = ItemSmoothScroller(context)

    smoothScroller.setTargetPosition(position)
    // With no layout manager, nothing scrolls.
    layoutManager?.startSmoothScroll(smoothScroller)
  }


  /**
   * Will scroll the list by with the passed offset.
   *
   * @param entity entity is the Entity in the adapter which should scrolled
   * @param offset is the offset from list start to the entity (in pixel)
   */
  open fun scrollToEntityWithOffset(entity: AdapterItem, offset: Int) {
    adapter.let { adapter ->
      if (adapter is OptionAdapter) {
        val itemPosition = adapter.indexOf(entity)
        linearLayoutManager.scrollToPositionWithOffset(itemPosition, offset)
      }
    }
  }

  /**
   * Same as ensureEntityVisible with the default arguments.
   *
   * @param entity entity is the Entity in the adapter which should scrolled
   */
  fun scrollEntityIntoView(entity: AdapterItem) {
    ensureEntityVisible(entity)
  }

  /**
   * Will check if the next entity after the passed entity is already visible if not it ensures this.
   *
   * @param entity           entity is the Entity in the adapter which should scrolled
   * @param immediate        should scroll immediate
   * @param ensureChildLayed should ensure that child is visible
   */
  open fun ensureEntityVisible(entity: AdapterItem, immediate: Boolean = false, ensureChildLayed: Boolean = true) {
    adapter.let { adapter ->
      if (adapter is OptionAdapter) {
        if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() < 0) {
          // Not laid out yet: retry once the next layout is completed
          linearLayoutManager.setLayoutCompletedListener(object : LayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
              ensureEntityVisible(entity, immediate, ensureChildLayed)
              linearLayoutManager.setLayoutCompletedListener(null)
            }
          })

        } else {

          var groupIndex = adapter.indexOf(entity)

          if (!immediate) {
            if (!ensureChildLayed || childCount <= 0) {
              // The target is the item after the entity, clamped to the last index. With 10 items,
              // an entity at index 9 stays at 9.
              groupIndex = Math.min(groupIndex + 1, adapter.itemCount - 1)

              val firstPosition = linearLayoutManager.findFirstVisibleItemPosition()
              val lastPosition = linearLayoutManager.findLastVisibleItemPosition()

              // The list jumps without animation, and only when the target lies outside the
              // first-to-last visible range.
              if (firstPosition > groupIndex || groupIndex > lastPosition) {
                linearLayoutManager.scrollToPositionWithOffset(groupIndex, 0)
              }
              return
            } else {
              groupIndex = Math.min(groupIndex + 1, adapter.itemCount - 1)
            }
          }

          // When immediate is true, the entity's own index is used rather than the next item.
          scrollToIndex(groupIndex)
        }
      }
    }
  }

  /**
   * Factor applied to the horizontal fling velocity.
   */
  protected var velocityMultiplier = 0.5

  /**
   * Layout manager that notifies a listener when a layout is completed.
   */
  inner class LinearLayoutManager internal constructor(context: Context) : androidx.recyclerview.widget.LinearLayoutManager(context) {
    private var layoutCompletedListener: LayoutCompletedListener? = null

    fun setLayoutCompletedListener(listener: LayoutCompletedListener?) {
      layoutCompletedListener = listener
    }

    override fun onLayoutCompleted(state: RecyclerView.State) {
      super.onLayoutCompleted(state)
      // The listener is read once, so the callback can clear or replace it while it runs.
      val l = layoutCompletedListener

      if (l != null) {
        l.onLayoutCompleted(state)
      }
    }
  }

  private open class ItemSmoothScroller internal constructor(context: Context) : LinearSmoothScroller(context) {

    override fun calculateTimeForScrolling(distance: Int): Int {
      return if (distance < 1) {
        10 / 2
      } else {
        120 / 2
      }
    }

  }

  private class CenterSmoothScroller internal constructor(context: Context) : ItemSmoothScroller(context) {
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
      // This shift puts the view's center on the box's center. For a box of 0..100 and a view of
      // 10..30, the result is 50 - 20 = 30.
      return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
    }

  }

  interface LayoutCompletedListener {
    fun onLayoutCompleted(state: RecyclerView.State)

  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    super.onLayout(changed, l, t, r, b)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // On Android 10 and later, the system gesture strips at the left and right edges are
      // excluded. Horizontal swipes there then reach the list instead of system back gestures.
      val insets = rootView.rootWindowInsets.getSystemGestureInsets()
      gestureExclusionRects[0].set(0, 0, insets.left, height)
      gestureExclusionRects[1].set(width - insets.right, 0, width, height)
      systemGestureExclusionRects = gestureExclusionRects
    }
  }

  companion object {
    /**
     * Shared by every instance, and written from outside this class. Its initial value is -1.
     */
    @JvmField
    var lastTouchEventTime: Long = -1
  }

}
