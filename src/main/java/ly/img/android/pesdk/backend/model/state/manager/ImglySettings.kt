package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import parceling.ParcelHelper
import parceling.SimpleParcelable
import app.state2.ValueHolder
import tools.ToolType

/**
 * Default implementation of the Settings class. 
 * This class mostly support Hot swappable settings,
 * unlocking each feature if needed.
 * It also hold a serialisation system.
 * This Serialisation system save and restore the full internally held setting of this object.
 * This helps us to save and restore states via serialisable way.
 */
abstract class ImglySettings : Settings<Enum<*>> {
    var isRevertible: Boolean = false
        private set

    /** List that holds all properties in the order of their initialization. */
    private val settingProperties = mutableListOf<SettingProperty<*>>()

    /**
     * Return either a new or cached array of changeFlags.
     * If new array is created, it is store in 'changeFlagsLazy'.
     *
     * @see changeFlags
     * @see settingProperties
     */
    private val changeFlagsLazy = lazy {
        // The array size is fixed at first access; properties registered after that have no flag.
        // Each flag starts as that property's isTracked.
        Array(settingProperties.size) {
            settingProperties[it].isTracked
        }
    }

    /**
     * Get the lazy change flags array.
     *
     * @see changeFlagsLazy
     * @see settingProperties
     */
    protected val changeFlags by changeFlagsLazy

    /**
     * Defines if a feature is unlocked by default i.e. does not require a license.
     *
     * @return true if unlocked by default
     */
    protected open fun isUnlockedByDefault() = true

    /**
     * Defines if a setting property, which is annotated with a tool name, is unlocked for the
     * tool with the given tool name.
     * This method will be invoked for each change of tool and for each initial property
     * that has an annotation.
     *
     * @param toolType the enum of ToolType to check in licenses.
     * @return true if unlocked for given tool name.
     */
    protected open fun isUnlockedFor(toolType: ToolType?): Boolean = isUnlockedByDefault()

    /**
     * The base class updates first, then each property re-checks isUnlockedFor for its tool.
     */
    override fun updateLockStates() {
        super.updateLockStates()
        settingProperties.forEach {
            it.updateLockState()
        }
    }

    /**
     * Override to return true if internal objects/states are changed.
     *
     * @return true if any internal object was changed since last State seal.
     */
    override fun checkRevertible(): Boolean {
        for (i in 0..settingProperties.lastIndex) {
            if (settingProperties[i].needsRevert()) {
                return true
            }
        }

        return false
    }

    /**
     * Save all internal objects/states and return them as array.
     *
     * @return saved states in an array in the same order they have been added.
     * @see SaveState
     */
    protected fun dump(): Array<Any?> {
        // The result is indexed like settingProperties; applyDump expects the same length and
        // order.
        return Array(settingProperties.size) { settingProperties[it].copyValue() }
    }

    /**
     * Return an instance of the current object and keep the state of the object saved.
     *
     * @return a clone of the current object
     * @throws CloneNotSupportedException
     * @see dump
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Restore saved current state. This will be done by using the saved states in the array.
     *
     * @param dump saved states from dump() method.
     * @return true if int values have changed
     * @see dump
     */
    protected fun applyDump(dump: Array<Any?>): Boolean {
        var changes = false
        settingProperties.forEachIndexed { index, value ->
            if (value.restoreValue(dump[index]) || changes) {
                changes = true
            }
        }
        return changes
    }

    /**
     * Flatten the current instance as a parcelable in the given destination.
     * This is done by writing all saved cache objects in the given parcel.
     *
     * @param dest the Parcel in which the object is written.
     * flags must always be 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        // The count comes first so the parcel constructor knows how many entries to read back.
        dest.writeInt(settingProperties.size)

        // One entry is written per property in registration order, which is the only key used to
        // match entries on restore.
        settingProperties.forEach { prop ->
            dest.writeParcelable(ParcelCache(prop), 0)
        }

    }

    /**
     * Caching file to store the last import values.
     */
    // This list HAS to be private and should not be exposed!
    private val parcelCaches: MutableList<ParcelCache?> = mutableListOf()

