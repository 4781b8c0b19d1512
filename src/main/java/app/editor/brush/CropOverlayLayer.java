package app.editor.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import geometry.MultiRect;
import geometry.TransformMatrix;

import ly.img.android.pesdk.backend.layer.base.TransformableLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;
import ly.img.android.pesdk.utils.TouchEvent;
import ly.img.android.pesdk.utils.LineUtils;

import vd.Edge;

/**
 * Crop overlay canvas view.
 */
public class CropOverlayLayer extends TransformableLayer {
  /**
   * Color of the crop grid lines.
   */
  public static int gridLineColor = 0x99ffffff;
  /**
   * Color of the dimmed area outside the crop.
   */
  public static int dimColor = 0xaa000000;
  /**
   * Color of the area border.
   */
  public static int borderColor = 0x66ffffff;
  /**
   * Color of the crop corner indicators.
   */
  public static int cornerColor = 0xffffffff;
  /**
   * Stroke width factor of the crop corner indicators relative to display density.
   */
  public static float cornerStrokeFactor = 2;
  /**
   * Stroke width factor of the crop handle indicators relative to display density.
   */
  public static float handleStrokeFactor = 2;
  /**
   * Stroke width factor of the crop grid lines relative to display density.
   */
  public static float gridStrokeFactor = 1f;
  /**
   * Display density independent length of the horizontal arms of the crop corner indicators.
   */
  public static float cornerArmLength = 14;
  /**
   * Display density independent length of the vertical arms of the crop corner indicators.
   */
  public static float cornerOffset = 14;
  /**
   * Display density independent radius of the touch move handles.
   */
  public static float touchRadius = 40f;
  /**
   * Minimum allowed display density independent size of the crop rectangle sides.
   */
  public static float minCropSize = 40f;
  /**
   * Display density independent length of the crop handles.
   */
  public static float handleLengthFactor = cornerOffset + handleStrokeFactor;
  /**
   * Display density independent width of the crop handles.
   */
  public static float handleWidthFactor = cornerOffset + handleStrokeFactor;
  private final TransformSettings transformSettings;
  private float startScale = 1;
  private float currentScale = 1;
  private float[] offset = new float[] { 0, 0 };
  /**
   * The crop rectangle as it was when the gesture began. Pan and zoom rebuild from it on every
   * event, so deltas do not pile up.
   */
  private MultiRect startState = MultiRect.obtainPermanent();
  private Edge activeHandle = null;
  private boolean initialized = true;
  private TransformMatrix workMatrix = TransformMatrix.obtain();
  private MultiRect workingState = MultiRect.obtainPermanent();
  private Path cornerPath = new Path();
  private Paint drawPaint = new Paint();
  private Paint borderPaint;
  private Paint clearPaint;
  private float touchStartX;
  private float touchStartY;
  private Rect bounds;

  public CropOverlayLayer(StateHandler stateModel) {
    super(stateModel);
    transformSettings = getStateHandler().getStateModel(TransformSettings.class);
    drawPaint.setAntiAlias(true);
    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(borderColor);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(getDisplayDensity());

    clearPaint = new Paint();
    clearPaint.setAntiAlias(true);
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }

  /**
   * Four bands around the content. Top and bottom span the full width, while left and right cover
   * only the height between them, so no pixel gets the translucent dimColor twice. Example: on a
   * 1000x800 canvas with content 100..900 by 200..600, the bands are y 0..200, x 0..100 and
   * 900..1000 over y 200..600, and y 600..800.
   */
  private void drawDimmedOutside(Canvas canvas, RectF visibleContent) {
    drawPaint.setColor(dimColor);
    drawPaint.setStyle(Paint.Style.FILL);
    int w = canvas.getWidth();
    int h = canvas.getHeight();
    float left = visibleContent.left;
    float top = visibleContent.top;
    float right = visibleContent.right;
    float bottom = visibleContent.bottom;

    // Draw overlay
    canvas.drawRect(0, 0, w, top, drawPaint);
    canvas.drawRect(0, top, left, bottom, drawPaint);
    canvas.drawRect(right, top, w, bottom, drawPaint);
    canvas.drawRect(0, bottom, w, h, drawPaint);
  }

