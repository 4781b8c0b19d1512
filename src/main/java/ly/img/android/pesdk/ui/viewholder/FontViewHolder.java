/*
 * Binds one FontOption to a list item in two steps. bindData(option) sets the label at once. The
 * typeface, resolved by createAsyncData from the BundledFont asset map, is applied later by
 * bindData(option, data). A tap on the content view dispatches the selection and then the item
 * click, and the selected state is shown on that same content view.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.fonts.BundledFont;
import app.option.FontOption;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;

/**
 * An item of the font list: the font's name, written in that font once it is loaded.
 */
public class FontViewHolder extends OptionAdapter.EntityViewHolder<FontOption, Typeface> implements View.OnClickListener {

  private final TextView labelView;
  private final View contentHolder;
  private final AssetConfig assetConfig;

  public FontViewHolder(View itemView) {
    super(itemView);

    labelView = (TextView) itemView.findViewById(R.id.text);
    contentHolder = itemView.findViewById(R.id.content);
    contentHolder.setOnClickListener(this);
    // The AssetConfig is fetched once per holder and reused by every createAsyncData call.
    assetConfig = getStateHandler().getStateModel(AssetConfig.class);
  }

  @Override
  protected void bindData(FontOption option) {
    labelView.setText(option.getLabel());
  }

  @Override
  protected void bindData(FontOption option, Typeface data) {
    super.bindData(option, data);
    labelView.setTypeface(data);
  }

  @Override
  protected Typeface createAsyncData(FontOption option) {
    BundledFont font = option.convert(assetConfig.getAssetMap(BundledFont.class));
    // An option with no matching BundledFont in the asset map yields null instead of a typeface.
    return font != null ? font.getTypeface() : null;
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
}
