/*
 * Builds a small two-button menu by inflating a layout into this FrameLayout and routing both
 * buttons' clicks to itself. Each constructor calls initView, which finds the buttons, sets their
 * click listener, and finally calls onViewReady as a hook for subclasses. Clicks currently lead
 * only to the analytics tracking call.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welravel.arframe.android.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AdjustMenuView extends FrameLayout implements View.OnClickListener {


    public ImageView firstButton;
    public ImageView secondButton;
    public View rootView;


    public AdjustMenuView(@NonNull Context context) {
        super(context);
        initView();
    }

    public AdjustMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdjustMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public void initView() {
        // With attachToRoot set to true, inflate returns this view, so rootView and this are the
        // same object.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.crop_layout_adjust_menu, this, true);
        firstButton = rootView.findViewById(R.id.btn_first);
        secondButton = rootView.findViewById(R.id.btn_second);
        LinearLayout layout = rootView.findViewById(R.id.rl_confirm);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);

        // This runs during construction, so an override of onViewReady executes before a
        // subclass's own field initializers have run.
        onViewReady();
    }

    public void onViewReady() {
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // No case matches, so every click falls through to the tracking call.
        switch (v.getId()) {

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
