/*
 * Base for layers that follow the editor's view transform. A show-state sync copies the combined
 * transform into the layer's own matrix and then notifies show-state listeners. Selection changes
 * and refresh send the same notification without changing the matrix.
 */
package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import geometry.TransformMatrix;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.TouchEvent;

public abstract class TransformableLayer extends LayerBase {


  protected Rect viewBounds;
  protected TransformMatrix transform;

  public TransformableLayer(StateHandler stateHandler) {
    super(stateHandler);
    transform = TransformMatrix.obtain();
    viewBounds = new Rect();

    // This sets the visibility of the layer to true.
    this.setVisible(true);
  }


  protected void syncTransformation(EditorShowState showState) {
    TransformMatrix cm = showState.getCombinedTransform();
    // The combined matrix is recycled right after its values are copied, so only the layer's own
    // transform may be kept past this call.
    transform.set(cm);
    cm.recycle();


    notifyShowStateChanged();
  }

  public void refresh() {
    notifyShowStateChanged();
  }


  @Override
  public boolean isTouchable() {
    return true;
  }

  @Override
  public void onDeselected() {
    super.onDeselected();
    refresh();
  }

  @Override
  public void onSelected() {
    super.onSelected();
    refresh();
  }


  @Override
  public void onTouchDown(TouchEvent event) {

  }

  @Override
  public void onSizeChanged(int viewWidth, int viewHeight) {
    super.onSizeChanged(viewWidth, viewHeight);
    // The view bounds start at the origin and span the whole view; for example, 1080 x 1920 gives
    // Rect(0, 0, 1080, 1920).
    viewBounds.set(0, 0, viewWidth, viewHeight);
  }
}
