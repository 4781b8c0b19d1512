/*
 * Shows a font option as a sample string in that font, next to the option's label. Both bind paths
 * resolve the option through the BundledFont asset map of AssetConfig. The plain bind applies the
 * typeface only if the font already has one. createAsyncData fetches the typeface, and the
 * two-argument bind sets it. A click dispatches the item click before selection.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.fonts.BundledFont;
import app.option.FontPreviewOption;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;

import ly.img.android.pesdk.ui.R;

public class FontPreviewViewHolder extends OptionAdapter.EntityViewHolder<FontPreviewOption, Typeface> implements View.OnClickListener {

  private final TextView textView;
  private final TextView labelView;
  private final View contentHolder;
  /**
   * Taken once from the state handler in the constructor.
   */
  private AssetConfig assetConfig;

  public FontPreviewViewHolder(View itemView) {
    super(itemView);

    textView = (TextView) itemView.findViewById(R.id.imgly_font_preview);
    labelView = (TextView) itemView.findViewById(R.id.text);
    contentHolder = itemView.findViewById(R.id.content);
    contentHolder.setOnClickListener(this);
    assetConfig = getStateHandler().getStateModel(AssetConfig.class);
  }

  @Override
  protected void bindData(FontPreviewOption option) {
    BundledFont font = option.convert(assetConfig.getAssetMap(BundledFont.class));

    // Without a typeface, the preview keeps the view's current typeface until the async bind sets
    // one.
    if (font.hasTypeface()) {
      textView.setTypeface(font.getTypeface());
    }

    textView.setText(BundledFont.FONT_PREVIEW_STRING);
    labelView.setText(option.getLabel());
  }

  @Override
  protected void bindData(FontPreviewOption option, Typeface data) {
    // Runs the base bind first, then sets the loaded typeface on the sample text.
    super.bindData(option, data);
    textView.setTypeface(data);
  }

  @Override
  protected Typeface createAsyncData(FontPreviewOption data) {
    final BundledFont font = data.convert(assetConfig.getAssetMap(BundledFont.class));
    return font.getTypeface();
  }

  @Override
  public void onClick(View v) {
    dispatchOnItemClick();
    dispatchSelection();
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    contentHolder.setSelected(isSelected);
  }
}
