/*
 * Binds a FrameOption to a list item. bindData(option) sets the label and clears the previous
 * image at once; bindData(option, preview) then sets the bitmap built by createAsyncData. The
 * preview is 40 dp square. It is the option's own image when it has one; otherwise the FrameAsset
 * is drawn by FrameLayer.drawFrame into an empty bitmap. Taps on the content view dispatch the
 * selection, then the item click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.editor.brush.FrameLayer;
import app.fonts.FrameAsset;
import app.option.FrameOption;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;

/**
 * Shows a frame of the frame list: its name and, made off the main thread, its thumbnail or the
 * frame drawn around an empty square.
 */
public class FrameViewHolder extends OptionAdapter.EntityViewHolder<FrameOption, Bitmap> implements View.OnClickListener {

    private final TextView textView;
    private final ImageView imageView;
    private final View contentHolder;

    public FrameViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.text);
        imageView = itemView.findViewById(R.id.image);
        contentHolder = itemView.findViewById(R.id.content);
        contentHolder.setOnClickListener(this);
    }

    @Override
    protected void bindData(FrameOption option) {
        if (option.getLabel() != null) {
            textView.setText(option.getLabel());
            itemView.setContentDescription(option.getLabel());
        }
        // The layout may lack an image view, hence the null checks here and in createAsyncData.
        // Clearing the bitmap leaves the item without an image until the new preview arrives.
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
    }

    @Override
    protected void bindData(FrameOption option, Bitmap preview) {
        imageView.setImageBitmap(preview);
    }

    @Override
    protected Bitmap createAsyncData(FrameOption option) {
        // Without an image view, no preview bitmap is built at all.
        if (imageView == null) {
            return null;
        }
        // The size is 40 dp in pixels, used for both sides; for example, at density 2.5 it is
        // round(100) = 100 px.
        int size = Math.round(uiDensity * 40f);
        if (option.hasImageSource()) {
            return option.getBitmapForSize(size);
        }
        FrameAsset frame = option.convert(getStateHandler().getStateModel(AssetConfig.class).getAssetMap(FrameAsset.class));
        // An option with no matching asset, or an asset without a source, gets no preview, so its
        // image stays empty.
        if (frame == null || frame.hasNoSource()) {
            return null;
        }
        Bitmap preview = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Draws the frame onto the size-by-size ARGB_8888 bitmap, which starts fully transparent,
        // using the asset's own ratio.
        FrameLayer.drawFrame(new Canvas(preview), frame, size, size, frame.getRatio(), 1f);
        return preview;
    }

    @Override
    public void onClick(View view) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        contentHolder.setSelected(isSelected);
    }
}
