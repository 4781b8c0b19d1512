/*
 * Runs the panel that shows a horizontal list of text designs and a second list of quick options
 * for the layer that LayerListSettings reports as current. onAttached builds both OptionAdapters,
 * captures the current layer when it is a TextDesignLayerSettings, and marks that layer's design
 * as selected; refresh repeats the capture and selection when it is called. A design click
 * converts the option to a TextLayout through the asset map and stores it on the layer. Quick
 * option clicks are dispatched by kind to finishing, opening the text tool, lock toggling, undo,
 * redo or inversion, and updateOptionStates and updateLayerToggles recompute their checked states
 * once onAttached has built quickOptions.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import app.lists.IdMappedList;

import app.option.DualImageOption;
import app.option.ModeImageOption;
import app.option.StateQuickOption;
import app.option.TextDesignOption;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.LayerTypeAnimatorListener;

import ly.img.android.pesdk.ui.R;

import text.design.TextLayout;

/**
 * Tool panel with the design list and the quick options of a text design layer.
 */
public class TextDesignOptionToolPanel extends AbstractToolPanel {
  private final static int layoutResource = R.layout.text_design_option_panel;
  private LayerListSettings layerListSettings;
  private TextDesignLayerSettings textDesignSettings;
  private UiConfigTextDesign uiConfig;
  private AssetConfig assetConfig;
  private OptionAdapter designAdapter, quickOptionAdapter;
  private HorizontalListView designList, quickOptionList;
  /**
   * Initialised in its declaration, which Java runs right after super(stateHandler) and before the
   * assignments in the constructor body.
   */
  private UiStateTextDesign uiState = getStateHandler().getStateModel(UiStateTextDesign.class);
  /**
   * Stays null until onAttached reads it from UiConfigTextDesign; setSelection looks designs up in
   * it by asset id.
   */
  private IdMappedList<TextDesignOption> designDataSource;
  /**
   * Stays null until onAttached, and is only built when the layout contains the quick option list,
   * which is why both update methods check it for null.
   */
  private ArrayList<ModeImageOption> quickOptions;

