/*
 * Shows one crop item as an icon over a rounded black background and animates it between a normal
 * look and a selected look. Two 200 ms animators drive the change. Opening fades the background in
 * and widens the side padding; closing does the reverse and restores the normal icon. The selected
 * flag changes only when an animator ends, and the open or close finish listener is called after
 * that. Attributes must be read before initView, which picks the starting icon and background from
 * them.
 */
package com.welravel.arframe.android.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welravel.arframe.android.R;

public class CropActionView extends FrameLayout implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    public ImageView iconView;
    public int iconResSelected;
    public int iconResNormal;
    /**
     * Becomes true only after an open animation ends and false after a close ends. It gates which
     * of the two animations may start.
     */
    public boolean selected;
    public float cornerRadius;

    public ValueAnimator openAnimator;
    public ValueAnimator closeAnimator;
    /**
     * Side padding at full open, in pixels, read from a dimension resource.
     */
    public int maxPadding;

    public int measuredWidth;
    public int measuredHeight;
    public GradientDrawable roundBackground;


    public CropActionView(Context context) {
        this(context, null);
    }

    public CropActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
        initAnimators();
    }


    /**
     * Both animators run from 0 to 1. The closing direction comes from inverting the fraction in
     * onAnimationUpdate, and the callbacks tell the two animators apart by identity.
     */
    public final void initAnimators() {
        openAnimator = ValueAnimator.ofFloat(0f, 1.0f).setDuration(200);
        closeAnimator = ValueAnimator.ofFloat(0f, 1.0f).setDuration(200);
        openAnimator.addListener(this);
        openAnimator.addUpdateListener(this);
        closeAnimator.addListener(this);
        closeAnimator.addUpdateListener(this);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CropActionView);
        // Indices 0 to 3 of the CropActionView styleable give the selected icon, normal icon,
        // corner radius and initial selected state. Missing values fall back to 0 or false.
        cornerRadius = typedArray.getDimension(2, 0f);
        iconResSelected = typedArray.getResourceId(0, 0);
        iconResNormal = typedArray.getResourceId(1, 0);
        selected = typedArray.getBoolean(3, false);
        typedArray.recycle();

        // The rounded black drawable is built once and reused by initView and showBackground.
        roundBackground = new GradientDrawable();
        roundBackground.setCornerRadius(cornerRadius);
        roundBackground.setColor(Color.BLACK);
        maxPadding = (int) getResources().getDimension(2131099809);

    }

    public final void initView(Context context) {
        View root = LayoutInflater.from(context).inflate(2131493007, this);
        iconView = (ImageView) root.findViewById(R.id.iv_icon);

        // The initial look follows the selected attribute without animation.
        if (selected) {
            setBackground(roundBackground);
            iconView.setImageResource(iconResSelected);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
            iconView.setImageResource(iconResNormal);
        }
    }


    public void showBackground() {
        // Swaps in roundBackground only if the background isn't already a GradientDrawable, so
        // reopening keeps the same drawable whose alpha the animators change.
        if (!(getBackground() instanceof GradientDrawable)) {
            setBackground(roundBackground);
        }

        iconView.setImageResource(iconResSelected);
    }

    public void resetIcon() {
        setBackgroundColor(Color.TRANSPARENT);
        iconView.setImageResource(iconResNormal);
    }


    public void playOpenAnimation() {
        // Refuses to start while running or when already selected. Because selected flips only at
        // the end, a second call during the animation is blocked by isRunning.
        if (!openAnimator.isRunning() && !selected) {
            openAnimator.start();
        }
    }

    public void playCloseAnimation() {
        // Mirrors playOpenAnimation: only an idle, selected item can start closing.
        if (!closeAnimator.isRunning() && selected) {
            closeAnimator.start();
        }
    }

    public boolean getSelected() {
        return selected;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The selected background and icon appear as soon as opening starts, and their fade-in
        // comes from the alpha set on each update.
        if (animation == openAnimator) {
            showBackground();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation == openAnimator) {
            selected = true;
            if (openListener != null) {
                openListener.onAnimatorFinished(this);
            }
        }

        if (animation == closeAnimator) {
            // resetIcon removes the background after the close has already faded it to zero alpha.
            selected = false;
            resetIcon();
            if (closeListener != null) {
                closeListener.onAnimatorFinished(this);
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Both directions use the animated fraction. With maxPadding 20 and fraction 0.5, opening
        // gives alpha 127 and padding 10. Closing at fraction 0.25 uses 0.75, giving alpha 191 and
        // padding 15.
        float progress = animation.getAnimatedFraction();

        if (animation == openAnimator) {
            int alpha = (int) (Color.alpha(Color.BLACK) * progress);
            // mutate keeps the alpha change on this drawable's own state.
            roundBackground.mutate().setAlpha(alpha);

            int padding = (int) (maxPadding * progress);

            Log.e("crop_action", "onAnimationUpdate: padding:"+padding);
            setPadding(padding, 0, padding, 0);

            // Only the open animation reports frames to the update listener.
            if (updateListener != null) {
                updateListener.onProgressUpdate(this);
            }

        }

        if (animation == closeAnimator) {

            progress = 1f - progress;

            int alpha = (int) (Color.alpha(Color.BLACK) * progress);
            roundBackground.mutate().setAlpha(alpha);

            int padding = (int) (maxPadding * progress);

            setPadding(padding, 0, padding, 0);

        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured again using this view's final measured size with the modes from
        // the incoming specs; measureChild subtracts the current padding from that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        int paddingLeft = getPaddingLeft();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, widthMode);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, heightMode);

        for (int i = 0; i < this.getChildCount(); i++) {
            measureChild(getChildAt(i), childWidthSpec, childHeightSpec);
        }


    }

    /**
     * Set by the owning layout. Each may be null, and a null listener is skipped.
     */
    public OnAnimatorFinishedListener closeListener;
    public OnAnimatorFinishedListener openListener;
    public OnAnimatorUpdateListener updateListener;

    public void setOnCloseAnimatorFinishedListener(OnAnimatorFinishedListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setOnOpenAnimatorFinishedListener(OnAnimatorFinishedListener openListener) {
        this.openListener = openListener;
    }

    public void setOnOpenAnimatorUpdateListener(OnAnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public interface OnAnimatorFinishedListener {
        void onAnimatorFinished(CropActionView openAnimView);
    }

    public interface OnAnimatorUpdateListener {
        void onProgressUpdate(CropActionView view);
    }

}
