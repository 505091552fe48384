package com.welravel.arframe.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseActivity;

import app.imaging.CacheManager;

/**
 * <p>我的账户</p>
 * Opened from the personal center when logged in. Shows the nickname and phone number that the
 * user-info query cached.
 */
public class AccountActivity extends BaseActivity {

    public TextView nicknameView;
    public TextView phoneView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        nicknameView = findViewById(R.id.account_nickname);
        phoneView = findViewById(R.id.account_phone);
        findViewById(R.id.account_back).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        nicknameView.setText(CacheManager.getInstance().getString("user_nice_name", ""));
        phoneView.setText(maskPhone(CacheManager.getInstance().getString("phone_num", "")));
    }

    /**
     * An 11-digit number shows its first 3 and last 4 digits, e.g. "138****5678"; anything else is
     * shown as it is.
     */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
