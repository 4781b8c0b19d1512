package ly.img.android.pesdk.ui.model.state;

import android.graphics.Paint;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Each field is null until it is read or set. A getter that finds null replaces it with the config
 * default and caches that value.
 */
public class UiStateText extends ImglyState {
    private String text = null;
    private UiConfigText uiConfig = null;
    private Integer color = null;
    private Integer fontSize = null;
    private Paint.Align textAlign = null;

    @Override
    protected void loadConfig(StateHandler stateHandler) {
        // Must run before any getter falls back to a default, or uiConfig is still null.
        uiConfig = stateHandler.getStateModel(UiConfigText.class);
    }

    public Paint.Align getTextAlign() {
        if (textAlign == null) {
            textAlign = uiConfig.getDefaultTextAlignment();
        }
        return textAlign;
    }

    public String getText() {
        if (text == null) {
            text = uiConfig.getDefaultFontId();
        }
        return text;
    }

    public int getColor() {
        if (color == null) {
            color = uiConfig.getDefaultTextBackgroundColorValue();
        }
        return color;
    }

    public int getFontSize() {
        if (fontSize == null) {
            fontSize = uiConfig.getDefaultTextColorValue();
        }
        return fontSize;
    }

    public UiStateText setText(String text) {
        this.text = text;
        return this;
    }

    public UiStateText setTextAlign(Paint.Align textAlign) {
        this.textAlign = textAlign;
        return this;
    }

    /**
     * Passing null makes the next getColor() take the config default again. The same holds for the
     * other setters.
     */
    public UiStateText setColor(Integer color) {
        this.color = color;
        return this;
    }

    public UiStateText setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
        return this;
    }
}
