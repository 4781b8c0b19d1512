package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.state2.StateHandlerProvider;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * A view bound to a {@link StateHandler}.
 */
public abstract class StateView extends View implements StateHandlerProvider {
    /**
     * True between onAttachedToWindow and onDetachedFromWindow. It is set before the attach hook,
     * so subclasses already see true there.
     */
    protected boolean attached = false;
    private StateHandler stateHandler = null;
    protected float density;

    public StateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Resolved here so the lifecycle methods below can use the field without another lookup.
        stateHandler = getStateHandler();
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * Called from {@link #onAttachedToWindow()},
     * just before this view is attached to the {@link StateHandler}.
     *
     * @param stateHandler calling state instance
     */
    protected void onStateAttach(StateHandler stateHandler) {

    }

    /**
     * Called from {@link #onDetachedFromWindow()},
     * just after this view is detached from the {@link StateHandler}.
     *
     * @param stateHandler calling state instance
     */
    protected void onStateDetach(StateHandler stateHandler) {

    }

    /**
     * Final, so subclasses cannot swap the handler source. Layout previews get a fresh handler,
     * and otherwise the shared instance is used. On failure the trace is printed and the field
     * stays null, so the next call retries.
     */
    @Override
    public final StateHandler getStateHandler() {
        if (stateHandler == null) {
            try {
                // Keeps the catch clause legal even if nothing in the try declares this checked
                // exception.
                if (false) {
                    throw new StateHandler.StateHandlerException();
                }
                stateHandler = isInEditMode() ? new StateHandler(getContext()) : StateHandler.fromViewContext(getContext());
            } catch (StateHandler.StateHandlerException e) {
                e.printStackTrace();
            }
        }

        return stateHandler;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        onStateAttach(stateHandler);
        stateHandler.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared before detaching, so the detach hook already sees false.
        attached = false;
        stateHandler.unregister(this);
        onStateDetach(stateHandler);
    }

}
