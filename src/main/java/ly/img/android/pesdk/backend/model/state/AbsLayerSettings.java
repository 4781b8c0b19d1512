/*
 * Settings base for an editor layer that creates its on-screen LayerBehavior lazily and keeps it
 * in step with selection. getLayer builds the layer on first use under a fair lock and sizes it
 * from the show state's screen and image rects. When the layer cannot be built, or the settings
 * are detached, the no-op EMPTY_LAYER is returned, so callers need no null checks. Selection goes
 * through updateSelection, which may switch the canvas mode, then informs the layer list and then
 * the layer. The layer list is looked up once and cached.
 */
package ly.img.android.pesdk.backend.model.state;

import android.graphics.Rect;
import android.os.Parcel;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.state2.SettingsHost;
import ly.img.android.pesdk.backend.layer.base.LayerBehavior;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;
import ly.img.android.pesdk.utils.TouchEvent;

public abstract class AbsLayerSettings
    extends ImglySettings {
  /**
   * Cached layer. It is null until getLayer succeeds, and again after resetLayer; getLayerOrNull
   * exposes it without creating it.
   */
  protected LayerBehavior layer = null;
  protected Lock layerLock = new ReentrantLock(true);
  private LayerListSettings layerListCache = null;
  public boolean selected = false;

  public abstract boolean needsLayer();

  /**
   * Null-object layer: not touchable, not selectable, with empty callbacks. It is returned
   * wherever no real layer exists.
   */
  protected static final LayerBehavior EMPTY_LAYER;

  static {

    EMPTY_LAYER = new LayerBehavior() {
      @Override
      public boolean isTouchable() {
        return false;
      }

      @Override
      public boolean isSelectable() {
        return false;
      }

      @Override
      public boolean isDragging() {
        return false;
      }

      @Override
      public void setLayerRect(Rect layerArea) {

      }

      @Override
      public void onDeselected() {

      }

      @Override
      public void onSelected() {

      }

      @Override
      public boolean isInTransform() {
        return false;
      }

      @Override
      public void onTouchDown(TouchEvent event) {

      }

      @Override
      public boolean onTouchEvent(TouchEvent tpe) {
        return false;
      }

      @Override
      public void onSizeChanged(int viewWidth, int viewHeight) {

      }
    };

  }

  /**
   * Null leaves the canvas mode unchanged on selection; subclasses return a key that
   * updateSelection passes to setCanvasMode.
   */
  public Integer getStateKey() {
    return null;
  }


  public float getAspectRatio() {
    return 1;
  }

  public boolean isUiLayer() {
    return false;
  }

  /**
   * Whether the layer is kept with the saved settings.
   */
  public boolean isPersistable() {
    return true;
  }

  protected void updateSelection(boolean isSelected, boolean doTriggerUpdate) {
    // Repeated calls with the same value do nothing, so the layer list and layer callbacks fire
    // once per real change. With doTriggerUpdate false, only the flag, the canvas mode and the
    // layer callbacks change; the layer list is not told.
    if (selected != isSelected) {
      selected = isSelected;
      if (selected) {
        Integer key = getStateKey();
        if (key != null) {
          EditorShowState showState = (EditorShowState) getStateModel(EditorShowState.class);
          showState.setCanvasMode(key);
        }
        if (doTriggerUpdate) {
          getLayerList().selectLayer(this);
        }
        getLayer().onSelected();
      } else {
        if (doTriggerUpdate) {
          getLayerList().deselectLayer(this);
        }
        getLayer().onDeselected();
      }
    }
  }

  public final boolean isCurrentLayerList() {
    return getLayerList().getCurrentLayer() == this;
  }

  public AbsLayerSettings() {
  }

  protected AbsLayerSettings(Parcel parcel) {
    super(parcel);
  }

  @Deprecated
  public AbsLayerSettings(Class<? extends Enum> clazz) {
  }

  protected void notifyShowing() {
    if (isAttached()) {
      // When attached, getLayer here also creates the layer if it has not been built yet.
      getLayer().isInTransform();
    }
  }

  protected void notifyHiding() {
    if (isAttached()) {
      getLayer().isDragging();
    }
  }


  /**
   * The next getLayer call builds a fresh layer through createLayer.
   */
  protected void resetLayer() {
    layer = null;
  }

  public void setSelected(boolean selected) {
    updateSelection(selected, true);
  }

  public void removeFromLayerList() {
    getSettings2(LayerListSettings.class).removeLayer(this);
  }


  public void notifyStateChanged() {
    getLayerList().notifyLayersChanged();
  }

  protected abstract LayerBehavior createLayer()
      throws IllegalAccessException, InstantiationException,
      NoSuchMethodException, InvocationTargetException;

  protected void setParentSettings(SettingsHost parent) {
    // A StateHandler is attached as the manager and any other host as a parent; null is ignored.
    if (parent instanceof StateHandler) {
      super.onManagerAttached((StateHandler) parent);
    } else if (parent != null) {
      super.onParentAttached(parent);
    }
  }


  abstract public String getLayerName();

  public final LayerBehavior getLayer() {
    LayerBehavior lr = layer;
    // Double-checked creation. The unlocked read skips locking once a layer exists, and the field
    // is read again after locking, so two threads racing here create only one layer.
    if (lr == null && isAttached()) {
      try {
        EditorShowState showState = getStateModel(EditorShowState.class);
        Rect imageArea = showState.getImageRect();
        Rect viewSize = showState.getScreenSize();

        layerLock.lock();

        if (layer == null) {
          try {

            layer = createLayer();
            lr = layer;
          } catch (StateModel.ClassNotFoundException e) {
            // Failures return EMPTY_LAYER without caching it, so the next call tries createLayer
            // again.
            return EMPTY_LAYER;
          } catch (Exception e) {
            e.printStackTrace();
            return EMPTY_LAYER;
          } finally {
            layerLock.unlock();
          }
          // Only an image rect wider than 1 px is pushed to the new layer, with the screen size
          // first and then the image rect; otherwise the layer is left unsized here.
          if (imageArea.width() > 1) {
            lr.onSizeChanged(viewSize.width(), viewSize.height());
            lr.setLayerRect(imageArea);
          }
          return lr;
        } else {
          // Another thread created the layer while this one waited for the lock, so that instance
          // is used.
          layerLock.unlock();
          lr = layer;
        }
      } catch (StateModel.ClassNotFoundException e) {
        return EMPTY_LAYER;
      }
    }

    // Detached settings with no layer get EMPTY_LAYER.
    return lr == null ? EMPTY_LAYER : lr;
  }

  public LayerBehavior getLayerOrNull() {
    return layer;
  }

  public LayerListSettings getLayerList() {
    // Looked up once; later calls reuse the cached LayerListSettings.
    if (layerListCache == null) {
      layerListCache = getSettings2(LayerListSettings.class);
    }
    return layerListCache;
  }


  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

  }

}
