/*
 * A text design that draws a ring, an oval that fills the frame rect, around the text and keeps
 * the text's case. Lines are spaced 0.02 apart and the padding is 0.25 on every side. Ring sets
 * the paint to stroke style with the given width before it draws. The CREATOR rebuilds the design
 * from a parcel.
 */
package textdesign

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import styles.TextStyle
import text.design.TextLayout

/**
 * The text inside a ring; the wide padding keeps the corners of the text within it.
 */
open class CircleTextDesign : TextLayout {

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        setLineSpacing(0.02f)
        padding.set(0.25f, 0.25f, 0.25f, 0.25f)
    }

    override val textStyle: TextStyle?
        get() = Ring

    private object Ring : TextStyle {
        override fun draw(canvas: Canvas, frame: RectF, strokeWidth: Float, paint: Paint) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            // The oval fits inside frame, so it is a circle only when frame is square.
            canvas.drawOval(frame, paint)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CircleTextDesign> = object : Parcelable.Creator<CircleTextDesign> {
            override fun createFromParcel(source: Parcel) = CircleTextDesign(source)

            override fun newArray(size: Int) = arrayOfNulls<CircleTextDesign>(size)
        }

        const val DEFAULT_IDENTIFIER = "imgly_text_design_circle"
        private val DEFAULT_FONTS = listOf("imgly_font_poppins", "imgly_font_montserrat_light")
    }
}
