/*
 * Holds the state of a color pick taken under a movable point on the image. updateBitmap receives
 * a block of pixels, keeps the center pixel as the sampled color, and swaps the block into a
 * double-buffered bitmap. Readers borrow that bitmap through acquireBitmap and must return it
 * through releaseBitmap. Each sample moves a smoothed color one tenth of the way toward the target
 * and sets a delay on an event whose onFired snaps the smoothed color to the target. Changes are
 * announced through the COLOR, SMOOTH_COLOR and POSITION events.
 */
package ly.img.android.pesdk.backend.model.state;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.editor.brush.ColorPipetteLayer;
import ly.img.android.pesdk.backend.layer.base.LayerBehavior;
import ly.img.android.pesdk.utils.DelayedEvent;

public class ColorPipetteState extends AbsUILayerState implements DelayedEvent.DelayedEventListener<Enum<?>> {
  /**
   * Starts true, so the first takeRequest succeeds without a prior requestSample.
   */
  private final AtomicBoolean requested = new AtomicBoolean(true);
  private float positionX = -1;
  private float positionY = -1;

  private int targetColor = 0;
  private int smoothColor = 0;

  private int sampledColor = 0;
  private final Lock writeLock = new ReentrantLock();
  private final Lock readLock = new ReentrantLock();
  private Bitmap currentBitmap = null;
  private Bitmap previousBitmap = null;
  private final DelayedEvent<Enum<?>> delayedEvent = new DelayedEvent<Enum<?>>(null).addListener(this);
  /**
   * Number of steps the smoothing spreads over: each step moves 1/10 of the way, and the snap
   * delay is 10 periods of 1000/60 ms.
   */
  private static int sampleSize = 10;

  public ColorPipetteState() {
  }

  @Override
  public Integer getStateKey() {
    return 2;
  }

  public boolean takeRequest() {
    // Atomically clears the flag, so after each requestSample only one caller gets true.
    return requested.compareAndSet(true, false);
  }

  @Override
  public boolean isPersistable() {
    return false;
  }

  @Override
  public boolean needsLayer() {
    return true;
  }

  public int getTargetColor() {
    return targetColor;
  }

  public float getPositionX() {
    return positionX;
  }

  public float getPositionY() {
    return positionY;
  }

  public int getSmoothColor() {
    return smoothColor;
  }

  public boolean hasPosition() {
    // Both coordinates start at -1 and setPosition clamps to 0, so an unset position and a point
    // on the left or top edge both report false.
    return positionX > 0 && positionY > 0;
  }

  public Bitmap acquireBitmap() {
    // Returns with readLock held. The caller must call releaseBitmap, and until then updateBitmap
    // blocks before swapping buffers.
    readLock.lock();
    return currentBitmap;
  }

  protected void smoothTowards(int color) {
    // Forces full alpha, so the target is always opaque.
    color = color | 0xFF000000;
    int localSmooth = smoothColor;
    int sa = Color.alpha(localSmooth);
    int ta = Color.alpha(color);
    int sr = Color.red(localSmooth);
    int tr = Color.red(color);
    int sg = Color.green(localSmooth);
    int tg = Color.green(color);
    int sb = Color.blue(localSmooth);
    int tb = Color.blue(color);

    // Exponential smoothing with weight 0.1. For example, red 0 moving toward 255 gives
    // round(0*0.9 + 255*0.1) = round(25.5) = 26, then round(26*0.9 + 25.5) = 49, and keeps
    // approaching 255 over later samples.
    float pos = 1f / (float) sampleSize;
    float antiPos = 1.f - pos;

    // Smooth towards target
    sa = Math.round(sa * antiPos + ta * pos + 0.001f);
    sr = Math.round(sr * antiPos + tr * pos);
    sg = Math.round(sg * antiPos + tg * pos);

    sb = Math.round(sb * antiPos + tb * pos);
    localSmooth = Color.argb(sa, sr, sg, sb);
    smoothColor = localSmooth;
    // COLOR fires only when the target changes; SMOOTH_COLOR fires on every step until the
    // smoothed color equals the target.
    if (targetColor != color) {
      targetColor = color;
      notifyStateChanged("ColorPipetteState.COLOR");
    }
    if (color != localSmooth) {
      notifyStateChanged("ColorPipetteState.SMOOTH_COLOR");
    }
    // 10 * 1000 / 60 is 166 ms in integer math; when the delayed event fires, onFired sets the
    // smoothed color to the target.
    delayedEvent.setDelay(sampleSize * 1000 / 60);
  }

  public void requestSample() {
    requested.set(true);
  }

  public void setPosition(float x, float y) {
    positionX = Math.max(x, 0);
    positionY = Math.max(y, 0);
    notifyStateChanged("ColorPipetteState.POSITION");
  }

  public void updateBitmap(int[] photo, int width, int height) {
    writeLock.lock();
    Bitmap bitmap = previousBitmap;
    // The old previous bitmap is reused when its size matches, so the two bitmaps alternate and
    // pixels are written into the one that acquireBitmap does not hand out.
    if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
    // Middle element of the pixel array: a 3 x 3 block has 9 pixels and picks index 4, its center;
    // an even count such as 4 picks index 1.
    sampledColor = photo[(photo.length - 1) / 2];
    bitmap.setPixels(photo, 0, width, 0, 0, width, height);
    // readLock is taken only around the swap, so a reader holding the bitmap delays the swap but
    // not the pixel copy.
    readLock.lock();
    previousBitmap = currentBitmap;
    currentBitmap = bitmap;
    readLock.unlock();
    writeLock.unlock();
    // The colour under the pipette is applied as soon as its sample arrives.
    applySampledColor();
  }

  public void applySampledColor() {
    smoothTowards(sampledColor);
  }

  public void releaseBitmap() {
    readLock.unlock();
  }

  public void snapSmoothColor() {
    smoothColor = targetColor;
    notifyStateChanged("ColorPipetteState.SMOOTH_COLOR");
  }

  @Override
  public void onFired(Enum aEnum) {
    // Snaps only while this state is the layer list's current layer.
    if (isCurrentLayerList()) {
      smoothColor = targetColor;
      notifyStateChanged("ColorPipetteState.SMOOTH_COLOR");
    }
  }

  @Override
  protected LayerBehavior createLayer() {
    return new ColorPipetteLayer(getStateHandler());
  }

  public static final Parcelable.Creator<ColorPipetteState> CREATOR =
      new Parcelable.Creator<ColorPipetteState>() {
        @Override
        public ColorPipetteState createFromParcel(Parcel parcel) {
          return new ColorPipetteState(parcel);
        }

        @Override
        public ColorPipetteState[] newArray(int i) {
          return new ColorPipetteState[i];
        }
      };

  protected ColorPipetteState(Parcel parcel) {
    super(parcel);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  @Override
  public String getLayerName() {
    return null;
  }
}
