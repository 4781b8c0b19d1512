package config;

import tools.ToolType;

/**
 * The product the editor runs as: the photo editor or the video editor.
 */
public enum ConfigProvider {
    PESDK("ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings",
            ToolType.ADJUSTMENTS, ToolType.BRUSH, ToolType.FILTER, ToolType.FOCUS, ToolType.FRAME,
            ToolType.OVERLAY, ToolType.TEXT_DESIGN),
    VESDK("ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings",
            ToolType.values());

    /**
     * The abstract state class that each product implements in its own way.
     */
    public static final String SAVE_SETTINGS = "ly.img.android.pesdk.backend.model.state.SaveSettings";

    private final String saveSettingsClassName;
    private final ToolType[] tools;

    ConfigProvider(String saveSettingsClassName, ToolType... tools) {
        this.saveSettingsClassName = saveSettingsClassName;
        this.tools = tools;
    }

    public boolean supportsTool(ToolType toolType) {
        for (ToolType tool : tools) {
            if (tool == toolType) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name of the class that implements the given state class in this product, or null
     * where the state class is its own implementation.
     */
    public String implementationOf(String stateClassName) {
        return SAVE_SETTINGS.equals(stateClassName) ? saveSettingsClassName : null;
    }
}
