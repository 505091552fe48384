package app.crop.overlay;

import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;

/**
 * Rectangular crop frame with a handle on each corner; the oval's frame with another shape. A drag
 * starting on a corner moves that corner's two edges; any other drag moves the whole rectangle.
 * Fields, paints, set-up, touch dispatch and shade are CircleCropOverlay's.
 */
public class SquareCropOverlay extends CircleCropOverlay {

    /**
     * Also takes ACTION_CANCEL as the end of the touch, and ignores touches until there is a
     * rectangle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropRect == null) {
            return false;
        }
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
            onActionUp(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Left-top, right-top, right-bottom, left-bottom.
     */
    public float[][] corners() {
        return new float[][]{
                {cropRect.left, cropRect.top},
                {cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom},
                {cropRect.left, cropRect.bottom}};
    }

    /**
     * 1 left-top, 2 right-top, 3 right-bottom, 4 left-bottom, 5 whole rect. A corner counts within
     * twice the handle radius.
     */
    @Override
    public int hitTestHandle(MotionEvent event) {
        float[][] corners = corners();
        float reach = edgeInset * 2;
        for (int i = 0; i < corners.length; i++) {
            if (GeometryUtils.distance(event.getX(), event.getY(), corners[i][0], corners[i][1]) <= reach) {
                return i + 1;
            }
        }
        return 5;
    }

    /**
     * Size is kept; the move stops at the margin, and a rectangle larger than the space between
     * the margins does not move past the near one.
     */
    @Override
    public void moveCropOval(float dx, float dy) {
        float maxRight = hostView.getMeasuredWidth() - edgeInset;
        float maxBottom = hostView.getMeasuredHeight() - edgeInset;
        dx = Math.max(edgeInset - cropRect.left, Math.min(dx, maxRight - cropRect.right));
        dy = Math.max(edgeInset - cropRect.top, Math.min(dy, maxBottom - cropRect.bottom));
        cropRect.offset(dx, dy);
        updateHandleRects();
        hostView.invalidate();
    }

    /**
     * The corner's two edges follow, each kept between the margin and the minimum size.
     */
    @Override
    public void resizeByHandle(float dx, float dy) {
        float maxRight = hostView.getMeasuredWidth() - edgeInset;
        float maxBottom = hostView.getMeasuredHeight() - edgeInset;
        boolean left = dragMode == 1 || dragMode == 4;
        boolean top = dragMode == 1 || dragMode == 2;
        if (left) {
            cropRect.left = clamp(cropRect.left + dx, edgeInset, cropRect.right - minWidth);
        } else {
            cropRect.right = clamp(cropRect.right + dx, cropRect.left + minWidth, maxRight);
        }
        if (top) {
            cropRect.top = clamp(cropRect.top + dy, edgeInset, cropRect.bottom - minHeight);
        } else {
            cropRect.bottom = clamp(cropRect.bottom + dy, cropRect.top + minHeight, maxBottom);
        }
        updateHandleRects();
        hostView.invalidate();
    }

    private static float clamp(float value, float min, float max) {
        // With a view smaller than the minimum size, min can pass max; the edge then stays at min.
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Runs after every change of cropRect: the corner handles need no rects of their own, so the
     * path just becomes the rectangle.
     */
    @Override
    public void updateHandleRects() {
        cropPath.reset();
        cropPath.addRect(cropRect, Path.Direction.CCW);
    }

    /**
     * A disc of radius edgeInset on each corner. While moving, the thirds are drawn first, so the
     * discs cover them where they meet (in a rectangle under three discs wide or high).
     */
    @Override
    public void drawHandles(Canvas canvas) {
        if (touchState == 2) {
            float thirdW = cropRect.width() / 3f;
            float thirdH = cropRect.height() / 3f;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(cropRect.left + thirdW * i, cropRect.top, cropRect.left + thirdW * i, cropRect.bottom, gridPaint);
                canvas.drawLine(cropRect.left, cropRect.top + thirdH * i, cropRect.right, cropRect.top + thirdH * i, gridPaint);
            }
        }
        float strokeInset = handleStrokePaint.getStrokeWidth() / 2;
        for (float[] c : corners()) {
            canvas.drawCircle(c[0], c[1], edgeInset, handleFillPaint);
            canvas.drawCircle(c[0], c[1], edgeInset - strokeInset, handleStrokePaint);
        }
    }

    @Override
    public void drawBorderOval(Canvas canvas) {
        canvas.drawRect(cropRect, borderPaint);
    }

    /**
     * The oval's halves are not drawn: drawHandles draws the thirds.
     */
    @Override
    public void drawGuideLines(Canvas canvas) {
    }
}
