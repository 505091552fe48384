/*
 * Shows one web page in a WebView with a back button, a progress bar and a title, using the url
 * and title extras that startWebActivity puts on the intent. onCreate runs the base permission
 * hook, inflates the layout, reads the extras and wires up the views. The chrome client drives the
 * progress bar and the title. The view client keeps navigation inside this WebView, except that
 * subclasses can claim URLs through interceptUrl and links starting with "tel" go to onTelLink.
 * The static helpers let the anonymous clients reach the activity's views.
 */
package com.welravel.arframe.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.imaging.PermissionHelper;
import app.ui.base.WebViewConfigurator;

public class BaseWebActivity extends BaseActivity {

    public String url = "";
    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent; the code
     * null-checks it before use.
     */
    public String title = "";

    public WebView webView;
    public ImageView backButton;
    public ProgressBar progressBar;
    public TextView titleView;

    @Override
    public void requestPermissions() {
        super.requestPermissions();
        // Request code 112 identifies this request when the permission result comes back.
        PermissionHelper.requestPermission(this, 112);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because findViewById returns null until the layout is
        // inflated.
        setContentView(2131492895);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initViews();
    }

    public final void initViews() {
        webView = (WebView) findViewById(2131296820);
        backButton = (ImageView) findViewById(2131296519);
        progressBar = (ProgressBar) findViewById(2131296610);
        titleView = (TextView) findViewById(2131296774);

        // Both clients are field initializers, so they already exist by the time onCreate calls
        // this method.
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // JavaScript and DOM storage are enabled for pages that use script and local storage; file
        // access lets file URLs load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUserAgentString("bearmusic/1.0.0/1/");
        backButton.setOnClickListener(v -> {
            onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        if (title != null) {
            titleView.setText(title);
        }
        (new WebViewConfigurator()).configure(webView, this);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Hook for subclasses: returning true consumes the URL, and both view-client overloads then
     * return without loading it.
     */
    public boolean interceptUrl(String url) {
        return false;
    }

    public final void onTelLink(String url) {

    }

    /**
     * web页面的进度的监听
     */
    public WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // At 100 the bar is set to full and then hidden; any lower value makes it visible
            // again, so each new navigation brings it back.
            if (newProgress == 100) {
                getProgressBar(BaseWebActivity.this).setProgress(newProgress);
                getProgressBar(BaseWebActivity.this).setVisibility(View.GONE);
            } else {
                getProgressBar(BaseWebActivity.this).setVisibility(View.VISIBLE);
                getProgressBar(BaseWebActivity.this).setProgress(newProgress);
            }
        }

        /**
         * 接收到标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Only page titles of 1 to 9 characters are shown. For example, a 12-character title
            // falls back to the title extra if that is non-empty; otherwise the text is left
            // unchanged.
            if (title != null && title.length() > 0 && title.length() < 10) {
                getTitleView(BaseWebActivity.this).setText(title);
            } else {
                // 标题不正确的时候使用传过来的值
                if (BaseWebActivity.this.title != null && BaseWebActivity.this.title.length() > 0) {
                    getTitleView(BaseWebActivity.this).setText(BaseWebActivity.this.title);
                }
            }
        }

    };

    /**
     * web页面的链接的监听
     */
    public WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Routing order: the subclass interceptor first, then "tel" links to onTelLink, then
            // everything else loads in this same WebView. Every branch returns true, which tells
            // the WebView the app has handled the navigation.
            if (interceptUrl(url)) {
                return true;
            } else if (url.startsWith("tel")) {
                handleTelLink(BaseWebActivity.this, url);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        // Request-based overload with the same routing as the String version, applied to the
        // string form of the request URL.
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (interceptUrl(request.getUrl().toString())) {
                return true;
            } else {
                String handlerUrl = request.getUrl().toString();
                if (handlerUrl.startsWith("tel")) {
                    handleTelLink(BaseWebActivity.this, handlerUrl);
                } else {
                    view.loadUrl(handlerUrl);
                }
                return true;
            }
        }

    };

    /**
     * The "url" and "title" extra keys must match the ones onCreate reads back.
     */
    public static void startWebActivity(Activity mContext, String url, String title) {
        Intent intent = new Intent();
        intent.setClass(mContext, BaseWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        mContext.startActivity(intent);
    }

    /**
     * Accessed from the anonymous chrome client through BaseWebActivity.this.
     */
    public static ProgressBar getProgressBar(BaseWebActivity mContext) {
        return mContext.progressBar;
    }

    public static TextView getTitleView(BaseWebActivity mContext) {
        return mContext.titleView;
    }

    /**
     * Forwards from the view client to the activity's onTelLink.
     */
    public static void handleTelLink(BaseWebActivity mContext, String url) {
        mContext.onTelLink(url);
    }
}
