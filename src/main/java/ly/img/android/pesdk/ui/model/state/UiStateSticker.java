/*
 * Holds the index of the selected sticker category, starting at 0. Each set sends a change event,
 * even when the value is unchanged.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

public class UiStateSticker extends ImglyState {

    private int selectedCategory = 0;

    public int getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(int selectedCategory) {
        this.selectedCategory = selectedCategory;
        notifyStateChanged("UiStateSticker.SELECTED_CATEGORY_CHANGED");
    }
}
