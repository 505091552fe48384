/*
 * Shows a full-width dialog at the bottom of the screen, with a center button that reveals or
 * hides a left and a right button through an animation. show() sets state to CLOSE and calls
 * animateMenu. animateMenu reads state to pick the opening animation (side buttons slide in and
 * fade in, center rotates to 45 degrees) or the closing one, then flips state. dismiss() and
 * closeMenu() set state to OPEN first so the closing animation plays, and close the dialog only
 * when the right button's animation set ends. onCreate must run initViews after setContentView,
 * because every later method uses the views it looks up.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 底部添加菜单弹窗
 */
public class MainAddAnimatView extends BaseDialog implements android.view.View.OnClickListener {
    /**
     * Chooses the animation animateMenu plays next rather than what is on screen: CLOSE makes it
     * play the opening animation, and animateMenu flips the value afterwards.
     */
    public MenuState state = MenuState.CLOSE;
    public OnMenuClickListener listener;
    public View contentView;
    public ImageView leftButton;
    public ImageView rightButton;
    public ImageView centerButton;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Screen width used for the animation; 0 makes animateMenu fall back to the display's width in
     * pixels.
     */
    public int width = 0;

    public enum MenuState {
        OPEN, CLOSE
    }

    public interface OnMenuClickListener {
        void onGalleryClick();

        void onCameraClick();
    }

    /**
     * Notified when a menu animation ends; animateMenu calls it only from the right-hand set's end
     * listener.
     */
    public interface AnimationEndCallback {
        void onFinish();
    }

    public final void toggleState() {
        state = state == MenuState.CLOSE ? MenuState.OPEN : MenuState.CLOSE;
    }

    /**
     * Forcing OPEN makes animateMenu take the closing branch; dismissDialog runs only after the
     * 300 ms right-hand set ends.
     */
    public void closeMenu() {
        state = MenuState.OPEN;
        animateMenu(300, new AnimationEndCallback() {
            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Goes straight to the base dismiss, skipping the animated override below.
     */
    public void dismissDialog() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Same sequence as closeMenu, so a touch outside or any other dismiss call plays the
        // closing animation first; the callback calls super.dismiss so it does not re-enter this
        // override.
        state = MenuState.OPEN;
        animateMenu(300, new AnimationEndCallback() {
            @Override
            public void onFinish() {
                MainAddAnimatView.super.dismiss();
            }
        });
    }

    public void setListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public MainAddAnimatView(@NonNull Context context) {
        // Delegates with a fixed theme resource id.
        this(context, 2131755212);
    }

    public MainAddAnimatView(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The current window attributes are copied first so only width and gravity change, making the
     * dialog span the screen width at the bottom. The side buttons start hidden; the opening
     * animation makes them visible.
     */
    public final void initViews() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        contentView = findViewById(R.id.llButtons);
        centerButton = findViewById(R.id.ivCenter);
        leftButton = findViewById(R.id.ivLeft);
        rightButton = findViewById(R.id.ivRight);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        centerButton.setVisibility(View.VISIBLE);
    }

    public final void bindClicks() {
        centerButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // A touch outside goes through dismiss and so plays the closing animation.
        setCanceledOnTouchOutside(true);

    }

    public void animateMenu(int duration, final AnimationEndCallback callback) {
        // This local shadows the field; with the field at 0 on a 1080 px wide screen, halfWidth is
        // 540.
        int width = this.width == 0 ? getContext().getResources().getDisplayMetrics().widthPixels : this.width;
        int height = contentView.getHeight();
        int halfWidth = width / 2;
        int centerContent = height / 2;
        // Horizontal centers of the side buttons, measured from the left edge; only the closing
        // branch uses them, to slide each button to the screen center.
        int leftCenterX = ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin + leftButton.getWidth() / 2;
        int rightCenterX = width - ((ViewGroup.MarginLayoutParams) rightButton.getLayoutParams()).rightMargin - rightButton.getWidth() / 2;
        TranslateAnimation animationLeftTranslate;
        TranslateAnimation animationRightTranslate;
        RotateAnimation rotate;
        AlphaAnimation alpha;

        AnimationSet settleft = new AnimationSet(true);
        AnimationSet setright = new AnimationSet(true);
        if (state == MenuState.CLOSE) {//开启
            // Opening: the left button starts halfWidth to the right of its place and the right
            // button halfWidth to the left; both end at their laid-out positions.
            animationLeftTranslate = new TranslateAnimation(halfWidth, 0, 0, 0);  //平移动画
            animationRightTranslate = new TranslateAnimation(-halfWidth, 0, 0, 0);  //平移动画
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            alpha = new AlphaAnimation(0.0f, 1.0f);
            rotate = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        } else {//关闭
            // Closing: each button slides by its distance to the screen center. With width 1080,
            // left margin 40 and button width 120, leftCenterX is 100, so the left button moves
            // 440 px right.
            animationLeftTranslate = new TranslateAnimation(0, halfWidth - leftCenterX, 0, 0);  //平移动画
            animationRightTranslate = new TranslateAnimation(0, halfWidth - rightCenterX, 0, 0);  //平移动画

            // The buttons are hidden before the animation starts; fill-after is off so they do not
            // stay at the center.
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            //不停留在动画结束的位置
            animationLeftTranslate.setFillAfter(false);
            animationRightTranslate.setFillAfter(false);
            alpha = new AlphaAnimation(1.0f, 0.0f);
            rotate = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        // The same alpha instance goes into both sets, so the two side buttons fade together;
        // setDuration on each set applies to its children.
        setright.addAnimation(alpha);
        setright.addAnimation(animationRightTranslate);
        setright.setDuration(duration);

        settleft.addAnimation(animationLeftTranslate);
        settleft.addAnimation(alpha);
        settleft.setDuration(duration);
        // The rotation keeps its end angle, so the center button stays at 45 degrees while open
        // and returns to 0 after closing.
        rotate.setFillAfter(true);
        rotate.setDuration(duration);
        leftButton.setAnimation(settleft);
        rightButton.setAnimation(setright);
        centerButton.setAnimation(rotate);


        settleft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Only this set reports completion, which is why dismiss and closeMenu wait on it.
        setright.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null != callback) {
                    callback.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationLeftTranslate.start();
        animationRightTranslate.start();
        rotate.start();
        // State flips after the animation is built, so the next call plays the opposite one.
        toggleState();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The center button animates closed and then dismisses. The left button flips state and
        // calls onGalleryClick, the right button flips state and calls onCameraClick. Neither calls
        // the listener if it is null.
        switch (v.getId()) {
            case R.id.ivLeft:
                toggleState();
                if (listener != null) listener.onGalleryClick();
                break;
            case R.id.ivCenter:
                closeMenu();
                break;
            case R.id.ivRight:
                toggleState();
                if (listener != null) listener.onCameraClick();
                break;
        }
        // The click is reported to the analytics helper after it has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the buttons.
        setContentView(2131492957);
        initViews();
        bindClicks();
    }

    @Override
    public void show() {
        super.show();
        // Resetting to CLOSE means each show plays the opening animation, whatever state the last
        // dismiss left; no end callback is needed.
        state = MenuState.CLOSE;
        animateMenu(300, null);
    }
}
