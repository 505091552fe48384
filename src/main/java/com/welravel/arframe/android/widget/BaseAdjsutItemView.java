/*
 * A FrameLayout base for adjust item views that only holds an AdjustType tag, which callers set
 * and read; it adds no layout or drawing of its own.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.popup.crop.AdjustType;

public class BaseAdjsutItemView extends FrameLayout {
    public AdjustType type;

    public AdjustType getType() {
        return type;
    }

    public void setType(AdjustType type) {
        this.type = type;
    }

    public BaseAdjsutItemView(@NonNull Context context) {
        super(context);
    }

    public BaseAdjsutItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAdjsutItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
