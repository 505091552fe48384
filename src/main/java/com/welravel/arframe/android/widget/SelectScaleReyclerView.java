/*
 * Draws the child at selectedPosition above its siblings by reordering child drawing, so later
 * children do not cover the selected one.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class SelectScaleReyclerView extends RecyclerView {
    public int selectedPosition = 0;

    public SelectScaleReyclerView(Context context) {
        super(context);
        initDrawingOrder();
    }

    public SelectScaleReyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawingOrder();
    }

    public SelectScaleReyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawingOrder();
    }

    /**
     * Swaps the selected child with the last draw slot: with 5 children and selectedPosition 2 the
     * order is 0, 1, 4, 3, 2. A negative value, or one at or past the last index, leaves the order
     * unchanged.
     */
    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        if(selectedPosition < 0){
            return i;
        }

        int drawingPosition = i;

        if (drawingPosition == (childCount - 1)){
            drawingPosition = (drawingPosition > selectedPosition ? selectedPosition : drawingPosition);
        } else if((drawingPosition) == selectedPosition) {
            drawingPosition = (childCount - 1);
        }

        return drawingPosition;
    }

    public final void initDrawingOrder() {
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Does not invalidate, so the new order shows on the next draw.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }
}
