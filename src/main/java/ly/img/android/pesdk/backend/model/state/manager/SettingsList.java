package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.utils.DebugUtils;
import ly.img.android.pesdk.utils.FileTracker;

import config.ConfigProvider;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import tools.ToolType;

import app.state2.SettingsHost;

/**
 * <p>Manages a group of {@link Settings}.</p>
 * It will save and restore all values in a parcel and ensure that all {@link Settings}
 * in this list will be completely restored.
 * <p>
 * The {@link SettingsList} also ensures, that the tracked files are released, when they are no longer
 * needed.
 *
 * @see Settings
 */
public class SettingsList implements Parcelable, SettingsHost, Closeable {

    public static final Creator<SettingsList> CREATOR = new Creator<SettingsList>() {
        @Override
        public SettingsList createFromParcel(Parcel in) {
            return new SettingsList(in);
        }

        @Override
        public SettingsList[] newArray(int size) {
            return new SettingsList[size];
        }
    };

    /**
     * Static, so it serialises work across every instance: dump file reads and writes, release,
     * and the global tracked-files setting of FileTracker all share it.
     */
    protected static final Lock fileLock = new ReentrantLock(true);

    /**
     * Set this variable to true, to get more informations about the object origin.
     */
    public static boolean debugCreator = false;

    protected final HashSet<String> resourcePaths = new HashSet<>();

    private final ConfigProvider productId;
    private File dumpFile;
    private boolean persistent;
    /**
     * Starts at 1. release deletes files only once it drops to 0.
     */
    private final AtomicInteger referenceCount = new AtomicInteger(1);

    private boolean released = false;

    /**
     * Here you can find where this object was create. To get the info you need to enable the
     * variable {@link #debugCreator}
     */
    public String creatorTrace = "Set SettingsList.DEBUG_SETTINGS_LIST_CREATOR = true, to get a " +
            "creator StackTrace.";

    protected Map<Class<? extends StateModel<?>>, StateModel<?>> settingsMap = null;

    /**
     * Constructs an empty {@link SettingsList} instance.
     */
    @Deprecated
    public SettingsList() {
        this(ConfigProvider.PESDK);
    }

    /**
     * <p>Creates an Settings list from the settings saved into the given {@code Parcel}.
     *
     * @param in The {@code Parcel} that should used to read out the settings.
     */
    protected SettingsList(Parcel in) {
        persistent = false;

        if (debugCreator) {
            creatorTrace = DebugUtils.getCreatorStackTrace();
        }

        // Read order must match writeToParcel: product, dump file, persistent flag, then the count
        // and resource paths.
        productId = (ConfigProvider) in.readSerializable();

        Parcel parcelSettings = Parcel.obtain();

        fileLock.lock();
        try {

            FileInputStream is = null;
            dumpFile = (File) in.readSerializable();
            persistent = in.readInt() == 1;

            int resourceCount = in.readInt();
            for (int i = 0; i < resourceCount; i++) {
                resourcePaths.add(in.readString());
            }

            // The dump holds a count followed by pairs of settings class and parcelled settings.
            try {
                if (dumpFile == null) {
                    throw new IOException("No settings dump file");
                }
                is = new FileInputStream(dumpFile);

                int n = 0;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // 16 << 10 gives a 16384-byte read buffer.
                byte[] bytes = new byte[16 << 10];

                while ((n = is.read(bytes, 0, bytes.length)) != -1) {
                    buffer.write(bytes, 0, n);
                }
                buffer.flush();
                bytes = buffer.toByteArray();

                parcelSettings.unmarshall(bytes, 0, bytes.length);
                parcelSettings.setDataPosition(0);

                int len = parcelSettings.readInt();

                final HashMap<Class<? extends StateModel<?>>, StateModel<?>> settingsHashMap = new HashMap<>(len);
                for (int i = 0; i < len; i++) {
                    Class<? extends StateModel<?>> settingsClass =
                            (Class<? extends StateModel<?>>) parcelSettings.readSerializable();

                    // A null class entry is skipped without reading a settings value.
                    if (settingsClass != null) {
                        Settings<?> state = parcelSettings.readParcelable(
                                settingsClass.getClassLoader());
                        settingsHashMap.put(settingsClass, state);
                    }
                }

                settingsMap = new HashMap<>(settingsHashMap);

                // attach all settings to this manager
                for (StateModel<?> settings : settingsHashMap.values()) {
                    settings.attachManager(this);
                }

                // push the current state of every Settings to the history.
                for (StateModel<?> settings : settingsHashMap.values()) {
                    if (settings instanceof Settings) {
                        ((Settings) settings).pushToHistory();
                    }
                }

                is.close();
                parcelSettings.recycle();
            } catch (IOException e) {
                e.printStackTrace();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                    }
                }
                // On a read failure the list starts empty.
                settingsMap = new HashMap<>();
                parcelSettings.recycle();
            }
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Constructs an empty {@link SettingsList} instance.
     *
     * @param productId the product configuration that is used for this ImglyState.
     */
    protected SettingsList(ConfigProvider productId) {
        if (debugCreator) {
            creatorTrace = DebugUtils.getCreatorStackTrace();
        }
        this.productId = productId;

        // Only this constructor registers with ImglyEventDispatcher and uses a concurrent map.
        settingsMap = new ConcurrentHashMap<>();
        ImglyEventDispatcher.register(this);
    }

