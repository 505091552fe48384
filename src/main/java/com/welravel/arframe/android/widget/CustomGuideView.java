/*
 * Draws a full-screen guide overlay pointing at one target view, in one of two styles chosen by
 * guideType. With type 1 it dims everything except a rounded cutout around the enlarged target,
 * then draws centered text and an arrow image with a line up to the cutout. With any other type it
 * dims the whole view, frames the target with a dashed rounded rectangle and writes the text above
 * it. setTarget supplies the target and text, and until a target is set the guide draws nothing.
 * Positions come from the target's location on screen.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import app.imaging.ScreenUtils;

public class CustomGuideView extends View {

    public int guideType = 1; // 1是bottom 2是top
    /**
     * Horizontal start of the text. It is recomputed on every draw to center the text, which
     * replaces the value set in initPaints.
     */
    public int textOffsetX;
    /**
     * Vertical base for the bottom-guide text, 478 dp from initPaints.
     */
    public int bottomOffset;
    /**
     * Extra inset taken off the target's left and top in the bottom guide; 0 by default.
     */
    public int marginX = 0;
    public int cornerRadius;
    public Paint textPaint;
    public Paint arrowPaint;
    public DisplayMetrics displayMetrics;
    public Rect highlightRect;
    public String text;
    public View targetView;
    public int padding;


    public CustomGuideView(Context context) {
        this(context, null);
    }

    public CustomGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void drawTopGuide(Canvas canvas) {
        if (targetView == null) {
            return;
        }
        canvas.drawColor(Color.parseColor("#88000000"));

        int[] viewLocation = new int[2];
        targetView.getLocationOnScreen(viewLocation);

        Path path = new Path();
        // The frame spans the screen width minus 15 dp on each side and starts 25 dp above the
        // target's top on screen. Its height comes from the bottom of the target's visible rect.
        float padding = ScreenUtils.dpToPx(getContext(), 15);
        float l = padding;
        float t = viewLocation[1] - ScreenUtils.dpToPx(getContext(), 25);
        float r = displayMetrics.widthPixels - padding;
        Rect rect = new Rect();
        targetView.getLocalVisibleRect(rect);
        float b = rect.bottom + t;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(ScreenUtils.dpToPx(getContext(), 2));
        // Dashes are 8 px drawn and 8 px gap.
        paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0.0f));
        RectF rectF = new RectF(l, t, r, b);
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CCW);
        canvas.drawPath(path, paint);

        // draw text
        float textLength = textPaint.measureText(text);
        // The text is centered across the display width and placed 15 dp above the frame.
        textOffsetX = (int) ((displayMetrics.widthPixels - textLength) / 2);
        float dx = textOffsetX;
        float textY = t - ScreenUtils.dpToPx(getContext(), 15);
        canvas.drawText(text, dx, textY, textPaint);

    }

    public final void drawBottomGuide(Canvas canvas) {
        if (targetView == null) {
            return;
        }
        // 获取要高亮显示的 View 的位置和尺寸信息
        int[] viewLocation = new int[2];
        targetView.getLocationOnScreen(viewLocation);

        // The cutout is based on the target grown by 1.27 times, anchored at its top-left corner
        // rather than its center.
        int viewWidth = (int) (targetView.getMeasuredWidth() * 1.27f);
        int viewHeight = (int) (targetView.getMeasuredHeight() * 1.27f);

        // 计算高亮显示的矩形区域
        int highlightLeft = viewLocation[0] - marginX - padding;
        // Example: with padding 30 px, a 100 x 100 target at (200, 400), marginX 0 and
        // getDialogWindowTop giving 0, the rect is (170, 370, 357, 557).
        int highlightTop = viewLocation[1] - marginX - padding - ScreenUtils.getDialogWindowTop(getContext());
        int highlightRight = highlightLeft + viewWidth + padding * 2;
        int highlightBottom = highlightTop + viewHeight + padding * 2;

        // 计算镂空区域
        highlightRect = new Rect(highlightLeft, highlightTop, highlightRight, highlightBottom);
        RectF defaultOval = new RectF(highlightRect);
        Path path = new Path();
        path.addRoundRect(defaultOval, cornerRadius, cornerRadius, Path.Direction.CCW);
        // 裁剪镂空区域
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#88000000"));


        float textLength = textPaint.measureText(text);
        int dx = (int) ((displayMetrics.widthPixels - textLength) / 2);

        float textY = 0;
        textOffsetX = dx;
        // Because dx is (width - textLength) / 2, this holds only when the text is wider than the
        // display. For example, width 1080 and text 1200 give dx -60, and -60 + 1200 > 1080, so
        // the text is right-aligned to the cutout's right edge instead. Both branches use the same
        // baseline: bottomOffset plus 1.2 times the 14 sp text size.
        if (textOffsetX + textLength > displayMetrics.widthPixels) {
            float difOffsetX = highlightRect.right - textLength;
            textY = bottomOffset + 14 * displayMetrics.scaledDensity * 1.2f;
            canvas.drawText(text, difOffsetX, textY, textPaint);
        } else {
            textY = bottomOffset + 14 * displayMetrics.scaledDensity * 1.2f;
            canvas.drawText(text, dx, textY, textPaint);
        }

        // The arrow image sits at one third of the display width, 14 dp below the text baseline,
        // in a 15 dp square. The line starts 5 dp above the arrow's bottom and runs straight to
        // the cutout's top edge.
        float offsetX = (displayMetrics.widthPixels / 3);
        float offsetY = textY + ScreenUtils.dpToPx(getContext(), 14);
        float arrowHeight = ScreenUtils.dpToPx(getContext(), 15);
        float arrowBottom = offsetY + arrowHeight;
        canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(), 2131558482), null, new Rect((int) offsetX, (int) offsetY, (int) (offsetX + arrowHeight), (int) arrowBottom), arrowPaint);

        float lineX = offsetX + arrowHeight / 2;
        float lineStartY = arrowBottom - ScreenUtils.dpToPx(getContext(), 5);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(ScreenUtils.dpToPx(getContext(), 1));
        canvas.drawLine(lineX, lineStartY, lineX, highlightTop, arrowPaint);
    }

    public final void initPaints() {
        displayMetrics = getResources().getDisplayMetrics();
        arrowPaint = new Paint();
        arrowPaint.setTextSize(14 * displayMetrics.scaledDensity);
        arrowPaint.setColor(Color.WHITE);
        arrowPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(14 * displayMetrics.scaledDensity);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        cornerRadius = ScreenUtils.dpToPx(getContext(), 7);
        bottomOffset = ScreenUtils.dpToPx(getContext(), 478);
        textOffsetX = ScreenUtils.dpToPx(getContext(), 51);
        padding = ScreenUtils.dpToPx(getContext(), 10);
    }

    /**
     * guideType is stored even when targetView is null. The text and target change, and a redraw
     * is requested, only for a non-null target.
     */
    public void setTarget(int guideType, View targetView, String text) {
        this.guideType = guideType;
        if (targetView == null) {
            return;
        }

        this.targetView = targetView;
        this.text = text;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guideType == 1) {
            drawBottomGuide(canvas);
        } else {
            drawTopGuide(canvas);
        }
    }
}
