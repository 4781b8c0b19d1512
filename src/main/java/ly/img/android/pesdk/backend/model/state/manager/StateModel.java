package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;

import app.state2.SettingsHost;
import config.ConfigProvider;
import kotlin.jvm.JvmClassMappingKt;
import tools.ToolType;

/**
 * A state model of the editor: it lives in a {@link SettingsList} and, once the editor runs, in
 * the {@link StateHandler}, finds the other models there and announces its changes as events
 * "SimpleClassName.EVENT".
 */
public abstract class StateModel<EventEnum extends Enum<?>> {
    private SettingsHost parent = null;
    private StateHandler stateHandler = null;
    protected volatile boolean released = false;

    public StateModel() {
    }

    protected StateModel(Parcel in) {
    }

    @Deprecated
    public StateModel(Class<? extends Enum> eventEnumClass) {
    }

    /**
     * Attaches this model to the settings list or state handler that holds it.
     */
    public void attachManager(SettingsHost host) {
        onParentAttached(host);
    }

    protected void onParentAttached(SettingsHost parent) {
        this.parent = parent;
    }

    /**
     * Called when the state handler takes this model over; from now on changes are announced and
     * the lock states apply.
     */
    protected void onManagerAttached(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
        updateLockStates();
    }

    /**
     * Decides for every value whether it may change.
     */
    protected void updateLockStates() {
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    public boolean isAttached() {
        return stateHandler != null;
    }

    public boolean isCloned() {
        return false;
    }

    public ConfigProvider getConfigProvider() {
        if (stateHandler != null) {
            return stateHandler.getConfigProvider();
        }
        return parent != null ? parent.getConfigProvider() : ConfigProvider.PESDK;
    }

    public boolean hasFeature(ToolType toolType) {
        return getConfigProvider().supportsTool(toolType);
    }

    /**
     * Whether the tool of this model is in the product (models of a tool override this).
     */
    public boolean isToolActive() {
        return true;
    }

    /**
     * Sets the model back to its defaults.
     */
    public void reset() {
    }

    /**
     * The model of the given class from the state handler, or from the settings list while no
     * state handler has taken this model over; it is created if there is none yet.
     */
    @SuppressWarnings("unchecked")
    public <T extends StateModel<?>> T getStateModel(Class<T> stateClass) {
        if (stateHandler != null) {
            return stateHandler.getStateModel(stateClass);
        }
        if (parent != null) {
            return parent.getState(JvmClassMappingKt.getKotlinClass(stateClass));
        }
        throw new IllegalStateException(getClass().getSimpleName() + " is not attached, it can not look up "
                + stateClass.getSimpleName());
    }

    /**
     * The model of the class with the given name; throws {@link ClassNotFoundException} if the
     * class is not in the program.
     */
    @SuppressWarnings("unchecked")
    public <T extends StateModel<?>> T loadStateModel(String className) {
        try {
            return getStateModel((Class<T>) Class.forName(className));
        } catch (java.lang.ClassNotFoundException e) {
            throw new ClassNotFoundException(className, e);
        }
    }

    /**
     * Announces a change of this model, e.g. "LoadState.IS_READY".
     */
    protected void notifyStateChanged(String event) {
        markKeyChanged(event, false);
    }

    /**
     * Hands the event to the state handler; forced is set for events announced again after a
     * revert. Before a state handler takes this model over there is nobody to tell.
     */
    protected void markKeyChanged(String event, boolean forced) {
        StateHandler handler = stateHandler;
        if (handler != null) {
            handler.dispatchEvent(event, forced);
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Thrown when a state class that is asked for is not in the program.
     */
    public static class ClassNotFoundException extends RuntimeException {
        public ClassNotFoundException(String className, Throwable cause) {
            super("State class not found: " + className, cause);
        }
    }
}
