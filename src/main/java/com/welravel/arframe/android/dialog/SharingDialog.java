/*
 * Shows a full-width bottom dialog with three share buttons; a tap outside closes it. Each tap
 * calls the matching ShareListener method if one is set, then sends a share event to the analytics
 * SDK with the chosen share type, and then reports the click to the auto-track helper. showSharing
 * shows the dialog through the same base show as show.
 */
package com.welravel.arframe.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welravel.arframe.android.base.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONObject;

public class SharingDialog extends BaseDialog implements View.OnClickListener {

    public WindowManager.LayoutParams layoutParams;
    public ShareListener shareListener;

    public ImageView wechatButton;
    public ImageView momentsButton;
    public ImageView qqButton;

    public final void initListeners() {
        wechatButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
    }

    public final void initViews() {
        layoutParams = new WindowManager.LayoutParams();
        // Copies the current attributes so the theme's settings stay; only the width and the
        // bottom gravity change.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);

        wechatButton = (ImageView) findViewById(2131296501);
        momentsButton = (ImageView) findViewById(2131296502);
        qqButton = (ImageView) findViewById(2131296500);
    }

    public SharingDialog(Context context) {
        this(context, 2131755212);
    }

    public SharingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The feature is requested before super.onCreate and setContentView, because window
        // features must be set before content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(2131492932);
        initViews();
        // Runs after initViews, which assigns the buttons it attaches to.
        initListeners();

        // Outside taps close the dialog; cancelable stays at the Dialog default, so the back key
        // closes it too.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
    }

    public void showSharing(String shareUrl) {
        super.show();
    }

    public void setOnShareClickListener(ShareListener listener) {
        this.shareListener = listener;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Stays null for an id that matches no button; JSONObject.put with a null value removes
        // the key, so the event is then sent without share_type.
        String shareType = null;
        int viewId = v.getId();
        if (viewId == 2131296501) {
            if (shareListener != null) {
                shareListener.onWechatShare();
            }

            shareType = "微信";
        } else if (viewId == 2131296502) {
            if (shareListener != null) {
                shareListener.onMomentsShare();
            }

            shareType = "朋友圈";
        } else if (viewId == 2131296500) {
            if (shareListener != null) {
                shareListener.onQqShare();
            }

            shareType = "QQ";
        }
        // JSONObject.put throws the checked JSONException; a failure here only prints the stack
        // trace, and the click tracking below still runs.
        try {
            JSONObject propParams = new JSONObject();
            propParams.put("operation_type", "分享一下");
            propParams.put("share_is_success", "是");
            propParams.put("share_type", shareType);
            // Sent on every click, whether or not a listener is set.
            SensorsDataAPI.sharedInstance().track("arframe_savepage_sharframeebuttonClick", propParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * One callback per share button; none of them dismisses the dialog.
     */
    public interface ShareListener {

        void onWechatShare();

        void onMomentsShare();

        void onQqShare();

    }

    public void setTitleRes(int titleRes) {
    }
}
