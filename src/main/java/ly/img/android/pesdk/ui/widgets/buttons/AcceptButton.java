package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;

import app.buttons.AcceptControl;

/**
 * The accept button of the title bar.
 */
public class AcceptButton extends AcceptControl {

    public AcceptButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
