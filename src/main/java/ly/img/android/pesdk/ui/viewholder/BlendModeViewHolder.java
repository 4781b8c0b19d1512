/*
 * Shows a blend mode option as a text label and signals selection by scaling the whole row. A
 * click on the content view dispatches selection first and then the item click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import app.option.BaseOption;
import ly.img.android.pesdk.ui.R;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;

/**
 * View holder that binds the label of a blend mode option and scales the item by its selection state.
 */
public class BlendModeViewHolder extends OptionAdapter.EntityViewHolder<BaseOption, Void> implements View.OnClickListener {

  /**
   * Scales used by setSelectedState. They are public, static and not final, so a change affects
   * every holder from its next selection update onward. A deselected row shrinks to about 78
   * percent.
   */
  public static float SELECTED_SCALE_VALUE = 1f;
  public static float DESELECTED_SCALE_VALUE = 0.7777778f;

  private final TextView textView;
  public final View contentHolder;

  public BlendModeViewHolder(View itemView) {
    super(itemView);

    textView = (TextView) itemView.findViewById(R.id.text);
    contentHolder = itemView.findViewById(R.id.content);
    contentHolder.setOnClickListener(this);
  }

  @Override
  protected void bindData(BaseOption option) {
    // The label is set as the content description as well as the visible text.
    itemView.setContentDescription(option.getLabel());

    if (textView != null) {
      textView.setText(option.getLabel());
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

    float scaleValue = isSelected ? SELECTED_SCALE_VALUE : DESELECTED_SCALE_VALUE;
    itemView.setScaleX(scaleValue);
    itemView.setScaleY(scaleValue);
  }
}
