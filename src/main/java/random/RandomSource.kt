package random

import kotlin.random.Random

/**
 * Receives the seed of a layout run, see TextLayout.update.
 */
interface UpdateListener {
    fun onUpdate(time: Long)
}

/**
 * Adds this source to [listeners], so that every update reseeds it, and returns it.
 */
fun <T : UpdateListener> T.register(listeners: MutableSet<UpdateListener>): T {
    listeners.add(this)
    return this
}

/**
 * Pseudo random numbers that repeat for the same seed: after onUpdate(seed) the sequence is
 * always the same one.
 */
open class RandomSource : UpdateListener {
    private var random = Random(0)

    override fun onUpdate(time: Long) {
        random = Random(time)
    }

    /**
     * A number from 0 until [until] (exclusive).
     */
    fun nextInt(until: Int): Int = random.nextInt(until)

    /**
     * A number of [range], both ends included.
     */
    fun nextInRange(range: IntRange): Int = random.nextInt(range.first, range.last + 1)
}

/**
 * Draws numbers from the range that [range] gives at the time of the draw.
 */
class RandomRange(private val range: () -> IntRange) : RandomSource() {
    fun next(): Int = nextInRange(range())
}

/**
 * True in [chances] of [outOf] draws.
 */
class RandomChance(private val outOf: Int, private val chances: Int) : RandomSource() {
    fun next(): Boolean = nextInt(outOf) < chances
}

/**
 * Picks one item of the list that [items] gives at the time of the pick.
 */
open class ListPicker<T>(private val items: () -> List<T>) : RandomSource() {
    fun next(): T {
        val list = items()
        return list[nextInt(list.size)]
    }
}

/**
 * Picks one item of the array that [items] gives at the time of the pick.
 */
class RandomPicker<T>(items: () -> Array<T>) : ListPicker<T>({ items().asList() })
