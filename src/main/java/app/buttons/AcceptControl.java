package app.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.state2.StateHandlerProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * A control that accepts the changes of the open tool and closes it; on the main menu it saves.
 */
public class AcceptControl extends AppCompatTextView implements StateHandlerProvider, View.OnClickListener {
    private final StateHandler stateHandler;

    public AcceptControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateHandler = isInEditMode() ? new StateHandler(context) : StateHandler.fromViewContext(context);
        setOnClickListener(this);
    }

    @Override
    public StateHandler getStateHandler() {
        return stateHandler;
    }

    @Override
    public void onClick(View view) {
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        if (menu.isOnGround()) {
            menu.onSaveClicked();
        } else {
            menu.onAcceptClicked();
        }
    }

    /**
     * On the main menu the control saves the photo.
     */
    public void onMenuChanged(UiStateMenu menu) {
        setText(menu.isOnGround() ? R.string.editor_save : R.string.editor_accept);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        stateHandler.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stateHandler.unregister(this);
    }
}
