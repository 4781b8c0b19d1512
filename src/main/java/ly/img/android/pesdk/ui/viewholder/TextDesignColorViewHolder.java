/*
 * Shows a ColorOption as a solid swatch with its label for text design. A click on the content
 * area sends the item click before the selection, and the selection state marks only the content
 * view.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import app.option.ColorOption;


import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;

import ly.img.android.pesdk.ui.R;

/**
 * Holds Text Design relevant data
 */
public class TextDesignColorViewHolder
  extends OptionAdapter.EntityViewHolder<ColorOption, Void>
  implements View.OnClickListener {
    private final TextView labelView;
    private final View colorView;
    private final View contentHolder;
    private AssetConfig assetConfig;

    public TextDesignColorViewHolder(View height) {
        super(height);
        // No null checks here, unlike SmallColorViewHolder: the colour, text and content views
        // must all exist in the layout.
        colorView = height.findViewById(R.id.color);
        labelView = (TextView) height.findViewById(R.id.text);
        contentHolder = height.findViewById(R.id.content);
        contentHolder.setOnClickListener(this);
        // getStateHandler is called from the constructor, so the holder must reach its state
        // handler as soon as super returns.
        assetConfig = getStateHandler().getStateModel(AssetConfig.class);
    }

    @Override
    protected void bindData(ColorOption option) {
        // The colour, alpha included, is set straight as the background with no colour matrix.
        colorView.setBackgroundColor(option.getColor().getColorValue());
        labelView.setText(option.getLabel());
    }

    @Override
    public void onClick(View v) {
        dispatchOnItemClick();
        dispatchSelection();
    }

    @Override
    public void setSelectedState(boolean newSelectedState) {
        contentHolder.setSelected(newSelectedState);
    }
}
