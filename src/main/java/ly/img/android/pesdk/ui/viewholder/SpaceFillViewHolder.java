/*
 * Fills a gap in the option list with an empty view sized from a SpaceOption along the list's
 * axis, and ignores selection.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.RelativeLayout;

import app.option.SpaceOption;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;

/**
 * Space holder
 */
public class SpaceFillViewHolder extends OptionAdapter.EntityViewHolder<SpaceOption, Void> {

    public SpaceFillViewHolder(View itemView) {
        super(itemView);
        receiveTouches = false;
    }

    @Override
    protected void bindData(SpaceOption option) {
        int spaceSize = option.getSize();

        // In a vertical list the size becomes the height and the width fills the parent, otherwise
        // the reverse; a size of 24 gives a 24-pixel gap. RelativeLayout params are set whatever
        // the parent type is.
        if (isInVerticalLayout) {
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, spaceSize));
        } else {
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(spaceSize, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setSelectedState(boolean newSelectedState) {
        //Not a selectable view
    }
}
