/*
 * Draws an enlarged copy of the selected item's thumbnail over the list after the children are
 * drawn, with a blurred shadow, an optional dark dimmer and an optional centered mark bitmap. The
 * selection comes from one of two sources, both public fields. One is selectedPosition: its view
 * is fetched from the layout manager and its bitmap is taken from that view's iv_thumb ImageView.
 * The other is itemInfo, used when hasItemInfo is set. updateSelectedRect captures the item
 * bounds. The scroll listener adds up diffX so those bounds follow later scrolling. drawSelected
 * grows the rectangle from the item bounds to full size while a 150 ms animator advances
 * animFraction.
 */
package com.welravel.arframe.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.arframe.android.R;
import app.imaging.PathBuilder;
import app.imaging.LogUtil;

/**
 * 在选中项上绘制缩略图、蒙层和选中标记的 RecyclerView
 */
public class MRecyclerView extends RecyclerView {
    public View selectedView;
    public Bitmap selectedBitmap;
    /**
     * Item bounds with left and right already shifted by diffX as it stood at capture time.
     */
    public Rect selectedRect = new Rect();
    /**
     * The last rectangle drawn at full expansion. It is reused unchanged whenever hasItemInfo is
     * set.
     */
    public RectF lastRect = new RectF();
    public int selectedWidth;
    public int widthDiff;
    /**
     * Also sets the shadow blur radius, but only once in initView, so a later change affects only
     * the rectangle geometry.
     */
    public int padding = 8;
    public Paint shadowPaint = new Paint();

    public Paint dimmerPaint;

    /**
     * Running sum of horizontal scroll while a selected view exists. Subtracting it at draw time
     * moves the overlay with the content.
     */
    public int diffX;
    /**
     * -1 means no position to restore. Any other value lets drawSelectedView look up the view and
     * bitmap by this index.
     */
    public int selectedPosition = -1;
    /**
     * When true, the next draw starts the animator. The update listener clears it on the final
     * frame.
     */
    public boolean animating = false;
    public boolean hasItemInfo = false;
    public SelectedItemInfo itemInfo;

