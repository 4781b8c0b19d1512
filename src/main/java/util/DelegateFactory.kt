package util

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegates.
 */
object DelegateFactory {
    /**
     * A property that holds its value weakly, so it does not keep the value alive; it reads as null
     * once the value is collected.
     */
    @JvmStatic
    fun <T : Any> create(value: T?): ReadWriteProperty<Any?, T?> = object : ReadWriteProperty<Any?, T?> {
        private var reference = WeakReference(value)

        override fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            reference = WeakReference(value)
        }
    }
}
