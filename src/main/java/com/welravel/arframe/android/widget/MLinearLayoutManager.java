/*
 * LinearLayoutManager subclass that has only the XML inflation constructor and passes context,
 * attributes and style values to the parent.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MLinearLayoutManager extends LinearLayoutManager {
    public MLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
