/*
 * Binds a ColorOption to a row that shows its label and a swatch filled with the option's color,
 * and marks selection on the content view and an optional icon. The ColorPipetteState taken from
 * the state handler feeds two change callbacks. When the bound option is a selected, attached
 * TintOption, onColorValueChanged copies the pipette's smooth color into it and invalidates.
 * onPositionChanged copies the pipette position into its width and height.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import app.option.ColorOption;
import app.option.TintOption;
import ly.img.android.pesdk.ui.R;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;

/**
 * ColorViewHolder can hold a {@link ColorOption} or a child class of this.
 */
public class ColorViewHolder extends OptionAdapter.EntityViewHolder<ColorOption, Void> implements View.OnClickListener {
  private final TextView textView;
  private final View colorView;
  public final View contentHolder;
  private final View itemOptionIcon;
  private ColorPipetteState colorPipetteState;
  /**
   * Last option passed to bindData. It is null before the first bind, and then the instanceof
   * checks fail and both callbacks do nothing.
   */
  private ColorOption currentItem;

  public ColorViewHolder(View itemView) {
    super(itemView);
    colorPipetteState = getStateHandler().getStateModel(ColorPipetteState.class);

    textView = (TextView) itemView.findViewById(R.id.text);
    colorView = itemView.findViewById(R.id.color);
    contentHolder = itemView.findViewById(R.id.content);
    itemOptionIcon = itemView.findViewById(R.id.icon);
    contentHolder.setOnClickListener(this);
  }

  @Override
  protected void bindData(ColorOption option) {
    currentItem = option;

    itemView.setContentDescription(currentItem.getLabel());

    if (textView != null) {
      textView.setText(currentItem.getLabel());
    }

    if (colorView != null) {
      colorView.setBackgroundColor(currentItem.getColor().getColorValue());
    }
  }

  @Override
  public void onClick(View v) {
    dispatchSelection();
    dispatchOnItemClick();
  }

  protected void onColorValueChanged() {
    // All three checks must hold; an unselected or detached row, or a plain ColorOption, leaves
    // the tint unchanged.
    if (contentHolder.isSelected() && isAttached && currentItem instanceof TintOption) {
      TintOption tintOption = (TintOption) currentItem;
      tintOption.setTintValue(colorPipetteState.getSmoothColor());
      // Requests a redraw so the new tint value is shown.
      dispatchInvalidate();
    }
  }

  protected void onPositionChanged() {
    if (contentHolder.isSelected() && isAttached && currentItem instanceof TintOption) {
      TintOption tintOption = (TintOption) currentItem;
      // The pipette's X and Y positions are stored as the option's width and height.
      tintOption.setWidth(colorPipetteState.getPositionX());
      tintOption.setHeight(colorPipetteState.getPositionY());
    }
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    if (itemOptionIcon != null) {
      // The icon is visible only on the selected row. GONE rather than INVISIBLE means it takes no
      // space when hidden.
      itemOptionIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }
    contentHolder.setSelected(isSelected);
  }
}
