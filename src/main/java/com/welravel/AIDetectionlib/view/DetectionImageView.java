/*
 * Custom ImageView that shows a bitmap fit-centered with a quadrilateral outline kept in
 * bitmap-pixel coordinates, dims the area outside it, and draws handles on the corners.
 * setImageToCrop sets the picture and seeds the corners from AIDetection.scan, falling back to the
 * picture's own corners when scanning is off, fails or returns an unusable result. Both onDraw and
 * onTouchEvent first rebuild imageToView and viewToImage from the current image matrix. onDraw
 * maps the corners into view space. onTouchEvent picks a corner on press, moves it on drag by
 * mapping the touch back into bitmap space with clamping, and ends the drag on release or cancel.
 * crop passes the source bitmap and the current corners to AIDetection.crop.
 */
package com.welravel.AIDetectionlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welravel.AIDetectionlib.AIDetection;
import com.welravel.AIDetectionlib.R;

import app.crop.overlay.GeometryUtils;

/**
 * Shows a picture with a four-corner outline (leftTop, rightTop, rightBottom, leftBottom, in
 * bitmap pixels). Each corner can be dragged; crop() warps the outlined quadrilateral to an
 * upright rectangle.
 */
public class DetectionImageView extends ImageView {

    /**
     * Called on every ACTION_MOVE during a drag, after the corner has moved and before the redraw
     * is requested.
     */
    public interface DragLitener {
        /**
         * @param index the dragged corner, 0 leftTop, 1 rightTop, 2 rightBottom, 3 leftBottom
         */
        void move(int index);
    }

    /**
     * Marks that no drag is under way; nearestPoint also returns it when no corner is within
     * reach.
     */
    public static final int NO_POINT = -1;

    /**
     * The four corners in bitmap pixels. movePoint edits these Point objects in place, and
     * getCropPoints returns this same array, so holders see later drags. The field is null while
     * no image is set.
     */
    public Point[] cropPoints;
    public Bitmap sourceBitmap;
    public DragLitener dragListener;
    /**
     * onDraw draws the guide lines only while this differs from NO_POINT.
     */
    public int draggingIndex = NO_POINT;

    public boolean autoScanEnable;
    public boolean showGuideLine;
    /**
     * Kept in 0..255 by the constructor; it becomes the alpha of the black mask.
     */
    public int maskAlpha;
    public int lineColor;
    public float lineWidth;
    public int pointColor;
    public float pointWidth;
    public int pointFillColor;
    public int pointFillAlpha;
    public int guideLineColor;
    public float guideLineWidth;

    public Paint linePaint;
    public Paint pointPaint;
    public Paint pointFillPaint;
    public Paint maskPaint;
    public Paint guidePaint;

    /** Bitmap pixels to view pixels, as the image is shown (fitCenter). */
    public final Matrix imageToView = new Matrix();
    /**
     * Inverse of imageToView, refreshed by updateMatrices; movePoint uses it to turn touch
     * coordinates into bitmap pixels.
     */
    public final Matrix viewToImage = new Matrix();

    public DetectionImageView(Context context) {
        this(context, null);
    }