    /**
     * Restore an instance of Settings in the given parcel.
     * This will access the tmp cache object stored in parcelCaches and restore
     * the instance variables.
     *
     * @param parcel the parcel in which the objects are saved.
     */
    protected constructor(parcel: Parcel?) : super(parcel) {
        // A null parcel leaves the instance with its initial values.
        if (parcel == null) return

        val cacheClassLoader = ParcelCache::class.java.classLoader
        // A count of zero or less reads no entries.
        parcel.readInt().let { size ->
            if (size > 0) {
                repeat(size) {
                    parcelCaches.add(parcel.readParcelable(cacheClassLoader))
                }
            }
        }

        // Only delegates already registered at this point are restored here; delegates created
        // later pick up their entry in their own init block.
        settingProperties.mapIndexed { index, value ->
            value.restoreFromParcelCache(parcelCaches[index]!!)
            // The entry is cleared after use so the cache does not keep the restored value alive.
            parcelCaches[index] = null
        }
    }

    /**
     * Constructor for Settings.
     */
    constructor()

    /**
     * Abstract base class for SettingDelegates that saves a ParcelCache or restore it.
     *
     * @param T Return type of this property.
     */
    protected interface SettingProperty<T : Any?> {
        fun needsRevert(): Boolean
        operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T
        operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, newValue: T)
        val valueClass: Class<*>?
        fun restoreValue(savedValue: Any?): Boolean
        fun copyValue(): Any?
        fun restoreFromParcelCache(parcelCache: ParcelCache)
        val isTracked: Boolean
        fun updateLockState()
        val value: T
    }

    /**
     * Helper class to save all objects value as a parcelable.
     */
    protected class ParcelCache : SimpleParcelable {
        private val valueClass: Class<*>?
        val cachedValue: Any?

        constructor(parcel: Parcel) {
            // A missing or non-class entry yields null, and the value is then read without a
            // class.
            valueClass = parcel.readSerializable() as? Class<*>
            cachedValue = ParcelHelper.readValue(parcel, valueClass)
        }

        constructor(value: SettingProperty<*>) {
            valueClass = value.valueClass
            // The value is stored only when a class is known; otherwise null is written.
            cachedValue = valueClass?.let { value.value }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(valueClass)
            ParcelHelper.writeValue(dest, cachedValue, valueClass)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ParcelCache> = object :
                    Parcelable.Creator<ParcelCache> {
                override fun createFromParcel(source: Parcel): ParcelCache {
                    return ParcelCache(source)
                }

                override fun newArray(size: Int): Array<ParcelCache?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Base Class for a Property delegate for a setting.
     */
    protected inner class SettingDelegate<T : Any?>(
            initialValue: T,
            override val valueClass: Class<*>? = null,
            private val revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
            override val isTracked: Boolean = true,
            private val callOnChange: Array<String> = emptyArray(),
            private val toolType: ToolType? = null,
            private val beforeCopy: (() -> Unit)? = null,
            private val afterCopy: (() -> Unit)? = null,
            private val beforeRestore: (() -> Unit)? = null,
            private val afterRestore: (() -> Unit)? = null
    ) : SettingProperty<T> {

        private var currentValue: T = initialValue

        override val value: T get() = currentValue

        /**
         * Properties are matched to parcel entries only by position, so subclasses must create
         * their delegates in the same order each time. An entry read before this delegate existed
         * is applied here, then cleared so it is used only once.
         */
        init {
            val index = settingProperties.size

            // Restore a value that was read from a parcel before this property was created.
            parcelCaches.getOrNull(settingProperties.size)?.let { parcelCache ->
                restoreFromParcelCache(parcelCache)
                parcelCaches[index] = null
            }

            settingProperties.add(this)

            // Becomes true once any delegate has a strategy other than NONE and is never reset.
            isRevertible = isRevertible || revertStrategy != RevertStrategy.NONE
        }

        private val originalValue: T = initialValue
        private var lockState = LockState.UNINITIALIZED

        /**
         * Nothing counts as changed until a lock state has been set, and a locked property is
         * never reverted.
         */
        override fun needsRevert(): Boolean = when (lockState) {
            LockState.UNINITIALIZED -> false
            LockState.LOCKED -> false
            LockState.UNLOCKED -> isTracked && originalValue != value
        }

        /**
         * While locked, the getter serves the initial value, because updateLockState discards the
         * current one.
         */
        override fun getValue(thisRef: Settings<*>, property: KProperty<*>): T {
            return when (lockState) {
                LockState.UNINITIALIZED -> value
                LockState.UNLOCKED -> value
                else -> originalValue
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun setValue(thisRef: Settings<*>, property: KProperty<*>, newValue: T) {
            // Before the first lock update, values are stored without change notifications; once
            // unlocked, each name in callOnChange is notified; while locked, the write is dropped.
            when (lockState) {
                LockState.UNINITIALIZED -> {
                    currentValue = newValue
                }
                LockState.UNLOCKED -> {
                    currentValue = newValue
                    callOnChange.forEach {
                        notifyStateChanged(it)
                    }
                }
                LockState.LOCKED -> {
                    // TODO: Use Log.w instead?
                    Log.i("Settings", "INFO: Your current licence, doesn't allow editing " + thisRef::class.java.simpleName + ". Your changes are ignored")
                }
            }
        }

        override fun copyValue(): Any? {
            // afterCopy runs even when copying throws, so the hooks always come in pairs.
            beforeCopy?.invoke()
            try {
                return SaveState.copyValueByStrategy(value, revertStrategy)
            } finally {
                afterCopy?.invoke()
            }
        }

        override fun restoreValue(savedValue: Any?): Boolean {
            beforeRestore?.invoke()
            try {
                // The copy is made before branching; the list and NONE strategies do not use it.
                val copiedValue = SaveState.copyValueIfCloned(savedValue, revertStrategy)

                if (revertStrategy == RevertStrategy.SETTINGS_LIST_REVERT) {
                    @Suppress("UNCHECKED_CAST")
                    val restoreTargetList = (value as MutableList<Settings<*>>).also {
                        it.clear()
                    }

                    @Suppress("UNCHECKED_CAST")
                    (savedValue as List<*>).let {
                        it.forEach {
                            if (it is SaveState.ListHistoryItem) {
                                (it).restoreLayerState()
                                restoreTargetList.add((it).layerSettings)
                            }
                        }
                    }
                } else if (revertStrategy == RevertStrategy.REVERTIBLE_INTERFACE) {
                    @Suppress("UNCHECKED_CAST")
                    (value as? ValueHolder<Any?>)?.setValue(copiedValue)
                } else {
                    when (revertStrategy) {
                        RevertStrategy.NONE -> {
                            // Do nothing
                        }
                        else -> {
                            @Suppress("UNCHECKED_CAST")
                            setCurrentValue(copiedValue as T)
                        }
                    }
                }
            } finally {
                afterRestore?.invoke()
            }

            // Reports a change for every call, whether or not the value differs.
            return true
        }

        fun setCurrentValue(newValue: T) {
            currentValue = newValue
        }

        override fun restoreFromParcelCache(parcelCache: ParcelCache) {
            // Without a value class nothing is restored and the initial value stays.
            valueClass?.let {
                // Collections are rebuilt in a new concrete instance, so the restored setting does
                // not share the cached collection. A cached value that is not a collection leaves
                // it empty.
                if (Collection::class.java.isAssignableFrom(valueClass)) {
                    val collection = ParcelHelper.concreteClassOf(valueClass).newInstance() as MutableCollection<*>
                    (parcelCache.cachedValue as? Collection<*>)?.let {
                        @Suppress("UNCHECKED_CAST")
                        (collection as MutableCollection<Any?>).addAll(it)
                    }
                    setCurrentValue(collection as T)
                } else {
                    setCurrentValue(parcelCache.cachedValue as T)
                }
            }
        }

        override fun updateLockState() {
            lockState = when {
                isUnlockedFor(toolType) -> LockState.UNLOCKED
                else -> {
                    // Locking discards the current value, so an edit made before locking is not
                    // kept after a later unlock.
                    currentValue = null as T
                    LockState.LOCKED
                }
            }
        }
    }

    /**
     * Defines if this is an unlocked or locked feature.
     */
    private enum class LockState {
        UNLOCKED, LOCKED, UNINITIALIZED
    }
}
