package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;

import app.buttons.CancelControl;

/**
 * The cancel button of the title bar.
 */
public class CancelButton extends CancelControl {

    public CancelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
