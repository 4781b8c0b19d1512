package customstickers;

import androidx.fragment.app.Fragment;

/**
 * A category of the sticker panel that shows its own view (options.FragmentOption): it hands the
 * sticker the user picks to the panel.
 */
public abstract class StickerFragment extends Fragment {
    protected StickerPanelHost panelListener;

    public void setPanelListener(StickerPanelHost panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * Called before the panel closes, to bring the fragment's view up to date.
     */
    public void refresh() {
    }
}
