package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.editor.intent.EditorActivity;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.LayerTypeAnimatorListener;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Base of every tool panel that {@link ly.img.android.pesdk.ui.model.state.UiStateMenu} opens:
 * the panel inflates its layout into the tool container when attached, animates it in and out,
 * and keeps the history of its settings on its own history level while it is open.
 */
public abstract class AbstractToolPanel {
    private final StateHandler stateHandler;
    private final HistoryState historyState;
    private View panelView;
    private boolean attached = false;

    public AbstractToolPanel(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
        this.historyState = stateHandler.getStateModel(HistoryState.class);
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    /**
     * The editor activity the panel is shown in.
     */
    protected EditorActivity getActivity() {
        return (EditorActivity) stateHandler.getContext();
    }

    protected FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    protected abstract int getLayoutResource();

    /**
     * The panel fades in while it slides up by its height.
     */
    protected Animator createShowAnimator(View panelView) {
        return slideAnimator(panelView, 0f, 1f, panelView.getHeight(), 0f);
    }

    /**
     * The panel fades out while it slides down by its height.
     */
    protected Animator createExitAnimator(View panelView) {
        return slideAnimator(panelView, 1f, 0f, 0f, panelView.getHeight());
    }

    private static Animator slideAnimator(View panelView, float fromAlpha, float toAlpha, float fromY, float toY) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", fromAlpha, toAlpha),
                ObjectAnimator.ofFloat(panelView, "translationY", fromY, toY)
        );
        animatorSet.addListener(new LayerTypeAnimatorListener(panelView));
        animatorSet.setDuration(300L);
        return animatorSet;
    }

    /**
     * The settings whose changes this panel records, undoes and reverts.
     */
    @SuppressWarnings("unchecked")
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[0];
    }

    protected int getHistoryLevel() {
        return 1;
    }

    /**
     * Inflates the panel into the parent and starts its show animation. A panel still attached to
     * the container of a replaced activity is registered anew, so its calls reach the new views.
     */
    public final View attach(ViewGroup parent) {
        if (attached) {
            stateHandler.unregister(this);
        }
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(getLayoutResource(), parent, false);
        panelView = view;
        preAttach(context, view);
        parent.addView(view);
        attached = true;
        if (getHistorySettings().length > 0) {
            historyState.fillMissingSettings(getHistoryLevel(), getHistorySettings());
        }
        onAttached(context, view);
        stateHandler.register(this);
        createShowAnimator(view).start();
        return view;
    }

    protected void preAttach(Context context, View panelView) {
    }

    protected void onAttached(Context context, View panelView) {
    }

    public boolean isAttached() {
        return attached;
    }

    public View getView() {
        return panelView;
    }

    public boolean canDetach() {
        return true;
    }

    /**
     * Removes the panel view once its exit animation has run. Accepted changes are handed down to
     * the history level below once onBeforeDetach has run.
     */
    public final void detach(final boolean cancel) {
        if (!attached) {
            return;
        }
        attached = false;
        stateHandler.unregister(this);
        Class<? extends Settings>[] historySettings = getHistorySettings();
        ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
            @Override
            public void run() {
                final View view = panelView;
                int delay = onBeforeDetach(view, cancel);
                // After onBeforeDetach, which may still change the settings (the transform
                // tool's crop is limited to the turned image when its edit mode ends).
                if (!cancel && historySettings.length > 0) {
                    historyState.addLevel(getHistoryLevel() - 1, historySettings);
                    historyState.clearLevel(getHistoryLevel());
                }
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    }
                }, delay);
                onDetached();
            }
        });
    }

    /**
     * Starts the exit animation.
     *
     * @return the time in milliseconds before the view is removed
     */
    protected int onBeforeDetach(View panelView, boolean cancel) {
        Animator animator = createExitAnimator(panelView);
        animator.start();
        return (int) animator.getDuration();
    }

    protected void onDetached() {
    }

    /**
     * Called by the menu after the panel has left the stack.
     */
    public void onDetach() {
    }

    public void onDetachPrevented(Boolean cancel) {
    }

    public void refresh() {
    }

    /**
     * Restores the settings as they were when the panel was opened.
     */
    public void revertChanges() {
        if (getHistorySettings().length > 0) {
            historyState.rewind(getHistoryLevel());
            historyState.clearLevel(getHistoryLevel());
        }
    }

    protected void saveLocalState() {
        historyState.addLevel(getHistoryLevel(), getHistorySettings());
    }

    protected void saveEndState() {
        historyState.updateCurrentSnapshot(getHistoryLevel(), getHistorySettings());
    }

    protected void undoLocalState() {
        historyState.undo(getHistoryLevel());
    }

    protected void redoLocalState() {
        historyState.redo(getHistoryLevel());
    }

    /**
     * Tells the preview how far the panel covers it from the top of the screen.
     */
    protected void updateStageOverlapping(int top) {
        stateHandler.getStateModel(EditorShowState.class).setStageOverlap(top);
    }
}