  /**
   * Draws one L-shaped corner mark. The path is built around the origin, with arms pointing into
   * the rectangle (negative x for right corners, negative y for bottom corners), and is then
   * offset to the corner point. Any non-corner edge throws.
   */
  private void drawCornerHandle(Canvas canvas, MultiRect rect, Edge edge) {
    // Position corner - handle
    drawPaint.setColor(cornerColor);
    drawPaint.setStyle(Paint.Style.STROKE);
    drawPaint.setStrokeWidth(getDisplayDensity() * cornerStrokeFactor);
    cornerPath.reset();
    switch (edge) {
      case TOP_LEFT:
        cornerPath.moveTo(0, getDisplayDensity() * cornerOffset);
        cornerPath.lineTo(0, 0);
        cornerPath.lineTo(getDisplayDensity() * cornerArmLength, 0);
        break;
      case TOP_RIGHT:
        cornerPath.moveTo(0, getDisplayDensity() * cornerOffset);
        cornerPath.lineTo(0, 0);
        cornerPath.lineTo(getDisplayDensity() * -cornerArmLength, 0);
        break;
      case BOTTOM_RIGHT:
        cornerPath.moveTo(0, getDisplayDensity() * -cornerOffset);
        cornerPath.lineTo(0, 0);
        cornerPath.lineTo(getDisplayDensity() * -cornerArmLength, 0);
        break;
      case BOTTOM_LEFT:
        cornerPath.moveTo(0, getDisplayDensity() * -cornerOffset);
        cornerPath.lineTo(0, 0);
        cornerPath.lineTo(getDisplayDensity() * cornerArmLength, 0);
        break;
      default:
        throw new RuntimeException("EDGE unknown");
    }

    float[] pos = rect.getEdgePoints(edge);
    cornerPath.offset(pos[0], pos[1]);
    canvas.drawPath(cornerPath, drawPaint);
  }

  private void commitState(MultiRect cropState, boolean apply, boolean resetAspect) {
    try {
      // A StateModel.ClassNotFoundException thrown by the commit is caught and dropped, and the caller carries on.
      getShowState().fitToImage(cropState, getShowState().getLayerScale(), resetAspect);
    } catch (StateModel.ClassNotFoundException ignored) {
    }

  }

  /**
   * value == value is false only for NaN, and the bound rejects both infinities. So 1e30f passes,
   * while 0f/0f and Float.POSITIVE_INFINITY do not.
   */
  public static boolean isFinite(float value) {
    return (value == value && Math.abs(value) <= Float.MAX_VALUE);
  }

  /**
   * Builds the crop rectangle in the space of the given matrix. When hasFixedAspect() holds, it is
   * fitted to getCropAspectRatio() and locked to it, and the smallest side is minCropSize * displayDensity. The rectangle comes from the
   * default pool, and every caller here recycles it.
   */
  private MultiRect createCropState(TransformMatrix matrix) {
    MultiRect state = transformSettings.getCropRectWithMatrix(MultiRect.obtainFromDefaultPool(), matrix);
    if (transformSettings.hasFixedAspect()) {
      state.fitToAspect(transformSettings.getCropAspectRatio());
      state.setAspectRatio(transformSettings.getCropAspectRatio());
    }
    state.setMinSize(minCropSize * getDisplayDensity());
    return state;
  }

