/*
 * Cross-fades a full-size background between two stacked images, cycling through a list of
 * drawable resources on a timer. startSwitch posts switchRunnable, which plays fadeAnimator in a
 * new AnimatorSet and posts itself again after switchInterval, so the cycle repeats until the view
 * is detached. At the start of each fade the next image gets the next resource from getBmpResId.
 * At the end its drawable is copied into the current image, so the current image always shows the
 * last target. startSwitching and getBmpResId share index, which only increases.
 */
package com.welravel.arframe.android.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welravel.arframe.android.R;

import java.util.ArrayList;

/**
 * 首页背景view
 */
public class MainBgView extends FrameLayout {
    /**
     * The resources actually cycled; fillResIds fills it from bgResIds only when it is empty, and
     * setResData replaces it.
     */
    public ArrayList<Integer> resIdList = new ArrayList<>();
    public final int[] bgResIds = new int[]{2131558534, 2131558537, 2131558538, 2131558539, 2131558540, 2131558541, 2131558542,
            2131558543, 2131558544, 2131558535, 2131558536};

    /**
     * 5000 ms between fade starts, counted from when the previous fade began, not from when it
     * ended.
     */
    public long switchInterval = 5 * 1000;//切换间隔
    public long fadeDuration = 700;//动画时长
    public ImageView currentImage, nextImage;//两张动画元素
    public AnimatorSet animatorSet;
    public ValueAnimator fadeAnimator;
    public int index = 0;
    public boolean running = false;
    /**
     * Bound to the looper of the thread that builds the view; switchRunnable repeats by posting
     * itself again in startSwitching.
     */
    public Handler handler = new Handler();
    public Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            startSwitching();
        }
    };

    public MainBgView(Context context) {
        super(context);
        initView();
    }

    public MainBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        View root = LayoutInflater.from(getContext()).inflate(2131493008, this);
        currentImage = root.findViewById(R.id.bg_current);
        nextImage = root.findViewById(R.id.bg_next);
        fillResIds();
        initAnimator();
    }

    public void initAnimator() {
        // Runs 0 to 100 and maps the value to 0.0 to 1.0 alpha: at 35 the current image is 0.65
        // opaque and the next image 0.35.
        fadeAnimator = ValueAnimator.ofInt(0, 100);
        fadeAnimator.setDuration(fadeDuration);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                float percent = value / 100f;
                currentImage.setAlpha(1 - percent);
                nextImage.setAlpha(percent);
            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The next image is made transparent before its source changes, so the swap cannot
                // be seen; getBmpResId advances index here.
                nextImage.setAlpha(0.0f);
                nextImage.setImageResource(getBmpResId());
                currentImage.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hands the drawable now on screen to the bottom image and makes it opaque, so the
                // next fade starts from what is shown.
                Drawable drawable = nextImage.getDrawable();
                currentImage.setImageDrawable(drawable);
                currentImage.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public void fillResIds() {
        // Filling is skipped when the list already has entries.
        if (resIdList.size() == 0) {
            for (int resId : bgResIds) {
                resIdList.add(resId);
            }
        }
    }

    public void startSwitching() {
        // Both branches build a fresh set holding only fadeAnimator; index is 0 only before the
        // first fade has started.
        if (index == 0) {
            animatorSet = new AnimatorSet();
            animatorSet.play(fadeAnimator);
        } else {
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(fadeAnimator);
        }
        animatorSet.start();
        // Each run schedules the next, which keeps the cycle going.
        handler.postDelayed(switchRunnable, switchInterval);
    }

    /**
     * 开始切换背景
     */
    public void startSwitch() {
        // Marks the cycle as wanted, so a later re-attach can resume it.
        running = true;
        handler.post(switchRunnable);
    }

    public int getBmpResId() {
        int size = resIdList.size();
        // Wraps around the list: with 11 entries, index 13 gives position 2.
        int realIndex = index % size;
        int resId = resIdList.get(realIndex);
        index++;
        return resId;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if startSwitch was called and a fade has already been created; the first
        // fade after re-attach waits a full interval.
        if (running && animatorSet != null && !animatorSet.isRunning()) {
            handler.postDelayed(switchRunnable, switchInterval);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the cycle and any fade in progress; running stays true, so re-attaching can
        // restart the cycle.
        handler.removeCallbacks(switchRunnable);
        if (animatorSet != null) animatorSet.cancel();
    }

    public void setResData(ArrayList<Integer> data) {
        // index is not reset, so the next image is taken at index modulo the new size.
        resIdList.clear();
        resIdList.addAll(data);
    }
}
