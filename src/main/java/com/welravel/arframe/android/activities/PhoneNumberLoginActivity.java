/*
 * Signs a user in with a phone number and a verification code. onCreate calls bindViews and then
 * bindListeners to wire the views. Text watchers on the two inputs keep phoneValid and codeValid
 * in step and enable the buttons through updateButtonState, while countdownHandler runs the resend
 * countdown on the get-code button. onClick checks the inputs and the agreement checkbox, calls
 * ApiClient to log in, then fetches the user info, posts it on EventBus and finishes. Analytics
 * events are recorded on both the success and the failure path.
 */
package com.welravel.arframe.android.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseActivity;
import com.welravel.arframe.android.dialog.UserAgreementDialog;
import com.welravel.arframe.android.net.model.LoginResultBean;
import com.welravel.arframe.android.net.model.UserInfoBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.common.EventBus;
import app.imaging.CacheManager;
import app.imaging.LoginTrackUtils;
import app.imaging.StatusBarUtils;
import app.net.api.ApiClient;

import org.json.JSONObject;

public class PhoneNumberLoginActivity extends BaseActivity implements View.OnClickListener {
    public View errorTipView;
    public TextView userAgreementText;
    public TextView privacyPolicyText;
    public TextView minorRuleText;
    public CheckBox agreementCheckBox;

    public Button getCodeButton;
    public Button loginButton;

    public EditText phoneInput;
    public EditText codeInput;
    public View agreementTip;
    public UserAgreementDialog agreementDialog;
    /**
     * Set by the phone watcher and read by the code watcher, and the reverse for codeValid, so the
     * login button is enabled only when both inputs pass.
     */
    public boolean phoneValid;
    public boolean codeValid;
    public TranslateAnimation shakeAnimation;
    /**
     * True from the first countdown tick until the count drops below zero; the phone watcher reads
     * it so that typing cannot re-enable the get-code button mid-countdown.
     */
    private boolean countingDown;

