/*
 * Base FrameLayout that binds itself to the editor's StateHandler. The constructor resolves the
 * handler, caches the display density and looks up the EditorShowState model. Attaching to a
 * window runs the onStateAttach hook and then registers the view with the handler. Detaching
 * unregisters first and then runs onStateDetach, so both subclass hooks run while the view is
 * unregistered.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.state2.StateHandlerProvider;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public abstract class StateFrameLayout extends FrameLayout implements StateHandlerProvider {
    protected float density = 1f;

    private StateHandler stateHandler;
    protected EditorShowState editorShowState;

    public StateFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getStateHandler is called from the constructor, before any subclass field initializers
        // run, and it already stores the handler in this field itself.
        stateHandler = getStateHandler();
        density = getResources().getDisplayMetrics().density;
        editorShowState = stateHandler.getStateModel(EditorShowState.class);
    }

    protected void onStateAttach(StateHandler stateHandler) {

    }

    protected void onStateDetach(StateHandler stateHandler) {

    }


    @Override
    public StateHandler getStateHandler() {
        if (stateHandler == null) {
            if (isInEditMode()) {
                // In a layout editor preview a standalone handler is created instead of resolving
                // one from the view context.
                stateHandler = new StateHandler(getContext());
            } else {
                try {
                    if (false) {
                        throw new StateHandler.StateHandlerException();
                    }
                    stateHandler = StateHandler.fromViewContext(getContext());
                } catch (StateHandler.StateHandlerException e) {
                    e.printStackTrace();
                }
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
