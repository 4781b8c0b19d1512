package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

import stickers.StickerStrings

internal object DefaultTextProvider : (Context?) -> String {
    override fun invoke(param: Context?): String {
        // The literal is used only when no context is given.
        return param?.getString(StickerStrings.WAIT) ?: "Wait..."
    }
}
