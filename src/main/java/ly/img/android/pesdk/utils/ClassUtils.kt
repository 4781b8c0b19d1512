package ly.img.android.pesdk.utils

import android.content.Context
import android.content.res.Resources

object ClassUtils {

    /**
     * Loads the classes that [entries] name, in their order. An entry is a class name or an array
     * of entries, which is loaded the same way. Names of classes that are not in the program, or
     * that are no [type], are skipped.
     */
    @JvmStatic
    fun <T> recursiveClassArrayLoad(entries: Array<*>, type: Class<T>): Array<Class<out T>> {
        val classes = ArrayList<Class<out T>>()
        loadInto(classes, entries, type)
        @Suppress("UNCHECKED_CAST")
        return classes.toArray(arrayOfNulls<Class<out T>>(classes.size)) as Array<Class<out T>>
    }

    private fun <T> loadInto(classes: MutableList<Class<out T>>, entries: Array<*>, type: Class<T>) {
        for (entry in entries) {
            when (entry) {
                is Array<*> -> loadInto(classes, entry, type)
                is String -> try {
                    val loaded = Class.forName(entry)
                    if (type.isAssignableFrom(loaded)) {
                        classes.add(loaded.asSubclass(type))
                    }
                } catch (e: ClassNotFoundException) {
                    // not part of this program
                }
            }
        }
    }

    /**
     * The colour [colorRes], with its theme attributes resolved in [theme] or else in the theme of
     * [context].
     */
    @JvmStatic
    fun getThemeColor(context: Context, colorRes: Int, theme: Resources.Theme?): Int =
        context.resources.getColor(colorRes, theme ?: context.theme)
}
