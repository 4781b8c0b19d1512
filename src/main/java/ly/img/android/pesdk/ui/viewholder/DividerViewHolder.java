package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;

/**
 * This is the default Divider view holder, which is just an empty view holder.
 */
public class DividerViewHolder extends OptionAdapter.EntityViewHolder<Object, Void> {
  /**
   * Placeholder item: nothing is bound, and selection has no visible effect.
   */
  public DividerViewHolder(View itemView) {
    super(itemView);
  }

  @Override
  protected void bindData(Object input) {
    // nothing to bind here
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    // nothing to select here
  }
}
