/*
 * Gives the localized waiting text from the context's resources, or a fixed English fallback when
 * the context is null.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

import ly.img.android.pesdk.ui.R

internal object DefaultTextProvider : (Context?) -> String {
    override fun invoke(param: Context?): String {
        return param?.getString(R.string.imgly_smart_sticker_wait) ?: "Wait..."
    }
}
