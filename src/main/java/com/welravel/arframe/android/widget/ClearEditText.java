/*
 * Text field that shows a clear icon at its right end while it has focus and holds text, and a tap
 * on that icon empties the field and removes any error. init registers the view as its own touch,
 * focus and text listener. The overridden setters only store an outside listener in a field, so
 * outside listeners run after the built-in handling instead of replacing it.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.welravel.arframe.android.R;

/**
 * 带清除按钮的输入框
 */
public class ClearEditText extends AppCompatEditText implements View.OnTouchListener,
        View.OnFocusChangeListener, TextWatcher {

    /**
     * Wrapped copy of the close icon. Its visible flag is what onTouch checks before treating a
     * tap as a clear.
     */
    public Drawable clearDrawable;    //删除按钮的引用
    public OnTouchListener touchListener;
    public OnFocusChangeListener focusChangeListener;

    public ClearEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Runs from each constructor. It tints the icon with the hint colour, gives it square bounds
     * of its intrinsic height, and hides it. It then calls the super setters directly, because the
     * overridden ones only store listeners.
     */
    public final void init(Context context) {
        //删除图标按提示文字颜色着色
        Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_close_10dp);
        clearDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(clearDrawable, getCurrentHintTextColor());
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicHeight(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }


    /**
     * Keeps the caller's listener for onFocusChange to forward to, so this view stays registered
     * as the real focus listener.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        this.focusChangeListener = l;
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, hasFocus);
        }
    }


    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Icon visibility follows text length only while focused, so text set on an unfocused
        // field keeps the icon hidden.
        if (isFocused()) {
            this.setClearIconVisible(s.length() > 0);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // 点击右侧删除图标时清空输入内容
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        // The hit zone runs from the icon's left edge to the view's right edge: with width 600,
        // right padding 20 and a 30px icon, any x above 550 counts. The whole gesture is consumed
        // there, but the text is cleared only on ACTION_UP.
        if (clearDrawable.isVisible() && x > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                setText("");
            }
            return true;
        }

        // Touches outside the zone go to the outside listener, whose return value decides whether
        // the event is consumed.
        if (touchListener != null && touchListener.onTouch(view, motionEvent)) {
            return true;
        }
        return false;

    }


    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    //设置删除图片
    private void setClearIconVisible(boolean visible) {
        // Records visibility on the drawable for onTouch, then replaces only the right compound
        // drawable and keeps the left, top and bottom ones.
        clearDrawable.setVisible(visible, false);
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1],
                visible ? clearDrawable : null, drawables[3]);
    }

}
