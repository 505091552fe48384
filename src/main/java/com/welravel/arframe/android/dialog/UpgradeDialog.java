/*
 * Shows a centered app-upgrade prompt that cannot be cancelled. It is configured through chained
 * setters for the update notes, the force flag, the download URL and three listeners. The setters
 * only store values; show applies them, turning escaped line breaks in the notes into real ones
 * and choosing which buttons appear. A forced update shows only the extra button; otherwise cancel
 * and upgrade are shown. Cancel and upgrade call their listener, dismiss the dialog and record an
 * analytics event, while the extra button only passes the URL to its listener and leaves the
 * dialog open.
 */
package com.welravel.arframe.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welravel.arframe.android.base.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONObject;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class UpgradeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Passed unchanged to onUpgrade and onExtra; it may be null if setApkUrl was never called.
     */
    public String downloadUrl;
    public String updateContent;
    /**
     * False by default, which shows the cancel and upgrade buttons.
     */
    public boolean forceUpdate;

    public CancelListener cancelListener;
    public UpgradeListener upgradeListener;
    public ExtraListener extraListener;

    public WindowManager.LayoutParams layoutParams;
    public View contentView;
    public TextView messageView;
    public Button cancelButton;
    public Button upgradeButton;
    public Button extraButton;

    public final void initViews() {
        layoutParams = new WindowManager.LayoutParams();
        // Copies the current attributes so the theme's settings stay; only the width and the
        // centering change.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);

        contentView = findViewById(2131296622);
        messageView = (TextView) findViewById(2131296800);
        cancelButton = (Button) findViewById(2131296345);
        upgradeButton = (Button) findViewById(2131296346);
        extraButton = (Button) findViewById(2131296347);

        // Neither the back key nor a tap outside can close the dialog, so the buttons are the only
        // way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public UpgradeDialog(Context context) {
        this(context, 2131755212);
    }

    public UpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public final void initListeners() {
        cancelButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        extraButton.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, and initListeners needs the buttons that
        // initViews assigns.
        setContentView(2131492933);
        initViews();
        initListeners();
    }

    /**
     * Returns this so the setters can be chained; the value takes effect at the next show, which
     * reads it.
     */
    public UpgradeDialog setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    public UpgradeDialog setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    public UpgradeDialog setApkUrl(String apkUrl) {
        this.downloadUrl = apkUrl;
        return this;
    }

    public UpgradeDialog setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public UpgradeDialog setUpgradeListener(UpgradeListener listener) {
        this.upgradeListener = listener;
        return this;
    }

    public UpgradeDialog setExtraListener(ExtraListener listener) {
        this.extraListener = listener;
        return this;
    }

    @Override
    public void show() {
        // On the first show, super.show runs onCreate, which binds the views used below.
        super.show();
        // Null or empty content leaves the layout's default message.
        if (!TextUtils.isEmpty(updateContent)) {
            // Turns literal backslash sequences into real characters. The pair
            // backslash-r-backslash-n is replaced first so it becomes one newline; if backslash-n
            // went first, the pair would leave a backslash-r that later becomes a second newline.
            // Backslash-t becomes a tab, and a lone backslash-r becomes a newline.
            String content = updateContent.replace("\\r\\n", "\n")
                    .replace("\\n", "\n")
                    .replace("\\t", "\t")
                    .replace("\\r", "\n");
            messageView.setText(content);
        }
        if (forceUpdate) {
            // Adds 10 dp of bottom padding, converted to pixels for the screen density, below the
            // single extra button.
            contentView.setPadding(0, 0, 0, UIUtil.dip2px(getContext(), 10d));
            extraButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
        } else {
            // Both branches set the padding and all three buttons, so calling show again after
            // setForceUpdate switches the layout completely.
            contentView.setPadding(0, 0, 0, 0);
            extraButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            upgradeButton.setVisibility(View.VISIBLE);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Cancel and upgrade call their listener first, then dismiss, then record the operation.
        if (viewId == 2131296345) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
            trackOperation("取消");
        } else if (viewId == 2131296346) {
            if (upgradeListener != null) {
                upgradeListener.onUpgrade(downloadUrl);
            }
            dismiss();
            trackOperation("升级");
        } else if (viewId == 2131296347) {
            if (extraListener != null) {
                extraListener.onExtra(downloadUrl);
            }
        }
        // Runs for every click, including ids that match no button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * JSONObject.put throws the checked JSONException; a failure is only printed and the event is
     * skipped.
     */
    public final void trackOperation(String operationType) {
        try {
            JSONObject propParams = new JSONObject();
            propParams.put("operation_type", operationType);
            SensorsDataAPI.sharedInstance().track("arframe_indexpage_upgradebuttonclick", propParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called with the stored download URL just before the dialog dismisses.
     */
    public interface UpgradeListener {

        void onUpgrade(String downloadUrl);

    }

    public interface CancelListener {

        void onCancel();

    }

    /**
     * Called with the stored download URL while the dialog stays open.
     */
    public interface ExtraListener {

        void onExtra(String downloadUrl);

    }
}