  /**
   * Moves activeHandle toward posView while keeping it inside bounds. The work is done on
   * workingState, so state changes only once, at the end. With aspectLocked, a target beyond a
   * side is pulled back on the line to the opposite corner. Otherwise the handle is placed first
   * and its segments are clamped afterwards. Returns whether any clamp took effect.
   */
  private boolean moveHandleConstrained(TransformMatrix canvasToView, MultiRect state, float[] posView, boolean aspectLocked) {
    boolean transformWasClamped = false;
    workingState.copyFrom(state);

    if (aspectLocked) {
      TransformMatrix viewToCanvas = canvasToView.obtainInverted();
      float[] clamp = new float[4];

      for (ClampEdge edge : ClampEdge.values()) {
        clamp[0] = posView[0];
        clamp[1] = posView[1];

        viewToCanvas.mapPoints(clamp);
        if (edge.isBeyond(clamp, bounds)) {
          float[] start = workingState.getEdgePoints(activeHandle);
          float[] end = workingState.getEdgePoints(activeHandle.opposite());
          clamp[0] = start[0];
          clamp[1] = start[1];
          clamp[2] = end[0];
          clamp[3] = end[1];
          viewToCanvas.mapPoints(clamp);
          edge.clampCoordinate(clamp, bounds);
          if (isFinite(clamp[0]) && isFinite(clamp[1])) {
            canvasToView.mapPoints(clamp);
            workingState.setEdgePosition(activeHandle, clamp[0], clamp[1]);
            transformWasClamped = true;
          }
        }
      }
      if (!transformWasClamped) {
        workingState.setEdgePositionFromArray(activeHandle, posView);
      }
      viewToCanvas.recycle();
    } else {
      workingState.setEdgePositionFromArray(activeHandle, posView);

      // Each call moves only the first edge of its pair, and later calls read the points that
      // earlier calls moved, so reordering changes the result.
      transformWasClamped |= clampSegment(canvasToView, activeHandle.next(), activeHandle.next().previous(), workingState);
      transformWasClamped |= clampSegment(canvasToView, activeHandle.previous(), activeHandle.previous().next(), workingState);
      transformWasClamped |= clampSegment(canvasToView, activeHandle, activeHandle.opposite(), workingState);
    }

    float[] finalPosition = workingState.getEdgePoints(activeHandle);
    // A non-finite result leaves state untouched and reports no clamp.
    if (isFinite(finalPosition[0]) && isFinite(finalPosition[1])) {
      state.setEdgePositionFromArray(activeHandle, finalPosition);
    } else {
      transformWasClamped = false;
    }
    return transformWasClamped;
  }

  private void refreshState(boolean paused, boolean apply) {
    // Nothing is committed until bounds and viewBounds both have a positive width and height.
    if (bounds == null || bounds.width() <= 0 || bounds.height() <= 0 || viewBounds.width() <= 0 || viewBounds.height() <= 0) {
      return;
    }
    currentScale = 1;
    offset[0] = 0;
    offset[1] = 0;
    MultiRect state = transformSettings.getCropRect();
    commitState(state, paused, apply);
    state.recycle();
    transformSettings.limitCropToImage();
  }

  private float distance(float[] pos1, float[] pos2) {
    float deltaX = pos1[0] - pos2[0];
    float deltaY = pos1[1] - pos2[1];
    return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
  }

  private void drawHandles(Canvas canvas, RectF visibleContent) {
    drawPaint.setColor(gridLineColor);
    drawPaint.setStyle(Paint.Style.STROKE);
    drawPaint.setStrokeWidth(getDisplayDensity() * handleStrokeFactor);
    float handleLength = getDisplayDensity() * handleLengthFactor;
    float handleWidth = getDisplayDensity() * handleWidthFactor;
    // Each side line stops handleLength or handleWidth short of both corners so it clears the
    // corner marks. With the defaults that is 14 + 2 = 16 units, 2 units past the end of each
    // 14-unit corner arm.
    float[] lines = new float[] {
        visibleContent.left + handleLength,
        visibleContent.top,
        visibleContent.right - handleLength,
        visibleContent.top,

        visibleContent.left,
        visibleContent.top + handleWidth,
        visibleContent.left,
        visibleContent.bottom - handleWidth,

        visibleContent.right,
        visibleContent.top + handleWidth,
        visibleContent.right,
        visibleContent.bottom - handleWidth,

        visibleContent.left + handleLength,
        visibleContent.bottom,
        visibleContent.right - handleLength,
        visibleContent.bottom,
    };
    canvas.drawLines(lines, drawPaint);
  }

