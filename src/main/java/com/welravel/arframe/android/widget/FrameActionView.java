/*
 * Menu tab that shows an icon and, when selected, a label over a rounded black background. Its
 * state changes through two 200 ms animators that both drive onAnimationUpdate: opening grows the
 * background from the icon area to the full width while fading the label in and shifting it right,
 * and closing runs the reverse. selected only flips in onAnimationEnd, after which the matching
 * finish listener is told; the update listener also gets each open frame. The sizes used by the
 * animation are cached in onMeasure, so they are zero until the view has been measured.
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
import android.widget.TextView;

import com.welravel.arframe.android.R;

public class FrameActionView extends FrameLayout implements ValueAnimator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    public TextView labelView;//文字
    public ImageView iconView;//图标

    public AnimatorFinishedListener openFinishedListener;//打开动画监听
    public AnimatorFinishedListener closeFinishedListener;//关闭动画监听

    public OpenAnimatorUpdateListener openUpdateListener;//打开动画更新监听

    public int normalIconRes;//未选中图标
    public int selectedIconRes;//选中图标

    /**
     * Reports the committed state, which keeps its old value for the whole length of a running
     * animation.
     */
    public boolean getSelected() {
        return selected;
    }

    public ValueAnimator closeAnimator;//关闭动画
    public ValueAnimator openAnimator;//打开动画

    public float cornerRadius;//圆角半径
    public String labelText;//标题
    public boolean selected;//选中状态
    /**
     * One drawable serves both animators; its alpha and bounds are changed on every frame rather
     * than replaced.
     */
    public GradientDrawable backgroundDrawable;//背景图

    // Full width of the view (in pixels)
    public int fullWidth;
    // Full height of the view (in pixels)
    public int fullHeight;
    // Padding left (if any, in pixels)
    public int paddingLeft;

    // Size of icon image
    public int iconSize;
    // Padding offset to apply to the label
    public float labelPaddingLeft;

    public FrameActionView(Context context) {
        this(context, null);
    }

    public FrameActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
        initAnimators();
    }

    // 读取控件属性，初始化背景图，尺寸
    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray types =
                context.obtainStyledAttributes(attrs, R.styleable.FrameActionView);
        // Attributes are read by position within the FrameActionView styleable: 0 selected icon, 1
        // normal icon, 2 corner radius, 3 initial selected flag, 4 label; missing ones fall back
        // to 0, false or null.
        cornerRadius = types.getDimension(2, 0);
        selectedIconRes = types.getResourceId(0, 0);
        normalIconRes = types.getResourceId(1, 0);
        labelText = types.getString(4);
        selected = types.getBoolean(3, false);
        types.recycle();
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(cornerRadius);
        backgroundDrawable.setColor(0xFF000000);
        iconSize = (int) getResources().getDimension(R.dimen.size_41);
        labelPaddingLeft = getResources().getDimension(R.dimen.size_19);
    }

    // 加载布局文件，初始化状态
    public final void initView(Context context) {
        View contentView =
                LayoutInflater.from(context).inflate(R.layout.layout_rightside_item, this);
        iconView = contentView.findViewById(R.id.viv_icon);
        labelView = contentView.findViewById(R.id.viv_label);
        labelView.setText(labelText);
        // The initial look is applied at once, without animating; unselected tabs get a
        // transparent color background.
        if (selected) {
            setBackground(backgroundDrawable);
            iconView.setImageResource(selectedIconRes);
            labelView.setVisibility(VISIBLE);
        } else {
            setBackgroundColor(0);
            iconView.setImageResource(normalIconRes);
            labelView.setVisibility(GONE);
        }
    }

    // 初始化动画，绑定监听（对象是自身所以直接this了）
    public final void initAnimators() {
        // Both animators run 0 to 1; onAnimationUpdate and onAnimationEnd tell them apart by
        // identity, not by value.
        openAnimator = ValueAnimator.ofFloat(0F, 1F).setDuration(200);
        closeAnimator = ValueAnimator.ofFloat(0F, 1F).setDuration(200);
        openAnimator.addListener(this);
        openAnimator.addUpdateListener(this);
        closeAnimator.addListener(this);
        closeAnimator.addUpdateListener(this);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (animation == openAnimator) {
            // Switching to the selected icon, background and visible label at the start lets the
            // label and background fade in from the first frame.
            showSelectedState();
        }
    }

    // 动画更新回调
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final float animatedValue = animation.getAnimatedFraction();
        if (animation == openAnimator) {
            int alpha = (int) (animatedValue * Color.alpha(0xFF000000));//动画进度 * 不透明度

            backgroundDrawable.mutate().setAlpha(alpha);
            // With paddingLeft 20, iconSize 40 and fullWidth 200, the bounds run 20 to 60 at
            // fraction 0, 10 to 130 at 0.5 and 0 to 200 at 1, with alpha 0, 127 and 255.
            backgroundDrawable.mutate().setBounds((int) ((1 - animatedValue) * paddingLeft),
                    0, paddingLeft + iconSize + (int) (animatedValue * (fullWidth - paddingLeft - iconSize)),
                    fullHeight); // 背景从图标区域向两侧展开

            int padding = (int) (animatedValue * labelPaddingLeft);//label 左侧偏移

            labelView.setAlpha(animatedValue);
            labelView.setPadding(padding, 0, 0, 0);

            if (openUpdateListener != null) {
                openUpdateListener.onOpenAnimatorUpdate(this);
            }
        }

        if (animation == closeAnimator) {
            // Close uses the same formulas with 1 - fraction, so it retraces the open in reverse
            // and ends with the background over the icon only, fully transparent.
            int alpha = (int) ((1 - animatedValue) * Color.alpha(0xFF000000));
            backgroundDrawable.mutate().setAlpha(alpha);
            backgroundDrawable.mutate().setBounds((int) (animatedValue * paddingLeft),
                    0, paddingLeft + iconSize + (int) ((1 - animatedValue) * (fullWidth - paddingLeft - iconSize)), fullHeight);
            int padding = (int) ((1 - animatedValue) * labelPaddingLeft);

            labelView.setAlpha(1 - animatedValue);
            labelView.setPadding(padding, 0, 0, 0);
        }
    }

    // Get the ImageView
    public View getIconIv() {
        return iconView;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cached for onAnimationUpdate, which uses them to size the background.
        fullWidth = getMeasuredWidth();
        fullHeight = getMeasuredHeight();
        paddingLeft = getPaddingLeft();

        final int mode1 = MeasureSpec.getMode(widthMeasureSpec);
        final int mode2 = MeasureSpec.getMode(heightMeasureSpec);

        // Children are remeasured with this view's final size in the incoming modes.
        final int width = MeasureSpec.makeMeasureSpec(fullWidth, mode1);
        final int height = MeasureSpec.makeMeasureSpec(fullHeight, mode2);

        // Measure each child with the full dimensions
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, width, height);
        }
    }

    public void playOpenAnimation() {
        // Open starts only from the unselected state and never while already running, so a second
        // call during a run is ignored.
        if (!openAnimator.isRunning()&&!selected) {
            Log.e("menu", "openWithAnim: 执行打开动画");
            openAnimator.start();
        }
    }

    public void playCloseAnimation() {
        // Close starts only from the selected state, so closing a tab that is not selected does
        // nothing and sends no finish callback.
        if (!closeAnimator.isRunning()&&selected) {
            Log.e("menu", "openWithAnim: 执行关闭动画");
            closeAnimator.start();
        }
    }

    public void showSelectedState() {
        // The background left by resetToNormal or by the unselected start is a color, so the
        // gradient is put back; one already in place is kept.
        if (!(this.getBackground() instanceof GradientDrawable)) {
            this.setBackground(backgroundDrawable);
        }
        iconView.setImageResource(selectedIconRes);
        labelView.setVisibility(VISIBLE);
    }

    public void resetToNormal() {
        this.setBackgroundColor(0);
        iconView.setImageResource(normalIconRes);
        labelView.setVisibility(GONE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation == openAnimator) {
            // The state is committed before the listener runs, so code reacting to the finish
            // already sees the new value from getSelected.
            selected = true;
            Log.e("menu", "onAnimationEnd: 打开动画执行完毕");
            if (openFinishedListener != null) {
                openFinishedListener.onAnimatorFinished(this);
            }
        }
        if (animation == closeAnimator) {
            selected = false;
            Log.e("menu", "onAnimationEnd: 关闭动画执行完毕");
            // The normal look replaces the faded gradient, which showSelectedState puts back on
            // the next open.
            resetToNormal();
            if (closeFinishedListener != null) {
                closeFinishedListener.onAnimatorFinished(this);
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /* All below is about Animator listeners' stuff **/

    public void setOnCloseAnimatorFinishedListener(
            AnimatorFinishedListener listener) {
        closeFinishedListener = listener;
    }

    public void setOnOpenAnimatorFinishedListener(
            AnimatorFinishedListener listener) {
        openFinishedListener = listener;
    }

    public void setOnOpenAnimatorUpdateListener(OpenAnimatorUpdateListener listener) {
        openUpdateListener = listener;
    }

    public interface AnimatorFinishedListener {
        void onAnimatorFinished(FrameActionView view);
    }

    public interface OpenAnimatorUpdateListener {
        void onOpenAnimatorUpdate(FrameActionView view);
    }
}
