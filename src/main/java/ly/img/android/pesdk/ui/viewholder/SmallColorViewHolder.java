/*
 * Shows one ColorOption as a list cell. bindData sets the label as text and as content
 * description, then tints the colour view by writing the option's ARGB channels into a colour
 * matrix that a hardware layer paint applies. Clicks on the content area report the selection
 * before the item click, and the selection state shows or hides the optional icon and marks the
 * content view.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import app.option.ColorOption;

import ly.img.android.pesdk.ui.R;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;

/**
 * this is the type that helps to display simple colors
 */
public class SmallColorViewHolder extends OptionAdapter.EntityViewHolder<ColorOption, Void> implements View.OnClickListener {

    private final TextView textView;
    private final View colorView;
    public final View contentHolder;
    private final View itemOptionIcon;

    private final Paint paint = new Paint();

    public SmallColorViewHolder(View itemView) {
        super(itemView);
        // The text, colour and icon views may be missing from the layout and are null-checked
        // later; the content view is used without a check, so the layout must have it.
        textView = (TextView) itemView.findViewById(R.id.text);
        colorView = itemView.findViewById(R.id.color);
        contentHolder = itemView.findViewById(R.id.content);
        itemOptionIcon = itemView.findViewById(R.id.icon);
        contentHolder.setOnClickListener(this);
    }

    @Override
    protected void bindData(ColorOption option) {
        itemView.setContentDescription(option.getLabel());
        if (textView != null) {
            textView.setText(option.getLabel());
        }

        if (colorView != null) {
            int color = option.getColor().getColorValue();

            int colorR = Color.red(color);
            int colorG = Color.green(color);
            int colorB = Color.blue(color);
            int colorA = Color.alpha(color);

            // Writes the matrix diagonal, scaling each channel: colour 0x80FF0000 gives 1, 0, 0
            // and 128/255 ≈ 0.502, so the colour view's pixels turn red at about half alpha; the
            // array is reused, and only these four entries change.
            colorMatrixValues[0] = colorR / 255f;
            colorMatrixValues[6] = colorG / 255f;
            colorMatrixValues[12] = colorB / 255f;
            colorMatrixValues[18] = colorA / 255f;

            // The filter is rebuilt from the shared array on each bind, and it reaches the colour
            // view through its layer paint.
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrixValues));
            colorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }

    /**
     * A 4x5 matrix with rows R, G, B, A that starts as identity; indices 0, 6, 12 and 18 are the
     * diagonal. As a field initializer it is set before the constructor body runs, so it exists by
     * the first bind.
     */
    final private float[] colorMatrixValues = new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};

    @Override
    public void onClick(View v) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    public void setSelectedState(boolean newSelectedState) {
        if (itemOptionIcon != null) {
            // GONE rather than INVISIBLE, so an unselected icon takes no space.
            itemOptionIcon.setVisibility(newSelectedState ? View.VISIBLE : View.GONE);
        }

        contentHolder.setSelected(newSelectedState);
    }
}
