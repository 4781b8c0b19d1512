/*
 * Contract between a layer's settings and its on-screen layer: touch and selection queries, touch
 * input, selection callbacks, and the view and image sizes the layer is laid out against.
 */
package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import ly.img.android.pesdk.utils.TouchEvent;

 public interface LayerBehavior {
  boolean isTouchable();

  boolean isSelectable();

  boolean isDragging();

  void setLayerRect(Rect layerArea);

  void onDeselected();

  void onSelected();

  boolean isInTransform();

  void onTouchDown(TouchEvent event);

  boolean onTouchEvent(TouchEvent tpe);

  void onSizeChanged(int viewWidth, int viewHeight);
}
