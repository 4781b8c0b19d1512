/*
 * Binds a FolderOption as a row with a label and an image, and marks the row selected while the
 * folder is expanded. A click dispatches only the item click, never selection, and
 * setSelectedState does nothing. The image comes either from the option's image source or from a
 * bitmap built in createAsyncData.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import app.option.FolderOption;
import ly.img.android.pesdk.ui.R;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

public class FolderViewHolder extends OptionAdapter.EntityViewHolder<FolderOption, Bitmap> implements View.OnClickListener {

  private final TextView textView;
  private final ImageSourceView imageView;
  public final View contentHolder;

  public FolderViewHolder(View itemView) {
    super(itemView);

    textView = (TextView) itemView.findViewById(R.id.text);
    imageView = (ImageSourceView) itemView.findViewById(R.id.image);
    contentHolder = itemView.findViewById(R.id.content);
    contentHolder.setOnClickListener(this);

    receiveTouches = true;
  }

  @Override
  protected void bindData(FolderOption folder) {
    itemView.setContentDescription(folder.getLabel());

    // Here the selected look follows the folder's expansion, not the adapter's selection.
    itemView.setSelected(folder.isExpanded());
    if (textView != null) {
      textView.setText(folder.getLabel());
    }
    if (imageView != null) {
      if (folder.hasImageSource()) {
        imageView.setAlpha(1f);
        imageView.setImageSource(folder.getImageSource());
      } else {
        // Hidden with alpha 0 rather than cleared; the two-argument bindData sets alpha back to 1
        // when it shows the generated bitmap.
        imageView.setAlpha(0f);
      }
    }
  }

  @Override
  protected void bindData(FolderOption data, Bitmap bitmap) {
    if (imageView != null) {
      imageView.setAlpha(1f);
      imageView.setImageBitmap(bitmap);
    }
  }

  /**
   * Returns null when the option has an image source, which bindData has already shown. Otherwise
   * it returns a bitmap with an edge of round(64 * uiDensity) pixels, for example 192 at density
   * 3.
   */
  @Override
  protected Bitmap createAsyncData(FolderOption data) {
    // Only create the preview images if needed
    return data.hasImageSource() ? null : data.getBitmapForSize(Math.round(uiDensity * 64f));
  }

  @Override
  public void setSelectedState(boolean isSelected) {

  }

  @Override
  public void onClick(View v) {
    dispatchOnItemClick();
  }
}
