package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout;

/**
 * Covers the editor with a progress indicator while {@link ProgressState} asks for it.
 */
public class ProgressView extends StateRelativeLayout {

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onProgressChanged(ProgressState progressState) {
        setVisibility(progressState.isProgressIndicatorShown() ? View.VISIBLE : View.GONE);
    }
}