  public TextDesignOptionToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    layerListSettings = getStateHandler().getStateModel(LayerListSettings.class);
    uiConfig = getStateHandler().getStateModel(UiConfigTextDesign.class);
    assetConfig = getStateHandler().getStateModel(AssetConfig.class);
  }

  @Override
  protected Animator createExitAnimator(final View rootView) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(rootView, "alpha",
            1, 0),
        ObjectAnimator.ofFloat(rootView, "translationY",
            0, designList.getHeight())
    );

    animatorSet.addListener(new LayerTypeAnimatorListener(rootView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  protected ArrayList<ModeImageOption> createQuickOptionList() {
    return uiConfig.getQuickOptionList();
  }

  @Override
  protected Animator createShowAnimator(final View rootView) {
    // Animates only the two lists, each sliding up from an offset equal to its own height while
    // fading in.
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(designList, "alpha",
            0, 1),
        ObjectAnimator.ofFloat(quickOptionList, "alpha",
            0, 1),
        ObjectAnimator.ofFloat(designList, "translationY",
            designList.getHeight(), 0),
        ObjectAnimator.ofFloat(quickOptionList, "translationY",
            quickOptionList.getHeight(), 0)
    );

    animatorSet.addListener(new LayerTypeAnimatorListener(designList, quickOptionList));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Names LayerListSettings as the only settings class this panel reports for its history.
    return new Class[]{LayerListSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  /**
   * Opens the text design tool.
   */
  public void openSettingsMenu() {
    // Reached from the quick option of kind 5.
    getMenuState().pushToolById("imgly_tool_text_design");
  }

  /**
   * Commits the current text design layer and saves the local state.
   */
  public void commitSettings() {
    // Reached from the quick option of kind 1; the lock is toggled rather than set, so a second
    // call reverses the first, and saveLocalState records the change as a history step.
    TextDesignLayerSettings settings = getCurrentSettings();

    if (settings != null) {
      layerListSettings.toggleLayerLock(settings);
      saveLocalState();
    }
  }

  /**
   * INVISIBLE rather than GONE keeps the list's space in the layout while another tool panel is
   * current.
   */
  public void updateVisibility(UiStateMenu menuState) {
    if (quickOptionList != null) {
      quickOptionList.setVisibility(menuState.getCurrentToolPanel() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  protected void onAttached(final Context context, final View rootView) {
    super.onAttached(context, rootView);

    // Read again on each attach, so the design list always reflects the current config.
    designDataSource = uiConfig.getTextDesignList();

    designList = (HorizontalListView) rootView.findViewById(R.id.option_list);
    quickOptionList = (HorizontalListView) rootView.findViewById(R.id.quick_option_list);

    designAdapter = new OptionAdapter();
    designAdapter.setItems(designDataSource);
    designAdapter.setOnItemClickListener(new TextDesignItemClickListener());
    // If the current layer is not a text design, textDesignSettings keeps the value from an
    // earlier attach or refresh, or null on the first attach.
    AbsLayerSettings layerSettings = layerListSettings.getCurrentLayer();
    if (layerSettings instanceof TextDesignLayerSettings) {
      textDesignSettings = (TextDesignLayerSettings) layerListSettings.getCurrentLayer();
    }
    // This runs before designList gets its adapter further down, so the selection and scroll
    // target are already set when the list first binds.
    setSelection();

    if (quickOptionList != null) {
      quickOptions = createQuickOptionList();
      quickOptionAdapter = new OptionAdapter();
      quickOptionAdapter.setItems(quickOptions);
      quickOptionAdapter.setOnItemClickListener(new QuickOptionClickListener());
      quickOptionList.setAdapter(quickOptionAdapter);

      // The inversion option is synced with the layer's isInverted flag; without a captured text
      // design layer, each DualImageOption keeps its own state.
      for (ModeImageOption option : quickOptions) {
        if (option instanceof DualImageOption && this.textDesignSettings != null) {
          ((DualImageOption) option).setActive(this.textDesignSettings.isInverted());
        }
      }
    }

    if (designList != null) {
      designList.setAdapter(designAdapter);
    }
  }

  @Override
  protected int onBeforeDetach(final View rootView, boolean popped) {
    // Deselects the layer before the base detach, reading it live rather than from the
    // textDesignSettings snapshot.
    AbsLayerSettings settings = getCurrentSettings();
    if (settings != null) {
      settings.setSelected(false);
    }
    return super.onBeforeDetach(rootView, popped);
  }

  @Override
  protected void onDetached() {
  }

  /**
   * Removes the current text design layer and saves the end state.
   */
  public void finishEdit() {
    // Reached from the quick option of kind 2; when no text design layer is current, nothing is
    // removed and no end state is saved.
    final TextDesignLayerSettings settings = getCurrentSettings();
    if (settings != null) {
      layerListSettings.removeLayer(settings);
      saveEndState();
    }
  }

  /**
   * Giving back the current selected item.
   *
   * @return the current selected item or null if selected item is not an instance of {@link ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings}
   */
  public TextDesignLayerSettings getCurrentSettings() {
    // Reads the current layer on every call, unlike the textDesignSettings field, which only
    // changes in onAttached and refresh.
    final AbsLayerSettings settings = layerListSettings.getCurrentLayer();
    return (settings instanceof TextDesignLayerSettings) ? (TextDesignLayerSettings) settings : null;
  }

  /**
   * Returns the menu state
   *
   * @return the menu state
   */
  protected UiStateMenu getMenuState() {
    return getStateHandler().getStateModel(UiStateMenu.class);
  }

  @Override
  public void refresh() {
    // A current layer of another type leaves the previous snapshot and selection untouched.
    if (layerListSettings.getCurrentLayer() instanceof TextDesignLayerSettings) {
      textDesignSettings = (TextDesignLayerSettings) layerListSettings.getCurrentLayer();
      setSelection();
    }
  }

  /**
   * If attached, saves the end state and closes the text design menu.
   */
  protected void saveAndCloseMenu() {
    // Guards against saving or leaving the menu after the panel has already been detached.
    if (isAttached()) {
      saveEndState();

      closeSettingsMenu();
    }
  }


  /**
   * Sets the selection in the design list.
   */
  protected void setSelection() {
    if (textDesignSettings != null) {
      // The layer's design is matched to a list entry through the asset id of its sticker config,
      // and that entry is then selected and scrolled into view.
      String currentStickerIdentifier = textDesignSettings.getStickerConfig().getAssetId();

      final TextDesignOption textDesignOption = designDataSource.findById(currentStickerIdentifier);

      designAdapter.setSelectedItem(textDesignOption);
      designList.scrollEntityIntoView(textDesignOption);
    }
  }

  protected void updateOptionStates(HistoryState historyState) {
    if (quickOptions != null) {
      for (ModeImageOption option : quickOptions) {
        if (option instanceof StateQuickOption) {
          StateQuickOption stateQuickOption = (StateQuickOption) option;

          // 4: redo, 3: undo
          if (stateQuickOption.getKind() == 4 || stateQuickOption.getKind() == 3) {
            // Checked means the action is available: kind 4 asks whether one redo step exists and
            // kind 3 whether one undo step exists.
            boolean active = stateQuickOption.getKind() == 4 ? historyState.canRedo(1) : historyState.canUndo(1);
            stateQuickOption.setChecked(active);
          }
          // Every StateQuickOption is redrawn, including those of other kinds whose state was not
          // changed here.
          quickOptionAdapter.invalidateItem(stateQuickOption);
        }
      }
    }
  }

  protected void updateLayerToggles() {
    if (quickOptions != null) {
      for (ModeImageOption option : quickOptions) {
        if (option instanceof StateQuickOption) {
          StateQuickOption stateQuickOption = ((StateQuickOption) option);
          if (stateQuickOption.getKind() == 1) {
            // Checked means the current layer is not locked, so after commitSettings toggles the
            // lock on, a call here unchecks the option.
            stateQuickOption.setChecked(!layerListSettings.isLayerLocked(layerListSettings.getCurrentLayer()));
          }
          quickOptionAdapter.invalidateItem(stateQuickOption);
        }
      }
    }
  }

  /**
   * Closes the text design menu.
   */
  protected void closeSettingsMenu() {
    getMenuState().leave(false);
  }

  void onMenuStateChanged(UiStateMenu menuState) {
    // Compares classes rather than instances, so any panel of this class being current triggers
    // the save; getCurrentToolPanel() must not return null here.
    if (menuState.getCurrentToolPanel().getClass() == getClass()) {
      saveLocalState();
    }
  }

  public void onToggleOption(DualImageOption option) {
    // Flips inversion on the snapshot captured by onAttached or refresh, then mirrors the new
    // value onto the option and redraws it.
    textDesignSettings.setInverted(!textDesignSettings.isInverted());
    option.setActive(textDesignSettings.isInverted());
    quickOptionAdapter.invalidateItem(option);
  }

  public class QuickOptionClickListener implements OptionAdapter.OptionClickListener<ModeImageOption> {
    @Override
    public void onItemClick(final ModeImageOption option) {
      // Kinds not listed here are ignored.
      switch (option.getKind()) {
        case 2:
          finishEdit();
          break;
        case 5:
          openSettingsMenu();
          break;
        case 1:
          commitSettings();
          break;
        case 3:
          undoLocalState();
          break;
        case 4:
          redoLocalState();
          break;
        case 0: {
          // Options of kind 0 must be DualImageOption instances, or this cast throws.
          DualImageOption dIO = (DualImageOption) option;

          onToggleOption(dIO);
        }
        break;
      }
    }
  }

  /**
   * SetOnItemClickListener for design tabs.
   */
  public class TextDesignItemClickListener implements OptionAdapter.OptionClickListener<TextDesignOption> {
    @Override
    public void onItemClick(final TextDesignOption option) {
      final TextDesignLayerSettings settings = getCurrentSettings();
      // The conversion can yield null, and in that case the layer is left as it is.
      TextLayout stickerConfig = option.convert(assetConfig.getAssetMap(TextLayout.class));

      if (settings != null && stickerConfig != null) {
        // The versioned id is stored in UiStateTextDesign, where TextDesignToolPanel.saveText
        // reads it as the design for newly created layers.
        uiState.setDesignName(stickerConfig.getVersionedId());
        settings.setStickerConfig(stickerConfig);
        // A fresh nanoTime value gives the layer a new seed on every click, even when the same
        // design is chosen again.
        settings.updateSeed(System.nanoTime());
        saveLocalState();
      }
    }
  }
}
