package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import app.guide.ProgressListener;
import com.welravel.arframe.android.R;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RulerSeekBar extends View {

    /**
     * 珊格大小
     */
    public int scaleSpace;
    /**
     * 中击尺子长度
     */
    public int tickLength;
    /**
     * View的高度基线
     */
    public int baselineY;
    /**
     * 刻度间隔空间
     */
    public int tickGap;

    /**
     * 最大值
     */
    public int upperBound = 0;
    /**
     * 最小值
     */
    public int lowerBound = 100;

    /**
     * 记录中间中轴的x
     */
    public float midX;
    /**
     * 最原始的中间中轴的x
     */
    public float originMidX;
    /**
     * 每次滑动改变的x
     */
    public float minX;

    /**
     * 左侧无效边界
     */
    public int borderLeft;
    /**
     * 右侧无效边界
     */
    public int borderRight;

    public float lastTouchX;
    public int viewHeight;
    public int viewWidth;
    public Paint paint;
    public Context context;

    // 移动速度检测工具
    public VelocityTracker velocityTracker = null;
    public boolean trackVelocity = false;

    public float friction = 2000000f;
    /**
     * 记录手指离开时的瞬间速度
     */
    public float velocityX;

    //是否在滑动
    public boolean flinging;
    public float targetValue;
    /**
     * 当前值
     */
    public float currentValue;
    public float indicatorValue;
    public boolean layoutDone;

    public ProgressListener valueChangeListener;

    /**
     * Anti-aliasing and dithering are set once here; onDraw only changes color, size and stroke
     * width on this shared paint.
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public RulerSeekBar(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public RulerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public RulerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    /**
     * 范围
     *
     * @param lowerBound int|lowerBound 范围最小值
     * @param upperBound int|upperBound 范围最大值
     */
    public void setRange(int lowerBound, int upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        // Integer midpoint taken before the float conversion, so a range of 0..15 gives 7, not
        // 7.5.
        float v = (upperBound + lowerBound) / 2;
        targetValue = v;
        indicatorValue = v;
        // A current value of 0 counts as unset and is replaced by the midpoint.
        if (currentValue == 0){
            currentValue = v;
        }
    }

    public void setOnValueChangeListener(ProgressListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public Handler valueHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (valueChangeListener != null) {
                // Rounded to one decimal for the listener: 3.26 is reported as 3.3.
                float value = Math.round(currentValue * 10) / (float) 10;
                valueChangeListener.onProgress(value);
            }
        }
    };

    public ExecutorService executor = Executors.newCachedThreadPool();



    public final void updateValue() {
        float dis = midX - originMidX;
        // Moving the ruler right (positive dis) lowers the value. Whole ticks moved, plus one when
        // the remainder is over half a tick: with scaleSpace 30, dis 80 gives 2 + (20 > 15) = 3. A
        // negative remainder never passes the test, so leftward moves truncate toward zero.
        float remainder = dis % scaleSpace;//余数
        BigDecimal decimal = new BigDecimal(remainder / (tickGap + 2));
        int currentIntegral = decimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();//余数四舍五入
        int offset = (int) (dis / (scaleSpace)) + (remainder > (scaleSpace / 2) ? 1 : 0);
        int value = (int) currentValue;
        if (targetValue - offset > upperBound) {
            currentValue = upperBound;
        } else if (targetValue - offset < lowerBound) {
            currentValue = lowerBound;
        } else {
            currentValue = targetValue - offset;
        }
        // Fires only when the new value differs from the old value truncated to int.
        if (value != currentValue) {
            valueHandler.sendEmptyMessage(0);
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = lowerBound; i <= upperBound; i++) {
            Rect bounds = new Rect();
            String text = String.valueOf(i);
            paint.setColor(getResources().getColor(R.color.gray_example_6));
            paint.setTextSize(40f);
            paint.getTextBounds(text, 0, text.length(), bounds);
            int textWidth = bounds.width();
            int textHeight = bounds.height();
            // Labels go on both ends and on every multiple of 5.
            if (i == lowerBound || i == upperBound || (i > lowerBound && i < upperBound && i % 5 == 0)) {
                canvas.drawText(text, minX + (i - lowerBound) * scaleSpace - textWidth / 2 - 2, baselineY + tickLength * 2 + textHeight, paint);
            }
            paint.setStrokeWidth(2f);
            paint.setColor(Color.BLACK);
            if (i == lowerBound || i == upperBound || i % 5 == 0) {
                canvas.drawLine(minX + (i - lowerBound) * scaleSpace, baselineY - tickLength, minX + (i - lowerBound) * scaleSpace, baselineY + tickLength, paint);
            } else {
                canvas.drawLine(minX + (i - lowerBound) * scaleSpace, baselineY - tickLength / 2f, minX + (i - lowerBound) * scaleSpace, baselineY + tickLength / 2f, paint);
            }
            // The dot appears only when a tick equals indicatorValue exactly, so a fractional
            // value shows no dot.
            if (i == indicatorValue) {
                canvas.drawCircle(minX + (i - lowerBound) * scaleSpace, baselineY - tickLength * 1.2f - (tickLength * 2.4f / 3), 6, paint);//指示器圆点
            }
        }
        //画上中线
        paint.setStrokeWidth(4f);
        paint.setColor(Color.BLACK);
        // The center line stays fixed at mid-width; the ticks move under it.
        canvas.drawLine(viewWidth / 2, baselineY - tickLength * 1.2f, viewWidth / 2, baselineY - tickLength * 1.2f + tickLength * 2.4f, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Geometry is computed on the first measure only, so later measure passes keep the scroll
        // position.
        if (!layoutDone) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            // For a 600 px tall view: baseline 257, tickLength 60, tickGap 10, scaleSpace (100 +
            // 22) / 4 = 30.
            baselineY = viewHeight * 3 / 7;//View的高度基线
            tickLength = viewHeight / 10;//中击尺子长度
            tickGap = (viewHeight / 60) > 8 ? (viewHeight / 60) : 8; //刻度间隔空间
            scaleSpace = tickGap * 10 + 4 + 18;//珊格
            scaleSpace = (int) (scaleSpace / 4f);
            // midX starts at the center under the integer midpoint and may travel left as many
            // ticks as the upper bound lies above it, and right as many as the lower bound lies
            // below it, so an odd span such as 0..15 still reaches 15.
            borderLeft = viewWidth / 2 - (upperBound - (lowerBound + upperBound) / 2) * scaleSpace;
            borderRight = viewWidth / 2 + ((lowerBound + upperBound) / 2 - lowerBound) * scaleSpace;
            midX = viewWidth / 2;
            originMidX = midX;
            minX = midX - (borderRight - midX);
            // Shifts the ruler so a preset currentValue starts under the center line. Only values
            // set before the first measure have this effect.
            if (currentValue != 0){
                int offset = (int) (currentValue - (lowerBound + upperBound) / 2) * scaleSpace;
                midX -= offset;
                minX -= offset;
            }
            layoutDone = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float eventX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = eventX;
                flinging = false;
                if (trackVelocity) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (trackVelocity) {
                    velocityTracker.addMovement(event);
                }
                // The cast to int drops fractional pixels from each move.
                int deltaX = (int) (lastTouchX - eventX);
                minX -= deltaX;
                midX -= deltaX;
                updateValue();
                invalidate();
                lastTouchX = eventX;
                break;
            case MotionEvent.ACTION_UP:
                // Snaps to the nearest tick before any fling starts.
                confirmBorder();
                if (trackVelocity) {
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityX = velocityTracker.getXVelocity();
                    ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
                    int minimumFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
                    if (Math.abs(velocityX) > minimumFlingVelocity) {
                        flinging = true;
                        startFling();
                    } else {
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                        }
                        velocityTracker = null;
                    }

                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                velocityTracker = null;
                break;
        }
        // Always consumed, so this view receives the whole gesture.
        return true;
    }

    public final void confirmBorder() {
        // Outside a border, midX is set to that border and minX moves with it.
        if (midX < borderLeft) {//直接回弹
            minX += borderLeft - midX;
            midX = borderLeft;
            postInvalidate();
        } else if (midX > borderRight) {
            minX += borderRight - midX;
            midX = borderRight;
            postInvalidate();
        } else {//刻度弹出，回弹到对应格子上
            // Snaps midX to the nearest whole tick from originMidX. minX shifts by the same amount
            // so ticks stay aligned with the center.
            float distance = Math.abs(originMidX - midX);
            int margin = (int) (distance / scaleSpace);
            int remainder = (int) (distance % scaleSpace);//余数
            if (remainder > scaleSpace / 2) {
                margin++;
            }

            float oldMidX = midX;
            if (originMidX > midX) {
                midX = originMidX - scaleSpace * margin;
            } else {
                midX = originMidX + scaleSpace * margin;
            }
            minX = minX + (midX - oldMidX);
            updateValue();
            postInvalidate();
            Log.e("Rule", "confirmBorder: midX = " + midX +
                    " minX = " + minX +
                    " scaleSpaceUnit = " + scaleSpace +
                    " borderRight = " + borderRight +
                    " borderLeft = " + borderLeft +
                    " originMidX = " + originMidX +
                    " oldMidX = " + oldMidX +
                    " count = " + margin);
        }

    }

    /**
     * Each step lowers the speed by 50 and moves by v²/friction: at 2000 px/s the next step moves
     * 1950² / 2e6 ≈ 1.9 px. Every step runs on the UI thread through post().
     */
    public final void startFling() {

        post(new Runnable() {
            @Override
            public void run() {
                float distance = 0;
                if (velocityX > 0 && flinging) {
                    velocityX -= 50;
                    minX += velocityX * velocityX / friction;
                    midX += velocityX * velocityX / friction;
                    distance = velocityX;
                } else if (velocityX < 0 && flinging) {
                    velocityX += 50;
                    minX -= velocityX * velocityX / friction;
                    midX -= velocityX * velocityX / friction;
                    distance = -velocityX;
                }
                updateValue();
                postInvalidate();
                // The fling stops when ACTION_DOWN clears flinging, when the speed reaches or
                // crosses zero, or when the ruler passes a border.
                if (!flinging || distance <= 0 || midX < borderLeft || midX > borderRight) {
                    if (flinging) {
                        confirmBorder();
                    }
                    flinging = false;
                } else {
                    post(this);
                }
            }
        });

    }

    /**
     * Moves the indicator dot. The ruler position changes only if this is set before the first
     * measure.
     */
    public void setmCurrentValue(float currentValue) {
        this.currentValue = currentValue;
        this.indicatorValue = currentValue;
    }
}