  private void drawGridLines(Canvas canvas, RectF visibleContent) {
    drawPaint.setColor(gridLineColor);
    drawPaint.setStyle(Paint.Style.STROKE);
    drawPaint.setStrokeWidth(getDisplayDensity() * gridStrokeFactor);
    // Rule-of-thirds grid. height() is a float, so * 1 / 3 does not truncate: top 100 with height
    // 300 gives lines at 200 and 300.
    float[] lines = new float[] {
        visibleContent.left,
        visibleContent.top + visibleContent.height() * 1 / 3,
        visibleContent.right,
        visibleContent.top + visibleContent.height() * 1 / 3,

        visibleContent.left,
        visibleContent.top + visibleContent.height() * 2 / 3,
        visibleContent.right,
        visibleContent.top + visibleContent.height() * 2 / 3,

        visibleContent.left + visibleContent.width() * 1 / 3,
        visibleContent.top,
        visibleContent.left + visibleContent.width() * 1 / 3,
        visibleContent.bottom,

        visibleContent.left + visibleContent.width() * 2 / 3,
        visibleContent.top,
        visibleContent.left + visibleContent.width() * 2 / 3,
        visibleContent.bottom,
    };
    canvas.drawLines(lines, drawPaint);
  }

  /**
   * Fills the whole canvas, then CLEAR cuts a transparent circle through it. Only the width sets
   * the radius: width 500 with strokeOffset 4 gives floor(496 / 2) = 248.
   */
  private void drawCircleOverlay(Canvas canvas, RectF visibleContent) {
    float strokeOffset = getDisplayDensity() * handleStrokeFactor;

    float size = visibleContent.width();
    float radius = (float) Math.floor((size - strokeOffset) / 2);

    canvas.drawColor(Color.parseColor("#99000000"));
    canvas.drawCircle(visibleContent.centerX(), visibleContent.centerY(), radius, clearPaint);
  }

  /**
   * Searches nearest handle by touch position
   *
   * @param position position of event
   * @return null or symbol of nearest edge
   */
  public Edge findNearestHandle(MultiRect realPos, float[] position) {
    Edge nearestHandle = null;
    // Only handles strictly closer than touchRadius * displayDensity qualify. On a tie the one earlier in
    // Edge.HANDLES wins, and null means no handle is in reach.
    float nearestDistance = touchRadius * getDisplayDensity();

    for (Edge edge : Edge.HANDLES) {
      float distance = distance(position, realPos.getEdgePoints(edge));
      if (distance < nearestDistance) {
        nearestDistance = distance;
        nearestHandle = edge;
      }
    }

    return nearestHandle;
  }

  protected void onGestureStart() {
    // initialized starts true, so the first call always takes the else branch and refreshes with
    // apply false. After that, the branch depends only on attachedToUI.
    if (!initialized && getAttachedToUI()) {
      refreshState(getAttachedToUI(), true);
    } else {
      initialized = false;
      refreshState(getAttachedToUI(), false);
    }

    refresh();
  }

  protected void onGestureEnd() {
    refresh();
  }

  protected void applyState(MultiRect cropTransform) {
    transformSettings.setCropRect(cropTransform);
  }

  /**
   * Test if edge {@code first} and {@code second} are beyond bounds,
   * if one of the edges are beyond bound the edge will be repositioned.
   * The operation will return &quot;true&quot;
   * if one of the edges has been updated by the clamp.
   *
   * @param canvasToView matrix from bound coordinate system
   * @param first        first end of the edge
   * @param second       second end of the edge
   * @param state        to update
   * @return if at least one edge was updated
   */
  public boolean clampSegment(TransformMatrix canvasToView, Edge first, Edge second, MultiRect state) {
    boolean transformWasClamped = false;

    TransformMatrix viewToCanvas = canvasToView.obtainInverted();
    float[] clamp = new float[4];

    // Goes through all four sides in order and re-reads both points each time, so a point clamped
    // at TOP is tested against LEFT from its new place. Only first is ever written.
    for (final ClampEdge edge : ClampEdge.values()) {
      final float[] posFirst = state.getEdgePoints(first);
      final float[] posSecond = state.getEdgePoints(second);
      clamp[0] = posFirst[0];
      clamp[1] = posFirst[1];
      clamp[2] = posSecond[0];
      clamp[3] = posSecond[1];

      viewToCanvas.mapPoints(clamp);
      if (edge.isBeyond(clamp, bounds)) {
        edge.clampCoordinate(clamp, bounds);
        if (isFinite(clamp[0]) && isFinite(clamp[1])) {
          canvasToView.mapPoints(clamp);
          state.setEdgePosition(first, clamp[0], clamp[1]);
          transformWasClamped = true;
        }
      }
    }

    viewToCanvas.recycle();

    return transformWasClamped;
  }

