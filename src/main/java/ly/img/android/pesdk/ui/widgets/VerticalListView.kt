package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.views.abstracts.UiRecyclerView

/**
 * A [RecyclerView] that lists its options from top to bottom, e.g. the detail list of the font
 * panel.
 */
open class VerticalListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : UiRecyclerView(context,
    attrs, defStyle) {

  init {
    super.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
  }
}
