// Stand-in for TouchImageView (com.github.MikeOrtiz:TouchImageView), which is not served here.
// Only what the app calls: setZoom(float), plus pinch-to-zoom about the fingers' focus point.
// The image is fitted and centred at zoom 1; taps still reach the view's click listener.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private float zoom = 1f;
    private float focusX;
    private float focusY;
    private boolean scaling;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                zoom = next;
                applyMatrix();
                return true;
            }
        });
    }

    /** Sets the zoom (1 = whole image fitted in the view), centred on the view. */
    public void setZoom(float scale) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        focusX = getWidth() / 2f;
        focusY = getHeight() / 2f;
        applyMatrix();
    }

    public float getCurrentZoom() {
        return zoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scaling = false;
        }
        if (scaling || event.getPointerCount() > 1) {
            // A pinch is not a click.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                scaling = false;
            }
            return true;
        }
        // Single-finger drags go to ImageView's own handling, so a zoomed image cannot be panned
        // and a double tap does not zoom, unlike TouchImageView, which supports both.
        return super.onTouchEvent(event);
    }

    private void applyMatrix() {
        if (fitMatrix == null) {
            // Called from ImageView's constructor, before this class's fields exist.
            return;
        }
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        float fit = Math.min(vw / dw, vh / dh);
        fitMatrix.reset();
        fitMatrix.postScale(fit, fit);
        fitMatrix.postTranslate((vw - dw * fit) / 2f, (vh - dh * fit) / 2f);
        drawMatrix.set(fitMatrix);
        drawMatrix.postScale(zoom, zoom, focusX, focusY);
        setImageMatrix(drawMatrix);
    }
}
