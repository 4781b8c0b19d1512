/*
 * Shows the panel for typing text. On attach it finds the selected text layer, fills the input
 * with that layer's text and starts following global layout. On detach it hides the keyboard and
 * stops layout listening. Unless the close was canceled, it then passes the trimmed text to
 * applyText, which updates the existing TextContent, adds a new text layer built from the
 * UiStateText presets, or removes the layer when the text is empty. onGlobalLayout sizes the
 * resizable view and the editor's line count from the visible screen rect, and shifts the tool
 * container up so its bottom fits inside that rect.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.editor.brush.TextLayerRenderer;
import app.fonts.BundledFont;
import assets.TextContent;
import app.lists.ViewUtils;

import textmeasure.TextMeasurer;

import geometry.RectUtils;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.utils.LayerTypeAnimatorListener;
import ly.img.android.pesdk.utils.SnapUtils;

import core.AppContext;

/**
 * Panel for typing a new text layer or editing the selected one. While attached it listens to
 * global layout so the editor and content container stay inside the visible screen area. Any
 * editor action closes the tool when line breaks are filtered out.
 */
public class TextToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {
    private static final int layoutResId;
    private final UiConfigText textConfig;
    private final AssetConfig assetConfig;
    private final LayerListSettings layerSettings;
    /**
     * Content of the layer being edited. It is null when the panel opened with no text layer
     * selected, and applyText replaces it with the new content when it adds a layer.
     */
    private TextContent textLayer;
    /**
     * Set on attach from whether a text layer was selected. applyText uses it together with
     * textLayer to choose between updating and adding.
     */
    private boolean editingExisting = false;
    /**
     * Cleared on each detach, since the text is applied or discarded there. When it is non-empty
     * it takes priority over the layer's own text on the next attach.
     */
    private String pendingText = "";

    private View panelView;
    private EditText textEditor;
    private View optionsView;
    /**
     * These views are looked up on attach. The resizable view and the container may be absent, and
     * every use checks them for null.
     */
    private View resizableView = null;
    private View contentContainer = null;
    private View windowRootView = null;
    /**
     * Created on attach with the editor's typeface and text size, so its line height matches the
     * editor's lines when onGlobalLayout divides the free height by it.
     */
    private TextMeasurer textMeasurer;

    static {
        layoutResId = R.layout.imgly_panel_tool_text;
    }

