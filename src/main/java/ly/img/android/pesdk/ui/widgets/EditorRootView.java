package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import kotlin.jvm.functions.Function0;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;
import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout;
import ly.img.android.pesdk.ui.R;

/**
 * The root view of the editor's main layout. It tells the user when the source cannot be loaded.
 */
public class EditorRootView extends StateRelativeLayout {
    private final Function0<StateModel<?>> loadState = new LoadStateProvider(this);

    public EditorRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a notice when the loaded source turned out broken.
     */
    protected void onSourceBroken() {
        if (((LoadState) loadState.invoke()).isBroken()) {
            Toast.makeText(getContext(), R.string.editor_source_broken, Toast.LENGTH_LONG).show();
        }
    }
}
