package stickers

import android.content.Context
import android.graphics.Color
import text.overlay.FontDrawable.FontName

/**
 * White text in the Nunito font, without box or stroke.
 */
class SmartTimeSticker7(context: Context) : TimeTextSticker(context, Color.WHITE, FontName.NunitoBold)
