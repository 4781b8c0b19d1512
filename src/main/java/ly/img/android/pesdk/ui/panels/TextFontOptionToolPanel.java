/*
 * Runs the font picker for text layers, built from two OptionAdapters that share one selection: a
 * horizontal font list and a vertical list of font previews inside an expandable view. onAttached
 * marks the current text layer's font in both adapters and scrolls the horizontal list to it. This
 * panel is the click listener of both adapters, so a click in either collapses the expand view,
 * updates both selections and records the font id in UiStateText. When a text layer is current,
 * the click also converts the option to a BundledFont asset and applies it to the layer's text
 * content.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import app.fonts.BundledFont;
import app.option.FontOption;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.VerticalListView;
import ly.img.android.pesdk.utils.LayerTypeAnimatorListener;

public class TextFontOptionToolPanel extends AbstractToolPanel implements OptionAdapter.OptionClickListener<FontOption> {
  private static final int layoutResource = R.layout.imgly_panel_tool_font;
  private HorizontalListView optionList;
  private VerticalListView detailList;
  private DraggableExpandView expandView;
  private UiStateText uiState;
  private OptionAdapter primaryAdapter;
  private OptionAdapter secondaryAdapter;
  private LayerListSettings layerListSettings;
  private UiConfigText uiConfig;
  private AssetConfig assetConfig;

  public TextFontOptionToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    uiState = stateHandler.getStateModel(UiStateText.class);
    assetConfig = stateHandler.getSettings(AssetConfig.class);
    uiConfig = stateHandler.getSettings(UiConfigText.class);
    layerListSettings = stateHandler.getSettings(LayerListSettings.class);
  }

  /**
   * Returns null both when no layer is current and when the current layer is of another type.
   */
  private TextLayerSettings getTextLayerSettings() {
    AbsLayerSettings layerSettings = layerListSettings.getCurrentLayer();
    if (layerSettings instanceof TextLayerSettings) {
      return (TextLayerSettings) layerSettings;
    }

    return null;
  }

  @Override
  protected Animator createExitAnimator(final View rootView) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(rootView, "alpha",
            1, 0),
        ObjectAnimator.ofFloat(rootView, "translationY",
            0, optionList.getHeight())
    );

    animatorSet.addListener(new LayerTypeAnimatorListener(rootView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  protected Animator createShowAnimator(final View rootView) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(optionList, "alpha",
            0, 1),
        ObjectAnimator.ofFloat(detailList, "alpha",
            0, 1),
        ObjectAnimator.ofFloat(optionList, "translationY",
            optionList.getHeight(), 0),
        ObjectAnimator.ofFloat(expandView, "alpha",
            0, 1),
        ObjectAnimator.ofFloat(expandView, "translationY",
            expandView.getHeight()/2f, 0)
    );

    animatorSet.addListener(new LayerTypeAnimatorListener(optionList, detailList));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  protected int getHistoryLevel() {
    return 2;
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{LayerListSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  @Override
  public void onItemClick(final FontOption option) {
    // Collapses the expanded preview list first, so a pick made there also closes it.
    expandView.collapse();
    primaryAdapter.setSelectedItem(option);
    secondaryAdapter.setSelectedItem(option);
    optionList.scrollEntityIntoView(option);

    // The font id is recorded even when no text layer is current.
    uiState.setFontIdentifier(option.getIdentifier());

    TextLayerSettings textLayerSettings = getTextLayerSettings();
    if (textLayerSettings != null) {
      BundledFont fontAsset = option.convert(assetConfig.getAssetMap(BundledFont.class));
      textLayerSettings.getTextContent().setFontAsset(fontAsset);
      // The layer is notified after its font asset changes, so it reacts to the new font.
      textLayerSettings.notifyTextChanged();
    }
  }

  @Override
  protected void onAttached(final Context context, final View rootView) {
    super.onAttached(context, rootView);
    optionList = (HorizontalListView) rootView.findViewById(R.id.option_list);
    expandView = (DraggableExpandView) rootView.findViewById(R.id.imgly_font_expand_view);
    detailList = (VerticalListView) rootView.findViewById(R.id.imgly_font_detail_list);

    TextLayerSettings textLayerSettings = getTextLayerSettings();
    FontOption selectedOption = null;

    secondaryAdapter = new OptionAdapter();
    primaryAdapter = new OptionAdapter();

    primaryAdapter.setItems(uiConfig.getFontList());
    secondaryAdapter.setItems(uiConfig.getFontPreviewList());

    if (textLayerSettings != null) {
      // The layer's font is matched to a list entry by versioned id, and that same entry is marked
      // in both adapters.
      String selectedId = textLayerSettings.getTextContent().getFontAsset().getVersionedId();
      selectedOption = uiConfig.getFontList().findById(selectedId);
      primaryAdapter.setSelectedItem(selectedOption);
      secondaryAdapter.setSelectedItem(selectedOption);
      // selectedFontId is static, so it is shared by every panel; without a text layer it keeps
      // the value of an earlier attach.
      BundledFont.selectedFontId = textLayerSettings.getTextContent().getFontId();
    }

    primaryAdapter.setOnItemClickListener(this);
    secondaryAdapter.setOnItemClickListener(this);
    // The flag is the only setting that differs between the two adapters: off for the compact
    // horizontal list, on for the detail list.
    primaryAdapter.setDetailMode(false);
    secondaryAdapter.setDetailMode(true);

    optionList.setAdapter(primaryAdapter);
    detailList.setAdapter(secondaryAdapter);

    if (selectedOption != null) {
      // The scroll index comes from the full font list, which is the list the horizontal adapter
      // shows.
      int pos = uiConfig.getFontList().indexOf(selectedOption);
      optionList.scrollToIndex(pos);
    }
  }

  @Override
  protected int onBeforeDetach(final View rootView, boolean popped) {
    int num = super.onBeforeDetach(rootView, popped);
    // Collapses the expand view on leaving while passing on the delay returned by the base class.
    expandView.collapse();
    return num;
  }

  @Override
  protected void onDetached() {

  }
}
