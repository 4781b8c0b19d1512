package customstickers;

import app.fonts.StickerAsset;

/**
 * The sticker panel as a {@link StickerFragment} sees it: the fragment hands it the sticker the
 * user picked.
 */
public interface StickerPanelHost {
    void setSticker(StickerAsset sticker);
}
