/*
 * Binds any BaseOption as a labeled row with an optional image, which it fills in one of two ways.
 * If the option has an image source, the plain bindData sets it on the view directly and
 * createAsyncData returns null. Otherwise createAsyncData builds a PreviewData, and the
 * two-argument bindData shows its bitmap or drawable. Clicking the content view dispatches
 * selection and then the item click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.option.BaseOption;
import ly.img.android.pesdk.ui.R;

import ly.img.android.pesdk.backend.decoder.ImageFileFormat;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

import config.ConfigProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Default view holder used to bind a text and an image to the view.
 * Uses {@link PreviewData} as async data to create the image off screen.
 */
public class DefaultViewHolder extends OptionAdapter.EntityViewHolder<BaseOption, DefaultViewHolder.PreviewData> implements View.OnClickListener {

  private final TextView textView;
  private final ImageSourceView imageView;
  public final View contentHolder;
  /**
   * Kept to look up the StateHandler when createAsyncData chooses the preview kind.
   */
  private final Context context;

  public DefaultViewHolder(View itemView) {
    super(itemView);

    textView = (TextView) itemView.findViewById(R.id.text);
    imageView = (ImageSourceView) itemView.findViewById(R.id.image);
    contentHolder = itemView.findViewById(R.id.content);
    contentHolder.setOnClickListener(this);
    context = itemView.getContext();
  }

  @Override
  protected void bindData(BaseOption option) {
    itemView.setContentDescription(option.getLabel());

    if (textView != null) {
      textView.setText(option.getLabel());
    }

    if (imageView != null) {
      if (option.hasImageSource()) {
        imageView.setImageSource(option.getImageSource());
      } else {
        // Clears any image left from an option this holder showed before.
        imageView.setImageBitmap(null);
      }
    }
  }

  @Override
  protected void bindData(BaseOption option, PreviewData data) {
    // Nothing to show if the row has no image view or createAsyncData returned null. That happens
    // whenever the option has an image source.
    if (imageView == null || data == null) {
      return;
    }
    // The bitmap takes precedence. If the bitmap is null, the drawable is set instead, and that
    // may be null too.
    if (data.bitmap != null) {
      imageView.setImageBitmap(data.bitmap);
    } else {
      imageView.setImageDrawable(data.drawable);
    }

  }

  @Override
  protected PreviewData createAsyncData(BaseOption option) {
    // Only create the preview images if needed
    if (imageView == null || option.hasImageSource()) {
      return null;
    }

    ImageSource imageSource = option.getImageSource();
    // A GIF source becomes a drawable only when the config provider is VESDK; every other case
    // renders a bitmap.
    if (imageSource != null && imageSource.getImageFormat() == ImageFileFormat.GIF
        && StateHandler.fromViewContext(context).getConfigProvider() == ConfigProvider.VESDK) {
      return new PreviewData(imageSource.getDrawable());
    } else {
      // The preview edge is 64 times uiDensity, rounded: at density 2.0 it is 128 pixels, and at
      // 1.5 it is 96.
      return new PreviewData(option.getBitmapForSize(Math.round(uiDensity * 64f)));
    }
  }

  @Override
  public void onClick(View v) {
    dispatchSelection();
    dispatchOnItemClick();
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    contentHolder.setSelected(isSelected);
  }

  /**
   * A Data object for image source handling in this view holder.
   */
  protected static class PreviewData {
    private Bitmap bitmap;
    private Drawable drawable;

    PreviewData(Bitmap bitmap) {
      this.bitmap = bitmap;
    }

    PreviewData(Drawable drawable) {
      this.drawable = drawable;
    }
  }
}
