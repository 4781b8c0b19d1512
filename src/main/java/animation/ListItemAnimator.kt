package animation

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * The item animator of the option lists: RecyclerView's default animations, with the durations the
 * list sets.
 */
class ListItemAnimator : DefaultItemAnimator()
