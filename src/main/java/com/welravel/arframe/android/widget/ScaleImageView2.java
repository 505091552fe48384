/*
 * Lets the user pinch to zoom this whole frame between 1x and 2x and drag it around while zoomed,
 * by setting scale and translation on the view itself rather than on a child. Every touch event
 * goes to a scroll detector and a scale detector. The scale listener clamps the zoom and, when
 * shrinking, pulls the offset back in. The scroll listener adds the drag distance to
 * translateMatrix. Both paths pass offsets through checkTranslateXY, which keeps the enlarged
 * frame covering its original bounds. The size is read once after the first layout, so before that
 * the clamp has zero room and pins every offset to 0.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ScaleImageView2 extends FrameLayout {
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleGestureDetector;
    /**
     * Holds the accumulated zoom; only its MSCALE_X entry is read, and after each scale step it
     * stays between 1 and 2.
     */
    public Matrix matrix;
    public float[] matrixValues;

    public int viewWidth;
    public int viewHeight;
    /**
     * Holds the current pan offset, kept equal to the view's translationX/Y after every clamp so
     * the next drag delta starts from the value actually shown.
     */
    public Matrix translateMatrix;
    public float[] translateValues;
    /**
     * Set by the first scale callback and cleared only on the next ACTION_DOWN, so after a pinch,
     * dragging stays ignored until all fingers lift and a new touch starts.
     */
    public boolean scaling = false;//是否正在放缩

    public ScaleImageView2(@NonNull Context context) {
        super(context);
        init();
    }


    public ScaleImageView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleImageView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets identity zoom and zero pan, registers a one-shot layout listener and creates both
     * gesture detectors; init calls it from every constructor.
     */
    public void initView() {
        matrix = new Matrix();
        matrixValues = new float[9];
        matrix.setScale(1.0F, 1.0F);
        translateMatrix = new Matrix();
        translateValues = new float[9];
        translateMatrix.setTranslate(0.0F, 0.0F);

        //获取组件宽高
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewWidth = getWidth();
                viewHeight = getHeight();
                // Removed after the first call, so later resizes do not update
                // viewWidth/viewHeight.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        //手势检测器, onScroll()监听滑动
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaling) {//正在放缩，结束
                    return false;
                }
                // At 1x there is no overflow to pan into, so drags are dropped here.
                if (getScaleX() == 1) {//大小未变，结束
                    return false;
                }
                // distanceX/Y are the previous position minus the current one, so they are negated
                // to follow the finger: dragging right by 30 px gives distanceX -30 and adds +30
                // to the offset.
                translateMatrix.postTranslate(-distanceX, -distanceY);//按滑动距离反向平移
                translateMatrix.getValues(translateValues);//读取矩阵值
                float transX = translateValues[Matrix.MTRANS_X];//根据正负判断是否有图片与边框有空隙
                float transY = translateValues[Matrix.MTRANS_Y];

                float scale = getScaleX();
                float[] pos = checkTranslateXY(transX, transY, scale);//检测坐标点是否有效

                transX = pos[0];
                transY = pos[1];
                // Writing the clamped value back stops the stored offset from running past the
                // edge, which would otherwise make a reverse drag do nothing until the overshoot
                // was used up.
                translateMatrix.setTranslate(transX, transY);//重新设置移动的值

                setTranslationX(transX);
                setTranslationY(transY);
                return true;
            }
        });

        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {//每次只会处理一个事件，1个检测放大或者缩小
                scaling = true;
                float factor = detector.getScaleFactor();    //获取放大倍数
                Log.e("lhq", "onScale: ===================================factor =  " + factor);
                // getScaleFactor is relative to the previous callback, so factors multiply into
                // matrix: 1.5 then 1.5 gives 2.25, which the clamp below cuts to 2.
                matrix.postScale(factor, factor);

                //防止缩放过大和过小
                matrix.getValues(matrixValues);
                float scale = matrixValues[Matrix.MSCALE_X];
                if (scale > 2.0f) {
                    matrix.setScale(2.0f, 2.0f);
                    scale = 2.0f;
                } else if (scale < 1.0f) {
                    matrix.setScale(1.0f, 1.0f);
                    scale = 1.0f;
                }

                // Only shrinking can leave the current offset outside the new, smaller limit, so
                // only then is it clamped again; reaching exactly 1 resets it to 0.
                if (factor < 1.0f) {//缩小
                    float transX = getTranslationX();
                    float transY = getTranslationY();
                    float[] pos = checkTranslateXY(transX, transY, scale);//检测坐标点是否有效

                    transX = pos[0];
                    transY = pos[1];

                    setTranslationY(transY);
                    setTranslationX(transX);
                    translateMatrix.setTranslate(transX, transY);//同步平移矩阵
                }
                Log.d("lhq", "onScale: scale = " + scale);

                // The scale is applied to the view itself, around its pivot (the centre by
                // default), which is why checkTranslateXY splits the overflow evenly between the
                // two sides.
                ScaleImageView2.this.setScaleX(scale);
                ScaleImageView2.this.setScaleY(scale);
                return true;
            }
        });
    }

    /**
     * Limits a pan offset so the scaled frame never shows a gap. On each axis the overflow is
     * (size*scale - size)/2, and the offset is held within plus or minus that overflow. For width
     * 1000 at scale 1.5 the overflow is 250, so transX 400 becomes 250 and -300 becomes -250. At
     * scale 1 both values are 0. Returns a new array {x, y}.
     */
    public float[] checkTranslateXY(float transX, float transY, float scale) {
        float[] values = new float[2];

        Log.d("lhq", "checkTranslateXY: scale = " + scale + " fcbv.transX = " + transX + " fcbv.transY = " + transY);

        if (scale == 1.0f) {

            values[0] = 0;
            values[1] = 0;

            return values;
        }

        float fixTransX = transX;
        float fixTransY = transY;

        float imageWidth = viewWidth * scale;
        float imageHeight = viewHeight * scale;

        //检查translationX/Y坐标
        if (fixTransX > 0) {
            float delta = imageWidth - viewWidth;
            delta = delta / 2.0f;

            if (fixTransX - delta > 0) {
                fixTransX -= (fixTransX - delta);
            }
        } else {
            float delta = imageWidth - viewWidth;
            delta = delta / 2.0f;

            if (fixTransX + delta < 0) {
                fixTransX -= (fixTransX + delta);
            }
        }

        if (fixTransY > 0) {

            float delta = imageHeight - viewHeight;
            delta = delta / 2.0f;

            if (fixTransY - delta > 0) {
                fixTransY -= (fixTransY - delta);
            }

        } else {
            float delta = imageHeight - viewHeight;
            delta = delta / 2.0f;

            if (fixTransY + delta < 0) {
                fixTransY -= (fixTransY + delta);
            }
        }

        values[0] = fixTransX;
        values[1] = fixTransY;

        return values;
    }

    public void init() {
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            scaling = false;
        }
        gestureDetector.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);

        return true;
    }
}
