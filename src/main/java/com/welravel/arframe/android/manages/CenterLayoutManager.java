/*
 * Makes smoothScrollToPosition on a RecyclerView bring the target item to the middle of the list
 * rather than just into view. Each request goes to a scroller that aligns centers and moves at a
 * fixed speed per inch.
 */
package com.welravel.arframe.android.manages;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {


    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenterSmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        // 指定要滚动到的位置
        smoothScroller.setTargetPosition(position);
        // 启动Scroller
        startSmoothScroll(smoothScroller);
    }

    public static class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the shift that puts the view's center on the box's center, ignoring
            // snapPreference. With a box of 0..1000 and a view of 800..1000, the shift is 500 -
            // 900 = -400.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        //返回滑动每个像素需要多少毫秒
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Time per pixel falls as density rises, for example 100 / 480 ≈ 0.21 ms at 480 dpi,
            // so 1000 px take about 208 ms. Each inch of travel takes the same 100 ms on any
            // screen.
            return 100f / displayMetrics.densityDpi;
        }
    }
}
