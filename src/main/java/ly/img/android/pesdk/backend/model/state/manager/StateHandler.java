package ly.img.android.pesdk.backend.model.state.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Parcel;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import app.editor.intent.StateHandlerHolder;
import app.events.CallProvider;
import app.handlers.AdjustmentHandlers;
import app.handlers.AdjustmentToolHandlers;
import app.handlers.BrushHandlers;
import app.handlers.BackgroundRemoveHandlers;
import app.handlers.SpriteDurationHandlers;
import app.handlers.CoreHandlers;
import app.handlers.ShapeHandlers;
import app.handlers.SmartStickerHandlers;
import app.handlers.StickerHandlers;
import app.handlers.ItemHandlers;
import app.handlers.TextOptionHandlers;
import app.handlers.ListHandlers;
import app.handlers.UiHandlers;
import app.handlers.TransformToolHandlers;
import app.handlers.FocusHandlers;
import app.handlers.OverlayHandlers;
import app.handlers.FilterHandlers;
import app.handlers.ImageFilterHandlers;
import app.handlers.FrameHandlers;
import app.handlers.FrameSettingsHandlers;
import app.handlers.LayerHandlers;
import app.handlers.TextDesignHandlers;
import app.handlers.WidgetHandlers;
import app.handlers.VideoHandlers;
import app.state2.CallbackRegistry;
import app.state2.EventQueue;
import app.state2.SettingsHost;
import app.state2.StateAccessor;
import config.ConfigProvider;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import tools.ToolType;

/**
 * Holds the state models of one editor and dispatches their events ("SimpleClassName.EVENT") to
 * every registered object, through the calls that the tables of app/handlers give for its class.
 */
public class StateHandler implements SettingsHost {
    /**
     * The tables of app/handlers (class -> calls) that are in the build; a table joins with one
     * line here. The first table that has a provider for a class wins.
     */
    private static final List<Map<Class<?>, CallProvider>> handlerTables = new ArrayList<>();

    static {
        handlerTables.add(CoreHandlers.handlers);
        handlerTables.add(UiHandlers.handlers);
        handlerTables.add(AdjustmentHandlers.handlers);
        handlerTables.add(TransformToolHandlers.handlers);
        handlerTables.add(StickerHandlers.handlers);
        handlerTables.add(SmartStickerHandlers.handlers);
        handlerTables.add(ShapeHandlers.handlers);
        handlerTables.add(FocusHandlers.handlers);
        handlerTables.add(AdjustmentToolHandlers.handlers);
        handlerTables.add(OverlayHandlers.handlers);
        handlerTables.add(FilterHandlers.handlers);
        handlerTables.add(ImageFilterHandlers.handlers);
        handlerTables.add(TextOptionHandlers.handlers);
        handlerTables.add(ItemHandlers.handlers);
        handlerTables.add(BrushHandlers.handlers);
        handlerTables.add(ListHandlers.handlers);
        handlerTables.add(BackgroundRemoveHandlers.handlers);
        handlerTables.add(FrameHandlers.handlers);
        handlerTables.add(FrameSettingsHandlers.handlers);
        handlerTables.add(TextDesignHandlers.handlers);
        handlerTables.add(LayerHandlers.handlers);
        handlerTables.add(WidgetHandlers.handlers);
        handlerTables.add(SpriteDurationHandlers.handlers);
        handlerTables.add(VideoHandlers.handlers);
    }

    private static final Object NO_PROVIDER = new Object();
    private static final Map<Class<?>, Object> providerCache = new ConcurrentHashMap<>();

    private final ConfigProvider configProvider;
    private final SettingsList settingsList;
    private final InitStates initStates = new InitStates();
    private final Map<String, EventQueue> eventQueues = new ConcurrentHashMap<>();
    private final CallbackRegistry callbackRegistry = new CallbackRegistry();
    private final Map<Object, StateAccessor> accessors = Collections.synchronizedMap(new WeakHashMap<>());
    private WeakReference<Context> context;

    /**
     * A handler with empty settings, e.g. for the preview of a layout editor.
     */
    public StateHandler(Context context) {
        this(context, new SettingsList(ConfigProvider.PESDK));
    }

