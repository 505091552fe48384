/*
 * Draws an elliptical crop selection over a host view and lets one finger resize it by four edge
 * handles or drag it whole. attach builds the paints and the first rectangle; the host then
 * forwards each touch to onTouchEvent and calls draw from its own drawing. A touch-down picks a
 * drag mode from the handle hit areas. Each move turns the offset since the last event into a
 * resize or a translation, clamped to the view minus edgeInset. Every change rebuilds cropPath and
 * the handle rectangles from cropRect, which stays null until resetCropArea runs with a nonzero
 * width, and the touch methods dereference it.
 */
package app.crop.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.welravel.arframe.android.widget.crop.CropAreaView;

public class CircleCropOverlay {
    public View hostView;
    public int shadeColor;
    public Paint shadePaint;
    public DisplayMetrics metrics;
    public int borderColor = Color.CYAN;
    public Paint handleFillPaint;
    public Paint handleStrokePaint;
    public RectF leftHandleRect = new RectF();
    public RectF rightHandleRect = new RectF();
    public RectF topHandleRect = new RectF();
    public RectF bottomHandleRect = new RectF();
    /**
     * Starts in dp and is turned into pixels once in attach, so calling attach twice would scale
     * it twice. It is both the margin kept free around the crop area and the half-size of each
     * handle square.
     */
    public int edgeInset = CropAreaView.clipOffsetDp;
    public Paint borderPaint;
    public Paint gridPaint;
    public RectF cropRect;
    public Path cropPath;
    /**
     * Compared directly with pixel coordinates; unlike edgeInset these minimums are not scaled by
     * density.
     */
    public int minWidth = 200;
    public int minHeight = 200;
    public float lastX;
    public float lastY;
    /**
     * 1 to 4 select the left, right, top or bottom handle and 5 moves the whole oval; set on
     * touch-down by hitTestHandle and kept for the rest of the gesture.
     */
    public int dragMode;
    /**
     * 0 before any touch, 1 after down, 2 while moving, 3 after up or cancel; only 2 changes
     * drawing, hiding the shade and showing the guide lines.
     */
    public int touchState = 0;

    public void attach(View hostView) {
        shadeColor = Color.parseColor("#aa888888");
        this.hostView = hostView;
        metrics = hostView.getResources().getDisplayMetrics();
        shadePaint = new Paint();
        shadePaint.setColor(shadeColor);
        //控制点
        handleFillPaint = new Paint();
        handleFillPaint.setAntiAlias(true);
        handleFillPaint.setStyle(Paint.Style.FILL);
        handleFillPaint.setColor(Color.WHITE);
        handleStrokePaint = new Paint();
        handleStrokePaint.setAntiAlias(true);
        handleStrokePaint.setStyle(Paint.Style.STROKE);
        handleStrokePaint.setStrokeWidth(1.2f * metrics.density);
        handleStrokePaint.setColor(borderColor);
        // Converts the dp offset to pixels before resetCropArea uses it, so the rectangle is inset
        // in pixels.
        edgeInset = (int) (edgeInset * metrics.density);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2.0f * metrics.density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setColor(borderColor);
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(2.0f);
        gridPaint.setColor(Color.WHITE);
        // Uses the measured size, so if the view hasn't been measured yet the width is 0 and
        // cropRect stays null until resetCropArea is called again.
        resetCropArea(this.hostView.getMeasuredWidth(), this.hostView.getMeasuredHeight());
    }

    public void resetCropArea(int width, int height) {
        // A zero width means no layout yet; returning keeps the previous cropRect and cropPath,
        // which may still be null.
        if (width == 0) {
            return;
        }
        cropRect = new RectF();
        cropRect.left = edgeInset;
        cropRect.top = edgeInset;
        // The oval fills the view minus edgeInset on every side, e.g. a 1080×1500 view with
        // edgeInset 30 gives 30,30 to 1050,1470.
        cropRect.right = width - edgeInset;
        cropRect.bottom = height - edgeInset;
        cropPath = new Path();
        cropPath.reset();
        cropPath.addOval(cropRect, Path.Direction.CCW);
        updateHandleRects();
    }

