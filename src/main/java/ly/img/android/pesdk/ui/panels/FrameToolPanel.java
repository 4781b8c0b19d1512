/*
 * Shows the frame choices from the frame UI config in a horizontal option list, narrowed to frames
 * that fit the current crop aspect, and writes a tapped frame into FrameSettings. The constructor
 * pulls the settings models from the state handler. onAttached binds the list view, reads the
 * aspect, then gives the FilteredList its source and filter and hands it to an OptionAdapter that
 * reports clicks back to onItemClick. The frameSelected flag, set at attach time, decides whether
 * a click also sets the frame scale, and onDetach clears the selected state when the none frame is
 * active.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import ly.img.android.pesdk.ui.R;

import app.fonts.Crop;
import app.fonts.FrameAsset;
import app.lists.FilteredList;
import app.option.FrameOption;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.LayerTypeAnimatorListener;

import assetmap.AssetMap;

public class FrameToolPanel extends AbstractToolPanel implements OptionAdapter.OptionClickListener<FrameOption> {
  /**
   * The default layout of {@code FrameToolPanel}.
   *
   * @see FrameToolPanel#getLayoutResource()
   */
  private final static int layoutResId = R.layout.editor_panel_option_list;

  /**
   * Set in onAttached to whether the current frame id differs from imgly_frame_none; while it is
   * false, each click also sets the frame scale from the chosen asset's ratio.
   */
  private boolean frameSelected = false;

  /**
   * Frame options from the UI config, narrowed by a predicate that reads transformState; the same
   * list object backs the adapter.
   */
  private FilteredList<FrameOption> items;

  private HorizontalListView listView;
  private FrameSettings frameSettings;
  private UiConfigFrame uiConfig;
  /**
   * Crop aspect taken from TransformSettings; both filter predicates compare each frame against
   * it, so it has to be set before a filter is applied.
   */
  private Crop transformState;
  private AssetMap<FrameAsset> assetQuery;
  private AssetConfig assetConfig;

  public FrameToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    items = new FilteredList<>();
    frameSettings = stateHandler.getStateModel(FrameSettings.class);
    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    assetQuery = assetConfig.getAssetMap(FrameAsset.class);
    uiConfig = stateHandler.getSettings(UiConfigFrame.class);
  }

  @Override
  protected Animator createExitAnimator(View view) {
    AnimatorSet animatorSet = new AnimatorSet();

    // Fades out while sliding down by the list's height; with no list view bound the offset is 0,
    // so the panel only fades.
    animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 0),
        ObjectAnimator.ofFloat(view, "translationY", 0, listView != null ? listView.getHeight() : 0));

    animatorSet.addListener(new LayerTypeAnimatorListener(view));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  protected Animator createShowAnimator(View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0, 1),
        ObjectAnimator.ofFloat(view, "translationY", listView != null ? listView.getHeight() : 0, 0)
    );
    animatorSet.addListener(new LayerTypeAnimatorListener(view));
    animatorSet.setDuration(300);
    return animatorSet;
  }


  /**
   * Returns the history level in which the changes of this panel are recorded.
   *
   * @return the history scope
   * @see #getHistorySettings()
   */
  @Override
  protected int getHistoryLevel() {
    return 1;
  }

  /**
   * Return the classes of all settings whose changes are recorded in the history.
   *
   * @return the history settings
   */
  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[] { FrameSettings.class, LayerListSettings.class };
  }

  /**
   * Returns the layout resource id to use while creating the view.
   *
   * @return the resource id of the layout
   */
  @Override
  protected int getLayoutResource() {
    return layoutResId;
  }

  /**
   * Reads the new aspect first, then replaces the filter with isSelectable, which tests each frame
   * against that aspect.
   */
  protected void bindTransform(final TransformSettings transformSettings) {
    transformState = transformSettings.getAspect();
    items.setFilter(this::isSelectable);
  }


  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);
    listView = view.findViewById(R.id.option_list);

    // Read before setFilter, since the filter predicate compares against transformState.
    transformState = getStateHandler().getSettings(TransformSettings.class).getAspect();
    items.setSource(uiConfig.getFrameList());
    items.setFilter(this::isVisibleItem);

    OptionAdapter optionAdapter = new OptionAdapter();
    optionAdapter.setItems(items);
    // Scrolls to the option whose id equals the versioned id of the frame now in the settings.
    optionAdapter.scrollToItem(items.findById(frameSettings.getFrameConfig().getVersionedId()));
    optionAdapter.setOnItemClickListener(this);
    if (listView != null) {
      listView.setAdapter(optionAdapter);
    }

    // Compares the string constant against the id, so a null id counts as a selected frame.
    frameSelected = !"imgly_frame_none".equals(frameSettings.getFrameConfig().getVersionedId());
  }


  @Override
  protected int onBeforeDetach(View view, boolean viewOnly) {
    return super.onBeforeDetach(view, viewOnly);
  }

  @Override
  protected void onDetached() {

  }

  @Override
  public void onDetach() {
    // Leaving with the none frame active marks the frame settings as not selected; any other frame
    // keeps its selected state.
    if ("imgly_frame_none".equals(frameSettings.getFrameConfig().getVersionedId())) {
      frameSettings.setSelected(false);
    }
  }

  /**
   * A frame passes if it has no source, has a custom look, matches the current crop aspect or
   * allows a free ratio; a frame with a source, no custom look, no free ratio and a ratio that
   * does not match the crop is dropped.
   */
  private boolean isSelectable(FrameOption option) {
    FrameAsset frameAsset = option.convert(assetQuery);
    return frameAsset.hasNoSource() || frameAsset.hasCustomLook()
        || frameAsset.matchesCrop(transformState)
        || frameAsset.hasFreeRatio();
  }

  /**
   * Applies the same four tests as isSelectable; this is the filter set on attach.
   */
  private boolean isVisibleItem(FrameOption option) {
    FrameAsset frameAsset = option.convert(assetQuery);
    return frameAsset.hasNoSource() || frameAsset.hasCustomLook()
        || frameAsset.matchesCrop(transformState)
        || frameAsset.hasFreeRatio();
  }

  @Override
  public void onItemClick(FrameOption item) {
    // Converts through a freshly fetched frame asset map instead of the assetQuery field.
    FrameAsset frameAsset = item.convert(assetConfig.getAssetMap(FrameAsset.class));
    frameSettings.setFrameConfig(frameAsset);

    // frameSelected is not changed here, so the scale is set on every click if the panel opened
    // with the none frame.
    if (!frameSelected) {
      frameSettings.setFrameScale(frameAsset.getRatio());
    }
  }
}
