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

/**
 * Rectangular crop frame with a handle on each corner; same API as CircleCropOverlay. A drag
 * starting on a corner moves that corner's two edges; any other drag moves the whole rectangle.
 */
public class SquareCropOverlay {
    public View hostView;
    public int shadeColor;
    public Paint shadePaint;
    public DisplayMetrics metrics;
    public int borderColor = Color.CYAN;
    public Paint handleFillPaint;
    public Paint handleStrokePaint;
    public Paint borderPaint;
    public Paint gridPaint;
    /**
     * Holds dp until attach multiplies it by density, so attach must run only once. In pixels it
     * is both the outer margin and each handle's radius.
     */
    public int edgeInset = CropAreaView.clipOffsetDp;
    public RectF cropRect;
    public Path cropPath;
    /**
     * Pixels, not density-scaled.
     */
    public int minWidth = 200;
    public int minHeight = 200;
    public float lastX;
    public float lastY;
    /**
     * From hitTestHandle: 1 left-top, 2 right-top, 3 right-bottom, 4 left-bottom, 5 whole rect.
     */
    public int dragMode;
    /**
     * 1 down, 2 moving, 3 up; while 2 the shade is hidden and guide lines are drawn.
     */
    public int touchState = 0;

    public void attach(View hostView) {
        shadeColor = Color.parseColor("#aa888888");
        this.hostView = hostView;
        metrics = hostView.getResources().getDisplayMetrics();
        shadePaint = new Paint();
        shadePaint.setColor(shadeColor);
        handleFillPaint = new Paint();
        handleFillPaint.setAntiAlias(true);
        handleFillPaint.setStyle(Paint.Style.FILL);
        handleFillPaint.setColor(Color.WHITE);
        handleStrokePaint = new Paint();
        handleStrokePaint.setAntiAlias(true);
        handleStrokePaint.setStyle(Paint.Style.STROKE);
        handleStrokePaint.setStrokeWidth(1.2f * metrics.density);
        handleStrokePaint.setColor(borderColor);
        edgeInset = (int) (edgeInset * metrics.density);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2.0f * metrics.density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(2.0f);
        gridPaint.setColor(Color.WHITE);
        resetCropArea(this.hostView.getMeasuredWidth(), this.hostView.getMeasuredHeight());
    }

    /**
     * The rectangle fills the view minus the margin: 1080 x 800 with edgeInset 30 gives 30, 30,
     * 1050, 770.
     */
    public void resetCropArea(int width, int height) {
        if (width == 0) {
            return;
        }
        cropRect = new RectF(edgeInset, edgeInset, width - edgeInset, height - edgeInset);
        cropPath = new Path();
        updatePath();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (cropRect == null) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                lastX = event.getX();
                lastY = event.getY();
                dragMode = hitTestHandle(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                touchState = 2;
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (dragMode == 5) {
                    moveRect(dx, dy);
                } else {
                    resizeByHandle(dx, dy);
                }
                lastX = event.getX();
                lastY = event.getY();
                updatePath();
                hostView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = 3;
                hostView.invalidate();
                break;
        }
        return true;
    }

    public void draw(Canvas canvas) {
        if (cropRect == null) {
            return;
        }
        canvas.save();
        canvas.clipPath(cropPath, Region.Op.DIFFERENCE);
        shadePaint.setColor(touchState == 2 ? 0 : shadeColor);
        canvas.drawRect(edgeInset, edgeInset, hostView.getMeasuredWidth() - edgeInset,
                hostView.getMeasuredHeight() - edgeInset, shadePaint);
        canvas.restore();
        canvas.drawRect(cropRect, borderPaint);
        if (touchState == 2) {
            float thirdW = cropRect.width() / 3f;
            float thirdH = cropRect.height() / 3f;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(cropRect.left + thirdW * i, cropRect.top, cropRect.left + thirdW * i, cropRect.bottom, gridPaint);
                canvas.drawLine(cropRect.left, cropRect.top + thirdH * i, cropRect.right, cropRect.top + thirdH * i, gridPaint);
            }
        }
        float[][] corners = corners();
        float strokeInset = handleStrokePaint.getStrokeWidth() / 2;
        for (float[] c : corners) {
            canvas.drawCircle(c[0], c[1], edgeInset, handleFillPaint);
            canvas.drawCircle(c[0], c[1], edgeInset - strokeInset, handleStrokePaint);
        }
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
     * A corner counts within twice the handle radius.
     */
    public int hitTestHandle(float x, float y) {
        float[][] corners = corners();
        float reach = edgeInset * 2;
        for (int i = 0; i < corners.length; i++) {
            if (GeometryUtils.distance(x, y, corners[i][0], corners[i][1]) <= reach) {
                return i + 1;
            }
        }
        return 5;
    }

    /**
     * Size is kept; the move stops at the margin.
     */
    public void moveRect(float dx, float dy) {
        float maxRight = hostView.getMeasuredWidth() - edgeInset;
        float maxBottom = hostView.getMeasuredHeight() - edgeInset;
        dx = Math.max(edgeInset - cropRect.left, Math.min(dx, maxRight - cropRect.right));
        dy = Math.max(edgeInset - cropRect.top, Math.min(dy, maxBottom - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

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
    }

    private static float clamp(float value, float min, float max) {
        // With a view smaller than the minimum size, min can pass max; the edge then stays at min.
        return Math.max(min, Math.min(value, max));
    }

    public void updatePath() {
        cropPath.reset();
        cropPath.addRect(cropRect, Path.Direction.CCW);
    }

    public Path getCropPath() {
        return cropPath;
    }

    /**
     * Live object, changed in place by moves and resizes and replaced by resetCropArea.
     */
    public RectF getCropRect() {
        return cropRect;
    }
}
