/*
 * Runs the sticker panel: a category list, a recycler of stickers for a list category and a
 * fragment container for fragment categories, all inside an expandable view. onAttached clears
 * leftover sticker fragments, binds adapters over the UI config's sticker lists, registers as a
 * list callback and restores the saved category. onItemClick routes each option kind to applying a
 * sticker, opening the image picker, showing a list or showing a tagged fragment. Applying a
 * sticker either edits the image sticker layer captured at attach or adds a new layer. onDetach
 * refreshes and removes the fragments, and onDetached drops the list callback and resets the
 * picking flag.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.editor.intent.EditorActivity;
import app.fonts.StickerAsset;
import tools.ImagePicker;
import app.option.AssetOption;
import options.FragmentOption;
import app.option.ListOption;
import app.option.NamedOption;
import app.option.PlaceholderOption;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateSticker;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.LayerTypeAnimatorListener;
import ly.img.android.pesdk.utils.DataSourceArrayList;

import ly.img.android.pesdk.ui.R;

import customstickers.StickerFragment;
import customstickers.StickerPanelHost;

import core.AppContext;
import core.MediaType;

public class StickerToolPanel extends AbstractToolPanel implements OptionAdapter.OptionClickListener<NamedOption>,
    DataSourceArrayList.Callback, StickerPanelHost {
  /**
   * The default layout of {@code StickerToolPanel}.
   *
   * @see StickerToolPanel#getLayoutResource()
   */
  private final static int layoutResId = R.layout.imgly_panel_tool_sticker;
  /**
   * Static and so shared by every instance; onAttached sets its data, type and MIME extra on each
   * attach, and openImagePicker launches a copy of it.
   */
  public static Intent imagePickerIntent = ImagePicker.createIntent(false);
  private UiStateSticker uiState;
  private UiConfigSticker uiConfig;
  private HorizontalListView listView;
  /**
   * Current layer captured at attach when it is an image sticker; null makes setSticker add a new
   * layer.
   */
  private ImageStickerLayerSettings imageStickerSettings;
  private AssetConfig assetConfig;
  /**
   * Set when an asset option is clicked; while it is set, later asset clicks skip the first branch
   * of onItemClick. setSticker clears it only when it edits an existing layer.
   */
  private boolean isPickingImage = false;
  private LayerListSettings layerListSettings;
  private DraggableExpandView expandView;
  private RecyclerView recyclerView;
  private OptionAdapter optionsAdapter;
  private OptionAdapter stickerAdapter;
  private FragmentContainerView fragmentContainer;

  public StickerToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    uiConfig = stateHandler.getStateModel(UiConfigSticker.class);
    uiState = stateHandler.getStateModel(UiStateSticker.class);

  }

  /**
   * expandPanel toggles, so it only expands as named when the view is in the opposite state.
   */
  private void collapsePanel() {
    expandView.collapse();
  }

  private void expandPanel() {
    expandView.toggle();
  }

  /**
   * Only RESULT_OK is handled. A non-image result shows a toast. The asset is registered at once;
   * the personal sticker option (shown by the panel's lists) and the sticker are applied on the
   * main thread.
   */
  private void onImagePicked(final int resultCode, final Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      if (MediaType.getType(data.getData()) == MediaType.IMAGE) {
        final StickerAsset sticker = StickerAsset.createFromUri(data.getData());
        StateHandler stateHandler = getStateHandler();
        // The asset is registered in AssetConfig before the main-thread task adds its option to
        // the UI list and applies it.
        stateHandler.getStateModel(AssetConfig.class).setAssets(sticker);

        ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
          @Override
          public void run() {
            stateHandler.getStateModel(UiConfigSticker.class).addPersonalSticker(AssetOption.fromAsset(sticker));
            setSticker(sticker);
          }
        });
      } else {
        // the gallery's answer comes on a worker thread; a toast shows only from the main thread
        ThreadUtils.runOnMainThread(() -> Toast.makeText(AppContext.get(), R.string.imgly_sticker_no_image, Toast.LENGTH_LONG).show());
      }
    }
  }

  @Override
  protected Animator createExitAnimator(View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Animates the whole panel view and reads listView's height, so it relies on onAttached having
    // bound the list view.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 1, 0),
        ObjectAnimator.ofFloat(view, "translationY", 0, listView.getHeight())
    );
    animatorSet.addListener(new LayerTypeAnimatorListener(view));
    animatorSet.setDuration(300);

    return animatorSet;
  }

  @Override
  protected Animator createShowAnimator(View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Fades both children and slides them up, the list from its full height and the expand view
    // from half its height; a 200 px expand view starts 100 px down.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(listView, "alpha", 0, 1),
        ObjectAnimator.ofFloat(expandView, "alpha", 0, 1),
        ObjectAnimator.ofFloat(listView, "translationY", listView.getHeight(), 0),
        ObjectAnimator.ofFloat(expandView, "translationY", expandView.getHeight() / 2.f, 0)
    );
    animatorSet.addListener(new LayerTypeAnimatorListener(listView, expandView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  /**
   * Return the classes of all settings whose changes are recorded in the history.
   *
   * @return the history settings
   */
  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[] { LayerListSettings.class };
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

  @Override
  public void onListItemAdded(List list, int item) {

  }

  @Override
  public void onItemAdded(List list, int item) {
    // Waits 100 ms, then redraws the row only if the added index is the saved category.
    listView.postDelayed(new Runnable() {
      @Override
      public void run() {
        updateSelection(item);
      }
    }, 100);
  }

  @Override
  public void onListItemChanged(List list, int item) {

  }

  @Override
  public void onChanged(List list) {

  }

  @Override
  public void onItemRemoved(List list, int i) {

  }

  @Override
  public void onRangeInserted(List list, int start, int count) {

  }

  @Override
  public void onRangeRemoved(List list, int start, int count) {

  }

  @Override
  public void onRangeChanged(List list, final int start, final int count) {
    // After the same 100 ms delay, the saved category is redrawn only if it lies inside the
    // changed range.
    listView.postDelayed(new Runnable() {
      @Override
      public void run() {
        updateSelectionRange(start, count);
      }
    }, 100);
  }

  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);
    // Drops fragments left under the sticker tag prefix, so onItemClick creates fresh ones for
    // fragment categories.
    removeStickerFragments();

    // Rewrites the shared static intent on each attach, overwriting whatever was set on it before.
    imagePickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    imagePickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*" });

    imageStickerSettings = getSelectedImageSettings();

    recyclerView = view.findViewById(R.id.recyclerView);
    listView = view.findViewById(R.id.listView);
    expandView = view.findViewById(R.id.expandView);
    fragmentContainer = view.findViewById(R.id.fragmentContainer);

    DataSourceArrayList<NamedOption> options = uiConfig.getStickerLists();
    // Registers this panel for list change callbacks; onDetached removes it again.
    options.addCallback(this);

    if (listView != null) {
      stickerAdapter = new OptionAdapter();
      stickerAdapter.setItems(options);
      stickerAdapter.setOnItemClickListener(this);
      listView.setAdapter(stickerAdapter);
    }

    if (recyclerView != null) {
      optionsAdapter = new OptionAdapter();
      optionsAdapter.setOnItemClickListener(this);
      recyclerView.setAdapter(optionsAdapter);
    }

    // If the saved selection is no category, fall back to the first list or fragment category.
    AdapterItem item = stickerAdapter.getItem(uiState.getSelectedCategory());
    // i is the next index to try. If the saved category 2 holds a plain option, index 0 an asset
    // and index 1 a list option, the loop reads 0 and then 1 and stops on the list option. A null
    // item ends the loop with nothing selected. If no entry qualifies, the loop ends on the last
    // item it read.
    int i = 0;
    while (item != null
        && !(item instanceof ListOption)
        && !(item instanceof FragmentOption)
        && i < stickerAdapter.getItemCount()) {
      item = stickerAdapter.getItem(i++);
    }

    if (item != null) {
      stickerAdapter.setSelectedItem(item);
      listView.scrollEntityIntoView(item);
    }
  }

  @Override
  protected int onBeforeDetach(View view, boolean viewOnly) {
    // When only the view is torn down, the current layer is cleared before the base class runs.
    if (viewOnly) {
      layerListSettings.setCurrentLayer(null);
    }

    return super.onBeforeDetach(view, viewOnly);
  }

  @Override
  public void onDetach() {
    // Every StickerFragment in the manager is refreshed before the tagged ones are removed.
    notifyStickerFragments();
    removeStickerFragments();
  }

  @Override
  protected void onDetached() {
    isPickingImage = false;
    uiConfig.getStickerLists().removeCallback(this);
  }

  public void addSticker(StickerAsset sticker) {
    SpriteLayerSettings imageStickerLayerSettings =
        getStateHandler().createSettingsModel(ImageStickerLayerSettings.class, sticker);

    // Adds the layer and then makes it current, so the new sticker is the selected layer.
    // imageStickerSettings is left unchanged.
    layerListSettings.addLayer(imageStickerLayerSettings);
    layerListSettings.setCurrentLayer(imageStickerLayerSettings);

    saveLocalState();
  }

  public void setSticker(StickerAsset sticker) {
    if (imageStickerSettings == null) {
      addSticker(sticker);
    } else {
      imageStickerSettings.setSticker(sticker);
      // A sticker without options gets its tint and ink colors reset to 0.
      if (StickerAsset.StickerOptions.NO_OPTIONS.equals(sticker.getOptions())) {
        imageStickerSettings.setTintColor(0);
        imageStickerSettings.setInkColor(0);
      }
      // Only this branch clears isPickingImage; the add branch leaves it set until onDetached.
      isPickingImage = false;
    }
    if (expandView != null) {
      expandView.collapse();
    }
  }

  @Override
  public void onItemClick(NamedOption item) {
    if (!isPickingImage && item instanceof AssetOption) {
      isPickingImage = true;
      StickerAsset sticker = (StickerAsset) ((AssetOption) item).convert(assetConfig.getAssetMap(StickerAsset.class));
      setSticker(sticker);
    } else if (item instanceof PlaceholderOption) {
      openImagePicker();
    } else if (item instanceof ListOption) {
      // A list category swaps the fragment container for the recycler and stores the category
      // index as the saved selection.
      fragmentContainer.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
      // Passing null hides every tagged fragment, since none of them equals null.
      removeOtherFragments(null);

      int position = stickerAdapter.indexOf(item);
      uiState.setSelectedCategory(position);

      recyclerView.scrollToPosition(0);
      optionsAdapter.setItems(((ListOption) item).getItems());
      if (expandView != null) {
        // Posted to the view's queue, so the collapse runs after this click handler returns.
        expandView.post(this::collapsePanel);
      }
    } else if (item instanceof FragmentOption) {
      // Fragments are found by the tag prefix plus the option identifier, so an existing one is
      // shown again instead of being recreated.
      StickerFragment fragment = findStickerFragment(item.getIdentifier());
      fragmentContainer.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
      int position = stickerAdapter.indexOf(item);
      uiState.setSelectedCategory(position);
      if (fragment == null) {
        Class<? extends StickerFragment> fragmentClass = ((FragmentOption) item).getFragmentClass();
        try {
          // newInstance needs a public no-argument constructor. On any failure the stack trace is
          // printed, no fragment is added, and removeOtherFragments(null) then hides all tagged
          // fragments.
          fragment = fragmentClass.newInstance();
          fragment.setPanelListener(this);
          getSupportFragmentManager().beginTransaction()
              .add(R.id.fragmentContainer, fragment, "CUSTOM_STICKERS_FRAGMENT_TAG" + item.getIdentifier())
              .commit();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        getSupportFragmentManager().beginTransaction()
            .show(fragment)
            .commit();
      }
      // Hides every other tagged fragment, committing even after the state has been saved.
      removeOtherFragments(fragment);
      if (expandView != null) {
        // expandPanel toggles, so it expands only if the view is collapsed at that moment.
        expandView.post(this::expandPanel);
      }
    }
  }

  protected void openImagePicker() {
    final EditorActivity activity = getActivity();
    // Launches a copy, so the shared static intent is not passed on directly.
    Intent intent = new Intent(imagePickerIntent);
    try {
      // The result callback routes to onImagePicked. A missing gallery app shows a toast instead.
      activity.startForResult(intent, (resultCode, data) -> onImagePicked(resultCode, data));
    } catch (ActivityNotFoundException e) {
      Toast.makeText(AppContext.get(), R.string.imgly_sticker_no_gallery, Toast.LENGTH_LONG).show();
    }
  }

  private void updateSelection(int position) {
    // A change to any other index is ignored; only the saved category row is redrawn.
    if (uiState.getSelectedCategory() == position) {
      stickerAdapter.notifyItemChanged(position);
      stickerAdapter.invalidateItem(stickerAdapter.getItem(position));
    }
  }

  private void updateSelectionRange(int positionStart, int itemCount) {
    // With start 3 and count 2, a saved category of 3 or 4 is redrawn and 5 is not.
    if (uiState.getSelectedCategory() >= positionStart && uiState.getSelectedCategory() < positionStart + itemCount) {
      stickerAdapter.notifyItemChanged(uiState.getSelectedCategory());
      stickerAdapter.invalidateItem(stickerAdapter.getItem(uiState.getSelectedCategory()));
    }
  }

  private void removeStickerFragments() {
    FragmentTransaction transaction = null;
    FragmentManager manager = getSupportFragmentManager();
    // One transaction is opened lazily for every tagged fragment and committed synchronously, so
    // they are gone before this method returns.
    for (Fragment fragment : manager.getFragments()) {
      if (fragment.getTag() != null &&
          fragment.getTag().contains("CUSTOM_STICKERS_FRAGMENT_TAG")
          ) {
        if (transaction == null) {
          transaction = getSupportFragmentManager().beginTransaction();
        }
        transaction.remove(fragment);
      }
    }
    if (transaction != null) {
      transaction.commitNow();
    }
  }

  private void removeOtherFragments(Fragment fragment) {
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = null;
    for (Fragment frag : manager.getFragments()) {
      // Compares by reference and matches any tag that contains the prefix; matches are hidden,
      // not removed.
      if (frag != fragment
          && frag.getTag() != null
          && frag.getTag().contains("CUSTOM_STICKERS_FRAGMENT_TAG")
          ) {
        if (transaction == null) {
          transaction = manager.beginTransaction();
        }
        transaction.hide(frag);
      }
    }
    if (transaction != null) {
      transaction.commitAllowingStateLoss();
    }
  }

  private void notifyStickerFragments() {
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (fragment instanceof StickerFragment) {
        ((StickerFragment) fragment).refresh();
      }
    }
  }

  private StickerFragment findStickerFragment(String identifier) {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(
        "CUSTOM_STICKERS_FRAGMENT_TAG" + identifier
    );
    // A fragment found under this tag is cast to StickerFragment.
    return fragment == null ? null : (StickerFragment) fragment;
  }

  private ImageStickerLayerSettings getSelectedImageSettings() {
    // Any current layer that is not an image sticker, or no current layer, yields null.
    AbsLayerSettings current = layerListSettings.getCurrentLayer();
    if (current instanceof ImageStickerLayerSettings) {
      return (ImageStickerLayerSettings) current;
    } else {
      return null;
    }
  }
}