    public StateHandler(Context context, SettingsList settingsList) {
        this(context, settingsList.getConfigProvider(), settingsList);
    }

    public StateHandler(Context context, ConfigProvider configProvider, SettingsList settingsList) {
        this.context = new WeakReference<>(context);
        this.configProvider = configProvider;
        this.settingsList = settingsList;
        if (!(settingsList.settingsMap instanceof ConcurrentHashMap)) {
            // Models are looked up from every thread while others are created.
            settingsList.settingsMap = new ConcurrentHashMap<>(settingsList.settingsMap);
        }
        synchronized (this) {
            adoptModels();
        }
    }

    /**
     * The state handler of the editor that a view's context belongs to.
     */
    public static StateHandler fromViewContext(Context context) {
        Context current = context;
        while (current != null) {
            if (current instanceof StateHandlerHolder) {
                return ((StateHandlerHolder) current).getStateHandler();
            }
            current = current instanceof ContextWrapper ? ((ContextWrapper) current).getBaseContext() : null;
        }
        throw new StateHandlerException("The context " + context + " belongs to no editor");
    }

    /**
     * The class that implements the given state class in the given product.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T> resolveImplementation(ConfigProvider configProvider, Class<T> stateClass) {
        String implementation = configProvider.implementationOf(stateClass.getName());
        if (implementation != null) {
            try {
                return (Class<? extends T>) Class.forName(implementation);
            } catch (java.lang.ClassNotFoundException e) {
                throw new StateModel.ClassNotFoundException(implementation, e);
            }
        }
        return stateClass;
    }

    /**
     * The class that a state model is kept under: the state class that a product implements in
     * its own way, or the class itself.
     */
    public static Class<?> getKeyClass(Class<?> stateClass) {
        for (Class<?> current = stateClass; current != null; current = current.getSuperclass()) {
            for (ConfigProvider provider : ConfigProvider.values()) {
                if (current.getName().equals(provider.implementationOf(ConfigProvider.SAVE_SETTINGS))) {
                    return current.getSuperclass();
                }
            }
        }
        return stateClass;
    }

    public ConfigProvider getConfigProvider() {
        return configProvider;
    }

    @Override
    public boolean hasFeature(ToolType toolType) {
        return configProvider.supportsTool(toolType);
    }

    /**
     * The editor's context, while one is attached.
     */
    public Context getContext() {
        return context.get();
    }

