/*
 * Lets an image view be pinch-zoomed between 1x and 2x and, once zoomed, dragged with one finger,
 * by setting the view's own scale and translation properties. onTouchEvent passes every event to a
 * GestureDetector and a ScaleGestureDetector. The pinch path keeps the accumulated scale in
 * scaleMatrix, the drag path keeps the offset in translateMatrix, and both clamp the offset
 * through checkTranslateXY. The scaling flag, reset on each ACTION_DOWN, blocks dragging for the
 * rest of a gesture once a pinch has happened.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/*************图片自由缩放支持***********************/
public class ScaleImageView extends AppCompatImageView {

    public int viewWidth;
    public int viewHeight;
    public ScaleGestureDetector scaleGestureDetector;
    public Matrix scaleMatrix;
    public float[] scaleValues;
    public GestureDetector gestureDetector;
    public Matrix translateMatrix;
    public float[] translateValues;
    public boolean scaling = false;

    /**
     * 初始化VIEW
     */
    public void initView(){
        scaleMatrix = new Matrix();
        scaleValues = new float[9];
        scaleMatrix.setScale(1,1);

        translateMatrix = new Matrix();
        translateValues = new float[9];
        translateMatrix.setTranslate(0, 0);

        // The size is read once, after the first layout; until then it is 0 and checkTranslateXY
        // allows no offset.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewWidth = getWidth();
                viewHeight = getHeight();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaling) {
                    return false;
                }
                // At 1x the view fills its bounds, so there is nothing to drag.
                if (getScaleX() == 1){
                    return false;
                }
                // distanceX and distanceY are the previous minus the current position, hence the
                // negation. The clamped result is written back to translateMatrix so the next
                // scroll builds on the clamped offset.
                translateMatrix.postTranslate(-distanceX,-distanceY);
                translateMatrix.getValues(translateValues);
                float transX = translateValues[Matrix.MTRANS_X];
                float transY = translateValues[Matrix.MTRANS_Y];
                float scale = getScaleX();
                float[] checkRlt = checkTranslateXY(transX, transY, scale);
                transX = checkRlt[0];
                transY = checkRlt[1];
                translateMatrix.setTranslate(transX,transY);
                setTranslationX(transX);
                setTranslationY(transY);
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener(){
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaling = true;
                float factor = detector.getScaleFactor();
                float scale;
                Log.e("dev", "onScale: ===================================factor =  "+factor);
                // postScale multiplies the stored scale by the factor, and the result is clamped
                // to [1, 2]: 1.8 times 1.2 gives 2.16, reset to 2.
                scaleMatrix.postScale(factor, factor);
                scaleMatrix.getValues(scaleValues);
                scale = scaleValues[Matrix.MSCALE_X];
                if (scale > 2){
                    scale = 2;
                    scaleMatrix.setScale(scale,scale);
                } else if (scale < 1){
                    scale = 1;
                    scaleMatrix.setScale(scale,scale);
                }
                // Only shrinking narrows the allowed offset range, so the translation is
                // re-clamped only then.
                if (factor < 1){
                    float transX = getTranslationX();
                    float transY = getTranslationY();
                    float[] checkRlt = checkTranslateXY(transX, transY, scale);
                    transX = checkRlt[0];
                    transY = checkRlt[1];
                    translateMatrix.setTranslate(transX,transY);
                    setTranslationY(transY);
                    setTranslationX(transX);
                }
                Log.d("dev", "onScale: scale = "+scale);
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }

        });
    }

    /**
     * Keeps the scaled view covering its bounds: scaling about the default center pivot spreads
     * (scale - 1) * size equally on both sides, so each offset is limited to half of that. With
     * viewWidth 1000 and scale 1.5 the limit is 250, so 300 becomes 250 and -400 becomes -250. At
     * scale 1 both offsets are 0.
     */
    public float[] checkTranslateXY(float fcbv$transX, float fcbv$transY, float scale) {
        float transX = 0;
        float transY = 0;
        float[] rlt = new float[2];
        Log.d("dev", "checkTranslateXY: scale = "+scale+" fcbv.transX = "+fcbv$transX+" fcbv.transY = " + fcbv$transY);
        if (scale == 1){
            rlt[0] = transX;
            rlt[1] = transY;
            return rlt;
        }
        float bitmapWidth = scale * viewWidth;
        float bitmapHeight = scale * viewHeight;
        transX = fcbv$transX;
        transY = fcbv$transY;
        if (fcbv$transX > 0){
            float widthBorder = (bitmapWidth - viewWidth) / 2F;
            float overflow = fcbv$transX - widthBorder;
            if (overflow > 0){
                transX = fcbv$transX - overflow;
            }
        } else {
            float widthBorder = (bitmapWidth - viewWidth) / 2F;
            float overflow = fcbv$transX + widthBorder;
            if (overflow < 0){
                transX = fcbv$transX - overflow;
            }
        }

        if (fcbv$transY > 0){
            float heightBorder = (bitmapHeight - viewHeight) / 2F;
            float overflow = fcbv$transY - heightBorder;
            if (overflow > 0){
                transY = fcbv$transY - overflow;
            }
        } else {
            float heightBorder = (bitmapHeight - viewHeight) / 2F;
            float overflow = fcbv$transY + heightBorder;
            if (overflow < 0){
                transY = fcbv$transY - overflow;
            }
        }

        rlt[0] = transX;
        rlt[1] = transY;
        return rlt;
    }


    public ScaleImageView(Context context) {
        super(context);
        initView();
    }

    public ScaleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScaleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clearing scaling here re-enables dragging for the new gesture. Returning true keeps the
        // rest of the gesture coming to this view.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN){
            scaling = false;
        }
        gestureDetector.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);
        return true;
    }
}
