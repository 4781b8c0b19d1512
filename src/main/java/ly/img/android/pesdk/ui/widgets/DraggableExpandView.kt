package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Holds a list below the panel's options: collapsed it has its layout's height, expanded it takes
 * the room its parent offers.
 */
class DraggableExpandView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    var isExpanded = false
        private set

    fun toggle() {
        isExpanded = !isExpanded
        requestLayout()
    }

    fun collapse() {
        if (isExpanded) {
            toggle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parentHeight = (parent as? View)?.height ?: 0
        if (isExpanded && parentHeight > 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
