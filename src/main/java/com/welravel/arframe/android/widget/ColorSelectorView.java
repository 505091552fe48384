/*
 * Horizontal colour picker with a title. The shown list starts with a fixed no-colour entry,
 * optionally preceded by an original colour, followed by the caller's colours. Data comes in
 * through resetData or resetDataWithOrigin, or through the set wrappers that also mark a
 * selection. Taps go out through the adapter's colour listener, which highlights the item in the
 * recycler, notifies ItemSelectedListener and scrolls to it. initView runs from every constructor
 * and creates the adapter, views and empty entry that the setters use.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.manages.CenterLayoutManager;
import com.welravel.arframe.android.model.CropColor;

import app.carousel.adapter.ColorSwatchAdapter;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectorView extends BaseAdjsutItemView {
    public View rootView;
    /**
     * Backing list handed to the adapter; each reset clears and refills it in place.
     */
    public ArrayList<CropColor> colors;
    public ColorSwatchAdapter adapter;
    public TextView titleView;
    public ColorSelectorView.ItemSelectedListener itemSelectedListener;
    public SelectScaleReyclerView recyclerView;
    public CenterLayoutManager layoutManager;
    /**
     * Kept so each reset can apply it to titleView again.
     */
    public String title;
    public CropColor emptyColor;

    public ColorSelectorView(@NonNull Context context) {
        super(context);
        initView();

    }


    public ColorSelectorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorSelectorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    //重置数据
    public void resetData(List<CropColor> datas) {
        colors.clear();
        // Index 0 is the empty entry here, which updateSelection treats as the no-colour choice
        // when position 0 is passed.
        colors.add(emptyColor);
        colors.addAll(datas);
        titleView.setText(title);
        adapter.setColors(colors);
    }

    //重置数据
    public void resetDataWithOrigin(List<CropColor> datas, CropColor originColor) {
        colors.clear();
        // A null origin is skipped, leaving the empty entry first as in resetData.
        if (originColor != null)
            colors.add(originColor);
        colors.add(emptyColor);
        colors.addAll(datas);
        titleView.setText(title);
        adapter.setColors(colors);
    }


    /**
     * 初始化控件
     */
    public void initView() {
        // initData runs first so colors exists, and the empty entry is built before the adapter is
        // created.
        initData();
        emptyColor = new CropColor(R.mipmap.start_color_none, false, "null");
        emptyColor.iconOnly = true;

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_color, this, true);
        titleView = rootView.findViewById(R.id.tv_title);
        recyclerView = rootView.findViewById(R.id.menu_recyclerView);
        layoutManager = new CenterLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        adapter = new ColorSwatchAdapter(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setColorListener((position, view, showView, data) -> {
            // Highlights first, then notifies the outside listener, then smooth-scrolls the layout
            // manager to the tapped position.
            updateSelectedPosition(view, showView,position, data);
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(position, view, data);
            }
            layoutManager.smoothScrollToPosition(recyclerView, null, position);
        });

    }


    /**
     * 初始化数据
     */
    public void initData() {
        colors = new ArrayList<>();
    }


    public void setDataAndSelect(List<CropColor> datas, int defaultPos) {
        // Null or empty input leaves the current list and selection unchanged.
        if (datas != null && datas.size() > 0) {
            resetData(datas);
            updateSelection(defaultPos);
        }
    }

    public void setDataWithColorAndSelect(List<CropColor> datas, int defaultPos, CropColor colour) {
        if (datas != null && datas.size() > 0) {
            resetDataWithOrigin(datas, colour);
            updateSelection(defaultPos);
        }
    }

    public void setTitleAndData(String title, List<CropColor> datas) {
        // Stored as well as shown, so later resets keep the same title.
        this.title = title;
        titleView.setText(title);
        if (datas != null && datas.size() > 0) {
            resetData(datas);
        }
    }


    //更新选中位置
    public void updateSelection(int defaultPos) {
        // An out-of-range position marks nothing, but the rest still runs. Position 0 clears every
        // other flag and scrolls to the start. Any other position clears only the first entry, so
        // flags elsewhere stay as they were.
        if (adapter.getColors().size() > defaultPos)
            ((CropColor) adapter.getColors().get(defaultPos)).selected = true;
        if (defaultPos == 0) {
            for (int i = 1; i < adapter.getColors().size(); i++) {
                ((CropColor) adapter.getColors().get(i)).selected = false;
            }
            layoutManager.smoothScrollToPosition(recyclerView, null, 0);
        } else {
            ((CropColor) adapter.getColors().get(0)).selected = false;
        }
    }

    /**
     * 更新选中的item
     */
    public void updateSelectedPosition(View view, ImageView viewHolder, int position, CropColor data) {
        // The highlight is delegated to the recycler view by position alone.
        recyclerView.setSelectedPosition(position);
    }

    public void setItemSelectedListener(ColorSelectorView.ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public interface ItemSelectedListener {
        void onItemSelected(int position, View itemView, CropColor data);
    }
}
