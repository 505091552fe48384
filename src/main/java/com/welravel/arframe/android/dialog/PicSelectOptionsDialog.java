package com.welravel.arframe.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welravel.arframe.android.base.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PicSelectOptionsDialog extends BaseDialog implements View.OnClickListener {

    public PicSelectListener listener;
    public View cameraView;
    public View albumView;
    public View cancelView;
    public WindowManager.LayoutParams layoutParams;

    public final void initViews() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);

        cameraView = findViewById(2131296796);
        albumView = findViewById(2131296797);
        cancelView = findViewById(2131296795);
    }

    public final void initListeners() {
        cameraView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    protected PicSelectOptionsDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492929);
        initViews();
        initListeners();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (listener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int viewId = v.getId();
        if (viewId == 2131296796) {
            listener.onCamera();
        } else if (viewId == 2131296797) {
            listener.onAlbum();
        } else if (viewId == 2131296795) {
            dismiss();
            listener.onCancel();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void show() {
        super.show();
    }

    public interface PicSelectListener {

        void onCamera();

        void onAlbum();

        void onCancel();

    }
}
