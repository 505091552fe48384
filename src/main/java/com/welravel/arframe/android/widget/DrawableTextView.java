/*
 * Draws up to four drawables around a TextView's text so that the text and drawables are centered
 * together inside the view. Drawables and their pixel sizes come from styled attributes or
 * setDrawable and are kept in three arrays indexed by LEFT, TOP, RIGHT and BOTTOM. On each draw,
 * the canvas is shifted by half the drawables' extra size, AppCompatTextView draws the text in
 * that shifted frame, and each drawable is then placed beside the measured text around the content
 * center. These drawables are separate from the standard compound drawables; only the compound
 * drawable padding is reused as the gap.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatTextView;

import com.welravel.arframe.android.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DrawableTextView extends AppCompatTextView {

    // 左右上下四个drawable的高宽，用于微调位置
    public Drawable[] drawables = new Drawable[4];
    /**
     * A size of 0 from attributes gives bounds of zero width or height when the drawable is drawn.
     */
    public int[] drawableWidths = new int[4];
    public int[] drawableHeights = new int[4];

    public DrawableTextView(Context context) {
        this(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // onDraw places drawables around the view's center, which matches the text only when the
        // text is centered.
        setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        drawables[LEFT] = a.getDrawable(R.styleable.DrawableTextView_leftDrawable);
        drawables[TOP] = a.getDrawable(R.styleable.DrawableTextView_topDrawable);
        drawables[RIGHT] = a.getDrawable(R.styleable.DrawableTextView_rightDrawable);
        drawables[BOTTOM] = a.getDrawable(R.styleable.DrawableTextView_bottomDrawable);
        drawableWidths[LEFT] = a.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableWidth, 0);
        drawableWidths[TOP] = a.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableWidth, 0);
        drawableWidths[RIGHT] = a.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableWidth, 0);
        drawableWidths[BOTTOM] = a.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableWidth, 0);
        drawableHeights[LEFT] = a.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableHeight, 0);
        drawableHeights[TOP] = a.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableHeight, 0);
        drawableHeights[RIGHT] = a.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableHeight, 0);
        drawableHeights[BOTTOM] = a.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableHeight, 0);
        a.recycle();
    }

    /**
     * 动态设置对应位置的drawable
     *
     * @param position
     * @param drawable
     * @param drawableWidth  如果为0，则不改变drawable原本的宽度
     * @param drawableHeight 如果为0，则不改变drawable原本的高度
     */
    public void setDrawable(@DrawGravity int position, Drawable drawable, int drawableWidth, int drawableHeight) {
        // A non-positive size keeps the size stored earlier, from attributes or a previous call;
        // the drawable's intrinsic size is not consulted. A position outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        drawables[position] = drawable;
        if (drawableWidth > 0) {
            drawableWidths[position] = drawableWidth;
        }
        if (drawableHeight > 0) {
            drawableHeights[position] = drawableHeight;
        }
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    /**
     * Indices into the three drawable arrays.
     */
    private static final int LEFT = 0;
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;

    @IntDef({LEFT, RIGHT, TOP, BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawGravity {
    }

    /**
     * 平移画布，使文字和 drawables 整体居中
     */
    public final void translateForDrawables(Canvas canvas, int padding) {
        int translateX = 0;
        int translateY = 0;
        //左右都设置，则左右相互抵消
        if (drawables[LEFT] != null && drawables[RIGHT] != null) {
            // Example: left 40 px and right 30 px give (40 - 30) / 2 = 5. With only a left
            // drawable of 40 px and padding 10, the shift is (40 + 10) / 2 = 25, moving the text
            // right by half of what the drawable takes.
            translateX = (drawableWidths[LEFT] - drawableWidths[RIGHT]) / 2;
        } else if (drawables[LEFT] != null) {
            //只有左边，需要向右平移
            translateX = (drawableWidths[LEFT] + padding) / 2;
        } else if (drawables[RIGHT] != null) {
            //只有右边，需要向左平移
            translateX = -(drawableWidths[RIGHT] + padding) / 2;
        }

        // The vertical shift follows the same rule with heights. Integer division truncates toward
        // zero, so a total of 25 px gives 12 or -12.
        if (drawables[TOP] != null && drawables[BOTTOM] != null) {
            //上下抵消，如果上下都设置，最好高度一致才好处理
            translateY = (drawableHeights[TOP] - drawableHeights[BOTTOM]) / 2;
        } else if (drawables[TOP] != null) {
            //只有上，需要向下平移
            translateY = (drawableHeights[TOP] + padding) / 2;
        } else if (drawables[BOTTOM] != null) {
            //只有下，需要向上平移
            translateY = -(drawableHeights[BOTTOM] + padding) / 2;
        }

        canvas.translate(translateX, translateY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 先 translate，让文字和 drawables 统一居中于当前控件，super.onDraw 中会绘制文字
        int drawablePadding = getCompoundDrawablePadding();
        // The translation stays in effect after super.onDraw, so the drawables below are placed in
        // the same shifted frame as the text.
        translateForDrawables(canvas, drawablePadding);

        // 绘制文字
        super.onDraw(canvas);

        // Center of the padded content area. The sum is an int divided by 2, so it truncates:
        // width 301 with left padding 10 and right padding 0 gives 155.
        float controlCenterX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        float controlCenterY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
        // Falls back to the hint when the text is empty, and to an empty string when both are
        // missing, so the drawables follow whatever text is shown.
        CharSequence content = getText().toString().isEmpty() ? getHint() : getText();
        float textWidth = getPaint().measureText(content == null ? "" : content.toString());
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;

        if (drawables[LEFT] != null) {
            // The left drawable ends drawablePadding before the text's left edge and is vertically
            // centered on the content center.
            int drawableLeft = (int) (controlCenterX - drawablePadding - textWidth / 2 - drawableWidths[LEFT]);
            int drawableTop = (int) (controlCenterY - drawableHeights[LEFT] / 2);
            drawables[LEFT].setBounds(drawableLeft, drawableTop, drawableLeft + drawableWidths[LEFT], drawableTop + drawableHeights[LEFT]);
            // save and restore around each draw keep any canvas change a drawable makes from
            // reaching the next one.
            canvas.save();
            drawables[LEFT].draw(canvas);
            canvas.restore();
        }
        if (drawables[RIGHT] != null) {
            int drawableLeft = (int) (controlCenterX + textWidth / 2 + drawablePadding);
            int drawableTop = (int) (controlCenterY - drawableHeights[RIGHT] / 2);
            drawables[RIGHT].setBounds(drawableLeft, drawableTop, drawableLeft + drawableWidths[RIGHT], drawableTop + drawableHeights[RIGHT]);
            canvas.save();
            drawables[RIGHT].draw(canvas);
            canvas.restore();
        }
        if (drawables[TOP] != null) {
            int drawableLeft = (int) (controlCenterX - drawableWidths[TOP] / 2);
            // The top drawable's bounds run upward from drawableTop, so its bottom edge sits
            // drawablePadding above the text's ascent-to-descent box.
            int drawableTop = (int) (controlCenterY - textHeight / 2 - drawablePadding);
            drawables[TOP].setBounds(drawableLeft, drawableTop - drawableHeights[TOP], drawableLeft + drawableWidths[TOP], drawableTop);
            canvas.save();
            drawables[TOP].draw(canvas);
            canvas.restore();
        }
        if (drawables[BOTTOM] != null) {
            int drawableLeft = (int) (controlCenterX - drawableWidths[BOTTOM] / 2);
            int drawableTop = (int) (controlCenterY + textHeight / 2 + drawablePadding);
            drawables[BOTTOM].setBounds(drawableLeft, drawableTop, drawableLeft + drawableWidths[BOTTOM], drawableTop + drawableHeights[BOTTOM]);
            canvas.save();
            drawables[BOTTOM].draw(canvas);
            canvas.restore();
        }

    }
}
