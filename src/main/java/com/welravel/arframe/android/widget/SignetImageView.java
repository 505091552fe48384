/*
 * Draws one sign inside an editable box. StampRenderer first paints the sign image in the view,
 * inset by half a handle size, then the sign's text in a box given in 500ths of that inset frame.
 * With the assist flag on, a dashed outline and three corner handle bitmaps are drawn on top. Both
 * drawing steps read sign, so setCropSign must supply it before the first draw, and since
 * setCropSign doesn't redraw, callers follow it with refresh or setDrawAssist. The margin and
 * translation fields are only stored and returned for callers; drawing never reads them.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.welravel.arframe.android.model.CropSignet;

import app.imaging.StampRenderer;

public class SignetImageView extends View {
    /**
     * 角上操作按钮的图标
     */
    public Bitmap topLeftBitmap = BitmapFactory.decodeResource(getResources(), 2131558591);
    public Bitmap topRightBitmap, bottomRightBitmap;
    /**
     * 图像区域的 两侧间隙
     */
    public int originLeftMargin, originRightMargin, originTopMargin, originBottomMargin;
    /**
     * 操作区域的大小 宽高相同
     */
    public int operateWidth;

    /**
     * Rebuilt on each draw while assist is on; they stay null until the first such draw.
     */
    public Rect topLeftRect, topRightRect, bottomRightRect;
    public DisplayMetrics displayMetrics;
    public Paint assistPaint, bitmapPaint;
    public boolean assistVisiable;
    public CropSignet sign;
    public float transX;
    public float transY;

    public SignetImageView(Context context) {
        super(context);
        BitmapFactory.decodeResource(getResources(), 2131558605);
        topRightBitmap = BitmapFactory.decodeResource(getResources(), 2131558596);
        bottomRightBitmap = BitmapFactory.decodeResource(getResources(), 2131558612);
        assistVisiable = false;
        initPaints();
    }

    public SignetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapFactory.decodeResource(getResources(), 2131558605);
        topRightBitmap = BitmapFactory.decodeResource(getResources(), 2131558596);
        bottomRightBitmap = BitmapFactory.decodeResource(getResources(), 2131558612);
        assistVisiable = false;
        initPaints();
    }

    public SignetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapFactory.decodeResource(getResources(), 2131558605);
        topRightBitmap = BitmapFactory.decodeResource(getResources(), 2131558596);
        bottomRightBitmap = BitmapFactory.decodeResource(getResources(), 2131558612);
        assistVisiable = false;
        initPaints();
    }

    public final void drawAssistFrame(Canvas canvas) {
        Path path = new Path();
        int halfWidth = operateWidth / 2;
        // The inset of half a handle makes the outline run through the centers of the handles.
        path.addRect(halfWidth, halfWidth,
                getMeasuredWidth() - halfWidth,
                getMeasuredHeight() - halfWidth, Path.Direction.CCW);
        canvas.drawPath(path, assistPaint);
    }

    /**
     * Each handle is an operateWidth square flush with a view corner and centered on the corner of
     * the inset frame. There is no handle at the bottom left.
     */
    public final void drawCornerHandles(Canvas canvas) {
        topLeftRect = new Rect(0, 0, operateWidth, operateWidth);
        canvas.drawBitmap(topLeftBitmap, null, topLeftRect, bitmapPaint);
        topRightRect = new Rect(getMeasuredWidth() - operateWidth, 0,
                getMeasuredWidth(), operateWidth);
        canvas.drawBitmap(topRightBitmap, null, topRightRect, bitmapPaint);
        bottomRightRect = new Rect(getMeasuredWidth() - operateWidth,
                getMeasuredHeight() - operateWidth,
                getMeasuredWidth(),
                getMeasuredHeight());
        canvas.drawBitmap(bottomRightBitmap, null, bottomRightRect, bitmapPaint);
    }

    public final void drawSignBase(Canvas canvas) {
        int halfWidth = operateWidth / 2;
        // Same inset frame as drawAssistFrame, so the image fills the area the outline encloses.
        Rect frame = new Rect(halfWidth, halfWidth, this.getMeasuredWidth() - halfWidth,
                this.getMeasuredHeight() - halfWidth);
        StampRenderer.drawSignetImage(getContext(), canvas, sign, frame);
    }

    public final void drawSignImage(Canvas canvas) {
        int halfWidth = operateWidth / 2;
        Rect frame = new Rect(halfWidth, halfWidth, this.getMeasuredWidth() - halfWidth,
                this.getMeasuredHeight() - halfWidth);
        Rect textRect = new Rect();
        // Example: a 600x400 view at density 3 gives the frame 30,30 to 570,370, 540 wide and 340
        // high. With angle 56, rows 59, cols 390 and weight 390, the box is left 90, top 70, right
        // 90+421=511 and bottom 70+265=335.
        textRect.left = frame.left + (int) (frame.width() * sign.angle * 1.f / 500);
        textRect.top = frame.top + (int) (frame.height() * sign.rows * 1.f / 500);
        textRect.right = textRect.left + (int) (frame.width() * sign.cols * 1.f / 500);
        textRect.bottom = textRect.top + (int) (frame.height() * sign.weight * 1.f / 500);
        StampRenderer.drawSignetText(getContext(), canvas, sign, textRect);
    }


    public void initPaints() {
        displayMetrics = getResources().getDisplayMetrics();
        // This is 20dp in pixels; at density 3 it is 60px, so the frame is inset 30px on every
        // side.
        operateWidth = (int) (displayMetrics.density * 20);
        assistPaint = new Paint();
        assistPaint.setColor(Color.WHITE);
        assistPaint.setStyle(Paint.Style.STROKE);
        assistPaint.setStrokeWidth(4);
        assistPaint.setPathEffect(new DashPathEffect(new float[]{12, 4}, 0));
        // Filtering and dithering smooth the handle bitmaps as they are scaled into their rects.
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        bitmapPaint.setAntiAlias(true);
    }



    public void refresh() {
        invalidate();
    }

    public boolean getAssistVisiable() {
        return assistVisiable;
    }

    public int getOperateWidth() {
        return operateWidth;
    }

    public int getOriginBottomMargin() {
        return originBottomMargin;
    }

    public int getOriginLeftMargin() {
        return originLeftMargin;
    }

    public int getOriginRightMargin() {
        return originRightMargin;
    }

    public int getOriginTopMargin() {
        return originTopMargin;
    }

    public float getTransX() {
        return transX;
    }

    public float getTransY() {
        return transY;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSignBase(canvas);
        drawSignImage(canvas);
        // The outline and handles go last so they sit on top of the sign.
        if (assistVisiable) {
            drawAssistFrame(canvas);
            drawCornerHandles(canvas);
        }
    }

    public void setCropSign(CropSignet sign) {
        this.sign = sign;
    }


    public void setDrawAssist(boolean visiable) {
        this.assistVisiable = visiable;
        invalidate();
    }

    public void setOriginBottomMargin(int originBottomMargin) {
        this.originBottomMargin = originBottomMargin;
    }

    public void setOriginLeftMargin(int originLeftMargin) {
        this.originLeftMargin = originLeftMargin;
    }

    public void setOriginRightMargin(int originRightMargin) {
        this.originRightMargin = originRightMargin;
    }

    public void setOriginTopMargin(int originTopMargin) {
        this.originTopMargin = originTopMargin;
    }

    public void setTransX(float transX) {
        this.transX = transX;
    }

    public void setTransY(float transY) {
        this.transY = transY;
    }
}
