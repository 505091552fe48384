/*
 * Shows a titled seek bar for one adjustment setting and forwards user changes to a DragListener.
 * setType sets the seek bar's reference point and minimum from the AdjustType, and bindData fills
 * in the title and range.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welravel.arframe.android.R;

import app.ui.popup.crop.AdjustType;

public class DragAdjustView extends BaseAdjsutItemView {


    public View containerView;
    public TextView titleView;
    public MSeekBar seekBar;

    public int lastProgress;

    public String title;


    public DragAdjustView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public DragAdjustView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DragAdjustView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Empty hook called at the start of initViews, before the layout is inflated. Since initViews
     * runs from every constructor, an override runs before the subclass's own fields are
     * initialized.
     */
    public void prepareLayout() {
    }

    public void initViews() {
        prepareLayout();
        containerView = LayoutInflater.from(getContext()).inflate(2131492954, this, true);
        titleView = containerView.findViewById(R.id.tv_item);
        seekBar = containerView.findViewById(R.id.seek_bar);

        // Forwards only values that differ from the last one. lastProgress starts at 0, so an
        // initial report of 0 is not forwarded. The seek bar itself is passed as the view, with no
        // data.
        seekBar.setOnSeekBarChangeListener(process -> {
            if (lastProgress != process) {
                lastProgress = process;
                if (dragListener != null) {
                    dragListener.onDrag(process, seekBar, null);
                }
            }

        });

    }

    public void bindData(String title, int maxProgress, int currentProgress) {
        this.title = title;
        titleView.setText(title);
        seekBar.setProgress(currentProgress);
        seekBar.setMax(maxProgress);
    }

    public void setCurrentValue(int currentProgress) {
        seekBar.setProgress(currentProgress);
    }


    public DragListener dragListener;

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface DragListener {
        public void onDrag(int progress, View view, @Nullable Object data);
    }


    @Override
    public void setType(AdjustType type) {
        super.setType(type);
        // Types without a case keep mid and min at 0. SCALE, for example, passes 75 to
        // setNormalProcess and 20 to setMin.
        int mid = 0;
        int min = 0;
        switch (type) {
            case SCALE:
                mid = 75;
                min = 20;
                break;
            case SHADOW:
                mid = 50;
                break;
            case CARDWIDTH:
                mid = 10;
                break;
        }
        seekBar.setNormalProcess(mid);
        seekBar.setMin(min);

    }
}
