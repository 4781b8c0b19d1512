/*
 * Chooses how each line from the base layout is drawn: plain, aligned left or right, or on a
 * banderole image with its own font. createLayoutLine draws from maskRandom for lines under three
 * words and from styleRandom otherwise. Every mask request goes through createLine, which uses
 * maskUsed to let at most one mask through per layout call. layout clears that flag before
 * delegating, so each run can place a new mask. The random sources register in the inherited
 * listeners set, so update advances them along with the base class's sources.
 */
package text.design

import aligned.AlignedLine
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.fonts.BundledFont
import attributes.Alignment
import image.ImageLine
import lines.LayoutLine
import lines.PlainLine
import model.DesignBlock
import model.TextDesign
import random.ListPicker
import random.RandomRange
import random.register
import styles.TextStyle
import words.Geometry
import java.util.Locale

private typealias Random = RandomRange

/**
 * Places each line plain, aligned to the left or right, or on a banderole mask:
 * ```
 *     ___________
 *     | Blab Bla|
 *     |-banderole
 *     |__________
 * ```
 * At most one line per layout gets a mask.
 * To layout text, the text is split into words, and then it
 * is distributed to multiple lines.
 */
open class DesignBlockLayout : TextLayout {
    protected enum class MaskType {
        noMask,
        masked
    }

    /**
     * Banderole blocks that masks are picked from; set in every constructor body and written to
     * the parcel after the base-class data.
     */
    protected lateinit var banderoles: List<DesignBlock>
    /** Whether a mask was already used; only one line can have a mask.
     */
    protected var maskUsed = false
        private set
    /**
     * Values 0 to 2 decide the mask for lines with fewer than three words, while styleRandom's
     * values 0 to 3 choose among four styles for longer lines.
     */
    private val maskRandom = Random {
        IntRange(0, 2)
    }.register(listeners)
    private val styleRandom = Random {
        IntRange(0, 3)
    }.register(listeners)
    private val banderolePicker = ListPicker { banderoles }.register(listeners)

    constructor() : this(IDENTIFIER, DEFAULT_FONTS, DEFAULT_BANDEROLES)

    constructor(
        identifier: String,
        fonts: List<String>,
        banderoles: List<DesignBlock> = DEFAULT_BANDEROLES
    ) : super(identifier, fonts) {
        padding.set(0f, 0f, 0f, 0f)
        setLineSpacing(1f/120f)
        this.banderoles = banderoles
    }
    override val textStyle: TextStyle? = null

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    override fun createLayoutLine(
        words: Geometry,
        index: Int,
        width: Float,
        attributes: Alignment
    ): LayoutLine {
        // randomly decide which type to use
        val maskType = if (words.size < 3) {
            // On short lines there is a 1/3 chance of a mask
            when (maskRandom.next()) {
                0 -> MaskType.masked
                1 -> MaskType.noMask
                2 -> MaskType.noMask
                else -> throw RuntimeException("Random out of range")
            }
        } else {
            // Lines with three or more words return here directly: 0 and 1 give aligned lines, 2
            // asks createLine for a mask (which may still come back plain), and 3 gives a plain
            // line.
            return when (styleRandom.next()) {
                0 -> AlignedLine(words, width, attributes, AlignedLine.Side.left)
                1 -> AlignedLine(words, width, attributes, AlignedLine.Side.right)
                2 -> createLine(words, MaskType.masked, width, attributes)
                3 -> PlainLine(words, width, attributes)
                else -> throw RuntimeException("Random out of range")
            }
        }
        return createLine(words, maskType, width, attributes)
    }

    /**
     * Creates one line
     */
    protected open fun createLine(
        words: Geometry,
        type: MaskType,
        width: Float,
        attributes: Alignment
    ): LayoutLine {
        // A mask request after the first one in the same layout call becomes a plain line; for
        // example, if two short lines both draw 0, the first gets a banderole and the second a
        // PlainLine.
        val maskType = if (maskUsed) MaskType.noMask else type
        return when (maskType) {
            MaskType.masked -> {
                maskUsed = true
                val asset = banderolePicker.next()
                // The banderole's own font and centered alignment replace the attributes passed
                // in, so the font chosen by getFontForLine is not used on a masked line.
                val alignment =
                    Alignment(
                        assetConfig.getAsset(
                            BundledFont::class.java,
                            asset.fontIdentifier
                        ),
                        horizontalAlignment = Paint.Align.CENTER
                    )
                ImageLine(
                    words, width, alignment,
                    asset.imageSource, asset.createBounds(width),
                    null, -1
                )
            }
            MaskType.noMask -> PlainLine(words, width, attributes)
        }
    }

    override fun layout(text: String, width: Float): TextDesign {
        // turn off masks, so that we can reuse them
        maskUsed = false
        return super.layout(text, width)
    }

    /**
     * Padding and line spacing are not parcelled, so they are set again here. banderoles is read
     * after the base class has read its own fields, in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : super(parcel) {
        padding.set(0f, 0f, 0f, 0f)
        setLineSpacing(1f/120f)
        banderoles = parcel.createTypedArrayList(DesignBlock.CREATOR)!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeTypedList(banderoles)
    }

    companion object {
        const val IDENTIFIER = "imgly_text_design_blocks"
        private val DEFAULT_FONTS = listOf("imgly_font_campton_bold")
        private val DEFAULT_BANDEROLES =
            listOf(DesignBlock.PRIMARY, DesignBlock.SECONDARY)

        @JvmField
        val CREATOR: Parcelable.Creator<DesignBlockLayout> =
            object : Parcelable.Creator<DesignBlockLayout> {
                override fun createFromParcel(parcel: Parcel) = DesignBlockLayout(
                    parcel
                )

                override fun newArray(size: Int) = arrayOfNulls<DesignBlockLayout>(size)
            }
    }
}
