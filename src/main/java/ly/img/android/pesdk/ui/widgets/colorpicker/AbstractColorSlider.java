/*
 * Draws a vertical slider thumb and turns touches into a value from 0 to 1, which subclasses
 * receive through onValueChanged. onSizeChanged lays out trackRect inside the padding and centers
 * a 20dp-wide thumbRect in it. It then renders the thumb bitmap, so drawThumb draws nothing before
 * the first size change. Subclasses call drawThumb with the current value: 0 places the thumb at
 * the top of thumbRect and 1 at its bottom.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ly.img.android.pesdk.utils.BitmapPool;

import geometry.MultiRect;

public abstract class AbstractColorSlider extends View {

    private final Paint paint = new Paint();
    protected final RectF trackRect;
    protected final RectF thumbRect;
    protected final float density;
    /**
     * Pooled bitmap holding a shadowed white bar as wide as trackRect; rebuilt on every size
     * change.
     */
    protected Bitmap thumb;

    public AbstractColorSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractColorSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setFilterBitmap(true);

        trackRect = new RectF();
        thumbRect = new RectF();

        density = getResources().getDisplayMetrics().density;
    }

    private void buildThumb() {
        float shadowSize = density * 3;
        float shadowOffsetY = density * 2;
        float width = trackRect.width();
        float height = 4 * density;
        float thumbW = trackRect.width() + 2 * shadowSize;
        // The bitmap is padded by the shadow blur plus its downward offset so the shadow is not
        // cut off. With density 2 that is a 6px blur, a 4px offset and an 8px bar, giving a height
        // of 8 + 2*(6+4) = 28 and a bar from y 10 to 18.
        float thumbH = height + 2 * (shadowSize + shadowOffsetY);
        Paint thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(shadowSize, 0, shadowOffsetY, 0x7F << 24);
        MultiRect rect = MultiRect.obtainWithBounds(shadowSize, (thumbH - height) / 2, width + shadowSize, (thumbH + height) / 2);

        thumb = BitmapPool.getInstance().getBitmap((int) Math.ceil(thumbW), (int) Math.ceil(thumbH), Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(thumb);
        canvas.drawRect(rect, thumbPaint);
        rect.recycle();
    }

    protected void drawThumb(Canvas canvas, float value) {
        if (thumb == null) {
            return;
        }
        // Centers the bitmap on the value's position; with thumbRect.top 10, height 200 and value
        // 0.25 the bar's center lands at y 60.
        float thumbY = thumbRect.top + thumbRect.height() * value - thumb.getHeight() / 2.0F;
        float thumbX = thumbRect.centerX() - thumb.getWidth() / 2;
        canvas.drawBitmap(thumb, thumbX, thumbY, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = w - getPaddingRight();
        float bottom = h - getPaddingBottom();

        trackRect.set(left, top, right, bottom);

        float thumbLength = 20F * density;
        thumbRect.set(
                trackRect.left + (trackRect.width() - thumbLength) / 2,
                trackRect.top,
                trackRect.right - (trackRect.width() - thumbLength) / 2,
                trackRect.bottom
        );

        buildThumb();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps the touch y into thumbRect and clamps it to 0..1, so drags past either end stay at
        // the limit. Every event action is handled and consumed.
        float value = (event.getY() - thumbRect.top) / thumbRect.height();
        if (value < 0) {
            value = 0;
        } else if (value > 1) {
            value = 1;
        }
        onValueChanged(value);

        return true;
    }

    protected abstract void onValueChanged(float value);
}
