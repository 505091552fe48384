/*
 * Gives a FrameLayout a scale-up animation from 1.0 to 1.27 (27% larger) over 300 ms on both axes.
 * Each instance owns its own animator, and every constructor attaches the update listener once.
 * startAnimation restarts the animation from the beginning, and stopAnimation cancels it.
 */
package com.welravel.arframe.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AnimFrameLayout extends FrameLayout {

    public ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1f, 1.27f);

    public AnimFrameLayout(@NonNull Context context) {
        super(context);
        initAnimator();
    }

    public void initAnimator() {
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is applied to both axes so the view grows evenly, ending at
                // 1.27 times its size.
                float value = (float) animation.getAnimatedValue();
                if (animation.isRunning()) {
                    setScaleX(value);
                    setScaleY(value);
                }
            }
        });
        scaleAnimator.setDuration(300);
    }

    public void startAnimation() {
        // Cancelling first means a start while already running restarts from 1.0 instead of being
        // ignored.
        if (scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
        scaleAnimator.start();
    }

    /**
     * Cancel stops at the current value without resetting, so the view keeps whatever scale it had
     * reached.
     */
    public void stopAnimation() {
        if (scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
    }

    public AnimFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    public AnimFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }


}
