/*
 * Shows a centered loading dialog that cannot be cancelled, with an animated GIF loaded by Glide
 * from the app assets and an optional message line. onCreate inflates the layout, centers the
 * window, binds the views and builds a rotation animation. show hides the message; showWithMessage
 * shows it only when it is non-empty. dismiss stops the GIF if it is still playing.
 */
package com.welravel.arframe.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.welravel.arframe.android.base.BaseDialog;

public class LoadingDialog extends BaseDialog {

    public ImageView loadingImage;
    public TextView messageView;
    public RotateAnimation rotateAnimation;
    public WindowManager.LayoutParams layoutParams;

    public final void initViews() {
        layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the theme's window settings; only the gravity and
        // the UI flags are changed.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.gravity = Gravity.CENTER;

        // Non-sticky immersive with the navigation hidden; BaseDialog.show later sets sticky
        // immersive on the decor view.
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        getWindow().setAttributes(layoutParams);
        loadingImage = (ImageView) findViewById(2131296499);
        messageView = (TextView) findViewById(2131296778);
    }

    public final void initAnimation() {
        // A continuous spin around the view's center. Ending at 359 rather than 360 degrees avoids
        // repeating the start frame at each loop; a repeat count of -1 repeats forever, and each
        // turn takes 1000 ms.
        rotateAnimation = new RotateAnimation(0f, 359f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(1000);
    }

    public LoadingDialog(Context context) {
        // Uses a fixed default theme.
        this(context, 2131755523);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492928);
        initViews();
        initAnimation();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void show() {
        // super.show must run first: on the first show it triggers onCreate, which binds
        // messageView and loadingImage, and both are null before that.
        super.show();
        messageView.setVisibility(View.GONE);
        RequestBuilder<GifDrawable> nBuilder = Glide.with(getContext())
                .asGif();
        // The GIF is loaded again on every show.
        nBuilder.load("file:///android_asset/anim_loading.gif");
        nBuilder.into(loadingImage);
    }

    public void showWithMessage(String message) {
        // Uses the same show path as show, so the views are bound before they are used below.
        super.show();
        RequestBuilder<GifDrawable> nBuilder = Glide.with(getContext())
                .asGif();
        nBuilder.load("file:///android_asset/anim_loading.gif");
        nBuilder.into(loadingImage);

        // A null or empty message hides the line, so an earlier message does not stay visible.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only a GifDrawable is stopped; no drawable, or any other kind, is left alone.
        if (loadingImage.getDrawable() != null && loadingImage.getDrawable() instanceof GifDrawable) {
            GifDrawable drawable = (GifDrawable) loadingImage.getDrawable();
            if (drawable.isRunning()) {
                //手动停止
                drawable.stop();
            }
        }
    }
}