    public ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    public float animFraction = 0;
    public ValueAnimator.AnimatorUpdateListener animUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = (float) animation.getAnimatedValue();
            animFraction = fraction;
            // The isRunning check limits the reset of animating to the last update of a running
            // animation.
            if (fraction == 1f && animation.isRunning()) {
                animating = false;
            }
            invalidate();
        }
    };

    public int gap = 3;
    public int leftMargin, rightMargin;

    public float markScale = 0.3f;
    public boolean needSelectedMark = true;
    public boolean needDimmerLayer = true;
    public Bitmap selectedMarkBmp;

    {
        // 返回值未被使用
        Color.parseColor("#dd000000");
        Color.parseColor("#11000000");
        new Paint();
    }

    public MRecyclerView(@NonNull Context context) {
        super(context);
        initView();
    }

    public MRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll is only counted while a selection exists, so diffX measures movement
                // since then.
                if (selectedView != null) {
                    diffX += dx;
                }
                LogUtil.logDebug("lhq", "onScrolled: dx = " + dx + " mDiffX = " + diffX);
            }
        });
        animator.setDuration(150);
        animator.addUpdateListener(animUpdateListener);
        shadowPaint.setColor(Color.parseColor("#55000000"));
        // A SOLID blur keeps the shape opaque and adds a soft outer halo. The radius is 8 × 0.7 =
        // 5.6 px.
        shadowPaint.setMaskFilter(new BlurMaskFilter(padding * 0.7f, BlurMaskFilter.Blur.SOLID));

        dimmerPaint = new Paint();
        dimmerPaint.setColor(Color.parseColor("#66000000"));

        loadMarkBitmap();
    }

    public void updateSelectedRect() {
        // Externally supplied itemInfo takes precedence: its float bounds are truncated to int,
        // and the margins are copied as given.
        if (hasItemInfo) {
            selectedRect = new Rect();
            selectedRect.left = (int) itemInfo.rect.left;
            selectedRect.right = (int) itemInfo.rect.right;
            selectedRect.top = (int) itemInfo.rect.top;
            selectedRect.bottom = (int) itemInfo.rect.bottom;
            leftMargin = itemInfo.leftMargin;
            rightMargin = itemInfo.rightMargin;
        } else {
            if (selectedView == null) {
                return;
            }
            int l = selectedView.getLeft() + diffX;
            int t = selectedView.getTop();
            int r = selectedView.getRight() + diffX;
            int b = selectedView.getBottom();

            // Only the first measured width is kept. widthDiff is then 10% of it.
            if (selectedWidth == 0) {
                selectedWidth = r - l;
            }

            // RecyclerView children carry RecyclerView.LayoutParams, which extend
            // MarginLayoutParams, so this cast holds for item views.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) selectedView.getLayoutParams();
            int tM = layoutParams.topMargin;
            int bM = layoutParams.bottomMargin;
            int lM = layoutParams.leftMargin;
            int rM = layoutParams.rightMargin;

            // l and r include the current diffX, and drawSelected later subtracts the then-current
            // diffX. So if the list scrolls 30 px further, the overlay is drawn 30 px further
            // left, following the item.
            selectedRect = new Rect(l, t, r, b);
            leftMargin = lM;
            rightMargin = rM;
            widthDiff = (int) (selectedWidth * 0.1f);

            LogUtil.logDebug("lhq", "setSelectItem selectedView > _ < margin lm = " + lM + "rm = " + rM + " tm = " + tM + "bm = " + bM);
            LogUtil.logInfo("lhq", "setSelectItem: " + selectedRect.toString() + "   l = " + l + " t = " + t + " r = " + r + " b = " + b + " mSelectedW = " + selectedWidth + " mNewRtDiff = " + widthDiff);
        }
    }

    public void loadMarkBitmap() {
        selectedMarkBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.effect_select);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawing after super.dispatchDraw puts the overlay on top of every child item.
        super.dispatchDraw(canvas);
        drawSelectedView(canvas);
    }

    public void setNeedDimmerLayer(boolean needDimmerLayer) {
        this.needDimmerLayer = needDimmerLayer;
    }

    public void setNeedSelectedMark(boolean needSelectedMark) {
        this.needSelectedMark = needSelectedMark;
    }

    public void setSelectedMarkBmp(Bitmap selectedMarkBmp) {
        this.selectedMarkBmp = selectedMarkBmp;
    }

    public void drawDimmer(Canvas canvas, RectF rect) {
        canvas.drawRect(rect, dimmerPaint);
    }

    public void drawSelected(Canvas canvas, float fraction, boolean startAnim) {
        RectF rectF;
        if (hasItemInfo) {
            // In itemInfo mode the rectangle is not recomputed; the last full-size one is reused.
            rectF = new RectF(lastRect);
        } else {
            int left = selectedRect.left - diffX;
            int top = selectedRect.top;
            int right = selectedRect.right - diffX;
            int bottom = selectedRect.bottom;

            if (!startAnim) {
                fraction = 1f;
            }
            // With padding 8, gap 3 and both margins 10, fraction 0 gives left-3, top+20, right-3
            // and bottom-16. Fraction 1 gives left-25, top+12, right+24 and bottom-8.
            rectF = new RectF(left - gap - (1 * leftMargin + padding * 1.5f) * fraction,
                    top + padding * (2.5f - fraction),
                    right - gap + (1.5f * rightMargin + padding * 1.5f) * fraction,
                    bottom - padding * (2f - fraction));
        }

        // The shadow is drawn first so its blurred halo shows around the bitmap edges.
        canvas.drawRect(rectF, shadowPaint);
        canvas.drawBitmap(selectedBitmap, null, rectF, null);

        // Only full-size frames update lastRect, so sizes from the middle of the animation are
        // never reused.
        if (fraction == 1f) {
            lastRect = new RectF(rectF);
        }
        // The dimmer comes after the bitmap so it darkens it; the mark is drawn last, on top.
        if (needDimmerLayer) {
            drawDimmer(canvas, rectF);
        }

        if (needSelectedMark) {
            drawSelectedMark(canvas, rectF);
        }
    }

    public void drawSelectedMark(Canvas canvas, RectF rectF) {
        // The mark is decoded again if it was never loaded or has been recycled.
        if (selectedMarkBmp == null || selectedMarkBmp.isRecycled()) {
            loadMarkBitmap();
        }
        float w = rectF.width();
        float h = rectF.height();

        // The mark takes markScale of the rectangle width and keeps its own aspect ratio,
        // centered. For example a 200x100 rectangle and a 40x20 mark give 60x30 at offsets 70 and
        // 35.
        float dstW = w * markScale;
        float dstH = (1f * dstW * selectedMarkBmp.getHeight()) / (1f * selectedMarkBmp.getWidth());
        float wDiff = w / 2f - dstW / 2f;
        float hDiff = h / 2f - dstH / 2f;

        RectF rect = new RectF();
        rect.left = rectF.left + wDiff;
        rect.top = rectF.top + hDiff;
        rect.right = rectF.right - wDiff;
        rect.bottom = rectF.bottom - hDiff;

        canvas.drawBitmap(selectedMarkBmp, null, rect, null);
    }

    /**
     * 画选择框内的内容
     */
    public void drawSelectedView(Canvas canvas) {
        // Recovery runs when a position is known but the view or bitmap is missing.
        // findViewByPosition returns null when no view is attached at that position, and then
        // nothing is drawn this frame.
        if ((selectedView == null || selectedBitmap == null) && selectedPosition != -1) {
            LogUtil.logVerbose("lhq", "drawSelectedView " + "selectedView 不在，");
            if (selectedView == null) {
                selectedView = getLayoutManager().findViewByPosition(selectedPosition);
            }

            if (selectedBitmap == null && selectedView != null) {
                ImageView imageView = selectedView.findViewById(R.id.iv_thumb);
                // If the thumbnail has no drawable yet, the bitmap stays null and the lookup
                // repeats on the next draw.
                if (imageView.getDrawable() != null) {
                    selectedBitmap = PathBuilder.drawableToBitmap(imageView.getDrawable());
                }
            }
            updateSelectedRect();
        }

        if (selectedView == null || selectedBitmap == null) {
            return;
        }

        // On the first animated frame the code only starts the animator and draws nothing. Later
        // frames draw with animFraction, because the update listener calls invalidate.
        if (animating) {
            if (!animator.isRunning()) {
                animator.start();
            } else {
                drawSelected(canvas, animFraction, true);
            }
        } else {
            drawSelected(canvas, 1f, false);
        }
    }

    /**
     * Bounds and margins supplied from outside the view, used in place of a looked-up child view
     * when hasItemInfo is true.
     */
    public static class SelectedItemInfo {
        public RectF rect;
        public int leftMargin;
        public int rightMargin;
    }

}
