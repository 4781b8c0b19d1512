package app.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.state2.StateHandlerProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * A control that reverts the changes of the open tool and closes it. Shown while a tool is open.
 */
public class CancelControl extends AppCompatTextView implements StateHandlerProvider, View.OnClickListener {
    private final StateHandler stateHandler;

    public CancelControl(Context context, AttributeSet attrs) {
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
        stateHandler.getStateModel(UiStateMenu.class).onCancelClicked();
    }

    public void onMenuChanged(UiStateMenu menu) {
        setVisibility(menu.isOnGround() ? View.INVISIBLE : View.VISIBLE);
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
