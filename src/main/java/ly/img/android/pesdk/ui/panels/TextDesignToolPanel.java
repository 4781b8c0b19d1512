/*
 * Runs the text entry panel for text design layers, made of a multi-line EditText and a list of
 * color options. onAttached loads the text and color from the current TextDesignLayerSettings, or
 * without one only the color from UiStateTextDesign, and registers for global layouts so
 * onGlobalLayout can keep the tool bar, color list, spacer and line count fitted to the visible
 * screen area while the soft keyboard is shown. Leaving the panel without popping it passes the
 * trimmed text to saveText, which creates, updates or removes the layer; popping clears the
 * current layer instead. The show animation opens the keyboard when it finishes, and
 * onBeforeDetach hides it.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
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

import androidx.recyclerview.widget.RecyclerView;

import textmeasure.TextMeasurer;

import app.lists.ViewUtils;
import app.option.ColorOption;

import geometry.RectUtils;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.utils.LayerTypeAnimatorListener;
import ly.img.android.pesdk.utils.SnapUtils;

import ly.img.android.pesdk.ui.R;

import text.design.TextLayout;

import core.AppContext;

/**
 * Tool panel to enter the text and color of a text design layer.
 */
public class TextDesignToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {
  private static final int layoutResource = R.layout.text_design_panel;
  private EditText textInput;
  private TextDesignLayerSettings layerSettings;
  private LayerListSettings layerListSettings;
  /**
   * bottomBar is looked up from the window's root view in onAttached, so it lies outside this
   * panel's own layout.
   */
  private View bottomBar = null, spacer = null, contentView, rootContainer;
  private TextMeasurer textMeasure;
  private UiConfigTextDesign uiConfig;
  private RecyclerView designRecycler;
  private OptionAdapter designAdapter;
  /**
   * Holds the color value of the chosen ColorOption; saveText applies it with setColor, and
   * UiStateTextDesign keeps it between sessions through setSpacing and getSpacing.
   */
  private int styleId = 0;
  /**
   * Cleared on each detach, since the text is saved or discarded there. When it is non-empty it
   * wins over the layer's text on the next attach.
   */
  private String pendingText = "";

