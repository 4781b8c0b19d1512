/*
 * Shows a TextDesignOption's image tinted with the primary text colour of the theme. The
 * constructor reads textColorPrimary from the theme in UiConfigTheme and builds, once, a colour
 * filter that turns pixels grey and then scales them by that colour; bindData loads the option's
 * image and draws the image view through a hardware layer with that filter. Clicks send the
 * selection, then the item click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import app.option.TextDesignOption;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

import ly.img.android.pesdk.ui.R;

/**
 * Holds Text Design relevant data
 */
public class TextDesignViewHolder extends OptionAdapter.EntityViewHolder<TextDesignOption, Void> implements View.OnClickListener {
    protected final ImageSourceView imageView;
    public final View contentHolder;
    private Paint paint = new Paint();

    public TextDesignViewHolder(View height) {
        super(height);
        imageView = (ImageSourceView) height.findViewById(R.id.image);
        contentHolder = height.findViewById(R.id.content);
        contentHolder.setOnClickListener(this);
        int themeResId = getStateHandler().getStateModel(UiConfigTheme.class).getTheme();
        // The attribute is read from the theme resource held in UiConfigTheme, not from the view
        // context's own theme.
        TypedArray attrRes = itemView.getContext().obtainStyledAttributes(themeResId, new int[]{android.R.attr.textColorPrimary});
        // -1 is the fallback when the attribute is absent; as ARGB it is opaque white, so the tint
        // then leaves the grey image unchanged.
        int tintColor = attrRes.getColor(0, -1);
        // Recycled at once, as TypedArray requires after reading.
        attrRes.recycle();

        ColorMatrix original = new ColorMatrix();
        ColorMatrix matrix = new ColorMatrix();

        // Saturation 0 reduces each pixel to grey, so the next step tints grey levels instead of
        // mixing with the image's own hues.
        matrix.setSaturation(0);

        float colorR = Color.red(tintColor) / 255f;
        float colorG = Color.green(tintColor) / 255f;
        float colorB = Color.blue(tintColor) / 255f;
        float colorA = Color.alpha(tintColor) / 255f;
        // Applied after the greyscale: tint 0xFF2196F3 gives scales 0.129, 0.588 and 0.953, so a
        // grey pixel of 200 becomes about 26, 118 and 191, with alpha kept.
        matrix.postConcat(new ColorMatrix(new float[]{
                colorR, 0, 0, 0, 0,
                0, colorG, 0, 0, 0,
                0, 0, colorB, 0, 0,
                0, 0, 0, colorA, 0}));
        // original is a new identity matrix, so this concatenation leaves the matrix as it is.
        matrix.postConcat(original);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));

    }

    @Override
    protected void bindData(TextDesignOption option) {
        ImageSource imageSource = option.getImageSource();
        // The image view may be missing from the layout, and then nothing is drawn; the content
        // view must exist.
        if (imageView != null) {
            imageView.setImageSource(imageSource);
            // The layer paint makes the filter apply to everything the image view draws, and it is
            // set again on each bind.
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }

    @Override
    public void onClick(View v) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    public void setSelectedState(boolean newSelectedState) {
        contentHolder.setSelected(newSelectedState);
    }
}
