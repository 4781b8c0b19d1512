package app.option

import option.SeparatorOption

/**
 * Fills an option list from groups of options: the non-empty groups in order, a separator between
 * two of them.
 */
object OptionListUtils {
    /** Kind of the separators, which no tool handles. */
    private const val SEPARATOR_KIND = -1

    @JvmStatic
    fun <T : ModeImageOption> addGroups(list: MutableList<in ModeImageOption>, groups: List<List<T>>) {
        groups.filter { it.isNotEmpty() }.forEachIndexed { index, group ->
            if (index > 0) {
                list.add(SeparatorOption(SEPARATOR_KIND))
            }
            list.addAll(group)
        }
    }
}
