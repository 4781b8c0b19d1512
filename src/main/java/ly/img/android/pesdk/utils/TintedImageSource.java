/*
 * Composes a bitmap from an optional base image and an optional tint mask colored with a given
 * color, and can be written to and rebuilt from a Parcel. render draws the base unchanged, then
 * the color-filtered tint on top, into a pooled bitmap. The bitmap is sized like the base, or like
 * the tint when there is no base. When neither source gives a non-empty size, the shared 1x1
 * placeholder is returned.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import geometry.Size2;
import ly.img.android.pesdk.backend.decoder.ImageSource;

public class TintedImageSource implements Parcelable {
    private ImageSource baseSource;
    private ImageSource tintSource;

    private Bitmap result;
    private Paint paint = new Paint();

    protected TintedImageSource(Parcel in) {
        // Reads tint before base, the same order writeToParcel writes them; changing one order
        // requires changing the other.
        tintSource = in.readParcelable(ImageSource.class.getClassLoader());
        baseSource = in.readParcelable(ImageSource.class.getClassLoader());
    }

    public TintedImageSource(ImageSource baseSource, ImageSource tintSource) {
        this.tintSource = tintSource;
        this.baseSource = baseSource;
    }

    public Bitmap render(int color) {
        Bitmap tint = tintSource == null ? null : tintSource.getBitmap();
        Bitmap base = baseSource == null ? null : baseSource.getBitmap();

        Size2 size = baseSource == null ? (tintSource == null ? Size2.ZERO : tintSource.getSize()) : baseSource.getSize();
        if (!size.isEmpty()) {
            result = BitmapPool.getInstance().getBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            if (base != null) {
                // Resets filter and alpha, since the shared paint keeps the tint filter from an
                // earlier render.
                paint.setColorFilter(null);
                paint.setAlpha(255);
                canvas.drawBitmap(base, 0, 0, paint);
            }

            if (tint != null) {
                // LightingColorFilter multiplies each tint pixel's red, green and blue by those of
                // color and adds the int 1 as its add color. The color's alpha then sets the
                // layer's opacity, so with 0x80FF0000 a white mask pixel comes out red at about
                // half opacity.
                paint.setColorFilter(new LightingColorFilter(color, 1));
                paint.setAlpha(Color.alpha(color));
                canvas.drawBitmap(tint, 0, 0, paint);
            }
        } else {
            // An immutable shared bitmap, the same instance handed to every other caller of the
            // placeholder.
            result = BitmapUtils.placeholder;
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tintSource, flags);
        dest.writeParcelable(baseSource, flags);
    }

    public static final Creator<TintedImageSource> CREATOR = new Creator<TintedImageSource>() {
        @Override
        public TintedImageSource createFromParcel(Parcel in) {
            return new TintedImageSource(in);
        }

        @Override
        public TintedImageSource[] newArray(int size) {
            return new TintedImageSource[size];
        }
    };
}