    /**
     * Returns true for every action so the rest of the gesture keeps arriving; ACTION_CANCEL ends
     * the touch like ACTION_UP.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onActionUp(event);
                break;
        }
        return true;
    }

    public void onActionDown(MotionEvent event) {
        touchState = 1;
        lastX = event.getX();
        lastY = event.getY();
        // Chosen once per gesture; later moves keep using it even if the finger leaves the handle.
        dragMode = hitTestHandle(event);
    }

    public void onActionMove(MotionEvent event) {
        touchState = 2;
        // Deltas are measured from the previous event, not from the down point, because lastX and
        // lastY are updated after each move.
        float dx = event.getX() - lastX;
        float dy = event.getY() - lastY;
        if (dragMode == 5) {
            // 拖动圆形选区
            moveCropOval(dx, dy);
        } else {
            resizeByHandle(dx, dy);
        }
        // Updated even when clamping absorbed part of the movement, so near a limit the finger and
        // the edge drift apart.
        lastX = event.getX();
        lastY = event.getY();
    }

    public void onActionUp(MotionEvent event) {
        touchState = 3;
        // Redraws so the shade returns and the guide lines disappear once the drag ends.
        hostView.invalidate();
    }

    public void draw(Canvas canvas) {
        drawOverlay(canvas);
    }

    // 覆盖层绘制方法
    public void drawOverlay(Canvas canvas) {
        if (cropRect == null) {
            return;
        }
        canvas.save();
        // DIFFERENCE removes the oval from the clip, so the shade covers only what lies outside
        // the selection; save and restore let the border and handles draw unclipped afterward.
        canvas.clipPath(cropPath, Region.Op.DIFFERENCE);
        if (touchState == 2) {
            // Color 0 is fully transparent, so the shade vanishes while dragging.
            shadePaint.setColor(0);
        } else {
            shadePaint.setColor(shadeColor);
        }
        // The shade covers only the inset area, leaving an edgeInset strip of the view unshaded.
        RectF shadeRect = new RectF(edgeInset, edgeInset, hostView.getMeasuredWidth() - edgeInset, hostView.getMeasuredHeight() - edgeInset);
        canvas.drawRect(shadeRect, shadePaint);
        canvas.restore();
        drawBorderOval(canvas);
        drawHandles(canvas);
        if (touchState == 2) {
            drawGuideLines(canvas);
        }
    }

    // 绘制控制手柄
    public void drawHandles(Canvas canvas) {
        // 左手柄
        canvas.drawOval(leftHandleRect, handleFillPaint);
        // Each handle is a white disc with a border-colored ring; insetRect pulls the ring in by
        // half the stroke width so the stroke's outer edge stays on the disc's edge.
        canvas.drawOval(insetRect(leftHandleRect, handleStrokePaint.getStrokeWidth()), handleStrokePaint);
        // 右手柄
        canvas.drawOval(rightHandleRect, handleFillPaint);
        canvas.drawOval(insetRect(rightHandleRect, handleStrokePaint.getStrokeWidth()), handleStrokePaint);
        // 上手柄
        canvas.drawOval(topHandleRect, handleFillPaint);
        canvas.drawOval(insetRect(topHandleRect, handleStrokePaint.getStrokeWidth()), handleStrokePaint);
        // 下手柄
        canvas.drawOval(bottomHandleRect, handleFillPaint);
        canvas.drawOval(insetRect(bottomHandleRect, handleStrokePaint.getStrokeWidth()), handleStrokePaint);
    }

    // 边框绘制方法
    public void drawBorderOval(Canvas canvas) {
        float left = cropRect.left;
        float top = cropRect.top;
        float right = cropRect.right;
        float bottom = cropRect.bottom;
        canvas.drawOval(cropRect, borderPaint);
    }

    // 绘制四等分网格线
    public void drawGuideLines(Canvas canvas) {
        float left = cropRect.left;
        float top = cropRect.top;
        float right = cropRect.right;
        float bottom = cropRect.bottom;
        float w = cropRect.width();
        float h = cropRect.height();
        // 横线（中间）
        float midY = top + h / 2f;
        // Two lines through the center split the rectangle into quarters; they span the full
        // bounding rectangle rather than stopping at the oval.
        canvas.drawLine(left, midY, right, midY, gridPaint);
        // 竖线（中间）
        float midX = left + w / 2f;
        canvas.drawLine(midX, top, midX, bottom, gridPaint);
    }

    // 移动方法
    public void moveCropOval(float dx, float dy) {
        // Translation mutates cropRect in place; the path and handles must be rebuilt afterward or
        // drawing and hit testing would use the old position.
        clampMoveRect(dx, dy);
        cropPath.reset();
        cropPath.addOval(cropRect, Path.Direction.CCW);
        updateHandleRects();
        hostView.invalidate();
    }

    public void clampMoveRect(float dx, float dy) {
        // 保持宽度不变，只能平移
        if (dx > 0) {
            // The width never changes; the shift is shortened so the edge stops at the limit: view
            // width 1000, edgeInset 30, right 960 and dx 20 give limit 970, so dx becomes 10.
            if (cropRect.right + dx > (hostView.getMeasuredWidth() - edgeInset)) {
                dx = hostView.getMeasuredWidth() - edgeInset - cropRect.right;
            }
            cropRect.left += dx;
            cropRect.right += dx;
        } else {
            if (cropRect.left + dx < edgeInset) {
                dx = edgeInset - cropRect.left;
            }
            cropRect.left += dx;
            cropRect.right += dx;
        }
        if (dy > 0) {
            if (cropRect.bottom + dy > (hostView.getMeasuredHeight() - edgeInset)) {
                dy = hostView.getMeasuredHeight() - edgeInset - cropRect.bottom;
            }
            cropRect.top += dy;
            cropRect.bottom += dy;
        } else {
            if (cropRect.top + dy < edgeInset) {
                dy = edgeInset - cropRect.top;
            }
            cropRect.top += dy;
            cropRect.bottom += dy;
        }
    }

    /**
     * Moves only the edge belonging to dragMode, so the opposite edge stays fixed and the oval can
     * stop being circular; other modes leave cropRect unchanged but still rebuild and redraw.
     */
    public void resizeByHandle(float dx, float dy) {
        switch (dragMode) {
            case 1: // 左
                // 最小宽度为 minWidth
                if (dx < 0) {
                    if (cropRect.left + dx < edgeInset) {
                        dx = edgeInset - cropRect.left;
                    }
                } else {
                    // Example: left 100, right 350, minWidth 200 and dx 80 would leave 170, so dx
                    // is cut to 50 and the width ends at exactly 200.
                    if ((cropRect.right - (cropRect.left + dx)) < minWidth) {
                        dx = (cropRect.right - cropRect.left) - minWidth;
                    }
                }
                cropRect.left += dx;
                break;
            case 2: // 右
                if (dx < 0) {
                    // Mirror of the left case: shrinking from the right stops at minWidth, growing
                    // stops at the view width minus edgeInset.
                    if ((cropRect.right + dx - cropRect.left) < minWidth) {
                        dx = minWidth - (cropRect.right - cropRect.left);
                    }
                } else {
                    if (cropRect.right + dx > hostView.getMeasuredWidth() - edgeInset) {
                        dx = hostView.getMeasuredWidth() - edgeInset - cropRect.right;
                    }
                }
                cropRect.right += dx;
                break;
            case 3: // 上
                if (dy > 0) {
                    // Same rule vertically: dy is cut so the height ends at minHeight.
                    if ((cropRect.bottom - (cropRect.top + dy)) < minHeight) {
                        dy = (cropRect.bottom - minHeight) - cropRect.top;
                    }
                } else {
                    if (cropRect.top + dy < edgeInset) {
                        dy = edgeInset - cropRect.top;
                    }
                }
                cropRect.top += dy;
                break;
            case 4: // 下
                if (dy > 0) {
                    if (cropRect.bottom + dy > hostView.getMeasuredHeight() - edgeInset) {
                        dy = hostView.getMeasuredHeight() - edgeInset - cropRect.bottom;
                    }
                } else {
                    if ((cropRect.bottom + dy - cropRect.top) < minHeight) {
                        dy = minHeight - (cropRect.bottom - cropRect.top);
                    }
                }
                cropRect.bottom += dy;
                break;
        }
        cropPath.reset();
        cropPath.addOval(cropRect, Path.Direction.CCW);
        updateHandleRects();
        hostView.invalidate();
    }

