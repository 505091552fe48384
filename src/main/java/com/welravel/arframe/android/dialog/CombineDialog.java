/*
 * Shows a full-width, bottom-anchored confirm/cancel dialog with a message; it can only be closed
 * through its two buttons. The message can be set before or after creation: setMessage stores it
 * and writes it to the view if the view exists, and initViews applies any stored message. Each
 * button dismisses the dialog and then calls the matching listener method if a listener is set.
 * Every click is reported to the analytics helper.
 */
package com.welravel.arframe.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CombineDialog extends Dialog implements View.OnClickListener {

    public String message;
    public TextView titleView;
    public TextView cancelView;
    public TextView confirmView;

    public ConfirmListener listener;

    public CombineDialog(@NonNull Context context) {
        super(context);
        context.getResources().getDisplayMetrics();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because window features must be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题

        setContentView(2131492927);
        // Runs after setContentView, so the window attributes apply to the inflated content.
        setupWindow();
        initViews();
        // Both are off, so neither the back key nor a tap outside can close it; the listener
        // always learns the outcome.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setupWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // Bottom gravity plus the MATCH_PARENT width makes the dialog a full-width sheet along the
        // bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(2131034147);
        getWindow().setWindowAnimations(2131755521);
    }

    public void initViews() {
        titleView = (TextView) findViewById(2131296412);
        cancelView = (TextView) findViewById(2131296410);
        confirmView = (TextView) findViewById(2131296411);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        // A null or empty message keeps the layout's default text.
        if (!TextUtils.isEmpty(message)) {
            titleView.setText(message);
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreate, titleView is null, so the text is only stored here and applied later by
        // initViews.
        if (titleView != null) {
            titleView.setText(message);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // For both buttons the dialog is dismissed before the listener method runs.
        if (id == 2131296410) {
            dismiss();
            if (listener != null) {
                listener.cancel();
            }
        } else if (id == 2131296411) {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        }
        // Runs for every click, including ids that match neither button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Receives the outcome of the two buttons; neither method is called when the dialog is
     * dismissed some other way.
     */
    public interface ConfirmListener {

        void onConfirm();

        void cancel();

    }
}
