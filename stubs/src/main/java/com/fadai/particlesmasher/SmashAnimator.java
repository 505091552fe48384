// Stand-in for ParticleSmasher's SmashAnimator (com.ifadai:particlesmasher), not served here.
// Only what the app calls: the chained setters, addAnimatorListener and start(). The view shrinks,
// drifts down and fades over the duration, after the start delay; the style is kept but every
// style looks the same here.
package com.fadai.particlesmasher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public class SmashAnimator {
    public final ParticleSmasher smasher;
    public final View view;
    public int style;
    public long duration = 1000L;
    public long startDelay = 150L;
    public OnAnimatorListener listener;

    public SmashAnimator(ParticleSmasher smasher, View view) {
        this.smasher = smasher;
        this.view = view;
    }

    public SmashAnimator setStyle(int style) {
        this.style = style;
        return this;
    }

    public SmashAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public SmashAnimator setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public SmashAnimator addAnimatorListener(OnAnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        final float drop = view.getHeight() * 0.2f;
        animator.addUpdateListener(animation -> {
            float f = (Float) animation.getAnimatedValue();
            view.setScaleX(1f - 0.5f * f);
            view.setScaleY(1f - 0.5f * f);
            view.setTranslationY(drop * f);
            view.setAlpha(1f - f);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimatorStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onAnimatorEnd();
                }
            }
        });
        animator.start();
    }

    /** Override the callbacks you need. */
    public static class OnAnimatorListener {
        public void onAnimatorStart() {
        }

        public void onAnimatorEnd() {
        }
    }
}
