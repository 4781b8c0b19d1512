package parceling

import android.os.Parcel

/**
 * Writes and reads values of a known class into parcels.
 */
object ParcelHelper {
    @JvmStatic
    fun writeValue(parcel: Parcel, value: Any?, valueClass: Class<*>?) {
        parcel.writeValue(value)
    }

    @JvmStatic
    fun readValue(parcel: Parcel, valueClass: Class<*>?): Any? =
        parcel.readValue((valueClass ?: ParcelHelper::class.java).classLoader ?: ParcelHelper::class.java.classLoader)

    /**
     * A class that can be created for the given collection type: the type itself, or a list or
     * set class for an interface or abstract type.
     */
    @JvmStatic
    fun concreteClassOf(valueClass: Class<*>): Class<*> = when {
        !valueClass.isInterface && !java.lang.reflect.Modifier.isAbstract(valueClass.modifiers) -> valueClass
        Set::class.java.isAssignableFrom(valueClass) -> LinkedHashSet::class.java
        else -> ArrayList::class.java
    }
}