    /**
     * Runs on the main looper, so it may touch views; msg.what carries the seconds left. Sending
     * 60 shows "60s", each message posts the next value one second later down to "0s", and the
     * message carrying -1 restores the label.
     */
    public Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what >= 0) {
                countingDown = true;
                getCodeButton.setText(msg.what + "s");
                getCodeButton.setClickable(false);
                msg.what--;
                countdownHandler.sendEmptyMessageDelayed(msg.what, 1000);
            } else {
                countingDown = false;
                // When the count ends, the button becomes clickable again only if the current
                // phone text still passes isValidPhone.
                getCodeButton.setText(getResources().getText(R.string.get_verify_code));
                String phone = phoneInput.getText().toString();
                boolean valid = isValidPhone(phone);
                getCodeButton.setClickable(valid);
            }
        }
    };

    @Override
    public void requestPermissions() {
        super.requestPermissions();
        StatusBarUtils.setColor(this, -1, 0);
    }

    /**
     * Checks length only: any 11-character string passes, digits or not.
     */
    public final boolean isValidPhone(String phone){
        return phone.length() == 11;
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window supplies a usable token; the login button is used here.
        inputManager.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
    }

    public final void bindViews() {
        errorTipView = findViewById(R.id.login_phone_error);
        errorTipView.setVisibility(View.GONE);

        agreementCheckBox = findViewById(R.id.agreement_check_phone);
        // setCompoundDrawables draws the drawable at its current bounds, so the bounds are first
        // set to a square of checkbox_size on each side.
        Drawable drawable = getResources().getDrawable(R.drawable.checkbox_selector);
        int width = (int)getResources().getDimension(R.dimen.checkbox_size);
        drawable.setBounds(new Rect(0,0, width, width));
        agreementCheckBox.setCompoundDrawables(drawable, null, null, null);
        userAgreementText = findViewById(R.id.tv_user_agreement);
        privacyPolicyText = findViewById(R.id.tv_privacy_policy);
        minorRuleText = findViewById(R.id.tv_minor_rule);

        phoneInput = findViewById(R.id.phone_number);
        agreementTip = findViewById(R.id.ic_agreement_tip);
        codeInput = findViewById(R.id.verify_code);
        getCodeButton = findViewById(R.id.btn_get_verify_code);
        loginButton = findViewById(R.id.btn_phone_login);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every early return records the click itself, because it skips the trackViewOnClick call
        // at the end of the method.
        switch (v.getId()) {
            case R.id.btn_phone_login:
                String phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, getResources().getString(R.string.empty_phone_tip), Toast.LENGTH_SHORT).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (!isValidPhone(phone)) {
                    Toast.makeText(this, getResources().getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                String verifyCode = codeInput.getText().toString();
                if (TextUtils.isEmpty(verifyCode)) {
                    Toast.makeText(this, getResources().getString(R.string.empty_verify_code_tip), Toast.LENGTH_SHORT).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                hideKeyboard();
                // The keyboard is hidden before the agreement check, so it is dismissed even when
                // the login stops here.
                if (!agreementCheckBox.isChecked()) {
                    errorTipView.setVisibility(View.VISIBLE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // onStart shows the loading dialog, and a failure dismisses it with a toast. A
                // success does not dismiss it but ends in finish, and onDestroy dismisses it then.
                ApiClient.getInstance().loginWithPhone(phone, verifyCode, new ApiClient.ResultCallback<LoginResultBean>() {
                    @Override
                    public void onSuccess(LoginResultBean data) {
                        try {
                            JSONObject loginObj = new JSONObject();
                            loginObj.put("ar_channel_id", "示例频道");
                            loginObj.put("phone_num", phone);
                            loginObj.put("is_success", "是");
                            SensorsDataAPI.sharedInstance().track("arframe_loginpage_Verifycodeloginresult", loginObj);
                            LoginTrackUtils.trackLoginResult("验证码登录", "登录按钮", "是", "", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The login result alone does not close the screen; only a successful
                        // user-info query posts the UserInfoBean on EventBus and finishes the
                        // activity.
                        ApiClient.getInstance().queryUserInfo(new ApiClient.ResultCallback<UserInfoBean>() {
                            @Override
                            public void onSuccess(UserInfoBean data) {
                                EventBus.getInstance().post(data);
                                finish();
                            }

                            @Override
                            public void onFailure(int code, String errorMsg) {
                                dismissLoading();
                                Toast.makeText(PhoneNumberLoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onStart() {

                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        // Sends the same analytics event as on success, with is_success set to the
                        // failure value and the server message added as fail_reason.
                        try {
                            JSONObject loginObj = new JSONObject();
                            loginObj.put("ar_channel_id", "示例频道");
                            loginObj.put("phone_num", phone);
                            loginObj.put("is_success", "否");
                            loginObj.put("fail_reason", errorMsg);
                            SensorsDataAPI.sharedInstance().track("arframe_loginpage_Verifycodeloginresult", loginObj);
                            LoginTrackUtils.trackLoginResult("验证码登录", "登录按钮", "否", errorMsg, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissLoading();
                        Toast.makeText(PhoneNumberLoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        showLoadingWithMessage("");
                    }
                });
                break;

            case R.id.btn_get_verify_code:
                String phoneText = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phoneText)) {
                    Toast.makeText(this, getResources().getString(R.string.empty_phone_tip), Toast.LENGTH_SHORT).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (!isValidPhone(phoneText)) {
                    Toast.makeText(this, getResources().getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // The countdown starts before the request is sent and keeps running if the request
                // fails, which only shows a toast.
                countdownHandler.sendEmptyMessage(60);
                ApiClient.getInstance().sendVerifyCode(phoneText, 86, new ApiClient.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        Toast.makeText(PhoneNumberLoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {

                    }
                });
                // Focus moves to the code field at once, without waiting for the request result.
                codeInput.requestFocus();
                break;

            case R.id.tv_user_agreement:
                // One dialog is created lazily and reused by all three agreement links.
                if (agreementDialog == null) {
                    agreementDialog = new UserAgreementDialog(this);
                }
                // The URLs for the first two documents come from CacheManager, falling back to an
                // empty string when nothing is cached.
                String userUrl = CacheManager.getInstance().getString("user_agreement", "");
                agreementDialog.showAgreement("用户注册协议", userUrl, "登录");
                break;

            case R.id.tv_privacy_policy:
                if (agreementDialog == null) {
                    agreementDialog = new UserAgreementDialog(this);
                }
                String privacyUrl = CacheManager.getInstance().getString("privacy_agreement", "");
                agreementDialog.showAgreement("隐私政策", privacyUrl, "登录");
                break;

            case R.id.tv_minor_rule:
                if (agreementDialog == null) {
                    agreementDialog = new UserAgreementDialog(this);
                }
                agreementDialog.showAgreement("未成年人个人信息处理规则", "https://agreement.example/info", "登录");
                break;

            case R.id.btn_close:
                // Posts a string event on EventBus before finishing; the login-result tracker then
                // records the close action.
                EventBus.getInstance().post("main_close_selector_dialog");
                finish();
                LoginTrackUtils.trackLoginResult("验证码登录", "关闭", "是", "", "");
                break;

            default:
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        bindViews();
        bindListeners();
        // Shake effect: a horizontal translation between -10 and +10 pixels, repeated for three
        // cycles by CycleInterpolator over 700 ms.
        shakeAnimation = new TranslateAnimation(-10f,10f,0,0);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
        shakeAnimation.setDuration(700);
        // The agreement box starts unchecked on every creation, so the user must tick it before a
        // login gets past the check in onClick.
        agreementCheckBox.setChecked(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending countdown messages so the handler stops posting ticks and touching views
        // after the activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        dismissLoading();
    }

    public final void bindListeners() {
        userAgreementText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        minorRuleText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // Both buttons start unclickable; the text watchers enable them once the inputs pass.
        getCodeButton.setClickable(false);
        loginButton.setOnClickListener(this);
        loginButton.setClickable(false);
        findViewById(R.id.btn_close).setOnClickListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. A valid number enables the get-code button unless a
                // countdown is running, and enables login only if codeValid is already true.
                String currentText = s.toString();
                boolean valid = isValidPhone(currentText);
                if (valid) {
                    phoneValid = true;
                    updateButtonState(getCodeButton, true);
                    // updateButtonState has just made the button clickable, so this overrides it
                    // while countingDown holds, keeping the black colour but blocking taps.
                    if (countingDown) {
                        getCodeButton.setClickable(false);
                    }
                    updateButtonState(loginButton, codeValid);
                    agreementTip.setVisibility(View.GONE);
                } else {
                    phoneValid = false;
                    updateButtonState(getCodeButton, false);
                    updateButtonState(loginButton, false);
                    // The view bound to ic_agreement_tip is shown only while the field holds a
                    // non-empty value of the wrong length, and hidden when the field is empty or
                    // valid.
                    if (!TextUtils.isEmpty(currentText)) {
                        agreementTip.setVisibility(View.VISIBLE);
                    } else {
                        agreementTip.setVisibility(View.GONE);
                    }
                }
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Any non-empty code counts as valid; no length or digit check is made here.
                if (TextUtils.isEmpty(text)) {
                    codeValid = false;
                    updateButtonState(loginButton, false);
                } else {
                    codeValid = true;
                    updateButtonState(loginButton, phoneValid);
                }
            }
        });

        // Shows errorTipView whenever the box is unticked, hides it when ticked, and records each
        // toggle.
        agreementCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                errorTipView.setVisibility(View.GONE);
            } else {
                errorTipView.setVisibility(View.VISIBLE);
            }
            LoginTrackUtils.trackLoginResult("验证码登录", isChecked?"勾选协议":"取消勾选协议", "是", "", "");
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
    }

    public final void updateButtonState(Button button, boolean enable){
        // Enabled buttons use black and disabled ones grey #CCCCCC. The get-code button takes the
        // colour as text colour and the login button as background, while any other button only
        // has its clickable state changed.
        int color = enable ? Color.BLACK : Color.parseColor("#CCCCCC");
        switch (button.getId()) {
            case R.id.btn_get_verify_code:
                button.setTextColor(color);
                break;

            case R.id.btn_phone_login:
                button.setBackgroundColor(color);
                break;

            default:
                break;
        }
        button.setClickable(enable);
    }
}
