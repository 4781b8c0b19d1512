/*
 * Base RelativeLayout bound to the editor's StateHandler, which is resolved once in the
 * constructor along with the display density. Unlike the frame layout variant, it fetches no state
 * model up front. On attach the onStateAttach hook runs before registration, and on detach
 * unregistration comes before onStateDetach.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.state2.StateHandlerProvider;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public abstract class StateRelativeLayout extends RelativeLayout implements StateHandlerProvider {
    private StateHandler stateHandler = null;

    protected float density;

    public StateRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public StateRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Resolving the handler here, rather than on attach, means it already exists when
        // onAttachedToWindow passes it to the hook and registers the view.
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

    @Override
    public StateHandler getStateHandler() {
        if (stateHandler == null) {
            try {
                if (false) {
                    throw new StateHandler.StateHandlerException();
                }
                // Design-time previews get a standalone handler, while at runtime the handler
                // comes from the view's context.
                stateHandler = isInEditMode() ? new StateHandler(getContext()) : StateHandler.fromViewContext(getContext());
            } catch (StateHandler.StateHandlerException e) {
                // A failed lookup is rethrown unchecked, so construction fails instead of leaving
                // the handler null.
                throw new RuntimeException(e);
            }
        }

        return stateHandler;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onStateAttach(stateHandler);
        stateHandler.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stateHandler.unregister(this);
        onStateDetach(stateHandler);
    }

}
