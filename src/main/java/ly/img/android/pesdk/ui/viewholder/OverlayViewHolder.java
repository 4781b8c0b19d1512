/*
 * Binds an OverlayOption as a row with a label, a preview image, two selection images and a value
 * text. bindData records whether the option is the none item and hides both selection images for
 * it. setSelectedState shows the value text only on a selected item that is not the none item.
 * onValueChanged writes the overlay intensity into that text as a whole percentage. The preview
 * comes from the option's image source or, failing that, from an async bitmap.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import app.option.OverlayOption;

import ly.img.android.pesdk.ui.R;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

import core.AppContext;

/**
 * View holder that binds the label and the preview image of an overlay option
 * and shows the overlay value of the selected item.
 */
public class OverlayViewHolder extends OptionAdapter.EntityViewHolder<OverlayOption, Bitmap> implements View.OnClickListener {
  public static boolean SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM = true;

  protected final TextView labelTextView;
  protected final ImageSourceView imageView;
  public final View contentHolder;
  protected final ImageSourceView selectedOverlay;
  protected final ImageSourceView selectedShuffle;
  /**
   * Set in bindData and read in setSelectedState, so selection display depends on the option bound
   * last.
   */
  private boolean isNoneOverlayItem = false;
  protected final TextView valueTextView;

  public OverlayViewHolder(View itemView) {
    super(itemView);

    imageView = (ImageSourceView) itemView.findViewById(R.id.image);
    labelTextView = (TextView) itemView.findViewById(R.id.label);
    valueTextView = (TextView) itemView.findViewById(R.id.value);
    contentHolder = itemView.findViewById(R.id.content);
    selectedOverlay = (ImageSourceView) itemView.findViewById(R.id.selected_overlay);
    selectedShuffle = (ImageSourceView) itemView.findViewById(R.id.selected_shuffle);

    contentHolder.setOnClickListener(this);
  }

  @Override
  protected void bindData(OverlayOption option) {
    if (labelTextView != null) {
      labelTextView.setText(option.getLabel());
    }
    // Matched by exact identifier string; any other identifier counts as a normal overlay.
    isNoneOverlayItem = "imgly_overlay_none".equals(option.getIdentifier());

    if (selectedOverlay != null){
      // INVISIBLE rather than GONE, so the selection images keep their space in the layout.
      selectedOverlay.setVisibility(isNoneOverlayItem ? View.INVISIBLE : View.VISIBLE);
    }

    if (selectedShuffle != null) {
      selectedShuffle.setVisibility(isNoneOverlayItem ? View.INVISIBLE : View.VISIBLE);
    }

    if (imageView != null) {
      if (option.hasImageSource()) {
        imageView.setAlpha(1f);
        imageView.setImageSource(option.getImageSource());
      } else {
        // Hidden with alpha 0; the async bind sets alpha back to 1 together with the generated
        // bitmap.
        imageView.setAlpha(0f);
      }
    }
  }

  @Override
  protected void bindData(OverlayOption option, Bitmap bitmap) {
    if (imageView != null) {
      imageView.setAlpha(1f);
      imageView.setImageBitmap(bitmap);
    }
  }

  @Override
  protected Bitmap createAsyncData(OverlayOption option) {
    // Only create the preview images when needed
    return (option.hasImageSource() ? null
        : option.getBitmapForSize(Math.round(uiDensity * 64f)));
  }

  @Override
  public void onClick(View v) {
    dispatchSelection();
    dispatchOnItemClick();
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    // Only the value text reacts to selection; the content view's selected flag is not changed
    // here.
    if (valueTextView != null) {

      valueTextView.setVisibility(
          isSelected && !isNoneOverlayItem ? View.VISIBLE : View.INVISIBLE);
    }
  }

  public void onValueChanged(OverlaySettings overlaySettings) {
    if (valueTextView != null) {
      // Intensity is scaled to a percentage and rounded, so 0.456 becomes round(45.6) = 46. That
      // number is the format argument of overlay_intensity_value.
      final String text = AppContext.get().getString(
          R.string.overlay_intensity_value,
          Math.round(overlaySettings.getIntensity() * 100f));
      valueTextView.setText(text);
    }
  }
}