    public TextToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        textConfig = stateHandler.getStateModel(UiConfigText.class);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
        layerSettings = stateHandler.getStateModel(LayerListSettings.class);
    }

    /**
     * Returns the current layer only if it is a text layer, otherwise null. applyText and
     * onAttached read null as "no text layer selected".
     */
    private TextLayerSettings getSelectedTextSettings() {
        AbsLayerSettings settings = layerSettings.getCurrentLayer();
        if (settings instanceof TextLayerSettings) {
            return ((TextLayerSettings) settings);
        }

        return null;
    }

    @Override
    protected Animator createExitAnimator(View uiView) {
        // Fades the whole panel out while sliding it down by its own height, over 300 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(uiView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(uiView, "translationY", 0f, uiView.getHeight())
        );
        animatorSet.addListener(new LayerTypeAnimatorListener(uiView));
        animatorSet.setDuration(300L);
        return animatorSet;
    }

    @Override
    protected Animator createShowAnimator(View uiView) {
        // Unlike the exit animation, only the options bar is animated in, starting one bar height
        // below its place.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(optionsView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(optionsView, "translationY", optionsView.getHeight(), 0f)
        );
        animatorSet.addListener(new LayerTypeAnimatorListener(optionsView));
        animatorSet.setDuration(300L);
        // On cancel, Android calls onAnimationCancel before onAnimationEnd, so a finished show
        // opens the keyboard and a canceled one hides it.
        animatorSet.addListener(new Animator.AnimatorListener() {
            boolean canceled = false;

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                toggleKeyboard(!canceled);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        return animatorSet;
    }


    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        // Only LayerListSettings is returned, which is where applyText adds and removes text
        // layers.
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return layoutResId;
    }

    /**
     * The listener is always removed first, so repeated calls with true never register it twice.
     * Turning listening off also undoes the translations that onGlobalLayout set.
     */
    public void setLayoutListening(boolean en) {
        if (panelView != null) {
            ViewTreeObserver viewTreeObserver = panelView.getViewTreeObserver();
            viewTreeObserver.removeOnGlobalLayoutListener(this);

            if (en) {
                viewTreeObserver = panelView.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(this);
            } else {
                if (resizableView != null) {
                    resizableView.setTranslationY(0);
                }
                if (contentContainer != null) {
                    contentContainer.setTranslationY(0);
                }
            }
        }
    }

    /**
     * Text that is empty after trimming removes the selected text layer, if one exists. Otherwise
     * the content is updated when editing, or a new layer is built. Example: "  " with a layer
     * selected removes that layer; "Hi" with nothing selected adds a layer using the preset font,
     * colors and alignment.
     */
    public void applyText(String text) {
        TextLayerSettings layer = getSelectedTextSettings();

        if (!text.trim().isEmpty()) {

            if (editingExisting && textLayer != null) {
                textLayer.setText(text);

                if (layer != null) {
                    // setText changes the TextContent held by the layer, so the layer is notified
                    // separately.
                    layer.notifyTextChanged();
                }
            } else {
                UiStateText textPresets = getStateHandler().getStateModel(UiStateText.class);
                // The font is looked up in AssetConfig by the preset identifier. Colors and
                // alignment come straight from the presets.
                BundledFont bundledFont = assetConfig.getAsset(BundledFont.class, textPresets.getFontIdentifier());
                int textColor = textPresets.getForegroundColor();
                int backgroundColor = textPresets.getBackgroundColor();
                Paint.Align align = textPresets.getTextAlign();

                textLayer = new TextContent(text, align, bundledFont, textColor, backgroundColor);
                layerSettings.addLayer(getStateHandler().createSettingsModel(TextLayerSettings.class, textLayer));
            }
        } else if (layer != null) {
            layerSettings.removeLayer(layer);
        }
    }

    /**
     * Showing first moves focus to the editor, since showSoftInput acts on the focused view.
     * Hiding uses the editor's window token. Does nothing while textEditor is null, that is,
     * before attach.
     */
    public void toggleKeyboard(boolean show) {
        if (textEditor != null) {
            InputMethodManager imm = (InputMethodManager) AppContext.getService(Context.INPUT_METHOD_SERVICE);
            if (show) {
                textEditor.requestFocusFromTouch();
                imm.showSoftInput(textEditor, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onAttached(Context context, View uiView) {
        super.onAttached(context, uiView);

        panelView = uiView;
        // The tool container sits outside this panel, so it is found from the window's root view.
        windowRootView = uiView.getRootView();
        contentContainer = windowRootView.findViewById(R.id.editor_tool_container);

        textEditor = uiView.findViewById(R.id.imgly_text_input);
        optionsView = uiView.findViewById(R.id.imgly_text_options_bar);
        resizableView = uiView.findViewById(R.id.imgly_text_resizable_container);

        TextLayerSettings selectedTextSettings = getSelectedTextSettings();
        if (selectedTextSettings != null) {
            textLayer = selectedTextSettings.getTextContent();
        } else {
            textLayer = null;
        }

        // Editing mode depends only on whether a text layer was selected at attach time.
        editingExisting = textLayer != null;

        final String enteredText;
        if (!pendingText.isEmpty()) {
            enteredText = pendingText;
        } else {
            enteredText = textLayer != null ? textLayer.getText() : "";
        }
        textEditor.setText(enteredText);

        // Starts multi-line with five lines; onGlobalLayout later sets the line count from the
        // free screen height. The cursor is placed after the prefilled text.
        textEditor.setSingleLine(false);
        textEditor.setLines(5);
        textEditor.setSelection(textEditor.getText().length());

        if (!TextLayerRenderer.multilineEnabled) {
            InputFilter[] inputFilters = {TextMeasurer.createNewLineFilter()};
            textEditor.setFilters(inputFilters);
            // Only then does the enter key close the tool; otherwise it breaks the line.
            textEditor.setOnEditorActionListener(this);
        }

        // Starts only after the views are found, because onGlobalLayout reads them.
        setLayoutListening(true);

        textMeasurer = new TextMeasurer();
        TextPaint paint = textMeasurer.getTextPaint();
        paint.setTypeface(textEditor.getTypeface());
        paint.setTextSize(textEditor.getTextSize());
    }

    @Override
    protected int onBeforeDetach(View uiView, boolean canceled) {
        super.onBeforeDetach(uiView, canceled);

        // A canceled close deselects the current layer and skips applyText below, so the typed
        // text is dropped.
        if (canceled) {
            layerSettings.setCurrentLayer(null);
        }

        // The options bar slides down from its current offset by its measured height.
        if (optionsView != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(optionsView, "translationY", optionsView.getTranslationY(), optionsView.getMeasuredHeight())
            );
            animatorSet.addListener(new LayerTypeAnimatorListener(uiView));
            animatorSet.setDuration(300L);

            animatorSet.start();
        }
        setLayoutListening(false);
        toggleKeyboard(false);

        if (!canceled) {
            if (textEditor != null) {
                applyText(textEditor.getText().toString().trim());
            }
        }
        // 300 equals the duration of the options bar animation above.
        return 300;
    }

    @Override
    protected void onDetached() {
        // Clears pendingText, looks the container up again from the root and zeroes its
        // translation, as setLayoutListening(false) also does.
        pendingText = "";

        windowRootView = panelView != null ? panelView.getRootView() : null;
        contentContainer = windowRootView != null ? windowRootView.findViewById(R.id.editor_tool_container) : null;
        if (contentContainer != null) {
            contentContainer.setTranslationY(0f);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Any editor action, including enter, leaves the current tool with false. Returning true
        // consumes the action, so the editor does not handle it itself.
        getStateHandler().getStateModel(UiStateMenu.class).leave(false);
        return true;
    }

    @Override
    public void onGlobalLayout() {

        if (panelView != null) {

            // The rect is recycled at the end of this method, so it must not be kept beyond it.
            Rect visibleScreenRect = ViewUtils.getVisibleScreenRect(panelView.getRootView());

            int[] viewLocation = new int[2];
            panelView.getLocationOnScreen(viewLocation);
            if (viewLocation[1] < visibleScreenRect.top) {
                viewLocation[1] += visibleScreenRect.top;
            }
            if (textEditor != null) {

                if (contentContainer != null && resizableView != null) {
                    ViewGroup.LayoutParams layoutParams = resizableView.getLayoutParams();
                    // Example: a visible height of 1200 and a container height of 400 give the
                    // resizable view 800.
                    layoutParams.height = visibleScreenRect.height() - contentContainer.getHeight();
                    resizableView.invalidate();

                    // Move the container up so that its bottom stays inside the visible area
                    float top = ViewUtils.getScreenY(contentContainer);

                    // Example: top 900, height 400 and visible bottom 1200 give 100, so the
                    // container moves up by 100. A negative value is clamped to 0 and leaves the
                    // container in place.
                    float bottomIntendTranslation = (
                            contentContainer.getHeight() + top) - visibleScreenRect.bottom;

                    contentContainer.setTranslationY(-Math.max(0, bottomIntendTranslation));

                    // SnapUtils receives the container's vertical span after translation, from top
                    // plus translation to bottom plus translation.
                    SnapUtils.setVisibleRange(
                            visibleScreenRect,
                            top + contentContainer.getTranslationY(),
                            top + contentContainer.getHeight() + contentContainer.getTranslationY()
                    );

                    // Push the resizable view below the container when the container is in the upper half
                    float buttonTop = ViewUtils.getScreenY(resizableView);
                    // The resizable view is pushed down only when the container's top is above the
                    // visible center, so that its top does not sit above the container's bottom.
                    // Example: container top 200, height 400 and view top 500 give a shift of 100.
                    if (top < visibleScreenRect.centerY()) {
                        resizableView.setTranslationY(Math.max(0, contentContainer.getHeight() + top - buttonTop));
                    }

                    // Make edittext view as big as possible
                    int visibleLines = Math.max(1, (int)((visibleScreenRect.height() - contentContainer.getHeight()) / textMeasurer.getLineHeight()));
                    // Example: 800 free pixels and a line height of 50 give 16 lines, with a
                    // minimum of 1. Min and max lines are set only when the count changes, so a
                    // layout pass that arrives at the same count leaves the editor as it is.
                    if (visibleLines != textEditor.getMaxLines()) {
                        textEditor.setMinLines(visibleLines);
                        textEditor.setMaxLines(visibleLines);
                    }
                }
            }

            RectUtils.recycle(visibleScreenRect);
        }
    }
}
