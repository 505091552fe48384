/*
 * Custom horizontal slider. It draws a round thumb labeled with the current progress, with a line
 * in the active color to its left and one in the inactive color to its right; each line bends into
 * an arc beneath the thumb. A dot marks normalProgress while the thumb is elsewhere. onSizeChanged
 * must run before drawing or touch handling, because it creates trackRect and fullRect, which both
 * depend on. Touches go through a GestureDetector. onDown accepts only presses near the thumb and
 * records the starting progress. onScroll then turns the accumulated horizontal drag into a
 * clamped progress, vibrates on reaching normalProgress and notifies the listener.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welravel.arframe.android.R;

public class MSeekBar extends View implements GestureDetector.OnGestureListener {

    //右侧线条颜色、圆圈/左侧线条/中点标记颜色、处于居中进度时圆圈内字体颜色、偏离居中进度时圆圈内字体颜色
    public int inactiveColor, activeColor, textColor, thumbColor;
    //中心圆圈内数字大小，单位为PX
    public int textSize;
    //中心圆圈直径和控件高度的比值
    public float ratio;
    //进度条进度进度最大值，默认100
    public int max;
    //中心圆圈线条/线条/打点 宽度，单位是px
    public int strokeWidth;
    //当前滑动进度、进度条上居中的进度、最小进度、上次回调的进度
    public int progress, normalProgress, min, lastProgress;
    //记录当前触摸处进度条数字
    public int downProgress;
    //全部进度条区域、组合过的进度条除去左右两边小球的区域、左/右线条的弧形区域
    public RectF fullRect, trackRect, arcRect;
    /**
     * The circle and the left line use the active color; the right line uses the inactive color.
     */
    public Paint textPaint, circlePaint, leftLinePaint, rightLinePaint;
    /**
     * Set in onSizeChanged from the view height, ratio and strokeWidth.
     */
    public float radius;
    public GestureDetector gestureDetector;
    /**
     * Sum of GestureDetector distanceX values since the press. It is positive when the finger has
     * moved left.
     */
    public float dragOffset;
    public Path circlePath;
    public Path leftPath;
    public Path rightPath;
    public Rect textBounds;

    public OnSeekBarChangeListener listener;

    public boolean vibrateEnabled;
    public Vibrator vibrator;

    public MSeekBar(Context context) {
        this(context, null);
    }

    public MSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttrs(context, attrs);    //初始化相关属性的取值
        initPaints();   //初始化画笔属性
        initTools(context); //初始化相关工具变量
    }

    public final void initAttrs(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MSeekBar);
        //索引为 R.styleable.MSeekBar 中属性的下标
        inactiveColor = typedArray.getColor(9, Color.GRAY);
        activeColor = typedArray.getColor(1, Color.BLACK);
        thumbColor = typedArray.getColor(6, Color.WHITE);
        textColor = typedArray.getColor(7, Color.BLACK);
        textSize = typedArray.getDimensionPixelSize(8, dpToPx(context, 13f));
        ratio = typedArray.getFloat(4, 0.714f);
        normalProgress = typedArray.getInteger(3, 86);
        progress = normalProgress; //初始化当前进度为正常进度
        max = typedArray.getInteger(2, 100);
        // Read as an integer attribute, with a default of 2 dp converted to pixels.
        strokeWidth = typedArray.getInteger(5, dpToPx(context, 2));
        vibrateEnabled = typedArray.getBoolean(0, true);
        typedArray.recycle();
    }

    public final void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(activeColor);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setStyle(Paint.Style.STROKE);

        leftLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftLinePaint.setColor(activeColor);
        leftLinePaint.setStrokeWidth(strokeWidth);
        leftLinePaint.setStyle(Paint.Style.STROKE);

        rightLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightLinePaint.setColor(inactiveColor);
        rightLinePaint.setStrokeWidth(strokeWidth);
        rightLinePaint.setStyle(Paint.Style.STROKE);
    }

    public final void initTools(Context context) {
        gestureDetector = new GestureDetector(context, this);
        // The vibrator is only fetched when vibration is enabled at construction. onScroll checks
        // the same flag before using it.
        if (vibrateEnabled) {
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        circlePath = new Path();
        leftPath = new Path();
        rightPath = new Path();
        arcRect = new RectF();
        textBounds = new Rect();
    }

    public final int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The +0.5 rounds to the nearest pixel, for example 13 dp at density 2.75 gives 35.75 +
        // 0.5, which becomes 36.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example a height of 70, ratio 0.714 and stroke 6 give 24.99 - 6 ≈ 19.
        radius = h * ratio / 2 - strokeWidth;
        // The track is inset by one radius on each side, so at min or max the thumb circle still
        // fits inside the view.
        trackRect = new RectF(radius, 0, w - radius, h);
        fullRect = new RectF(0, 0, w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //滑块实时坐标
        float circleX = (progress - min) * 1.0f / (max - min) * trackRect.width() + trackRect.left;
        float circleY = trackRect.height() / 2;
        //绘制中间圆圈
        drawThumb(canvas, circleX, circleY, radius);
        drawNormalMark(canvas);
        //左/右线条区域限制绘制
        canvas.save();
        // Clipping to the track trims both lines so they only span between the thumb's end
        // positions.
        canvas.clipRect(trackRect);
        drawLeftLine(canvas, circleX, circleY, radius);
        drawRightLine(canvas, circleX, circleY, radius);
        canvas.restore();
    }

    public final void drawThumb(Canvas canvas, float x, float y, float radius) {
        int progress = this.progress;
        int normalProgress = this.normalProgress;
        int max = this.max;
        int min = this.min;
        // strokeWidth / 2 is integer division, so a stroke of 5 gives a shift of 2.
        float enalgeWidth = strokeWidth / 2;
        if (progress == max) x -= enalgeWidth;  //最大进度时向左偏移
        if (progress == min) x += enalgeWidth;  //最小进度时向右偏移
        circlePath.reset();
        // At the normal value the thumb is an outline with textColor digits. Anywhere else it is
        // filled and the digits use thumbColor.
        if (progress == normalProgress) {
            circlePaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(textColor);
        } else {
            circlePaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(thumbColor);
        }
        circlePath.addCircle((int) x, (int) y, radius, Path.Direction.CCW); //添加画圆
        canvas.drawPath(circlePath, circlePaint);   //画圆

        String text = String.valueOf(progress);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int textWidth = textBounds.width();
        int textHeight = textBounds.height();
        // The baseline sits half the text height below the center so the digits look vertically
        // centered. Horizontally they are also moved left by half the stroke.
        canvas.drawText(text, x - textWidth / 2 - enalgeWidth, y + textHeight / 2, textPaint);
    }

    public final void drawLeftLine(Canvas canvas, float x, float y, float radius) {
        leftPath.reset();
        leftPath.moveTo(fullRect.left, y);//1、左起点
        // The straight part stops one thumb diameter left of the center.
        leftPath.lineTo(x - radius * 2, y); //2、直线
        // arcRect is a square of side height minus stroke, centered on the thumb. The half-stroke
        // inset keeps the arc's stroke inside the view height.
        arcRect.left = x - trackRect.height() / 2 + strokeWidth / 2;    //左边到/不到滑块右边
        arcRect.top = strokeWidth / 2;  //top
        arcRect.right = arcRect.left + trackRect.height() - strokeWidth;    //right
        arcRect.bottom = arcRect.top + trackRect.height() - strokeWidth;    //bottom
        // A point on that circle at 150° in Android's clockwise angles, below and to the left of
        // the thumb. The quadratic curve bends toward it from the baseline.
        float startX = (float) (x - arcRect.height() / 2 * Math.sin(Math.toRadians(60)));
        float startY = (float) (y + arcRect.height() / 2 * Math.cos(Math.toRadians(60)));
        leftPath.quadTo(x - trackRect.height() / 2, y, startX, startY);//3、贝塞尔圆滑
        // addArc starts a new contour from 90° (straight below) to 150°, ending where the curve
        // ended.
        leftPath.addArc(arcRect, 90, 60);   //4、增加弧度
        canvas.drawPath(leftPath, leftLinePaint);   //画弧
    }

    public final void drawRightLine(Canvas canvas, float x, float y, float radius) {
        rightPath.reset();
        rightPath.moveTo(fullRect.right, y);    //1、右起点
        rightPath.lineTo(x + 2 * radius, y);    //2、直线
        arcRect.left = x - trackRect.height() / 2 + strokeWidth / 2;    //左边到/不到滑块右边
        arcRect.top = strokeWidth / 2;  //top
        arcRect.right = arcRect.left + trackRect.height() - strokeWidth;    //right
        arcRect.bottom = arcRect.top + trackRect.height() - strokeWidth;    //bottom
        float endX = (float) (x + arcRect.height() / 2 * Math.sin(Math.toRadians(60)));
        float endY = (float) (y + arcRect.height() / 2 * Math.cos(Math.toRadians(60)));
        rightPath.quadTo(x + trackRect.height() / 2, y, endX, endY);//3、贝塞尔圆滑
        // The right arc covers 30° to 90°, so the two colors together form an arc from 30° to 150°
        // under the thumb, split at the bottom.
        rightPath.addArc(arcRect, 30, 60);  //4、增加弧度
        canvas.drawPath(rightPath, rightLinePaint); //画弧
    }

    public final void drawNormalMark(Canvas canvas) {
        float normalX;
        int progress = this.progress;
        int normalProgress = this.normalProgress;
        int min = this.min;
        int max = this.max;
        if (progress != normalProgress) {   //中点交替切换
            // Uses the same mapping as the thumb, so the dot lines up with where the thumb center
            // would be. It is drawn at a quarter of the height, above the center line.
            normalX = ((normalProgress - min) * 1.0f) / (max - min) * trackRect.width();
            canvas.drawCircle(normalX + trackRect.left, trackRect.height() / 4, strokeWidth / 2, leftLinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        dragOffset = 0;
        downProgress = progress;
        lastProgress = progress;
        // The hit box maps progress across the full width, not the track. For example progress 86
        // on a 500 px view gives a square of side equal to the view height centered at x = 430.
        float touchX = fullRect.width() * ((progress - min) * 1.0f / (max - min));
        RectF thumbBitmapRectF = new RectF(touchX - fullRect.height() / 2, 0, touchX + fullRect.height() / 2, fullRect.height());
        boolean isTouchInThumb = thumbBitmapRectF.contains(e.getX(), e.getY());
        // When the press is on the thumb, the parent is asked not to intercept, so a scrolling
        // container does not take over the drag.
        getParent().requestDisallowInterceptTouchEvent(isTouchInThumb);
        // Returning false for the down event makes onTouchEvent return false, so the rest of that
        // gesture is not delivered here.
        return isTouchInThumb;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        dragOffset += distanceX;
        // Dragging right makes dragOffset negative, so progress rises. For example a 50 px drag on
        // a 500 px view with range 100 adds 10; the +0.5 rounds before truncation.
        progress = (int) (downProgress - (1.0f * dragOffset / fullRect.width()) * (max - min) + 0.5f);
        // Clamps the value into the range min to max.
        progress = progress <= min ? min : progress < max ? progress : max;
        // If rounding left the value unchanged, vibration, callback and redraw are skipped.
        if (lastProgress == progress) {
            return true;
        }
        lastProgress = progress;
        if (progress == normalProgress) {
            SystemClock.elapsedRealtime();
            if (vibrateEnabled) {
                // Vibrates for 300 ms each time the drag lands on the normal value.
                vibrator.vibrate(300);
            }
        }
        if (listener != null) {
            listener.onProgressChanged(progress);   //progress参数改变回调
        }
        invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    //进度改变回调接口
    public interface OnSeekBarChangeListener {
        //当进度改变的时候执行
        public void onProgressChanged(int progress);
    }

    //添加进度改变回调接口
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMin(int min) {
        // Only stores the value and redraws. progress is not clamped to the new range.
        this.min = min;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * 设置需要居中对准的进度条数字
     *
     * @param normalProcess 进度条数字
     */
    public void setNormalProcess(int normalProcess) {
        this.normalProgress = normalProcess;
        invalidate();
    }

    public void setProgress(int progress) {
        // Stores and redraws without clamping and without calling the listener, which only fires
        // during a drag.
        this.progress = progress;
        invalidate();
    }

}
