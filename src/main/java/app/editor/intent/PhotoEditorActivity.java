package app.editor.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.assets.EditorAssets;
import app.resources2.LayoutIds;
import ly.img.android.pesdk.backend.model.state.EditorSaveState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

/**
 * The photo editor: registers the default assets and tools into the settings it was started
 * with, takes the theme of {@link UiConfigTheme} and shows the main layout. Saving exports the
 * photo and hands it back to the caller as the activity's result (its data is the written file,
 * the extra "SOURCE_URI" the source).
 */
public class PhotoEditorActivity extends EditorActivity implements EditorSaveState.ExportCallback {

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
        getStateHandler().register(this);
    }

    @Override
    protected void onDestroy() {
        getStateHandler().unregister(this);
        super.onDestroy();
    }

    /**
     * The user asked to save.
     */
    public void onSaveClicked() {
        getStateHandler().getStateModel(EditorSaveState.class).startExport(this);
    }

    @Override
    public void onExportDone(StateHandler stateHandler, Uri sourceUri, Uri outputUri) {
        if (outputUri != null) {
            setResult(Activity.RESULT_OK, new Intent().setData(outputUri).putExtra("SOURCE_URI", sourceUri));
            finish();
        }
    }
}
