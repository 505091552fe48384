/*
 * Collects free-text feedback and sends it to the server. initViews binds the widgets and must run
 * before initListeners, which attaches the click and text handlers; onCreate calls them in that
 * order after setting the layout. Typing updates a character counter and the submit button color.
 * Submitting rejects blank input, shows a loading indicator and calls ApiClient.submitOpinion. On
 * success the page closes with a slide-out animation; on failure a toast is shown.
 */
package com.welravel.arframe.android.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.api.ApiClient;
import app.imaging.KeyboardUtils;
import app.imaging.NetworkUtils;
import app.imaging.PermissionHelper;
import app.imaging.StatusBarUtils;
import app.imaging.ToastUtils;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * <p>意见反馈</p>
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * All view fields stay null until initViews assigns them, so initListeners and onClick depend
     * on initViews having run first.
     */
    public ImageView backButton;
    public EditText contentInput;
    public TextView countText;
    public Button submitButton;
    public View keyboardDismissArea;  // 点击此区域隐藏输入法

    @Override
    public void requestPermissions() {
        super.requestPermissions();
        PermissionHelper.requestPermission(this, 112);
    }

    public final void initListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        keyboardDismissArea.setOnClickListener(this);
        // The counter and button color follow the raw length. Whitespace-only text such as three
        // spaces shows "3/100" and the dark button, yet submit trims it and rejects it.
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    submitButton.setBackgroundColor(Color.parseColor("#FF000000"));
                    // Counts characters of the untrimmed text, e.g. "hi" shows "2/100"; this
                    // handler only displays the count and does not stop input past 100.
                    countText.setText(s.toString().length() + "/100");
                } else {
                    submitButton.setBackgroundColor(Color.parseColor("#b2b2b2b2"));
                    countText.setText("0/100");
                }
            }
        });
        // Sets the starting color to match an empty field, because afterTextChanged does not run
        // until the text first changes.
        submitButton.setBackgroundColor(Color.parseColor("#b2b2b2b2"));
    }

    public final void initViews() {
        backButton = findViewById(R.id.back_button);
        keyboardDismissArea = findViewById(R.id.keyboard_dismiss_area);
        contentInput = findViewById(R.id.content_input);
        countText = findViewById(R.id.count_text);
        submitButton = findViewById(R.id.submit_button);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // 设置过渡动画
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every branch except the blank-input return falls through to the trackViewOnClick call at
        // the end, so each click is reported exactly once.
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                // 设置过渡动画
                overridePendingTransition(0, R.anim.slide_out_to_right);
                break;
            case R.id.submit_button:
                if (contentInput.getEditableText().toString().trim().length() == 0) {
                    ToastUtils.showToast(this, "请输入内容后再提交");
                    contentInput.requestFocus();  // 请求焦点
                    // Reported here because the early return skips the tracking call at the end of
                    // the method.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The untrimmed text is sent; the trimmed check only decides whether anything is
                // sent at all.
                showLoading();
                // 调用提交意见接口
                ApiClient.getInstance().submitOpinion(contentInput.getText().toString(), new ApiClient.ResultCallback<String>() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();
                        ToastUtils.showToast(FeedbackActivity.this, result);
                        finish();
                        overridePendingTransition(0, R.anim.slide_out_to_right);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // The loading indicator is dismissed before the message is chosen, so it
                        // never stays over the toast.
                        dismissLoading();
                        if (TextUtils.isEmpty(errMsg)) {
                            // Used only when the server gives no message: with a network
                            // connection the toast reports a server access error, without one it
                            // asks the user to check the network.
                            errMsg = (NetworkUtils.isNetworkAvailable(getApplicationContext())) ? "访问服务器出错" : "请检查您的网络";
                        }
                        ToastUtils.showToast(FeedbackActivity.this, errMsg);
                    }
                });
                break;
            case R.id.keyboard_dismiss_area:
                KeyboardUtils.hideSoftInput(contentInput);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 设置切换动画
        overridePendingTransition(R.anim.slide_in_from_right, 0);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initViews();
        initListeners();
    }
}