  public TextDesignToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    uiConfig = stateHandler.getStateModel(UiConfigTextDesign.class);
    layerListSettings = stateHandler.getSettings(LayerListSettings.class);
  }

  private void onDesignSelected(ColorOption option) {
    // Only records the value; it reaches the layer and the UI state when the panel detaches.
    styleId = option.getColor().getColorValue();
  }

  private void saveText(String text, int color) {
    // Whitespace-only text removes an existing layer and adds nothing when there is none, so "   "
    // never produces an empty layer.
    if (!text.trim().isEmpty()) {
      if (layerSettings == null) {
        UiStateTextDesign uiState = getStateHandler().getStateModel(UiStateTextDesign.class);
        AssetConfig assetConfig = getStateHandler().getStateModel(AssetConfig.class);

        // A new layer takes the TextLayout asset named by the design name that
        // TextDesignOptionToolPanel stores on design clicks.
        TextDesignLayerSettings settings = getStateHandler().createSettingsModel(
            TextDesignLayerSettings.class,
            assetConfig.getAsset(
                TextLayout.class,
                uiState.getDesignName()
            ));
        settings.setText(text);
        settings.setColor(color);
        layerListSettings.addLayer(settings);
      } else {
        // else we save this change again with our setText or setColor method
        layerSettings.setText(text);
        layerSettings.setColor(color);
        // Makes the edited layer current again, since a pop in onBeforeDetach could otherwise
        // leave no current layer.
        layerListSettings.setCurrentLayer(layerSettings);
      }
    } else if (layerSettings != null) {
      layerListSettings.removeLayer(layerSettings);
    }
  }

  private void showKeyboard(boolean show) {
    if (textInput != null) {
      final InputMethodManager imm = (InputMethodManager) AppContext.getService(Context.INPUT_METHOD_SERVICE);
      if (show) {
        // The field takes focus first, because the soft input is shown for the focused view.
        textInput.requestFocusFromTouch();
        imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
      } else {
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
      }
    }
  }

  @Override
  protected Animator createExitAnimator(final View rootView) {
    // Slides the whole root down by its own height while fading it out over 300 ms.
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(rootView, "alpha",
            1, 0),
        ObjectAnimator.ofFloat(rootView, "translationY",
            0, rootView.getHeight())
    );

    animatorSet.addListener(new LayerTypeAnimatorListener(rootView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  protected Animator createShowAnimator(final View rootView) {
    // Only contentView is animated, sliding up from its own height while fading in.
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(contentView, "alpha",
            0, 1),
        ObjectAnimator.ofFloat(contentView, "translationY",
            contentView.getHeight(), 0)
    );

    animatorSet.addListener(new LayerTypeAnimatorListener(contentView));
    animatorSet.setDuration(300);
    animatorSet.addListener(new Animator.AnimatorListener() {
      // Android calls onAnimationEnd after onAnimationCancel, so this flag makes a cancelled show
      // hide the keyboard instead of opening it.
      boolean canceld = false;

      @Override
      public void onAnimationStart(final Animator animation) {

      }

      @Override
      public void onAnimationEnd(final Animator animation) {
        showKeyboard(!canceld);
      }

      @Override
      public void onAnimationCancel(final Animator animation) {
        canceld = true;
      }

      @Override
      public void onAnimationRepeat(final Animator animation) {

      }
    });
    return animatorSet;
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  public void setLayoutListening(boolean mode) {
    if (rootContainer != null) {
      // Removing the listener first means repeated calls with true never register it twice.
      rootContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      if (mode) {
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
      } else {
        // Turning listening off resets the offsets that onGlobalLayout applied to the spacer and
        // the bar.
        if (spacer != null) {
          spacer.setTranslationY(0);
        }
        if (bottomBar != null) {
          bottomBar.setTranslationY(0);
        }
      }
    }
  }

  @Override
  protected void onAttached(final Context context, final View rootView) {
    super.onAttached(context, rootView);
    rootContainer = rootView;
    bottomBar = rootView.getRootView().findViewById(R.id.editor_tool_container);

    textInput = (EditText) rootView.findViewById(R.id.text_input);
    contentView = rootView.findViewById(R.id.content_view);

    designRecycler = rootView.findViewById(R.id.design_list);
    spacer = rootView.findViewById(R.id.spacer);

    // setFilters replaces any input filters from the layout with the single filter from
    // TextMeasurer.
    textInput.setSingleLine(false);
    textInput.setLines(5);
    InputFilter[] filterArray = new InputFilter[1];
    filterArray[0] = TextMeasurer.createNewLineFilter();
    textInput.setFilters(filterArray);
    textInput.setOnEditorActionListener(this);

    // Text stays empty when there is no text design layer, unless pendingText is set.
    String text = "";

    AbsLayerSettings settings = layerListSettings.getCurrentLayer();
    if (settings instanceof TextDesignLayerSettings) {
      layerSettings = (TextDesignLayerSettings) settings;
      styleId = layerSettings.getColor();
      text = layerSettings.getText();
    } else {
      UiStateTextDesign uiState = getStateHandler().getStateModel(UiStateTextDesign.class);
      // Without a layer, the last color kept in UiStateTextDesign is restored as the preselected
      // color.
      styleId = uiState.getSpacing();
    }

    if (!pendingText.isEmpty()) {
      text = pendingText;
    }

    textInput.setText(text);
    // Puts the cursor at the end of the loaded text.
    textInput.setSelection(textInput.getText().length());
    setLayoutListening(true);

    // The measuring paint copies the input's typeface and size, so getLineHeight in onGlobalLayout
    // matches the lines the EditText draws.
    textMeasure = new TextMeasurer();
    TextPaint textPaint = textMeasure.getTextPaint();
    textPaint.setTypeface(textInput.getTypeface());
    textPaint.setTextSize(textInput.getTextSize());

    designAdapter = new OptionAdapter();
    designAdapter.setItems(uiConfig.getTextColorList());

    // Selects the first color whose value equals styleId and scrolls to it; if none matches,
    // nothing is selected.
    for (ColorOption colorOption : uiConfig.getTextColorList()) {
      if (colorOption.getColor().getColorValue() == styleId) {
        designAdapter.setSelectedItem(colorOption);
        designRecycler.scrollToPosition(designAdapter.indexOf(colorOption));
        break;
      }
    }

    designRecycler.setAdapter(designAdapter);
    designAdapter.setOnItemClickListener((ColorOption option) -> onDesignSelected(option));
  }

  @Override
  protected int onBeforeDetach(final View rootView, boolean popped) {
    // The base result is not used; the fixed 300 matches the 300 ms slide-out started below.
    super.onBeforeDetach(rootView, popped);
    if (popped) {
      // A pop clears the current layer and, through the check below, skips saving the text.
      layerListSettings.setCurrentLayer(null);
    }
    if (contentView != null) {
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(
          ObjectAnimator.ofFloat(contentView, "translationY",
              contentView.getTranslationY(), contentView.getMeasuredHeight())
      );

      animatorSet.addListener(new LayerTypeAnimatorListener(rootView));
      animatorSet.setDuration(300);
      animatorSet.start();
    }
    setLayoutListening(false);
    showKeyboard(false);

    // The color is kept even on a pop, so the next attach without a layer starts with it.
    getStateHandler().getStateModel(UiStateTextDesign.class).setSpacing(styleId);

    if (!popped) {
      if (textInput != null) {
        // Trimming here means input such as "  hi\n" is stored as "hi".
        saveText(textInput.getText().toString().trim(), styleId);
      }
    }
    return 300;
  }

  @Override
  protected void onDetached() {
    // pendingText never outlives one session of the panel.
    pendingText = "";

    View bar = null;
    // The bar is looked up again from the window root rather than read from bottomBar.
    View root = rootContainer != null ? rootContainer.getRootView() : null;
    if (root != null) {
      bar = root.findViewById(R.id.editor_tool_container);
    }

    if (bar != null) {
      bar.setTranslationY(0);
    }
  }

  @Override
  public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
    // Any editor action, such as the keyboard's action key, accepts the panel through UiStateMenu.
    getStateHandler().getStateModel(UiStateMenu.class).onAcceptClicked();
    return true;
  }

  @Override
  public void onGlobalLayout() {
    if (rootContainer != null) {
      Rect rect = ViewUtils.getVisibleScreenRect(rootContainer.getRootView());

      int[] location = new int[2];
      rootContainer.getLocationOnScreen(location);

      if (location[1] < rect.top) {
        location[1] += rect.top;
      }

      if (textInput != null && bottomBar != null && spacer != null) {
        ViewGroup.LayoutParams params;

        params = spacer.getLayoutParams();
        // The spacer fills the visible height minus the bar, for example 1200 visible px and a 200
        // px bar give 1000.
        params.height = rect.height() - bottomBar.getHeight();
        spacer.invalidate();

        float barTopY = ViewUtils.getScreenY(bottomBar);
        float barBottomY = barTopY + bottomBar.getHeight();
        // A bar whose bottom lies below the visible area is raised by the overhang: a bar bottom
        // of 1800 against a visible bottom of 1100 gives translationY -700, and a bar that fits
        // keeps 0.
        float yDiff = barBottomY - rect.bottom;
        bottomBar.setTranslationY(-Math.max(0, yDiff));

        // Passes the bar's band after translation to SnapUtils.
        SnapUtils.setVisibleRange(
            rect,
            barTopY + bottomBar.getTranslationY(),
            barBottomY + bottomBar.getTranslationY()
        );

        // Applies the same overhang correction to the color list, measured from its own screen
        // position.
        float designTopY = ViewUtils.getScreenY(designRecycler);
        float designBottomY = designTopY + designRecycler.getHeight();
        yDiff = designBottomY - rect.bottom;
        designRecycler.setTranslationY(-Math.max(0, yDiff));

        SnapUtils.setVisibleRange(
            rect,
            designTopY + designRecycler.getTranslationY(),
            designBottomY + designRecycler.getTranslationY()
        );

        float spacerTopY = ViewUtils.getScreenY(spacer);
        // When the bar's top sits above the middle of the visible area, the spacer is pushed down
        // so it starts below the bar's bottom.
        if (barTopY < rect.centerY()) {
          spacer.setTranslationY(Math.max(0, barBottomY - spacerTopY));
        }

        // Fits as many lines as the free height allows, for example (1200 - 200) / 50 px line
        // height gives 20, never fewer than 1.
        int lines = (int) ((rect.height() - bottomBar.getHeight()) / textMeasure.getLineHeight());
        lines = Math.max(1, lines);

        // Lines are only set when the count changes, because setting them requests a new layout,
        // which would call this listener again.
        if (lines != textInput.getMaxLines()) {
          textInput.setMinLines(lines);
          textInput.setMaxLines(lines);
        }
      }
      // The rect is handed back to RectUtils and must not be used after this.
      RectUtils.recycle(rect);
    }
  }
}
