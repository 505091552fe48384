/*
 * Measures the frame as a square derived from its measure specs and reports each size change to a
 * single optional BoundsListener.
 */
package com.welravel.arframe.android.selector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.media.decoration.BoundsListener;

/**
 * 正方形 FrameLayout
 */
public class SquareFrameLayout extends FrameLayout {
    ///////////////////////////////////
    //视图尺寸改变监听器
    ///////////////////////////////////
    public BoundsListener sizeChangedListener;
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are read and the modes are ignored, so an AT_MOST or UNSPECIFIED
        // spec with a nonzero size is treated like an exact one.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // When neither spec gives a size, the frame measures normally and then trims itself to its
        // smaller measured side, while its children keep the measurements taken with the original
        // specs.
        if (widthSize == 0 && heightSize == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            final int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        } else {
            int size;
            // With two nonzero sizes the smaller one wins, so 1080 by 720 becomes 720 by 720. With
            // one zero size the other one is used, so 1080 by 0 becomes 1080 by 1080.
            if (widthSize != 0 && heightSize != 0) {
                size = Math.min(widthSize, heightSize);
            } else {
                size = Math.max(widthSize, heightSize);
            }
            int childMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(childMeasureSpec, childMeasureSpec);
        }
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener is read into a local once, so the null check and the call see the same
        // reference. Only one listener is held, and setting a new one replaces it.
        BoundsListener listener = this.sizeChangedListener;
        if (listener != null) {
            listener.onBoundsChanged(this, w, h, oldw, oldh);
        }
    }

    /**
     * 设置视图尺寸改变监听器
     */
    public void setOnSizeChangedListener(final BoundsListener listener) {
        this.sizeChangedListener = listener;
    }
}
