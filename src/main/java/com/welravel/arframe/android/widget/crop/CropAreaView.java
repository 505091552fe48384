/*
 * Draws and edits a crop shape over an image, handing all drawing, touch handling and geometry to
 * one of four overlay helpers picked by cropMode. Every constructor creates and attaches the
 * helpers through initHelpers. setDefaultRect sizes the active helper, and setCropMode switches
 * helpers and resizes the new one to the measured size. getClipPath and getSelectRt return copies
 * of the active helper's path and rectangle, moved up and left by clipOffsetDp in pixels. This
 * undoes the margin CropView adds around the image when it sizes this view.
 */
package com.welravel.arframe.android.widget.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.crop.overlay.CircleCropOverlay;
import app.crop.overlay.CropOverlayController;
import app.crop.overlay.ScaleCropOverlay;
import app.crop.overlay.SquareCropOverlay;

public class CropAreaView extends View {

    /**
     * getValue is what CropView.getCropMode reports. NoCrop has no helper, so in that mode nothing
     * is drawn or resized and no touch is consumed.
     */
    public enum CropMode {
        NoCrop(0), Square(1), Circle(2), Heart(3), Arc(4);
        public int value;

        CropMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public CropMode cropMode = CropMode.Square;

    //裁剪后边框偏移量
    public static int clipOffsetDp = 10;

    public CircleCropOverlay circleHelper;
    public SquareCropOverlay squareHelper;
    public ScaleCropOverlay heartHelper;
    public CropOverlayController arcHelper;

    public DisplayMetrics displayMetrics;

    public CropAreaView(Context context) {
        super(context);
        initHelpers();
    }

    public CropAreaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initHelpers();
    }

    public CropAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelpers();
    }

    /**
     * Each helper is created only while still null but attached on every call, so calling this
     * again re-attaches the existing helpers. The arc helper uses attachView rather than attach.
     */
    public void initHelpers() {
        if (null == squareHelper) {
            squareHelper = new SquareCropOverlay();
        }
        squareHelper.attach(this);

        if (null == circleHelper) {
            circleHelper = new CircleCropOverlay();
        }
        circleHelper.attach(this);

        if (null == heartHelper) {
            heartHelper = new ScaleCropOverlay();
        }
        heartHelper.attach(this);

        if (null == arcHelper) {
            arcHelper = new CropOverlayController();
        }
        arcHelper.attachView(this);

        // Gives the density used to turn clipOffsetDp into pixels in getClipPath and getSelectRt.
        displayMetrics = getResources().getDisplayMetrics();
    }

    /**
     * Resets only the active helper's crop area to a w by h view. The heart and arc helpers use
     * their own method names for this.
     */
    public void setDefaultRect(int w, int h) {
        Log.d("CropAreaView", " setDefalutRect w = " + w + ", h = " + h);
        if (cropMode == CropMode.Circle && null != circleHelper) {
            circleHelper.resetCropArea(w, h);

        } else if (cropMode == CropMode.Square && null != squareHelper) {
            squareHelper.resetCropArea(w, h);

        } else if (cropMode == CropMode.Heart && null != heartHelper) {
            heartHelper.resetCropRect(w, h);
        } else if (cropMode == CropMode.Arc && null != arcHelper) {
            arcHelper.updateSize(w, h);
        }
    }

    /**
     * Arc-only value: like the two radius getters, it returns 0 in any other mode.
     */
    public float getArcDegree() {
        if (cropMode == CropMode.Arc) {
            return arcHelper.getArcAngle();
        }
        return 0;
    }

    public Path getClipPath() {
        Path path = null;
        if (cropMode == CropMode.Square) {
            path = new Path(squareHelper.getCropPath());
        } else if (cropMode == CropMode.Circle) {
            path = new Path(circleHelper.getCropPath());
        } else if (cropMode == CropMode.Heart) {
            path = new Path(heartHelper.getCropPath());
        } else if (cropMode == CropMode.Arc) {
            path = new Path(arcHelper.getClipPath());
        }
        // For example, at density 3.0 the 10 dp offset moves the path by -30 px on both axes.
        float offset = -(clipOffsetDp * displayMetrics.density);
        path.offset(offset, offset); //向左上偏移n像素
        return path;
    }

    public CropMode getCropMode() {
        return cropMode;
    }

    public float getInnerRaius() {
        if (cropMode == CropMode.Arc) {
            return arcHelper.getInnerRadius();
        }
        return 0;
    }

    public float getOutRaius() {
        if (cropMode == CropMode.Arc) {
            return arcHelper.getOuterRadius();
        }
        return 0;
    }

    public RectF getSelectRt() {
        RectF bounds = null;
        if (cropMode == CropMode.Square) {
            bounds = new RectF(squareHelper.getCropRect());
        } else if (cropMode == CropMode.Circle) {
            bounds = new RectF(circleHelper.getCropRect());
        } else if (cropMode == CropMode.Heart) {
            bounds = new RectF(heartHelper.getCropRect());
        } else if (cropMode == CropMode.Arc) {
            bounds = new RectF(arcHelper.computeCropRect());
        }
        // Uses the same shift as getClipPath, so the rectangle and the path stay aligned.
        float offset = -(clipOffsetDp * displayMetrics.density);
        bounds.offset(offset, offset); //向左上偏移n像素
        return bounds;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (cropMode == CropMode.Circle && null != circleHelper) {
            circleHelper.draw(canvas);

        } else if (cropMode == CropMode.Square && null != squareHelper) {
            squareHelper.draw(canvas);

        } else if (cropMode == CropMode.Heart && null != heartHelper) {
            heartHelper.draw(canvas);
        } else if (cropMode == CropMode.Arc && null != arcHelper) {
            arcHelper.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go only to the active helper, and its return value tells the framework whether
        // the gesture is consumed.
        if (cropMode == CropMode.Circle && null != circleHelper) {
            return circleHelper.onTouchEvent(event);

        } else if (cropMode == CropMode.Square && null != squareHelper) {
            return squareHelper.onTouchEvent(event);

        } else if (cropMode == CropMode.Heart && null != heartHelper) {
            return heartHelper.onTouchEvent(event);
        } else if (cropMode == CropMode.Arc && null != arcHelper) {
            return arcHelper.onTouchEvent(event);
        }
        return false;
    }

    public void setCropMode(CropMode cropMode) {
        // Choosing the current mode again does nothing, so that helper's crop area is not reset.
        if (cropMode == this.cropMode) {
            return;
        }
        this.cropMode = cropMode;
        // The new helper is sized to the measured size, which is 0 by 0 before the first measure.
        setDefaultRect(getMeasuredWidth(), getMeasuredHeight());
        invalidate();
    }
}
