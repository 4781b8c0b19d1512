/*
 * Registers the filter tool's panel class and title string resource under the shared id
 * imgly_tool_filter. This happens in a static initializer, which runs once when
 * configureFilterTool first triggers class initialization.
 */
package app.assets;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FilterToolPanel;
import app.state2.SettingsHost;
import paneldata.PanelData;
import paneldata.TitleData;

final class FilterToolRegistrar {
    static {
        UiState.addPanel(new PanelData("imgly_tool_filter", FilterToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_filter", R.string.editor_tool_filter));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureFilterTool(SettingsHost settingsHost) {
    }
}
