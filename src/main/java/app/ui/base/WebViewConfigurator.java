package app.ui.base;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shared page settings for the app's web screens, applied after the screen's own settings and
 * clients.
 */
public class WebViewConfigurator {

    /**
     * Fits pages to the screen width, reads them as UTF-8 and keeps the zoom controls hidden. The
     * activity is the screen that hosts the view.
     */
    public void configure(WebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
    }
}
