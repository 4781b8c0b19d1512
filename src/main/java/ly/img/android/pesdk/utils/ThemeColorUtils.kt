package ly.img.android.pesdk.utils

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat
import core.AppContext
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Colours of the editor's theme.
 */
object ThemeColorUtils {
    /**
     * The colour resource in the theme of the editor ([theme], or that of the state handler's
     * context).
     */
    @JvmStatic
    fun getColor(stateHandler: StateHandler, colorRes: Int, theme: Resources.Theme?): Int =
        ResourcesCompat.getColor(AppContext.getAppResource(), colorRes, theme ?: stateHandler.context?.theme)
}
