/*
 * Shows one RipplePhoto image as an overlay. Tapping the image opens another app, or a store
 * listing when that app is missing, but only if sizeTag is non-empty. Tapping anywhere else
 * removes the overlay. setData must run before any tap, since onClick reads tipData, and both
 * showing and opening record analytics events.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welravel.arframe.android.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.Glide;
import app.imaging.MarketUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RippleTipView extends FrameLayout implements View.OnClickListener {
    public View rootView;
    public ImageView tipImageView;
    /**
     * Set by setData and read on every image tap.
     */
    public RippleViewNew.RipplePhoto tipData;

    public RippleTipView(@NonNull Context context) {
        super(context);
        init();
    }

    public RippleTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void removeSelf() {
        // A detached tip stays as it is.
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
    }

    public void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ripple_tip, this, true);
        tipImageView = rootView.findViewById(R.id.iv_ripple_tip);
        tipImageView.setOnClickListener(this);
        // Both clicks reach onClick, which tells them apart by view id.
        rootView.setOnClickListener(this);
    }

    public boolean isAttached() {
        return (getParent() != null);
    }

    // Opens the companion app if installed, otherwise its store page.
    public void openApp() {
        PackageManager packageManager = getContext().getPackageManager();
        try {
            // A missing package throws NameNotFoundException, so the catch is the usual store
            // fallback.
            PackageInfo packageInfo = packageManager.getPackageInfo("com.example.bearshow.android", 0);
            if (packageInfo != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The view intent targets a custom scheme URI; it only opens something if an
                // activity handles that scheme.
                intent.setData(Uri.parse("xxshow://app.example"));
                getContext().startActivity(intent);
            } else {
                MarketUtils.openMarketDetail(getContext(),"com.example.bearshow.android",MarketUtils.getMarketPackage(getContext()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            MarketUtils.openMarketDetail(getContext(),"com.example.bearshow.android",MarketUtils.getMarketPackage(getContext()));
        }
        // The event is recorded after either path, and a JSON failure is only logged.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("operation_type","\u70b9\u51fb\u4e0b\u8f7d\u6309\u94ae");
            SensorsDataAPI.sharedInstance().track("arfrme_indexpage_xxshowadvertisement", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // An image tap with an empty sizeTag does nothing more than be tracked; taps on the root
        // remove the tip.
        if (view.getId() == R.id.iv_ripple_tip) {
            if (!TextUtils.isEmpty(tipData.sizeTag)) {
                openApp();
            }
        } else {
            removeSelf();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setData(RippleViewNew.RipplePhoto tipData) {
        this.tipData = tipData;
        // Type 1 loads a resource id through Glide, and any other type loads a path.
        if (tipData.type == 1) {
            Glide.with(getContext()).load(tipData.shareResId).into(tipImageView);
        } else {
            Glide.with(getContext()).load(tipData.path).into(tipImageView);
        }

        // This event fires when a tip with a sizeTag is set, not when it is clicked.
        if(null != tipData && !TextUtils.isEmpty(tipData.sizeTag)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("operation_type", "\u70b9\u51fb\u7b2c4\u4e2a\u6ce1\u6ce1");
                SensorsDataAPI.sharedInstance().track("arfrme_indexpage_xxshowadvertisement", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