    /**
     * Creates a {@link SettingsList} instance.
     *
     * @param settingsMap Map of {@link Settings}, that is already instantiated.
     */
    protected SettingsList(ConfigProvider productId,
                           Map<Class<? extends StateModel<?>>, StateModel<?>> settingsMap) {
        if (debugCreator) {
            creatorTrace = DebugUtils.getCreatorStackTrace();
        }

        this.productId = productId;
        this.settingsMap = settingsMap;
    }

    @Override
    public ConfigProvider getConfigProvider() {
        return productId;
    }

    @Override
    public void removeSettings(Class<? extends Settings<?>> settingsClass) {
        // The instance stays in the map; only onRelease is called.
        Settings settings = (Settings) settingsMap.get(settingsClass);
        if (settings != null) {
            settings.onRelease();
        }
    }

    public boolean isPersistent() {
        return persistent;
    }

    public synchronized <StateClass extends StateModel<?>> StateClass getOrCreateSettings(
            Class<StateClass> settingsClass) {
        Class<? extends StateClass> implementationClass
                = StateHandler.resolveImplementation(productId, settingsClass);
        // Stored under the key class, while the instance is of the resolved implementation class.
        // Both are derived from productId.
        Class keyClass = StateHandler.getKeyClass(settingsClass);

        StateModel settings = settingsMap.get(keyClass);

        if (settings == null) {
            try {
                // Instantiate the settings if there is none yet
                Constructor<? extends StateClass> settingsConstructor;
                try {
                    // Only a public no-argument constructor is accepted.
                    settingsConstructor = implementationClass.getConstructor();
                } catch (Exception e) {
                    throw new RuntimeException("StateClass: \"" + implementationClass
                            + "\" has no default constructor");
                }
                // noinspection unchecked
                settings = settingsConstructor.newInstance();
                // Put in the map before attaching, so a lookup of the same class during
                // attachManager or pushToHistory finds this instance instead of creating another.
                // The method is synchronized and its lock is reentrant.
                settingsMap.put(keyClass, settings);
                settings.attachManager(this);

                // push the current state of the Settings to the history.
                if (settings instanceof Settings) {
                    ((Settings) settings).pushToHistory();
                }
            } catch (Exception e) {
                // Every failure is wrapped here, including the missing-constructor one.
                throw new RuntimeException("Error while instance settings class", e);
            }
        }
        // noinspection unchecked
        return (StateClass) settings;
    }

