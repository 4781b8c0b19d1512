/*
 * Registers the focus tool's panel class and title string resource under the shared id
 * imgly_tool_focus. This happens in a static initializer that runs once, when configureFocusTool
 * first initializes the class.
 */
package app.assets;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FocusToolPanel;
import app.state2.SettingsHost;
import ly.img.android.pesdk.ui.R;
import paneldata.PanelData;
import paneldata.TitleData;

final class FocusToolRegistrar {
    static {
        UiState.addPanel(new PanelData("imgly_tool_focus", FocusToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_focus", R.string.editor_tool_focus));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureFocusTool(SettingsHost settingsHost) {
    }
}
