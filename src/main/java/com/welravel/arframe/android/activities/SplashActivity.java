/*
 * Gates entry to the app behind privacy and guardian-consent dialogs, then asks for the
 * phone-state permission, caches startup configuration and opens MainActivity after a delay. With
 * no stored consent flag, the privacy dialog leads into the guardian dialog, and that dialog's
 * confirm stores the flag. With the flag set, SDKs are initialised at once and a server call
 * decides whether a renewed privacy hint is needed. Every accepting path ends in
 * requestPhoneStatePermission, then fetchInitConfig, then launchMainDelayed. isDisagreePrivacy and
 * dialogType decide where each cancel leads, while isPause, isTurnToMain and
 * pendingPhoneStateRequest hold the permission prompt until the screen is in the foreground.
 */
package com.welravel.arframe.android.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welravel.arframe.android.ArApplication;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseActivity;
import com.welravel.arframe.android.net.model.InitBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.net.api.ApiClient;
import app.imaging.AgreementSpanUtils;
import app.imaging.CacheManager;
import app.imaging.PermissionHelper;
import app.imaging.TimeUtils;
import app.net.RxNet;
import app.net.api.RequestCallback;
import io.reactivex.disposables.Disposable;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";

    /**
     * Link targets for the three agreement labels; the dialogs map each label string resource to
     * one of these when building link spans.
     */
    public String argument_url = "https://h5.app.example/argument";
    public String privacy_url = "https://h5.app.example/privacy";
    public String infoProtection_url = "https://h5.app.example/info";

    public RxPermissions permissionUtils;
    /**
     * Set only by the launch runnable just before MainActivity starts; once true,
     * requestPhoneStatePermission returns without leaving a pending request.
     */
    public boolean isTurnToMain = false;
    /**
     * Mirrors onPause/onResume so the permission prompt is not started while the activity is in
     * the background.
     */
    public boolean isPause = false;

    /**
     * Marks a permission request that arrived while paused; onResume clears it and replays the
     * request.
     */
    private boolean pendingPhoneStateRequest = false;

    /**
     * Kept so onDestroy can dispose the init request and none of its callbacks run against a
     * destroyed activity.
     */
    private Disposable initDisposable;

    /**
     * Last runnable posted by launchMainDelayed, kept so onDestroy can remove it before it fires.
     */
    private Runnable launchMainRunnable;

    public int dialogType = 0;//0表示首次监护人弹窗，1表示二次弹窗

    //为 true 时表示当前是服务端要求再次展示的隐私提示弹窗
    public boolean isDisagreePrivacy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView mSplashImage = findViewById(R.id.splash);

        // Created before any dialog can reach requestPhoneStatePermission, which returns early
        // while this is null.
        permissionUtils = new RxPermissions(this);
        checkAgreementStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a late onSuccess or onFailure from opening dialogs or a permission
        // request after destruction.
        if (initDisposable != null) {
            initDisposable.dispose();
        }
        // Without this, the delayed runnable could still start MainActivity after the splash
        // screen is gone.
        if (launchMainRunnable != null) {
            findViewById(R.id.splash_container).removeCallbacks(launchMainRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        // The flag is cleared first; requestPhoneStatePermission sets it again only if the
        // activity is still paused.
        if (pendingPhoneStateRequest) {
            pendingPhoneStateRequest = false;
            requestPhoneStatePermission();
        }
    }

    @Override
    public void requestPermissions() {
        super.requestPermissions();
        PermissionHelper.request(this);
    }

    /**
     * dialogType 0 keeps the layout's texts; 1 swaps in the follow-up content and labels, with the
     * cancel label chosen by isDisagreePrivacy. The argument is stored so the cancel handler knows
     * which round it serves. The dialog ignores back and outside taps, so only its buttons move
     * the flow on.
     */
    public final void showGuardianConsentDialog(int dialogType) {
        this.dialogType = dialogType;
        final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.dialog_guardian_consent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView content = dialog.findViewById(R.id.content);
        TextView btn_confirm = dialog.findViewById(R.id.btn_confirm);
        TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);
        if (this.dialogType == 1) {//二次弹窗
            if (isDisagreePrivacy) {//内容提示
                btn_cancel.setText("不同意");
            } else {
                btn_cancel.setText("退出APP");
            }
            btn_confirm.setText("监护人已同意");

            String hint_guardian_content = getResources().getString(R.string.hint_guardian_content);
            content.setText(hint_guardian_content);
        }
        // The only write of the consent flag, which checkAgreementStatus reads on the next launch
        // to skip the dialogs. On the first-launch path this is the first initSdks call; after the
        // renewed hint it runs a second time.
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            CacheManager.getInstance().putBoolean("is_showed_agreement_privacy_new", true);
            dialog.dismiss();
            ArApplication.instance.initSdks();

            requestPhoneStatePermission();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Traced: first launch, guardian 0 cancelled gives guardian 1, and cancelling that with
        // isDisagreePrivacy false finishes. In renewed-hint mode cancelling guardian 1 reopens
        // guardian 0, so the user cycles until confirming.
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();

            //弹窗一取消的话，需要弹出弹窗二
            if (this.dialogType == 0) {
                showGuardianConsentDialog(1);
            } else {//弹窗二，点击拒绝的话之前的内容提示页面还未彻底退出
                if (isDisagreePrivacy) {
                    showGuardianConsentDialog(0);
                } else {
                    finish();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * The flag defaults to false, so a fresh install or cleared cache starts the privacy dialog
     * chain.
     */
    public final void checkAgreementStatus() {
        boolean isAgreePrivacy = CacheManager.getInstance().getBoolean("is_showed_agreement_privacy_new", false);
        if (!isAgreePrivacy) {
            showPrivacyDialog();
        } else {// 是否申请 权限
            // 1. 同意隐私协议，初始化sdk and 网络层
            ArApplication.instance.initSdks();
            // 2. 请求服务端，判断是否需要再次展示隐私提示
            RxNet.getInstance().get("https://gate.app.example/user/home/init", Boolean.class, new RequestCallback<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    initDisposable = d;
                }

                @Override
                public void onFailure(String code, String message, Boolean body) {
                    // A failed server check is handled like a false answer. The last request time
                    // reads as 0 if never stored. The prompt appears only when the permission is
                    // missing and TimeUtils.isWithinHours puts the last request outside its
                    // window; otherwise the flow goes straight to fetchInitConfig, so a denial is
                    // not re-asked within that window.
                    long requestPhonePermissionTime = CacheManager.getInstance().getLong("read_phone_state_permission", 0);
                    boolean hasPermission = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                    boolean isOverTime = !TimeUtils.isWithinHours(requestPhonePermissionTime, System.currentTimeMillis());

                    if (!hasPermission && isOverTime) {
                        requestPhoneStatePermission();
                    } else {
                        fetchInitConfig();
                    }
                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                    // true asks for the privacy hint again for a user who already consented; false
                    // takes the same permission decision as onFailure.
                    if (aBoolean) {// 是否需要再次展示隐私提示弹窗
                        showPrivacyHintDialog();
                    } else {

                        long requestPhonePermissionTime = CacheManager.getInstance().getLong("read_phone_state_permission", 0);
                        boolean hasPermission = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                        boolean isOverTime = !TimeUtils.isWithinHours(requestPhonePermissionTime, System.currentTimeMillis());

                        if (!hasPermission && isOverTime) {
                            requestPhoneStatePermission();
                        } else {
                            fetchInitConfig();
                        }
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Shown when the server asks for renewed consent. Unlike the other privacy dialogs it sets a
     * title from resources and passes only label strings, to buildAgreementSpans, rather than a
     * label-to-URL map.
     */
    public final void showPrivacyHintDialog() {
        final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.dialog_privacy_content);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView content = dialog.findViewById(R.id.content);
        TextView title = dialog.findViewById(R.id.tv_title);

        String hint_title = getResources().getString(R.string.hint_title);
        title.setText(hint_title);
        ArrayList<String> specialContents = new ArrayList<>();
        String agreement_url_string = getResources().getString(R.string.agreement_url);
        String privacy_url_string = getResources().getString(R.string.privacy_url);
        String agreement_info_protection_string = getResources().getString(R.string.agreement_info_protection);
        specialContents.add(agreement_url_string);
        specialContents.add(privacy_url_string);
        specialContents.add(agreement_info_protection_string);

        String argument_url_string = getResources().getString(R.string.agreement_url);
        String privacy_url_string1 = getResources().getString(R.string.privacy_url);
        String agreement_info_protection_string1 = getResources().getString(R.string.agreement_info_protection);
        specialContents.add(argument_url_string);
        specialContents.add(privacy_url_string1);
        specialContents.add(agreement_info_protection_string1);

        // 从字符串资源获取详细内容显示到用户协议弹窗
        String privacyContent = getResources().getString(R.string.privacy_content_hint);
        CharSequence fullText = AgreementSpanUtils.buildAgreementSpans(this, privacyContent, Color.parseColor("#36acff"), specialContents);

        content.setText(fullText, TextView.BufferType.SPANNABLE);
        // 设置不同的文本可以链接，不同样式，不同点击事件
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the tint a tapped span would otherwise show.
        content.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // Set before any button can be tapped, so every dialog opened from here runs in
        // renewed-hint mode.
        isDisagreePrivacy = true;
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            showGuardianConsentDialog(0);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            showPrivacyDialogAfterDisagree();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * In renewed-hint mode the body becomes the longer resource text and the cancel label changes;
     * otherwise the layout's own text is linked as it stands.
     */
    public final void showPrivacyDialogAfterDisagree() {
        final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.dialog_re_privacy_content);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView hint = dialog.findViewById(R.id.content);
        TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);

        ArrayMap<String, String> specialContents = new ArrayMap<>();
        String agreement_url_string = getResources().getString(R.string.agreement_url);
        String privacy_url_string = getResources().getString(R.string.privacy_url);
        String agreement_info_protection_string = getResources().getString(R.string.agreement_info_protection);
        specialContents.put(agreement_url_string, argument_url);
        specialContents.put(privacy_url_string, privacy_url);
        specialContents.put(agreement_info_protection_string, infoProtection_url);

        if (isDisagreePrivacy) {//二次弹窗拒绝的话，提示详细内容
            String privacyContent = getResources().getString(R.string.privacy_more_content_hint);
            CharSequence fullText = AgreementSpanUtils.buildLinkSpans(this, privacyContent, Color.parseColor("#36acff"), specialContents);
            hint.setText(fullText, TextView.BufferType.SPANNABLE);
            btn_cancel.setText("仍不同意");
        } else {
            CharSequence fullText = AgreementSpanUtils.buildLinkSpans(this, hint.getText().toString(), Color.parseColor("#36acff"), specialContents);
            hint.setText(fullText, TextView.BufferType.SPANNABLE);
        }
        hint.setMovementMethod(LinkMovementMethod.getInstance());
        hint.setHighlightColor(getResources().getColor(android.R.color.transparent));

        dialog.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            showGuardianConsentDialog(0);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // In renewed-hint mode a second refusal does not close the app: the flow continues to the
        // permission request and launch, and the consent flag is left unchanged. Otherwise
        // refusing finishes the splash screen.
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            if (isDisagreePrivacy) {
                requestPhoneStatePermission();
            } else {
                finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * First-launch privacy dialog. Clearing isDisagreePrivacy selects the first-launch routes,
     * where two refusals end in finish().
     */
    public final void showPrivacyDialog() {
        final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.dialog_privacy_content);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView content = dialog.findViewById(R.id.content);

        ArrayMap<String, String> specialContents = new ArrayMap<>();
        String agreement_url_string = getResources().getString(R.string.agreement_url);
        String privacy_url_string = getResources().getString(R.string.privacy_url);
        String agreement_info_protection_string = getResources().getString(R.string.agreement_info_protection);
        specialContents.put(agreement_url_string, argument_url);
        specialContents.put(privacy_url_string, privacy_url);
        specialContents.put(agreement_info_protection_string, infoProtection_url);


        CharSequence fullText = AgreementSpanUtils.buildLinkSpans(this, content.getText().toString(), Color.parseColor("#36acff"), specialContents);
        content.setText(fullText, TextView.BufferType.SPANNABLE);
        // 设置不同的文本可以链接，不同样式，不同点击事件
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setHighlightColor(getResources().getColor(android.R.color.transparent));

        isDisagreePrivacy = false;
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            showGuardianConsentDialog(0);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            showPrivacyDialogAfterDisagree();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Traced: paused and not launched sets the pending flag for onResume; already launched drops
     * the request. The timestamp is written before the prompt, so the next launch's window counts
     * from this request whatever the answer. Granted or denied, fetchInitConfig follows, so
     * refusing only limits features.
     */
    public final void requestPhoneStatePermission() {
        // 跳过申请权限检测
        if (isPause || isTurnToMain) {
            pendingPhoneStateRequest = isPause && !isTurnToMain;
            return;
        }
        if (permissionUtils == null) {
            return;
        }
        CacheManager.getInstance().putLong("read_phone_state_permission", System.currentTimeMillis());
        permissionUtils.request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        // On grant a further call is made whose callback logs any code other than
                        // 1022 as an error; the flow continues regardless.
                        e.d.a.a.b().c((code, result) -> {
                            if (code != 1022) {
                                Log.e(TAG, "onCreate: 闪验SDK预取号失败！code:" + code + " result:" + result);
                            }
                        });
                    } else {
                        Toast.makeText(this, "权限被拒，部分功能使用受限", Toast.LENGTH_SHORT).show();
                    }
                    // 开始倒计时转向主页
                    fetchInitConfig();
                });
    }

    /**
     * Both callbacks end in launchMainDelayed, so a failed config request still opens
     * MainActivity; on success five InitBean values are cached first.
     */
    public final void fetchInitConfig() {
        ApiClient.getInstance().initSystem(new ApiClient.ResultCallback<InitBean>() {
            @Override
            public void onFailure(int code, String msg) {
                launchMainDelayed();
            }

            @Override
            public void onSuccess(InitBean msg) {
                CacheManager.getInstance().putString("cdn_url", msg.getCdnurl());
                CacheManager.getInstance().putString("user_agreement", msg.getUserServiceUrl());
                CacheManager.getInstance().putString("privacy_agreement", msg.getPrivacyAgreementUrl());
                CacheManager.getInstance().putString("mmkv_qr_img_share_url", msg.getQrImgShareUrl());
                CacheManager.getInstance().putString("mmkv_short_url_prefix", msg.getShortUrlPrefix());
                launchMainDelayed();
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * The runnable is stored before posting so onDestroy can remove it; after 3000 ms it sets
     * isTurnToMain, starts MainActivity with a "from" extra and finishes this activity.
     */
    public final void launchMainDelayed() {
        // 延时 3 秒转向主页
        View decorView = findViewById(R.id.splash_container);
        decorView.postDelayed(launchMainRunnable = new Runnable() {
            @Override
            public void run() {
                isTurnToMain = true;
                // 转向主页面
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("from", "闪屏");
                startActivity(intent);
                finish();
            }
        }, 3000L);
    }
}
