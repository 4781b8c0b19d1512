package words

import java.util.Locale

/**
 * The words of a text, in order: the whole text, or the words of one line.
 */
class Geometry : ArrayList<String> {
    constructor() : super()

    constructor(words: Collection<String>) : super(words)

    /**
     * Appends the words of [text]; any run of whitespace separates two words.
     */
    fun splitWords(text: String) {
        text.split(WHITESPACE).filterTo(this) { it.isNotEmpty() }
    }

    fun wordCount(): Int = size

    /**
     * The letters of all words, without the spaces between them.
     */
    fun charCount(): Int = sumOf { it.length }

    /**
     * Script fonts read badly in capitals, so each word keeps only its first letter upper case.
     */
    fun forScriptFont(): Geometry = Geometry(map { word ->
        word.lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
    })

    /**
     * The words joined by single spaces, as a line shows them.
     */
    fun text(): String = joinToString(" ")

    /**
     * The same words in the same order.
     */
    fun isEqualTo(other: Any?): Boolean = other is Geometry && this == other

    companion object {
        private val WHITESPACE = Regex("\\s+")
    }
}