    /**
     * Sets the persisting mode of the List.
     * If this is set to true the {@link #writeToParcel(Parcel, int)} method will collect
     * the tracked files and write them into the parcel.
     *
     * @param persistent set to true to enable the persisting ability.
     */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * Default implementation calls the {@link ly.img.android.pesdk.backend.model.state.manager
     * .SettingsList#release()} method.
     */
    @Override
    public void close() {
        release();
    }

    /**
     * Default implementation. If you overwrite this also the parcel writer must be aware of it.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        // A safety net for lists that were never released. The creator trace is filled only when
        // debugCreator was set at creation.
        if (!released) {
            Log.e("IMGLY", "Unreleased SettingsList detected. You need to call " +
                    "SettingsList.release() to release the junk files.\n" + creatorTrace);
            release();
        }

        super.finalize();
    }

    @Override
    public boolean hasFeature(ToolType toolType) {
        return productId.supportsTool(toolType);
    }

    /**
     * Removes all tracked files and deletes the dump of this object.
     */
    public void release() {
        // Runs once, and only when the last reference is released.
        if (!released && referenceCount.decrementAndGet() <= 0) {
            released = true;
            fileLock.lock();
            try {
                // Held under fileLock so that deletion never overlaps a write that is collecting
                // tracked files.
                FileTracker.deleteFiles(resourcePaths);
                resourcePaths.clear();
            } finally {
                fileLock.unlock();
            }

            // delete the dump file
            File dump = dumpFile;
            try {
                if (dump != null) {
                    dump.delete();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This helper method calls {@link #getOrCreateSettings(Class)} with a cast to the
     * same class.
     *
     * @param settingsClass the settings class to find
     * @param <StateClass>  the settings class to find
     * @return the instance of the loaded state model
     * @see #getOrCreateSettings(Class)
     */
    @Override
    public <StateClass extends Settings<?>> StateClass getSettings(Class<StateClass> settingsClass) {
        return getOrCreateSettings(settingsClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <StateClass extends StateModel<?>> StateClass getState(KClass<StateClass> settingsClass) {
        // noinspection unchecked
        StateClass stateModel = (StateClass) getOrCreateSettings(JvmClassMappingKt.getJavaClass(settingsClass));
        return stateModel;
    }

    /**
     * Writes this {@link SettingsList} instance to the given {@link Parcel}.
     *
     * @param parcel the {@link Parcel} to add data
     * @param i      additional writing flags
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        fileLock.lock();

        // The settings go into a separate Parcel stored in a temp file. The outer parcel carries
        // only the file reference, the flag and the resource paths.
        Parcel parcelSettings = Parcel.obtain();
        // A local set, separate from the field. In persistent mode FileTracker is pointed at it
        // while the settings are written, so their tracked files land here and go into the parcel.
        // A list read from this parcel deletes them on release.
        HashSet<String> resourcePaths = new HashSet<>();

        if (persistent) {
            FileTracker.setTrackedFiles(resourcePaths);
        }

        try {
            parcel.writeSerializable(productId);
            parcelSettings.writeInt(settingsMap.size());
            for (Map.Entry<?, ?> entry : settingsMap.entrySet()) {
                // Only Settings values with a non-null key are written.
                if (entry.getValue() instanceof Settings && entry.getKey() != null) {
                    parcelSettings.writeSerializable((Serializable) entry.getKey());
                    parcelSettings.writeParcelable((Settings) entry.getValue(), i);
                }
            }

            byte[] bytes = parcelSettings.marshall();
            File targetFile = null;
            try {
                // The reading side keeps this file as its dumpFile and deletes it on release.
                // deleteOnExit covers a process that ends first.
                targetFile = File.createTempFile("settingsFile", "dump");
                targetFile.deleteOnExit();
                OutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile));
                try {
                    os.write(bytes);
                } finally {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (targetFile != null) {
                    targetFile.delete();
                }
                targetFile = null;
            }

            parcel.writeSerializable(targetFile);
            parcel.writeInt(persistent ? 1 : 0);

            parcel.writeInt(resourcePaths.size());
            for (String path : resourcePaths) {
                parcel.writeString(path);
            }
        } finally {
            // Reset in every case, so later writes elsewhere are not collected into this set.
            FileTracker.setTrackedFiles(null);
            fileLock.unlock();
            parcelSettings.recycle();
        }
    }
}