    /**
     * Each handle is a square of side 2 * edgeInset centered on the midpoint of one side; right -
     * w/2 and left + w/2 both give the horizontal center. Must run after every change to cropRect,
     * because hitTestHandle reads these rectangles.
     */
    public void updateHandleRects() {
        float left = cropRect.left;
        float top = cropRect.top;
        float right = cropRect.right;
        float bottom = cropRect.bottom;
        float w = cropRect.width();
        float h = cropRect.height();
        // 左手柄
        leftHandleRect.set(left - edgeInset, top + h / 2 - edgeInset, left + edgeInset, top + h / 2 + edgeInset);
        // 右手柄
        rightHandleRect.set(right - edgeInset, top + h / 2 - edgeInset, right + edgeInset, top + h / 2 + edgeInset);
        // 上手柄
        topHandleRect.set(right - w / 2 - edgeInset, top - edgeInset, right - w / 2 + edgeInset, top + edgeInset);
        // 下手柄
        bottomHandleRect.set(left + w / 2 - edgeInset, bottom - edgeInset, left + w / 2 + edgeInset, bottom + edgeInset);
    }

    /**
     * Checks left, right, top and bottom in that order, so where hit areas overlap on a small rect
     * the earlier handle wins; any other point, even outside the oval, returns 5 and drags the
     * whole oval.
     */
    public int hitTestHandle(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        RectF touchLeft = expandHitArea(leftHandleRect);
        RectF touchRight = expandHitArea(rightHandleRect);
        RectF touchTop = expandHitArea(topHandleRect);
        RectF touchBottom = expandHitArea(bottomHandleRect);
        if (touchLeft.contains(x, y)) return 1;
        if (touchRight.contains(x, y)) return 2;
        if (touchTop.contains(x, y)) return 3;
        if (touchBottom.contains(x, y)) return 4;
        return 5;
    }

    // 扩大触摸区域，提升触控体验
    public RectF expandHitArea(RectF rect) {
        // Adds half the size on each side, doubling it around the same center: a 60-pixel handle
        // gets a 120-pixel hit square.
        RectF expanded = new RectF();
        float w = rect.width();
        float h = rect.height();
        expanded.left = rect.left - w / 2;
        expanded.right = rect.right + w / 2;
        expanded.top = rect.top - h / 2;
        expanded.bottom = rect.bottom + h / 2;
        return expanded;
    }

    public RectF insetRect(RectF rect, float strokeWidth) {
        RectF inset = new RectF();
        float inset2 = strokeWidth / 2;
        inset.left = rect.left + inset2;
        inset.right = rect.right - inset2;
        inset.top = rect.top + inset2;
        inset.bottom = rect.bottom - inset2;
        return inset;
    }

    public Path getCropPath() {
        // Returns the field itself, so callers see later moves and resizes; resetCropArea replaces
        // it with a new object.
        return cropPath;
    }

    public RectF getCropRect() {
        return cropRect;
    }
}
