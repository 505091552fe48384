/*
 * Draws a translucent dark mask with a rectangular hole around a target view and a tip string
 * under that hole, to highlight one control. show stores the target and tip and invalidates.
 * onDraw then rebuilds the hole from the target's on-screen position on every frame and keeps it
 * in highlightRect. onTouchEvent keeps every touch and, for short taps, tells the listener whether
 * the press landed inside the last drawn hole. Each constructor runs init, which must happen
 * before drawing because drawGuide uses its paint and metrics.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.imaging.ScreenUtils;

/**
 * 文件描述：用于高亮功能指导的蒙版
 */
public class GuideView extends View {

    public Paint textPaint = null;
    public DisplayMetrics metrics = null;

    /**
     * Rebuilt on each drawGuide call in this view's coordinates, and stays null until the first
     * draw with a target.
     */
    public Rect highlightRect = null;

    public OnGuideClickListener clickListener;
    public float downX, downY;
    public long downTime;
    // 高亮区域与目标View之间的距离
    public int padding = 0;
    public View target = null;

    public String tip;

    public void drawGuide(Canvas canvas) {
        // Without a target nothing is drawn, so the view stays fully transparent until show is
        // called.
        if (target == null) {
            return;
        }
        int[] locations = new int[2];
        target.getLocationOnScreen(locations);
        int targetWidth = target.getMeasuredWidth();
        int targetHeight = target.getMeasuredHeight();
        int minRadius = 15;
        int centerX = locations[0] - padding + targetWidth / 2;
        // The screen y is moved up by the height that ScreenUtils.getStatusBarHeight returns, to
        // map it into this view's canvas.
        int centerY = locations[1] - padding - ScreenUtils.getStatusBarHeight(getContext()) + targetHeight / 2;
        // Half of the wider side is used; when the target is not wider than it is tall, 15 is
        // added. For example 100x60 gives 50 and 60x100 gives 65.
        int radius = (targetWidth > targetHeight) ? targetWidth / 2 : targetHeight / 2 + minRadius;
        // The center was moved back by padding, so extending right and bottom by 2*padding leaves
        // padding on all four sides. For example a true center of 200, radius 50 and padding 10
        // give left 140 and right 260.
        highlightRect = new Rect(centerX - radius, centerY - radius, centerX + radius + 2 * padding, centerY + radius + 2 * padding);
        // The DIFFERENCE clip excludes the hole, so the fill below darkens everything except the
        // target area.
        canvas.clipRect(highlightRect, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#88000000"));
        float textWidth = textPaint.measureText(tip);
        // If the tip would run past the right edge of the screen when it starts at the target, it
        // is aligned to the hole's right edge instead.
        if (locations[0] - padding + textWidth > metrics.widthPixels) {
            // The baseline sits 1.5 times the 14 sp text size below the hole.
            canvas.drawText(tip, highlightRect.right - textWidth, highlightRect.bottom + 14 * metrics.scaledDensity * 1.5f, textPaint);
        } else {
            canvas.drawText(tip, highlightRect.left, highlightRect.bottom + 14 * metrics.scaledDensity * 1.5f, textPaint);
        }
    }

    public void init() {
        metrics = getResources().getDisplayMetrics();
        textPaint = new Paint();
        // 14 sp becomes pixels through scaledDensity, for example 14 × 3 = 42 px.
        textPaint.setTextSize(14 * metrics.scaledDensity);
        textPaint.setColor(Color.WHITE);
    }

    public void show(View target, String tip) {
        // A null target is ignored, and the previous target and tip are kept.
        if (target == null) {
            return;
        }
        this.target = target;
        this.tip = tip;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGuide(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                float transX = Math.abs(event.getX() - downX);
                float transY = Math.abs(event.getY() - downY);
                long time = System.currentTimeMillis() - downTime;
                // A tap means under 5 px of movement on each axis and under 200 ms. Slower or
                // moving gestures fire neither callback.
                if (transX < 5 && transY < 5 && time < 200) {
                    // The hit test uses the down point against the rectangle from the last draw.
                    // Before the first draw it is null, so every tap counts as outside.
                    if (highlightRect != null && highlightRect.contains((int) downX, (int) downY)) {
                        if (clickListener != null) {
                            clickListener.onTargetClick();
                        }
                    } else {
                        if (clickListener != null) {
                            clickListener.onOutsideClick();
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Always returning true keeps the whole gesture here, so views under the mask get no
        // touches.
        return true;
    }

    public void setClickListener(OnGuideClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnGuideClickListener {
        void onTargetClick();

        void onOutsideClick();
    }

    public GuideView(Context context) {
        super(context);
        init();
    }

    public GuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
