/*
 * Offers a crop scale value through two controls, a ruler limited to 20–100 and a plain SeekBar,
 * both starting at 75. Each control writes its value into progress and reports it to
 * scaleSelectedListener as a new CropScale. getCurrentScale rebuilds a scale from progress, so it
 * reflects whichever control moved last. Neither control updates the other.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welravel.arframe.android.model.CropScale;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.guide.ProgressListener;

import java.util.ArrayList;
import java.util.List;

public class ScaleMenuView extends FrameLayout{

    public View rootView;
    public RulerSeekBar rulerSeekBar;
    public SeekBar seekBar;

    /**
     * Five preset CropScale entries with values 0, 10, 20, 30 and 40, built by initScales.
     */
    public List<CropScale> scales = new ArrayList<>();
    /**
     * Last reported scale; 75 matches the starting point of both controls.
     */
    public int progress = 75;

    public static interface ScaleSelectedListener{
        public void onScaleSelected(CropScale scale);
    }

    public ScaleSelectedListener scaleSelectedListener;

    public ScaleMenuView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ScaleMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScaleMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initScales(){
        for(int i = 0; i < 5; i++){
            CropScale scale = new CropScale(i * 10, false);
            scales.add(scale);
        }
    }

    /**
     * Builds the presets, inflates the layout into this frame, then sets both controls to start at
     * 75 and attaches their listeners.
     */
    public void initView(){
        initScales();

        rootView = LayoutInflater.from(getContext()).inflate(2131492965, this, true);
        LinearLayout ly = (LinearLayout)rootView.findViewById(2131296629);
        rulerSeekBar = (RulerSeekBar)rootView.findViewById(2131296630);
        seekBar = (SeekBar)rootView.findViewById(2131296631);

        rulerSeekBar.setRange(20, 100);
        rulerSeekBar.setmCurrentValue(75);
        rulerSeekBar.setOnValueChangeListener(new ProgressListener() {
            @Override
            public void onProgress(float value) {
                CropScale scale = new CropScale();
                // The ruler reports a float; the cast truncates, so 57.9 becomes 57.
                scale.scaleValue = (int)value;
                progress = (int)value;
                if(scaleSelectedListener != null) {
                    scaleSelectedListener.onScaleSelected(scale);
                }
            }
        });


        seekBar.setMax(100);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With no listener nothing happens: progress is not updated and the floor of 20 is
                // not applied.
                if(scaleSelectedListener != null) {
                    // A downward move is detected by comparing against the last stored value; only
                    // downward moves are floored.
                    if (ScaleMenuView.this.progress > progress){
                        // Dragging from 30 down to 12 sets the bar back to 20 and reports 20.
                        // Upward moves need no check because the bar's max of 100 equals the
                        // ruler's top.
                        if (progress < 20) {//是否向文字最小范围滑动
                            seekBar.setProgress(20);
                            CropScale scale = new CropScale();
                            scale.scaleValue = 20;
                            ScaleMenuView.this.progress = 20;
                            scaleSelectedListener.onScaleSelected(scale);
                        } else {
                            CropScale scale = new CropScale();
                            scale.scaleValue = progress;
                            ScaleMenuView.this.progress = progress;
                            scaleSelectedListener.onScaleSelected(scale);
                        }
                    } else {//向文字最大范围滑动
                        CropScale scale = new CropScale();
                        scale.scaleValue = progress;
                        ScaleMenuView.this.progress = progress;
                        scaleSelectedListener.onScaleSelected(scale);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports the end of a drag to the analytics helper as a click on the bar.
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    /**
     * Returns a new object on each call, built from the stored value.
     */
    public CropScale getCurrentScale(){
        return new CropScale(progress);
    }

    public void setScaleSelectedListener(ScaleSelectedListener scaleSelectedListener) {
        this.scaleSelectedListener = scaleSelectedListener;
    }
}