  protected void applyMatrix(TransformMatrix transformationMatrix, MultiRect rectOnCanvas) {
    transformSettings.setCropRectFromMatrix(transformationMatrix, rectOnCanvas);
  }

  @Override
  protected void syncTransformation(EditorShowState state) {
    super.syncTransformation(state);
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  protected void onAttachedToUI(StateHandler stateModel) {
    super.onAttachedToUI(stateModel);
  }

  @Override
  protected void onDetachedFromUI(StateHandler stateModel) {
    super.onDetachedFromUI(stateModel);
  }

  @Override
  public void setLayerRect(Rect bounds) {
    this.bounds = bounds;
  }

  /**
   * Paint order matters. The circle overlay comes first so the dimmed bands cover it, and the
   * corner marks, grid and handles come last. The border is drawn under concat(transform) inside
   * save/restore, so later drawing is untransformed.
   */
  @Override
  public void onDraw(final Canvas canvas) {
    if (getAttachedToUI()) {
      if (getShowState().isCropping()) {
        canvas.save();
        canvas.concat(transform);
        canvas.drawRect(bounds, borderPaint);
        canvas.restore();
      }
      MultiRect cropState = createCropState(transform);
      if (transformSettings.getAspect().isMask()) {
        drawCircleOverlay(canvas, cropState);
      }
      drawDimmedOutside(canvas, cropState);

      drawCornerHandle(canvas, cropState, Edge.TOP_LEFT);
      drawCornerHandle(canvas, cropState, Edge.TOP_RIGHT);
      drawCornerHandle(canvas, cropState, Edge.BOTTOM_RIGHT);
      drawCornerHandle(canvas, cropState, Edge.BOTTOM_LEFT);

      drawGridLines(canvas, cropState);
      drawHandles(canvas, cropState);

      cropState.recycle();
    }
  }

  @Override
  public boolean onTouchEvent(final TouchEvent event) {
    return false;
  }

  @Override
  public void onDeselected() {
    super.onDeselected();
    transformSettings.limitCropToImage();
    refreshState(false, true);
    refresh();
  }

  @Override
  public void onSelected() {
    super.onSelected();
    refreshState(true, true);
    refresh();
  }

  @Override
  public void onTouchDown(TouchEvent event) {
    super.onTouchDown(event);
    TouchEvent prev = event.getScreenEvent();

    //If cropTool is still running => update CropState
    if (getAttachedToUI()) {
      MultiRect realPos = transformSettings.getCropRect();
      MultiRect moveState;

      if (event.isRelease()) {
        MultiRect center = transformSettings.getCropRect();
        commitState(center, true, true);
        center.recycle();
      } else {
        if (event.isCheckpoint()) {
          workMatrix.set(transform);
          moveState = createCropState(workMatrix);

          //Search edge near touch coordinate
          activeHandle = null;
          // Handle search runs only when getPointerCount() is 1. Otherwise activeHandle stays null and later
          // events pan the whole crop.
          if (event.getPointerCount() == 1) {
            activeHandle = findNearestHandle(moveState, prev.getPosition(0));
          }
          if (activeHandle != null)  // If actionHandler has been found
          {

            float[] pos = moveState.getEdgePoints(activeHandle);
            touchStartX = pos[0];
            touchStartY = pos[1];
            startScale = getShowState().getZoom();
            workMatrix.set(transform);
          } else {
            // With no handle, the start point is the crop center, and later events subtract the
            // movement from it.
            touchStartX = realPos.centerX();
            touchStartY = realPos.centerY();
          }
          startState.copyFrom(realPos);
        } else {
          moveState = createCropState(workMatrix);

          if (activeHandle != null) {
            TouchEvent.TransformDiff movement = prev.obtainTransformDifference();

            float[] pos = {touchStartX + movement.xDiff, touchStartY + movement.yDiff};
            movement.recycle();

            boolean clampPosition = transformSettings.hasFixedAspect();
            boolean transformWasClamped = moveHandleConstrained(workMatrix, moveState, pos, clampPosition);

            //Moving
            applyMatrix(workMatrix, moveState);
            if (!transformSettings.hasFixedAspect() || transformWasClamped) {
              float[] position = moveState.getEdgePoints(activeHandle);
              TransformMatrix cvdt = workMatrix.obtainInverted();
              cvdt.mapPoints(position);
              cvdt.recycle();

              TransformMatrix canvasToView = transformSettings.getTransformMatrix();
              canvasToView.mapPoints(position);
              canvasToView.recycle();

              getShowState().applyTransformation(startScale, position, pos);
            }
          } else {
            TouchEvent.TransformDiff movement = event.obtainTransformDifference();

            // Rebuilt from startState on every event, scaled by 1 / movement.scale (0.5 when it is 2),
            // then recentred.
            realPos.copyFrom(startState);
            realPos.scaleAroundCenter(1 / movement.scale);
            realPos.setCenter(touchStartX - movement.xDiff, touchStartY - movement.yDiff);
            movement.recycle();
            applyState(realPos);
            MultiRect center = transformSettings.getCropRect();
            commitState(center, true, false);
            center.recycle();
          }
        }
        // moveState is assigned in both sub-branches, so it is recycled here; the release path has
        // none.
        moveState.recycle();
      }
      realPos.recycle();
      refresh();
    }
  }

  /**
   * Any two instances of exactly this class compare equal, and a subclass instance never does.
   */
  @Override
  public boolean equals(Object o) {
    return o != null && getClass() == o.getClass();
  }

  /**
   * One constant per side of bounds. isBeyond tests only the first point, and clampCoordinate puts
   * that point on the side, taking the other coordinate from LineUtils with the whole array.
   */
  private enum ClampEdge {
    TOP {
      @Override
      boolean isBeyond(float[] position, Rect rect) {
        return position[1] < rect.top;
      }

      @Override
      void clampCoordinate(float[] position, Rect rect) {
        // LineUtils.xAtY reads the array before the clamped coordinate is written, and every constant keeps
        // this order. Swapping the two lines would feed the helper the clamped value.
        position[0] = LineUtils.xAtY(position, rect.top);
        position[1] = rect.top;
      }
    },
    BOTTOM {
      @Override
      boolean isBeyond(float[] position, Rect rect) {
        return position[1] > rect.bottom;
      }

      @Override
      void clampCoordinate(float[] position, Rect rect) {
        position[0] = LineUtils.xAtY(position, rect.bottom);
        position[1] = rect.bottom;
      }
    },
    LEFT {
      @Override
      boolean isBeyond(float[] position, Rect rect) {
        return position[0] < rect.left;
      }

      @Override
      void clampCoordinate(float[] position, Rect rect) {
        position[1] = LineUtils.yAtX(position, rect.left);
        position[0] = rect.left;
      }
    },
    RIGHT {
      @Override
      boolean isBeyond(float[] position, Rect rect) {
        return position[0] > rect.right;
      }

      @Override
      void clampCoordinate(float[] position, Rect rect) {
        position[1] = LineUtils.yAtX(position, rect.right);
        position[0] = rect.right;
      }
    };

    abstract boolean isBeyond(float[] position, Rect if_state);

    abstract void clampCoordinate(float[] position, Rect if_state);
  }
}
