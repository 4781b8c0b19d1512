package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * Shows the panel on top of the tool stack of {@link UiStateMenu}. Panels below it stay
 * attached but hidden until they are on top again. A panel attached to the container of an
 * activity that a configuration change replaced is attached anew to this one.
 */
public class ToolContainer extends StateRelativeLayout {
    private AbstractToolPanel shownPanel;

    public ToolContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onToolStackChanged(UiStateMenu menu) {
        AbstractToolPanel topPanel = menu.getCurrentToolPanel();
        if (topPanel == shownPanel) {
            return;
        }
        if (shownPanel != null && shownPanel.isAttached()) {
            shownPanel.getView().setVisibility(View.GONE);
        }
        if (topPanel.isAttached() && topPanel.getView().getParent() == this) {
            topPanel.getView().setVisibility(View.VISIBLE);
        } else {
            topPanel.attach(this);
        }
        shownPanel = topPanel;
    }
}
