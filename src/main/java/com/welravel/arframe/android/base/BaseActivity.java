/*
 * Sets up a base activity that, on creation, first runs a permission hook, then hides the
 * navigation bar in sticky immersive mode, then asks for dark status-bar icons. It also owns one
 * LoadingDialog, created on first use and shared by showLoading and showLoadingWithMessage.
 * Subclasses override requestPermissions to ask for permissions before the window setup runs.
 * onDestroy dismisses the dialog, if one exists, before the activity is torn down.
 */
package com.welravel.arframe.android.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welravel.arframe.android.dialog.LoadingDialog;

public class BaseActivity extends AppCompatActivity {

    /**
     * Null until the first showLoading or showLoadingWithMessage call, then reused for the rest of
     * the activity's life.
     */
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the window setup, so a subclass's permission request starts as soon as the
        // base onCreate runs.
        requestPermissions();
        setFullScreen();
        // Applied after setFullScreen; on API 23 and above it sets the decor view's system UI
        // flags to the light status bar flag alone.
        setLightStatusBar();
    }

    /**
     * Hook for subclasses, called first in onCreate.
     */
    public void requestPermissions() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed while the activity still exists, before super.onDestroy tears it
        // down.
        dismissLoading();
        super.onDestroy();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void setFullScreen() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Layout-hide plus hide-navigation lets content draw where the bar was; sticky immersive
        // lets a swipe show the bar briefly before it hides again.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(params);
    }

    public void setLightStatusBar() {
        // The light status bar flag exists only from API 23 (M), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void showLoading() {
        // Built on first use, so activities that never show loading never create the dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void showLoadingWithMessage(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showWithMessage(message);
    }
}
