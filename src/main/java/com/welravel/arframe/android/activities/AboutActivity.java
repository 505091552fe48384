/*
 * Activity that fills in the application's label and version name and sends four click targets
 * through one onClick. The agreement and privacy entries open BaseWebActivity with a URL read from
 * CacheManager under a fixed key, falling back to a built-in page when that key holds nothing.
 * Every click is reported to the analytics helper after it is handled.
 */
package com.welravel.arframe.android.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseActivity;
import com.welravel.arframe.android.base.BaseWebActivity;

import app.imaging.CacheManager;

/**
 * <p>关于</p>
 * Opened from the personal center. Shows the app name and version, opens the user agreement and
 * the privacy policy in BaseWebActivity, and leads to FeedbackActivity.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    public TextView appNameView;
    public TextView versionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        appNameView = findViewById(R.id.about_app_name);
        versionView = findViewById(R.id.about_version);
        findViewById(R.id.about_back).setOnClickListener(this);
        findViewById(R.id.about_user_agreement).setOnClickListener(this);
        findViewById(R.id.about_privacy_policy).setOnClickListener(this);
        findViewById(R.id.about_feedback).setOnClickListener(this);

        // The label comes from the application info, resolved through the package manager.
        appNameView.setText(getApplicationInfo().loadLabel(getPackageManager()));
        // If the package lookup fails, the version text keeps its layout value and only a stack
        // trace is printed.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Example: version name "1.2.0" is shown as "V1.2.0".
            versionView.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Ids with no case fall through to the tracking call.
        switch (v.getId()) {
            case R.id.about_back:
                finish();
                break;
            case R.id.about_user_agreement:
                // Uses the cached "user_agreement" URL if one exists; the last argument is the
                // page title.
                BaseWebActivity.startWebActivity(this,
                        agreementUrl("user_agreement", "https://docs.example/argument"),
                        "用户注册协议");
                break;
            case R.id.about_privacy_policy:
                BaseWebActivity.startWebActivity(this,
                        agreementUrl("privacy_agreement", "https://docs.example/privacy"),
                        "隐私政策");
                break;
            case R.id.about_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
        }
        // Runs for every click, including back, because finish() does not stop the rest of this
        // method.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The URL the system init cached under key at start; while none is cached, the published page.
     */
    public static String agreementUrl(String key, String publishedUrl) {
        // The empty default means a missing key and an empty cached value both lead to
        // publishedUrl.
        String url = CacheManager.getInstance().getString(key, "");
        return TextUtils.isEmpty(url) ? publishedUrl : url;
    }
}
