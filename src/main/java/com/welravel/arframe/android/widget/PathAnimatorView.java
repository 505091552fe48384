/*
 * Draws a spinning loading arc: onSizeChanged sizes a circle path, and each animation frame cuts a
 * segment from it and strokes it around the view's center. The repeating animator sets the
 * segment's start to length·val⁴ and its end to length·val, so the arc grows and then its tail
 * catches up, while rotateAngle keeps rising to spin it. startDrawing and stopDrawing start or
 * cancel the animator and reset the segment; onDraw only renders the current dstPath.
 */
package com.welravel.arframe.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 加载动画
 */

public class PathAnimatorView extends View implements ValueAnimator.AnimatorUpdateListener {
    public Path circlePath, dstPath;
    public PathMeasure pathMeasure;
    public Paint paint;
    public int strokeWidth = 10;//圆形环笔宽
    public float shadowRadius = 5;//外发光半径
    public int viewWidth, viewHeight;//控件尺寸
    public ValueAnimator animator;
    /**
     * Canvas rotation in degrees, reset by startDrawing; it grows by 2 on frames where val is
     * below 0.9 and is never wrapped.
     */
    public float rotateAngle = -90;

    public PathAnimatorView(Context context) {
        this(context, null);
    }

    public PathAnimatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathAnimatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        // The glow comes from a shadow layer on a stroked shape, which relies on software
        // rendering here.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);//禁用硬件加速
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setShadowLayer(shadowRadius, 0, 0, Color.parseColor("#33000000"));

        circlePath = new Path();
        dstPath = new Path();
        pathMeasure = new PathMeasure();
        animator = new ValueAnimator();
        animator.setDuration(1300);
        // Each cycle runs val from 0 to 1 over 1300 ms.
        animator.setRepeatCount(-1); // -1 无限次播放、0 1次、1，...n次
        animator.setFloatValues(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                dstPath.reset();
                float val = (float) valueAnimator.getAnimatedValue();

                // Rotation pauses for the last tenth of each cycle while the tail closes in.
                if (val < 0.9) {
                    rotateAngle += 2f;
                }

                // At val 0.5 the segment spans 6.25% to 50% of the circumference; at val 1 both
                // ends meet and the segment is empty.
                pathMeasure.getSegment((float) (pathMeasure.getLength() * Math.pow(val, 4)), pathMeasure.getLength() * val, dstPath, true);
                invalidate();
            }
        });
    }

    public void startDrawing() {
        // Does nothing while the animator is running, so repeated calls do not reset the spin.
        if (!animator.isStarted()) {
            dstPath.reset();
            rotateAngle = -90;
            animator.start();
        }
    }

    public void stopDrawing() {
        // Cancelling and resetting leaves an empty path, and invalidate redraws the view blank.
        if (animator != null) {
            animator.cancel();
            dstPath.reset();
            invalidate();
        }
    }

    /**
     * Not registered anywhere shown; the inline listener in initPaint does the per-frame work.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Moves the origin to the view center, where the circle is centered, so the rotation spins
        // the arc in place.
        canvas.translate(viewWidth / 2, viewHeight / 2);
        canvas.rotate(rotateAngle);
        canvas.drawPath(dstPath, paint);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // Shrinks the radius so the stroke and glow fit: a 100 px view gives (100 - 10 - 10) / 2 =
        // 40.
        float radius = (Math.min(viewWidth, viewHeight) - strokeWidth - shadowRadius * 2) / 2;
        circlePath.reset();
        circlePath.addCircle(0, 0, radius, Path.Direction.CW);

        // Rebinds the measure to the new circle so later segments use its length.
        pathMeasure.setPath(circlePath, false);
        pathMeasure.getSegment(0, 0, dstPath, true);
    }
}