    public DetectionImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetectionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // updateMatrices reads getImageMatrix, so the outline follows whatever scale the view
        // applies to the image.
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DetectionImageView);
        autoScanEnable = ta.getBoolean(R.styleable.DetectionImageView_civAutoScanEnable, true);
        showGuideLine = ta.getBoolean(R.styleable.DetectionImageView_civShowGuideLine, true);
        // Out-of-range attribute values are clamped, e.g. 300 becomes 255 and -5 becomes 0.
        maskAlpha = Math.min(255, Math.max(0, ta.getInt(R.styleable.DetectionImageView_civMaskAlpha, 86)));
        lineColor = ta.getColor(R.styleable.DetectionImageView_civLineColor, Color.CYAN);
        // Default widths are given in dp: 1.5 * density, e.g. 4.5 px at density 3.
        lineWidth = ta.getDimension(R.styleable.DetectionImageView_civLineWidth, 1.5f * density);
        pointColor = ta.getColor(R.styleable.DetectionImageView_civPointColor, Color.CYAN);
        pointWidth = ta.getDimension(R.styleable.DetectionImageView_civPointWidth, 1.5f * density);
        pointFillColor = ta.getColor(R.styleable.DetectionImageView_civPointFillColor, Color.WHITE);
        pointFillAlpha = Math.min(255, Math.max(0, ta.getInt(R.styleable.DetectionImageView_civPointFillAlpha, 175)));
        guideLineColor = ta.getColor(R.styleable.DetectionImageView_civGuideLineColor, Color.WHITE);
        guideLineWidth = ta.getDimension(R.styleable.DetectionImageView_civGuideLineWidth, 0.5f * density);
        // The TypedArray must not be used after recycle, so every attribute is read before this
        // call.
        ta.recycle();
        // The paints copy the field values once, so changing the color or width fields later does
        // not change drawing unless initPaints runs again.
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(pointColor);
        pointPaint.setStrokeWidth(pointWidth);
        pointPaint.setStyle(Paint.Style.STROKE);

        pointFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointFillPaint.setColor(pointFillColor);
        // setAlpha must come after setColor, because setColor replaces the alpha as well.
        pointFillPaint.setAlpha(pointFillAlpha);
        pointFillPaint.setStyle(Paint.Style.FILL);

        maskPaint = new Paint();
        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(maskAlpha);

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(guideLineColor);
        guidePaint.setStrokeWidth(guideLineWidth);
    }

    public void setDragListener(DragLitener listener) {
        dragListener = listener;
    }

    /**
     * Shows the picture and places the outline: the detected corners when auto scan is on and
     * detection works, the picture's own corners otherwise.
     */
    public void setImageToCrop(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // The drawable is set before the outline is computed, so updateMatrices finds it on the
        // next draw.
        setImageBitmap(bitmap);
        if (bitmap == null) {
            cropPoints = null;
            invalidate();
            return;
        }
        Point[] points = null;
        if (autoScanEnable) {
            try {
                // The detectors are built lazily with the application context the first time a
                // scan is needed.
                if (AIDetection.detectionContext == null) {
                    AIDetection.buildImageDetector(getContext().getApplicationContext());
                }
                points = AIDetection.scan(bitmap);
            } catch (Throwable t) {
                // The detection library is native; without it (or without built detectors) the
                // outline starts at the picture's corners.
                Log.w("DetectionImageView", "scan unavailable: " + t);
            }
        }
        // Example: with an 800x600 bitmap, a scan corner at (820, 10) fails isValid, so the
        // outline becomes (0,0), (800,0), (800,600), (0,600).
        cropPoints = isValid(points, bitmap) ? points : fullImagePoints(bitmap);
        invalidate();
    }

    public Point[] getCropPoints() {
        return cropPoints;
    }

    private static boolean isValid(Point[] points, Bitmap bitmap) {
        // Requires exactly four non-null corners within 0..width by 0..height inclusive, since
        // fullImagePoints puts corners exactly on the width and height.
        if (points == null || points.length != 4) {
            return false;
        }
        for (Point p : points) {
            if (p == null || p.x < 0 || p.y < 0 || p.x > bitmap.getWidth() || p.y > bitmap.getHeight()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fresh Point objects are made on every call, because dragging edits them in place.
     */
    private static Point[] fullImagePoints(Bitmap bitmap) {
        return new Point[]{
                new Point(0, 0),
                new Point(bitmap.getWidth(), 0),
                new Point(bitmap.getWidth(), bitmap.getHeight()),
                new Point(0, bitmap.getHeight())};
    }

    /**
     * Warps the outlined quadrilateral to a rectangle through the library's perspective crop. Null
     * when no picture is set.
     */
    public Bitmap crop() {
        if (sourceBitmap == null || cropPoints == null) {
            return null;
        }
        // The corners are passed as they stand, including any drag edits.
        return AIDetection.crop(sourceBitmap, cropPoints);
    }

    /**
     * Returns false when there is no drawable or bitmap, or when the matrix cannot be inverted
     * (for example a zero scale); callers then skip drawing or touch handling.
     */
    private boolean updateMatrices() {
        Drawable d = getDrawable();
        if (d == null || sourceBitmap == null) {
            return false;
        }
        imageToView.set(getImageMatrix());
        // The intrinsic size may differ from the bitmap's (density scaling); map bitmap pixels.
        float sx = d.getIntrinsicWidth() / (float) sourceBitmap.getWidth();
        float sy = d.getIntrinsicHeight() / (float) sourceBitmap.getHeight();
        imageToView.preScale(sx, sy);
        // The image matrix leaves out padding, which ImageView adds by translating the canvas, so
        // the padding is added here to reach view coordinates.
        imageToView.postTranslate(getPaddingLeft(), getPaddingTop());
        return imageToView.invert(viewToImage);
    }

    private float[] viewPoints() {
        // Packs x,y pairs in corner order so that one mapPoints call maps all four.
        float[] pts = new float[8];
        for (int i = 0; i < 4; i++) {
            pts[i * 2] = cropPoints[i].x;
            pts[i * 2 + 1] = cropPoints[i].y;
        }
        imageToView.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The image is drawn first so the mask and outline lie on top of it.
        if (cropPoints == null || !updateMatrices()) {
            return;
        }
        float[] pts = viewPoints();
        Path outline = new Path();
        outline.moveTo(pts[0], pts[1]);
        outline.lineTo(pts[2], pts[3]);
        outline.lineTo(pts[4], pts[5]);
        outline.lineTo(pts[6], pts[7]);
        outline.close();

        // The mask covers only the image's on-screen bounds, found by mapping the bitmap
        // rectangle.
        float[] imageRect = {0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()};
        imageToView.mapPoints(imageRect);
        canvas.save();
        // DIFFERENCE removes the outline's interior from the clip, so only the outside is
        // darkened; save and restore keep the later strokes unclipped.
        canvas.clipPath(outline, Region.Op.DIFFERENCE);
        canvas.drawRect(imageRect[0], imageRect[1], imageRect[2], imageRect[3], maskPaint);
        canvas.restore();

        if (showGuideLine && draggingIndex != NO_POINT) {
            // Thirds of the outline, joining points on opposite edges.
            for (int i = 1; i < 3; i++) {
                float t = i / 3f;
                // The first line joins the top edge (0→1) to the bottom edge (3→2) at the same
                // fraction, and the second joins left (0→3) to right (1→2). Example: with top
                // (0,0)–(300,0) and bottom (0,300)–(300,300), t = 1/3 gives a vertical line at x =
                // 100.
                canvas.drawLine(lerp(pts[0], pts[2], t), lerp(pts[1], pts[3], t),
                        lerp(pts[6], pts[4], t), lerp(pts[7], pts[5], t), guidePaint);
                canvas.drawLine(lerp(pts[0], pts[6], t), lerp(pts[1], pts[7], t),
                        lerp(pts[2], pts[4], t), lerp(pts[3], pts[5], t), guidePaint);
            }
        }
        canvas.drawPath(outline, linePaint);
        float radius = pointRadius();
        for (int i = 0; i < 4; i++) {
            // The fill is drawn first and the stroked ring on top of it.
            canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], radius, pointFillPaint);
            canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], radius, pointPaint);
        }
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private float pointRadius() {
        // 10 dp, e.g. 30 px at density 3, which gives nearestPoint a reach of 90 px.
        return 10 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without corners or usable matrices, the default ImageView handling applies.
        if (cropPoints == null || !updateMatrices()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingIndex = nearestPoint(event.getX(), event.getY());
                if (draggingIndex == NO_POINT) {
                    // Returning false on a press that hits no corner means this view gets no
                    // further events of that gesture.
                    return false;
                }
                // Stops parent containers from taking over the gesture while a corner is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingIndex != NO_POINT) {
                    movePoint(draggingIndex, event.getX(), event.getY());
                    if (dragListener != null) {
                        dragListener.move(draggingIndex);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the drag clears draggingIndex, so the redraw drops the guide lines.
                draggingIndex = NO_POINT;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The corner within three point radii of the touch, or NO_POINT.
     */
    private int nearestPoint(float x, float y) {
        float[] pts = viewPoints();
        float reach = pointRadius() * 3;
        int best = NO_POINT;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            double d = GeometryUtils.distance(x, y, pts[i * 2], pts[i * 2 + 1]);
            // The strict < keeps the lower index when two corners are equally close.
            if (d <= reach && d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * Moves a corner to the touch, kept inside the picture.
     */
    private void movePoint(int index, float viewX, float viewY) {
        float[] p = {viewX, viewY};
        viewToImage.mapPoints(p);
        // Clamped to the bitmap, then truncated: a touch mapping to (-12.4, 650.7) on an 800x600
        // bitmap gives (0, 600).
        int x = (int) Math.max(0, Math.min(sourceBitmap.getWidth(), p[0]));
        int y = (int) Math.max(0, Math.min(sourceBitmap.getHeight(), p[1]));
        // Edits the shared Point in place, so the array from getCropPoints changes too.
        cropPoints[index].set(x, y);
    }
}
