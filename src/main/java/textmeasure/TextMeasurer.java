package textmeasure;

import android.graphics.Paint;
import android.text.InputFilter;
import android.text.TextPaint;

/**
 * Measures the lines of a text input with a paint that copies the input's typeface and size.
 */
public class TextMeasurer {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * The height of one line of text, in pixels.
     */
    public float getLineHeight() {
        return textPaint.getFontSpacing();
    }

    /**
     * A filter that turns the line breaks of the typed or pasted text into spaces: the text wraps by
     * itself.
     */
    public static InputFilter createNewLineFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            String typed = source.subSequence(start, end).toString();
            if (typed.indexOf('\n') < 0 && typed.indexOf('\r') < 0) {
                return null;
            }
            return typed.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
        };
    }
}
