/*
 * Wraps Dialog.show so that every subclass window is prepared by WindowHelper before it is shown,
 * gets its flags and status bar afterwards, and finally hides the navigation bar in sticky
 * immersive mode.
 */
package com.welravel.arframe.android.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import app.imaging.WindowHelper;

public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        WindowHelper.prepareWindow(getWindow());
        super.show();
        WindowHelper.applyWindowFlags(getWindow());
        WindowHelper.applyStatusBar(getWindow());
        // Set last, after super.show and the helper calls, so these are the decor flags the shown
        // window ends with.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
