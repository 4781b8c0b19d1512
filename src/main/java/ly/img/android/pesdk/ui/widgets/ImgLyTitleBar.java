/*
 * Displays the open tool's title in the child view with id editor_title. onTitleChanged takes the
 * title from UiState and is called by ImgLyTitleBarCallRegistry on the main thread.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiState;
import paneldata.TitleData;

/**
 * The bar above the preview: it shows the title of the open tool.
 */
public class ImgLyTitleBar extends StateRelativeLayout {

    public ImgLyTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onTitleChanged(UiState uiState) {
        TextView titleView = findViewById(R.id.editor_title);
        TitleData title = uiState.getTitle();
        if (titleView != null) {
            // The title view is looked up on every call and skipped if absent. A null title shows
            // empty text; otherwise the title's string resource is resolved.
            titleView.setText(title != null ? getResources().getString(title.getTitleRes()) : "");
        }
    }
}
