/*
 * Turns a text string into a TextDesign. layout normalizes the text, splits it into words, picks a
 * line count, spreads the words over that many lines, merges lines with fewer than three words
 * into a neighbour, then builds and prepares one layout line per word group. Subclasses change the
 * result through the open hooks. setStateHandler must be called before the first layout, because
 * fonts are resolved through the asset config obtained from the state handler. Every random source
 * registers in listeners, and update passes a time value to each one.
 */
package text.design

import android.os.Parcel
import app.fonts.Asset
import app.fonts.BundledFont
import attributes.Alignment
import geometry.MultiRect
import lines.LayoutLine
import lines.PlainLine
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import model.TextDesign
import random.RandomPicker
import random.RandomSource
import random.UpdateListener
import random.register
import styles.TextStyle
import words.Geometry
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Lays out a text by splitting it into words and distributing them over lines.
 */
abstract class TextLayout : Asset {
    private lateinit var stateHandler: StateHandler
    private var lineSpacing = 0f
    protected var fontIdentifiers: List<String> = emptyList()
        private set
    protected val listeners = HashSet<UpdateListener>()
    /**
     * Resolved once, on first access, from fontIdentifiers through assetConfig; this is the first
     * point where a missing state handler throws.
     */
    protected open val fonts: Array<BundledFont> by lazy {
        Array(fontIdentifiers.size) {
            assetConfig.getAsset(BundledFont::class.java, fontIdentifiers[it])
        }
    }
    val fontProvider = RandomPicker {
        fonts
    }.register(listeners)
    private val randomWordCount = RandomSource().register(listeners)
    private val randomLines = RandomSource().register(listeners)
    protected val padding = MultiRect.obtainPermanentWithBounds(0f, 0f, 0f, 0f)
    protected val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
        requireStateHandler().getStateModel(AssetConfig::class.java) as AssetConfig
    }

    constructor(identifier: String, fontIdentifiers: List<String>)
            : super(identifier) {
        this.fontIdentifiers = fontIdentifiers
    }

    protected fun requireStateHandler(): StateHandler {
        if (this::stateHandler.isInitialized) {
            return stateHandler
        } else {
            throw RuntimeException("You have to call bindStateHandler before you can render the layout")
        }
    }

    override val assetClass: Class<out Asset>
        get() = TextLayout::class.java

    protected open val textStyle: TextStyle? = null

    /**
     * Estimates how many lines will nicely split the text
     */
    protected open fun estimateLineCount(words: Geometry): Int {
        // Round up the square root of the word count
        val i = ceil(sqrt(words.size.toDouble())).toInt()
        // For example, 10 words give ceil(3.16) = 4 lines, and no words give 0.
        return i
    }

    protected open fun countWords(words: Geometry): Int {
        return words.size
    }

    private fun calculateLineCount(words: Geometry): Int {
        var estimate = estimateLineCount(words)
        // With four or more words the line count is randomly raised
        if (words.size >= 4) {
            // Adds a value drawn from 0 up to 40 % of the estimate, with at least 1 as the upper
            // bound. For 10 words the estimate is 4, and 4 * 0.4 = 1.6 truncates to 1, so the
            // value comes from the range 0..1.
            estimate += randomWordCount.nextInRange(0..max(estimate * 0.4f, 1f).toInt())
        }
        val countWords = countWords(words)
        // With the base countWords, capping keeps the line count at or below the word count, so
        // distributeWords can give every line at least one word.
        return min(estimate, countWords)
    }

    private fun distributeWords(lineCount: Int, wordCount: Int): IntArray {
        if (lineCount == 0 && wordCount > 0) {
            throw IllegalArgumentException("zero lines by more then zero words")
        }
        // lines count array with initial set to 1
        val lines = IntArray(lineCount) { 1 }
        // distribute the remaining words over random lines
        if (lineCount < wordCount) {
            // Each word beyond the first one per line goes to a randomly chosen line. For 10 words
            // on 4 lines, 6 extra words are spread, which could give the counts 3, 1, 4, 2. With
            // no words the array is empty.
            repeat(wordCount - lineCount) {
                val i = randomLines.nextInt(lineCount)
                lines[i]++
            }
        }
        return lines
    }

    private fun splitLines(
        geometry: Geometry,
        lineCof: IntArray
    ): ArrayList<Geometry> {
        val lines = ArrayList<Geometry>()
        var from = 0
        lineCof.forEach {
            val to = from + it
            // Lines take consecutive slices of the word list in order, and min stops a slice end
            // from going past the list.
            lines.add(
                Geometry(geometry.subList(from, min(to, geometry.size)))
            )
            from = to
        }
        return lines
    }

    private fun splitIntoLines(normalizedText: String): ArrayList<Geometry> {
        val geometry = Geometry()
        geometry.splitWords(normalizedText)
        val lineCount = calculateLineCount(geometry)
        val lineAmounts = distributeWords(lineCount, geometry.size)
        val lines = splitLines(geometry, lineAmounts)
        return lines
    }

    protected open fun normalizeText(inputText: String): String {
        return inputText.replace('\n', ' ').replace('\t', ' ')
    }

    protected open fun adjustLines(inputLines: ArrayList<Geometry>): ArrayList<Geometry> {
        // To be overwritten by subclass
        return inputLines
    }

    protected open fun createLayoutLine(
        words: Geometry,
        index: Int,
        width: Float,
        attributes: Alignment
    ): LayoutLine {
        return PlainLine(words, width, attributes)
    }

    protected open fun createLayoutLines(
        lines: ArrayList<Geometry>,
        width: Float
    ): MutableList<LayoutLine> {
        return MutableList(lines.size) { index ->
            val line = lines[index]
            val attributes = Alignment(getFontForLine(index, lines[index]))
            val layoutLine = createLayoutLine(line, index, width, attributes)
            // Each line is prepared here, so lines that a subclass adds to the list afterwards
            // must be prepared by that subclass.
            layoutLine.prepare()
            layoutLine
        }
    }

    protected open fun getFontForLine(index: Int, words: Geometry) = fontProvider.next()

    protected fun setLineSpacing(lineSpacing: Float) {
        this.lineSpacing = lineSpacing
    }

    fun setStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    open fun layout(text: String, width: Float): TextDesign {
        val normalizedText = normalizeText(text)
        val geometry = adjustLines(mergeShortLines(normalizedText))
        // Left and right padding are fractions of width. With width 1000 and 0.05 on each side,
        // lines are built for 900, while pageWidth keeps 1000.
        val layoutLines = createLayoutLines(
            geometry,
            width - padding.left * width - padding.right * width
        )
        return TextDesign(
            rawText = normalizedText,
            lineBuffer = geometry,
            padding = padding,
            lineSpacing = lineSpacing,
            layouts = layoutLines,
            backgroundTextStyle = textStyle,
            pageWidth = width
        )
    }

    protected open fun mergeShortLines(text: String): ArrayList<Geometry> {
        val lines = splitIntoLines(text)
        // Merge short lines into a neighbouring line
        do {
            // Find one short line
            var index = -1
            for (i in lines.indices) {
                val line = lines[i]
                // Each pass handles only the first short line; the loop then scans the changed
                // list again.
                if (line.wordCount() < 3) {
                    index = i
                    break
                }
            }
            if (index > -1) {
                val prevLine = lines.getOrNull(index - 1)
                val nextLine = lines.getOrNull(index + 1)
                val prevWordCount = prevLine?.wordCount() ?: Int.MAX_VALUE
                val nextWordCount = nextLine?.wordCount() ?: Int.MAX_VALUE
                // merge into the neighbour with fewer words
                if (prevWordCount < nextWordCount) {
                    prevLine?.addAll(lines.removeAt(index))
                } else {
                    // With no neighbour at all, the safe call skips the whole call, removeAt
                    // included, so a single short line is kept and the loop ends because only one
                    // line remains.
                    nextLine?.addAll(0, lines.removeAt(index))
                }
            }
        } while (index > -1 && lines.size > 1)
        return lines
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Read after the base class's data, in the same order writeToParcel writes it. The state
        // handler and line spacing are not parcelled.
        fontIdentifiers = parcel.createStringArrayList()!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeStringList(fontIdentifiers)
    }

    companion object

    fun update(time: Long) {
        // Forwards the time to every registered random source; HashSet iteration gives no fixed
        // order.
        listeners.forEach { it.onUpdate(time) }
    }
}
