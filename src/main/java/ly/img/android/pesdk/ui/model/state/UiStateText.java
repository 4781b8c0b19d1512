/*
 * State for the text tool. Font, alignment, background color and foreground color stay null until
 * chosen, and each getter then falls back to the matching default from the UiConfigText model
 * taken in onManagerAttached. The setters return this for chaining and, unlike UiStateSticker,
 * send no change notification.
 */
package ly.img.android.pesdk.ui.model.state;

import android.graphics.Paint;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class UiStateText extends ImglyState {
    private String fontIdentifier = null;
    private UiConfigText uiConfig = null;
    private Integer backgroundColor = null;
    private Integer foregroundColor = null;
    private Paint.Align textAlign = null;

    @Override
    protected void onManagerAttached(StateHandler stateHandler) {
        super.onManagerAttached(stateHandler);
        // Every getter reads this field, so the manager must attach before the first get.
        uiConfig = stateHandler.getStateModel(UiConfigText.class);
    }

    public Paint.Align getTextAlign() {
        if (textAlign == null) {
            // The default is cached on first read, so a later change to the config default is not
            // seen until the field is set back to null.
            textAlign = uiConfig.getDefaultTextAlignment();
        }
        return textAlign;
    }

    public String getFontIdentifier() {
        if (fontIdentifier == null) {
            fontIdentifier = uiConfig.getDefaultFontId();
        }
        return fontIdentifier;
    }

    public int getBackgroundColor() {
        if (backgroundColor == null) {
            backgroundColor = uiConfig.getDefaultTextBackgroundColor();
        }
        return backgroundColor;
    }

    public int getForegroundColor() {
        if (foregroundColor == null) {
            foregroundColor = uiConfig.getDefaultTextColor();
        }
        return foregroundColor;
    }

    public UiStateText setFontIdentifier(String fontIdentifier) {
        this.fontIdentifier = fontIdentifier;
        return this;
    }

    public UiStateText setTextAlign(Paint.Align textAlign) {
        this.textAlign = textAlign;
        return this;
    }

    /**
     * Passing null makes the next getBackgroundColor() take the config default again. The same holds for the
     * other setters.
     */
    public UiStateText setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public UiStateText setForegroundColor(Integer foregroundColor) {
        this.foregroundColor = foregroundColor;
        return this;
    }
}
