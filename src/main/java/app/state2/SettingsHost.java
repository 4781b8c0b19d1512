/*
 * Gives access to settings by class, removal of a settings type, the config provider and per-tool
 * feature checks.
 */
package app.state2;

import config.ConfigProvider;
import tools.ToolType;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

public interface SettingsHost extends StateHolder {
    <StateClass extends Settings<?>> StateClass getSettings(Class<StateClass> clazz);
    void removeSettings(Class<? extends Settings<?>> type);
    ConfigProvider getConfigProvider();
    boolean hasFeature(ToolType toolType);
}