    /**
     * Attaches the (new) activity of the editor.
     */
    public void attachContext(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * Lets go of the activity, e.g. while it is recreated.
     */
    public void detachContext() {
        this.context = new WeakReference<>(null);
    }

    /**
     * The model of the given class; it is created and attached on first use.
     */
    @SuppressWarnings("unchecked")
    public <T extends StateModel<?>> T getStateModel(Class<T> stateClass) {
        StateModel<?> model = settingsList.settingsMap.get(getKeyClass(stateClass));
        if (model == null || model.getStateHandler() != this) {
            synchronized (this) {
                model = settingsList.getOrCreateSettings(stateClass);
                adoptModels();
            }
        }
        return (T) model;
    }

    @Override
    public <T extends Settings<?>> T getSettings(Class<T> settingsClass) {
        return getStateModel(settingsClass);
    }

    @Override
    public <T extends StateModel<?>> T getState(KClass<T> stateClass) {
        return getStateModel(JvmClassMappingKt.getJavaClass(stateClass));
    }

    /**
     * A new settings model of the class (e.g. a layer), made by the public constructor that takes
     * the arguments; it joins this editor when it is added, e.g. to the layer list.
     */
    public <T extends Settings<?>> T createSettingsModel(Class<T> settingsClass, Object... args) {
        for (Constructor<?> constructor : settingsClass.getConstructors()) {
            if (constructor.getParameterTypes().length == args.length) {
                try {
                    return settingsClass.cast(constructor.newInstance(args));
                } catch (IllegalArgumentException e) {
                    // the arguments are for another constructor
                } catch (ReflectiveOperationException e) {
                    throw new StateModel.ClassNotFoundException(settingsClass.getName(), e);
                }
            }
        }
        throw new IllegalArgumentException("No constructor of " + settingsClass.getName() + " takes these arguments");
    }

    @Override
    public void removeSettings(Class<? extends Settings<?>> settingsClass) {
        settingsList.removeSettings(settingsClass);
    }

    /**
     * Attaches every model of the settings list that is not attached yet, adds its state to the
     * history and registers it for the calls of its class.
     */
    private void adoptModels() {
        boolean adopted;
        do {
            adopted = false;
            for (StateModel<?> model : new ArrayList<>(settingsList.settingsMap.values())) {
                if (model.getStateHandler() != this) {
                    model.onManagerAttached(this);
                    if (model instanceof Settings) {
                        // Only now a Settings knows all its revertible values.
                        ((Settings<?>) model).pushToHistory();
                    }
                    register(model);
                    adopted = true;
                }
            }
        } while (adopted);
    }

    /**
     * A settings list of the current models, e.g. to keep them in the saved instance state.
     */
    public SettingsList createSettingsListDump() {
        return new SettingsList(configProvider, new HashMap<>(settingsList.settingsMap));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcels as the settings of its models.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(createSettingsListDump(), flags);
    }

    /**
     * Registers the object for the calls of its class (or its nearest superclass that has
     * calls); the init call runs at once. Objects without calls are ignored.
     */
    public void register(Object object) {
        CallProvider provider = findProvider(object.getClass());
        if (provider == null) {
            return;
        }
        synchronized (accessors) {
            if (accessors.containsKey(object)) {
                return;
            }
            StateAccessor accessor = new StateAccessor(object, provider, initStates, this);
            accessors.put(object, accessor);
            for (String event : provider.getSynchronyCalls().keySet()) {
                eventQueue(event).addSynchronyListener(accessor);
            }
            for (String event : provider.getMainThreadCalls().keySet()) {
                eventQueue(event).addMainThreadListener(accessor);
            }
            for (String event : provider.getWorkerThreadCalls().keySet()) {
                eventQueue(event).addWorkerListener(accessor);
            }
        }
    }

    /**
     * The object gets no more calls.
     */
    public void unregister(Object object) {
        StateAccessor accessor = accessors.remove(object);
        if (accessor != null) {
            accessor.clearInstance();
        }
    }

    /**
     * Dispatches an event: synchrony calls run now on this thread, main thread calls are posted
     * to the main thread, worker calls run on the worker thread.
     */
    public void dispatchEvent(String event, boolean forced) {
        initStates.add(event);
        callbackRegistry.dispatch(event, forced);
        eventQueue(event).dispatchSynchrony(forced);
    }

    private EventQueue eventQueue(String event) {
        return eventQueues.computeIfAbsent(event, EventQueue::new);
    }

    /**
     * The calls for the class or its nearest superclass that a table lists.
     */
    static CallProvider findProvider(Class<?> type) {
        Object provider = providerCache.get(type);
        if (provider == null) {
            provider = NO_PROVIDER;
            search:
            for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                for (Map<Class<?>, CallProvider> table : handlerTables) {
                    CallProvider found = table.get(current);
                    if (found != null) {
                        provider = found;
                        break search;
                    }
                }
            }
            providerCache.put(type, provider);
        }
        return provider == NO_PROVIDER ? null : (CallProvider) provider;
    }

    /**
     * Thrown when a view's context belongs to no editor.
     */
    public static class StateHandlerException extends RuntimeException {
        public StateHandlerException() {
            super();
        }

        public StateHandlerException(String message) {
            super(message);
        }
    }

    /**
     * Receives every event, or the events it is registered for, on the notifying thread.
     */
    public interface EventCallback {
        void onEvent(String event, boolean forced);
    }

    /**
     * The events that happened so far; objects that register later see them in their init call.
     */
    private static class InitStates extends HashSet<String> {
        @Override
        public synchronized boolean add(String event) {
            return super.add(event);
        }

        @Override
        public synchronized boolean contains(Object event) {
            return super.contains(event);
        }
    }
}
