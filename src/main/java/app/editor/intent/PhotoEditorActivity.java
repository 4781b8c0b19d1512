package app.editor.intent;

import android.os.Bundle;

import app.assets.EditorAssets;
import app.resources2.LayoutIds;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

/**
 * The photo editor: registers the default assets and tools into the settings it was started
 * with, takes the theme of {@link UiConfigTheme} and shows the main layout.
 */
public class PhotoEditorActivity extends EditorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A restored or retained editor already holds its settings.
        if (savedInstanceState == null && getLastCustomNonConfigurationInstance() == null) {
            EditorAssets.register(getEditorConfig().getSettings());
        }
        initStateHandler(savedInstanceState);
        int theme = getStateHandler().getStateModel(UiConfigTheme.class).getTheme();
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.main);
    }
}
