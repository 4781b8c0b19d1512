package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.UnitConverter;

import core.UnsupportedStrategyException;

import words.Geometry;

import app.state2.ValueHolder;

/**
 * Abstract class with the functionality to revert the state.
 * All subclasses need to have a constructor with no parameters.
 * <p>
 * Fields that should be saved and reverted are marked with {@link RevertibleField}.
 */
public abstract class Settings<EventEnum extends Enum<?>> extends StateModel<EventEnum>
        implements Cloneable, Parcelable {

    /**
     * className is the simple name of the runtime subclass. markKeyChanged uses it as the prefix
     * that identifies this object's own event keys.
     */
    private String className = getClass().getSimpleName();
    /**
     * This key is announced after a revert. markKeyChanged never records it, so announcing it
     * never adds it to the pending set.
     */
    private String revertedKey = className + ".STATE_REVERTED";

    /**
     * Maps each annotated field of the runtime class to its annotation. Collecting again puts the
     * same Field keys, which replace their entries rather than adding duplicates.
     */
    protected Map<Field, RevertibleField> revertibleFields = new ConcurrentHashMap<>();
    SaveState lastSaveState = null;
    private boolean cloned = false;
    private Lock lock = new ReentrantLock(true);
    /**
     * Holds the event keys seen for this object. When a revert changes something they are
     * announced again with isRevertEvent set. Guarded by lock.
     */
    private HashSet<String> pendingRevertKeys = new HashSet<>();
    /**
     * This must stay below the revertibleFields initializer, because field initializers run in
     * order and collectRevertibleFields fills that map. It also runs before any subclass field is
     * initialized, which is why onManagerAttached computes it again.
     */
    private boolean revertible = collectRevertibleFields();

    public Settings() {
    }

    /**
     * Creates the settings from the given parcel.
     *
     * @param in the parcel with the state of this object
     */
    protected Settings(Parcel in) {
        super(in);
    }

    /**
     * @param eventEnumClass the event enum class of these settings
     */
    @Deprecated
    public Settings(Class<? extends Enum> eventEnumClass) {
        super(eventEnumClass);
    }

    /**
     * The pending keys are copied under the lock and replayed outside it. markKeyChanged adds to
     * the same set, so replaying while iterating the live set would modify it mid-iteration.
     */
    private void applyPendingReverts() {
        lock.lock();
        HashSet<String> hashSet = new HashSet<>(pendingRevertKeys);
        lock.unlock();

        for (String key : hashSet) {
            markKeyChanged(key, true);
        }

        // Ends with the revert key itself. markKeyChanged skips it, so it is never queued.
        notifyStateChanged(revertedKey);
    }

    /**
     * Only fields declared directly in the runtime class are seen; superclass fields are not
     * collected. A field whose annotation read or setAccessible fails is logged and left out. The
     * result says whether the settings can be reverted.
     */
    private boolean collectRevertibleFields() {
        Class<? extends Settings> klass = this.getClass();
        Field[] fields = klass.getDeclaredFields();

        for (Field field : fields) {
            RevertibleField revertible = null;
            try {
                boolean hasAnnotation = false;
                for (Annotation anno : field.getDeclaredAnnotations()) {
                    if (anno.annotationType() == RevertibleField.class) {
                        revertible = (RevertibleField) anno;
                        hasAnnotation = true;
                        break;
                    }
                }
                if (hasAnnotation) {
                    field.setAccessible(true);
                    revertibleFields.put(field, revertible);
                }
            } catch (Exception e) {
                Log.w("Settings", "ValueField \"" + field.getName() + "\" is not revertible.", e);
            }
        }

        // ImglySettings can also be revertible without annotated fields.
        return revertibleFields.size() > 0
                || this instanceof ImglySettings && ((ImglySettings) this).isRevertible();
    }

    /**
     * Returns, if the {@link Settings} is a copy created by {@link #copyState()}.
     *
     * @see Settings#copyState()
     */
    @Override
    public boolean isCloned() {
        return cloned;
    }

    /**
     * Collects the revertible values of the implementing class again.
     *
     * @param stateHandler the manager that have requested the attachment
     */
    @Override
    protected void onManagerAttached(StateHandler stateHandler) {
        super.onManagerAttached(stateHandler);
        // Recomputed because the first result came from a field initializer of this base class,
        // before subclass fields and ImglySettings values were set.
        revertible = collectRevertibleFields();
    }

    /**
     * Creates an SaveState of the current Settings with it the Settings
     * can be revert to the saved state.
     *
     * @return the instance of the current SaveState, or null if this Settings is not revertible
     */
    public SaveState createSaveState() {
        return revertible ? new SaveState(this) : null;
    }

    /**
     * Copies the current Settings by cloning it and marks the copy as cloned.
     * If cloning is not supported, this instance is returned.
     *
     * @param <StateClass> settings class to copy {@link StateModel}
     * @return the copy of the current Settings
     */
    @SuppressWarnings("unchecked")
    public <StateClass extends Settings<?>> StateClass copyState() {
        try {
            // A successful clone is flagged so that revertToState ignores the copy. Without clone
            // support the same instance comes back unflagged, so the result is not always a
            // distinct object.
            Settings copy = (Settings) clone();
            copy.cloned = true;
            return (StateClass) copy;
        } catch (CloneNotSupportedException e) {
            return (StateClass) this;
        }
    }

    abstract public boolean checkRevertible();

    /**
     * Returns true if this {@link Settings} has some {@link RevertibleField} or
     * {@link ImglySettings#hasRevertibleValues()} is true.
     *
     * @return true if this Settings is revertible.
     * @see RevertibleField
     */
    public boolean isRevertible2() {
        return revertible;
    }

    /**
     * Called when the source is loaded ({@code LoadState.IS_READY}): settings that depend on the
     * source take it over here.
     */
    public void syncWithLoadState() {
    }

    /**
     * Whether a change of these settings needs the video composition to be rebuilt.
     */
    public boolean needsCompositionUpdate() {
        return false;
    }

    /**
     * Whether the trim of the given tool is forced to its range.
     */
    public boolean isForceTrimActive(tools.ToolType toolType) {
        return false;
    }

    /**
     * Called when these settings are removed from the {@link SettingsList}.
     */
    public void onRelease() {
    }

    /**
     * Reverts the settings state to the given save state.
     * Does nothing on a cloned copy.
     *
     * @param saveState an state to revert to.
     */
    public void revertToState(SaveState saveState) {
        if (cloned) {
            return;
        }

        // This is checked before the null save state, so a non-revertible object throws even when
        // given null.
        if (!revertible) {
            throw new RuntimeException("\n The Settings class \"" + getClass()
                    + "\" is not revertible please check #isRevertible()");
        }

        if (saveState == null) {
            Log.w("Settings", "A revert without a saveState are ignored.");
            return;
        }

        // hasChangesIn writes the saved values back and reports whether anything differed. The
        // pending keys are replayed only in that case.
        if (saveState.hasChangesIn(this)) {
            applyPendingReverts();
        }
    }

    /**
     * Add this state to the settings history state.
     */
    public void pushToHistory() {
        // Released or non-revertible settings leave the history untouched. lastSaveState keeps the
        // state that was pushed.
        if (!released && revertible) {
            lastSaveState = new SaveState(this);
            //noinspection unchecked
            getStateModel(HistoryState.class).addSettingsState(this.getClass(), lastSaveState);
        }
    }

    /**
     * Whether the values differ from the state that was added to the history when the editor took
     * these settings over; false where none was added.
     */
    public boolean hasChanges() {
        return lastSaveState != null && lastSaveState.hasDifferencesFrom(new SaveState(this));
    }

    /**
     * Called when this Settings State should notify about a change.
     *
     * @param key The key that have a change happened.
     */
    @Override
    protected void notifyStateChanged(String key) {
        // Routed through markKeyChanged with isRevertEvent false, so ordinary changes are also
        // recorded for replay after a revert.
        markKeyChanged(key, false);
    }

    /**
     * Default implementation. If you overwrite this also the parcel writer must be aware of it.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected void markKeyChanged(String key, boolean isRevertEvent) {
        // Records only keys of the form className followed by '.' or '_' and more text. With
        // className "FooSettings": "FooSettings.COLOR" and "FooSettings_A" are recorded.
        // "FooSettingsBar.COLOR", "FooSettings" alone and "FooSettings.STATE_REVERTED" are not.
        // The length test keeps charAt in range.
        if (key.startsWith(className)
                && key.length() > className.length()
                && !key.equals(revertedKey)) {

            // Check if the charAt(length) is part of a key path.
            if (key.charAt(className.length()) == '.'
                    || key.charAt(className.length()) == '_') {

                lock.lock();
                pendingRevertKeys.add(key);
                lock.unlock();
            }
        }

        // Every key is passed on, whether recorded or not.
        super.markKeyChanged(key, isRevertEvent);
    }

    /**
     * This helper method looks up the given settings class with a cast to the same class.
     *
     * @param settingsClass the settings class to find
     * @param <StateClass>  the settings class to find
     * @return the instance of the loaded state model
     */
    @SuppressWarnings("unchecked")
    public <StateClass extends Settings> StateClass getSettings2(Class<StateClass> settingsClass) {
        return (StateClass) super.getStateModel(settingsClass);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Contains the state to revert to.
     * A state is a collection of the values with {@link RevertibleField} annotation form the
     * the defined {@link Settings} class.
     * All {@link Settings} values witch are not defined will not be available.
     */
    public static class SaveState extends HashMap<String, Object> {
        private String settingsClassName;
        private HashSet<String> markerKeys = new HashSet<>();
        private Object[] indexedValues = null;
        private Boolean[] indexedFlags = null;

        /**
         * Keys are field names of the runtime class, and values are copies made by each field's
         * strategy. ImglySettings also contribute their indexed values and the flags that say
         * which indices take part in comparisons.
         */
        SaveState(Settings<?> settings) {
            super();

            this.settingsClassName = settings.getClass().toString();
            captureValues(settings);

            if (settings instanceof ImglySettings) {
                ImglySettings sourceSettings = (ImglySettings) settings;
                indexedValues = sourceSettings.dump();
                indexedFlags = sourceSettings.getChangeFlags();
            }
        }

        /**
         * Used to make a deep copy of the given value. By putting it in to an
         * parcel and read it out again. The given Parcelable must implement a proper cloning.
         *
         * @param value Parcelable to get cloned
         * @return the cloned Parcelable
         */
        public static Object deepCopyValue(Object value) {
            // Copies by a round trip through a Parcel. Only types Parcel.writeValue supports can
            // be copied; others make it throw. The value's own class loader is used to read it
            // back.
            if (value != null) {
                Parcel parcel = Parcel.obtain();
                parcel.writeValue(value);
                parcel.setDataPosition(0);
                Object copy = parcel.readValue(value.getClass().getClassLoader());
                parcel.recycle();
                return copy;
            }
            return null;
        }

        /**
         * Used to get a save State of the given {@link Settings}' list value.
         *
         * @param valueClass {@link Settings} list value to get the save state from
         * @return save state of the given {@link Settings}' list value.
         */
        public static Object copyListValue(Object valueClass) {
            // Each element must be an AbsLayerSettings, or the cast throws. The result holds the
            // same layer instances, each paired with its own save state, not copies of the layers.
            if (valueClass == null) {
                return null;
            } else if (valueClass instanceof List) {
                List src = (List) valueClass;
                List dest = new ArrayList(src.size());
                for (Object layerSettings : src) {
                    dest.add(new ListHistoryItem((AbsLayerSettings) layerSettings));
                }
                return dest;
            }
            throw new RuntimeException("SETTINGS_LIST_REVERT Strategy for type " + valueClass.getClass() + " is not possible");
        }

        /**
         * Used to get a save State of the given {@link Settings}' value, with the given {@link RevertStrategy}
         *
         * @param value    {@link Settings} value to get the save state from
         * @param strategy strategy to use
         * @return save State of the given {@link Settings}' value
         * depends on the given {@link RevertStrategy}
         */
        protected static Object copyValueByStrategy(Object value, RevertStrategy strategy) {
            // A null result means nothing is stored for the field. Null values and the NONE
            // strategy are both left out of the save state.
            if (value == null) {
                return null;
            }
            switch (strategy) {
                case NONE:
                    return null;
                case PRIMITIVE:
                    // The reference itself is kept, so a mutable object changes along with the
                    // saved entry.
                    return value;
                case CLONE_REVERT:
                    return deepCopyValue(value);
                case SETTINGS_LIST_REVERT:
                    return copyListValue(value);
                case REVERTIBLE_INTERFACE:
                    // Stores the holder's current content, not the holder. restoreValues writes it
                    // back into the live holder.
                    return ((ValueHolder) value).getValue();
            }
            throw new UnsupportedStrategyException("Strategy: " + strategy.name());
        }

        private void captureValues(Settings<?> targetSettings) {
            for (Map.Entry<Field, RevertibleField> revertibleFieldEntry
                    : targetSettings.revertibleFields.entrySet()) {
                Field field = revertibleFieldEntry.getKey();
                RevertibleField revertibleField = revertibleFieldEntry.getValue();

                try {
                    Object value = field.get(targetSettings);
                    RevertStrategy strategy = revertibleField.strategy();

                    Object copy = copyValueByStrategy(value, strategy);
                    // Marker keys are recorded only for values that are actually stored.
                    if (copy != null) {
                        if (revertibleField.isNonHasChangesMarker()) {
                            markerKeys.add(field.getName());
                        }

                        put(field.getName(), copy);
                    }
                } catch (IllegalAccessException e) {
                    Log.w("Settings", "Value \"" + field.getName() + "\" is not readable.", e);
                }
            }
        }

        private boolean restoreValues(Settings<?> sourceSettings) {
            boolean hasChanges = false;

            for (Map.Entry<Field, RevertibleField> fieldEntry
                    : sourceSettings.revertibleFields.entrySet()) {

                Field field = fieldEntry.getKey();
                RevertibleField revertibleField = fieldEntry.getValue();

                if (revertibleField.isOnlyHasChangesMarker()
                        || revertibleField.strategy() == RevertStrategy.NONE) {
                    // The Marker fields will only detect if changes where there, so there values
                    // must be not reverted
                    continue;
                }

                try {
                    String name = field.getName();
                    // A field missing from the map reads as null here.
                    Object savedValue = get(name);
                    Object oldValue = field.get(sourceSettings);
                    RevertStrategy strategy = revertibleField.strategy();
                    // Holders and layer lists are compared in the form they are stored in.
                    Object currentValue = strategy == RevertStrategy.REVERTIBLE_INTERFACE
                            || strategy == RevertStrategy.SETTINGS_LIST_REVERT
                            ? copyValueByStrategy(oldValue, strategy) : oldValue;

                    if (valuesDiffer(currentValue, savedValue, name)) {
                        hasChanges = true;

                        // revert
                        if (revertibleField.strategy() == RevertStrategy.CLONE_REVERT) {
                            // Copied again so the saved entry stays untouched and the same state
                            // can be reverted to more than once.
                            field.set(sourceSettings, deepCopyValue(savedValue));
                        } else if (revertibleField.strategy() == RevertStrategy.REVERTIBLE_INTERFACE) {
                            // The live holder keeps its identity and receives the saved content. A
                            // null holder is left as it is.
                            ValueHolder holder = (ValueHolder) oldValue;
                            if (oldValue != null) {
                                holder.setValue(savedValue);
                            }
                        } else if (revertibleField.strategy() == RevertStrategy.SETTINGS_LIST_REVERT) {
                            // The live list is refilled in place, so anything holding the list
                            // reference sees the restored layers. Each saved layer is first
                            // reverted to its own save state. A null live list is left alone.
                            if (savedValue instanceof List) {
                                List sourceList = (List) field.get(sourceSettings);
                                if (sourceList != null) {
                                    sourceList.clear();
                                    for (Object layerSettings : (List) savedValue) {
                                        if (layerSettings instanceof ListHistoryItem) {
                                            ListHistoryItem listHistoryItem = (ListHistoryItem) layerSettings;

                                            listHistoryItem.restoreLayerState();
                                            sourceList.add(listHistoryItem.layerSettings);
                                        }
                                    }
                                }
                            }
                        } else {
                            // primitive and other non copied Object
                            if (!(field.getType().isPrimitive() && savedValue == null)) {
                                // Primitive fields cannot be set to null, so a missing saved value
                                // leaves them unchanged.
                                field.set(sourceSettings, savedValue);
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    Log.w("Settings", "Value \"" + field.getName() + "\" is not revertible.", e);
                }
            }

            return hasChanges;
        }

        /**
         * Used to recreate a deep copy, if this field should cloned, if not just the reference
         * will returned.
         *
         * @param value field value to clone
         * @return a deep copy or the same value
         */
        protected static Object copyValueIfCloned(Object value, RevertStrategy strategy) {
            return strategy == RevertStrategy.CLONE_REVERT ? deepCopyValue(value) : value;
        }

        /**
         * Exactly one null differs. Lists compare element by element in order. Maps compare each
         * key of obj1 against obj2.get. Sets compare by size and contains. Layer settings of the
         * same class count as equal. Settings compare by class, then by fresh save states.
         * Anything else is checked by identity, equals, UnitConverter.areEqual and
         * Geometry.isEqualTo, and differs if none of these match. The name argument plays no part
         * in the result.
         */
        private boolean valuesDiffer(Object obj1, Object obj2, String name) {

            if ((obj1 == null || obj2 == null) && obj1 != obj2) {
                // One of the fields is null and the other is different.
                return true;
            } else {
                // Both fields are not null we need to compare it.
                if (obj1 instanceof List && obj2 instanceof List) {
                    final List list1 = (List) obj1;
                    final List list2 = (List) obj2;
                    if (list1.size() == list2.size()) {
                        final int size = list1.size();

                        for (int i = 0; i < size; i++) {
                            Object value1 = list1.get(i);
                            Object value2 = list2.get(i);
                            if (valuesDiffer(value1, value2, name)) {
                                return true;
                            }
                        }
                    } else {
                        return true;
                    }
                } else if (obj1 instanceof Map && obj2 instanceof Map) {
                    final Map map1 = (Map) obj1;
                    final Map map2 = (Map) obj2;
                    // A key missing from map2 reads as null, so it differs unless map1 also maps
                    // that key to null.
                    if (map1.size() == map2.size()) {
                        for (Object key : map1.keySet()) {
                            Object value1 = map1.get(key);
                            Object value2 = map2.get(key);
                            if (valuesDiffer(value1, value2, name)) {
                                return true;
                            }
                        }
                    } else {
                        return true;
                    }
                } else if (obj1 instanceof Set && obj2 instanceof Set) {
                    final Set set1 = (Set) obj1;
                    final Set set2 = (Set) obj2;
                    if (set1.size() == set2.size()) {
                        for (Object item : set1) {
                            if (!set2.contains(item)) {
                                return true;
                            }
                        }
                    } else {
                        return true;
                    }
                } else if (obj1 instanceof AbsLayerSettings
                        && obj2 instanceof AbsLayerSettings
                        && obj1.getClass() == obj2.getClass()) {

                    // Compare the content again is not useful otherwise the termination criteria
                    // will never reached.
                    return false;
                } else if (obj1 instanceof Settings && obj2 instanceof Settings) {

                    // Builds new save states of both settings, so nested settings are compared by
                    // their revertible values.
                    boolean differ =
                            obj1.getClass() != obj2.getClass() || new Settings.SaveState(
                                    (Settings) obj1)
                                    .hasDifferencesFrom(new Settings.SaveState((Settings) obj2));
                    return differ;
                } else if (obj1 == obj2) {
                    // same instance or both null
                    return false;
                } else if (obj1.equals(obj2)) {
                    return false;
                } else if (UnitConverter.areEqual(obj1, obj2)) {
                    return false;
                } else {
                    // Now we compare the values of the given fields
                    if (obj1 instanceof Geometry && obj2 instanceof Geometry) {
                        if (!((Geometry) obj1).isEqualTo(obj2)) {
                            return true;
                        }
                    } else {
                        // Notice: Primitive and other non revertible Objects
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Compare this saved state and return true if
         * other SaveState field have a different value as this.
         * Note that the "other" must be from the same settings class. But
         * this is it not checked again.
         *
         * @param otherSaveState The other SaveState to compare with
         * @return True if are Differencins
         */
        public boolean hasDifferencesFrom(SaveState otherSaveState) {
            if (otherSaveState == null) {
                return true;
            }

            Set<Entry<String, Object>> entries = entrySet();
            // Marker keys still count in this size check, even though their values are skipped
            // below.
            if (entries.size() != otherSaveState.entrySet().size()) {
                return true;
            }

            for (Map.Entry<String, Object> entry : entries) {

                //noinspection SuspiciousMethodCalls
                if (!markerKeys.contains(entry.getKey())) {

                    Object value1 = entry.getValue();
                    Object value2 = otherSaveState.get(entry.getKey());

                    if (valuesDiffer(value1, value2, entry.getKey())) {
                        return true;
                    }
                }
            }

            // Only indices whose compare flag is true are compared. The other state's array is
            // read at the same indices, so both states must come from the same settings class.
            for (int i = 0; indexedValues != null && i < indexedValues.length; i++) {
                if (!indexedFlags[i]) {
                    continue;
                }

                Object value1 = indexedValues[i];
                Object value2 = otherSaveState.indexedValues[i];

                if (valuesDiffer(value1, value2, "Value at index:" + i)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Reverts the given settings to this saved state.
         *
         * @return true if there where changes between the saved state and the given settings
         */
        public boolean hasChangesIn(Settings<?> extSettings) {
            // Annotated fields are reverted first, then the indexed values.
            boolean hasChanges = restoreValues(extSettings);

            if (extSettings instanceof ImglySettings) {
                // revertToValues comes first so it runs even when the fields already changed. With
                // hasChanges first, || would skip it.
                hasChanges = ((ImglySettings) extSettings).applyDump(indexedValues)
                        || hasChanges;
            }

            return hasChanges;
        }

        /**
         * Returns the number of indexed values, if there are any.
         *
         * @return int
         */
        @Override
        public int size() {
            // When indexed values exist, size reports their count instead of the number of stored
            // fields.
            if (indexedValues != null) {
                return indexedValues.length;
            }

            return super.size();
        }

        protected final static class ListHistoryItem {
            protected final AbsLayerSettings layerSettings;
            private final SaveState layerSaveState;

            public ListHistoryItem(AbsLayerSettings layerSettings) {
                this.layerSettings = layerSettings;

                // Content layers (needsLayer) are saved; UI layers get no save state and are
                // restored as the bare instance. createSaveState also yields null for
                // non-revertible layers.
                layerSaveState = layerSettings.needsLayer()
                                && !layerSettings.isUiLayer()
                                ? layerSettings.createSaveState()
                                : null;
            }

            public void restoreLayerState() {
                if (layerSaveState != null) {
                    layerSettings.revertToState(layerSaveState);
                }
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                ListHistoryItem that = (ListHistoryItem) o;

                // Items match when the layers share a class and their save states show no
                // differences, or both have none. The layer instances themselves may differ.
                return layerSettings.getClass() == that.layerSettings.getClass()
                        && (layerSaveState != null ?
                        !layerSaveState.hasDifferencesFrom(that.layerSaveState) :
                        that.layerSaveState == null);
            }

            @Override
            public int hashCode() {
                int result = layerSettings.hashCode();
                result = 31 * result + (layerSaveState != null ? layerSaveState.hashCode() : 0);
                return result;
            }

            @Override
            public String toString() {
                return "SettingsListHistoryItem{" +
                        "layerSettings=" + layerSettings.getClass() +
                        ", saveState=" + layerSaveState +
                        '}';
            }
        }
    }

    /**
     * Marks fields whose values are saved and reverted.
     */
    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface RevertibleField {
        // Defaults to PRIMITIVE, which keeps the field's reference as is. The runtime retention
        // above is required because collectRevertibleFields reads this annotation by reflection.
        RevertStrategy strategy() default RevertStrategy.PRIMITIVE;

        /**
         * If this flag is set to true the value is saved and reverted,
         * but skipped when comparing save states.
         */
        boolean isNonHasChangesMarker() default false;

        /**
         * If this flag is set to true the value is not reverted,
         * it is only used to detect changes.
         */
        boolean isOnlyHasChangesMarker() default false;
    }
}
