/*
 * Shows a web page inside a centered dialog sized to a fraction of the screen, with a spinning
 * loading icon in place of the page until the page finishes loading. onCreate finds the views,
 * builds the rotation, configures the WebView and installs the shared webViewClient, whose
 * callbacks swap visibility between the WebView and the loading layout. Callers open it through
 * showAgreement, which shows the dialog first so that onCreate has run before the URL is loaded,
 * then sets the title and sends an analytics event naming the entrance page. The close button is
 * the only click target and dismisses the dialog.
 */
package com.welravel.arframe.android.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ripple.media.FileUtil;
import app.imaging.NetworkUtils;
import app.imaging.ScreenUtils;

import org.json.JSONObject;

public class UserAgreementDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These view fields are filled in onCreate, so they are null until the dialog is first shown.
     */
    public WebView webView;

    public ImageView closeButton;
    public TextView titleView;
    public ImageView loadingIcon;
    public LinearLayout loadingLayout;

    public WindowManager.LayoutParams layoutParams;
    public RotateAnimation rotateAnimation;

    public UserAgreementDialog(Context context) {
        this(context, R.style.full_screen_dialog);
    }

    public UserAgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_agreement);

        initViews();
        closeButton.setOnClickListener(this);

        initAnimation();
        configWebSettings();
        webView.setWebViewClient(webViewClient);

        setCanceledOnTouchOutside(false);
    }

    public final void initAnimation() {
        // Rotates from 0 to 359 degrees about the icon's own center, since both pivots are 0.5
        // relative to the view.
        rotateAnimation = new RotateAnimation(0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Repeats without end at one turn per 1000 ms, and the linear interpolator keeps the speed
        // even throughout each turn.
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setDuration(1000);
    }

    public final void initViews() {
        layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the theme's other window settings, so only
        // width, height and gravity change.
        layoutParams.copyFrom(getWindow().getAttributes());
        // Width and height are fixed fractions of the screen, truncated by the int cast. On a 1080
        // x 2340 px screen this gives 936 px wide (1080 * 0.8667 = 936.04) and 1754 px tall.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8667);
        layoutParams.height = (int) (ScreenUtils.getScreenHeight(getContext()) * 0.7496);
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);

        closeButton = findViewById(R.id.close_button);
        titleView = findViewById(R.id.title_view);
        webView = findViewById(R.id.web_view);
        loadingLayout = findViewById(R.id.ll_loading_layout);
        loadingIcon = findViewById(R.id.loading_icon);
    }

    public void configWebSettings() {
        WebSettings webSettings = webView.getSettings();
        /**
         * 设置 WebView 的缓存模式
         * WebSettings.LOAD_DEFAULT：根据cache-control决定是否从网络上取数据
         */
        if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //开启 DOM storage API功能
        webSettings.setDomStorageEnabled(true);
        //开启database storage API功能
        webSettings.setDatabaseEnabled(true);
        //开启Application Cache功能
        webSettings.setAppCacheEnabled(true);
        //Application Cache 的存放目录
        String appCacheDir = FileUtil.getArFrameDir() + "app_cacahe_webview";
        webSettings.setAppCachePath(appCacheDir);

        //启用 JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    /**
     * This client is created with the dialog, but its callbacks use webView, loadingLayout,
     * loadingIcon and rotateAnimation, which exist only after onCreate. The callbacks only run
     * once loadUrl is called from showAgreement, which happens after show.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start hides the WebView and starts the spinner, so a redirect or a link
            // followed inside the page shows the loading state again.
            webView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            // 加载图标开始旋转
            loadingIcon.startAnimation(rotateAnimation);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 加载图标停止旋转
            loadingIcon.clearAnimation();
            loadingLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Load errors and HTTP errors are only logged; neither callback changes which view is
            // visible.
            Log.i("lhq", "onReceivedError: " + error.toString());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Log.i("lhq", "onReceivedError: " + errorResponse.toString());
        }
    };


    public void showAgreement(String titleName, String url, String pageName) {
        // show() comes first because the views and the WebView client are set up in onCreate,
        // which the dialog runs on its first show; loading before that would find webView null.
        super.show();
        Log.i("lhq", "show: url = " + url);

        webView.loadUrl(url);

        titleView.setText(titleName);

        // Building and sending the analytics event is wrapped so that a failure there is only
        // printed and does not affect the page already being shown.
        try {
            JSONObject sensorsdata = new JSONObject();
            sensorsdata.put("entrance_page", pageName);
            SensorsDataAPI.sharedInstance().track("arframe_personalcenterpermissionpage", sensorsdata);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the close button registers this listener, so any click closes the dialog; the click
        // is then reported to the analytics helper.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
