/*
 * Base for a menu with a tab indicator of groups above a horizontal list of items. initView
 * inflates the layout and wires the indicator so that tapping a title moves the indicator and
 * records selectedIndex. It then installs the adapter from createAdapter on the list. Subclasses
 * supply the adapter, the group data through setSourceGroupData, and the transparent item; the
 * base versions return null or do nothing. currentItemIndex is -1 when no item is chosen.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.adpaters.MenuGroupNavigatorAdapter;
import com.welravel.arframe.android.manages.CenterLayoutManager;

import app.carousel.adapter.BaseCropAdapter;
import app.poster.model.CheckableGroup;
import app.poster.model.DownloadItem;
import app.poster.model.GenericGroup;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 边框通用菜单界面
 *
 * @param <T> 边框数据
 * @param <P> 边框分组数据
 */
public class BaseMenuView<T extends DownloadItem, P extends CheckableGroup> extends FrameLayout {


    /**
     * Generic callback for items being chosen or released; this class only stores the listener.
     */
    public interface OnSourceSelectedListener<T> {
        void onSourceSelected(T bigImgItem);

        void onSourceDeselected(T bigImgItem);
    }


    public View rootView;


    public MagicIndicator indicator;
    public FragmentContainerHelper magicIndicatorHelper;
    public SelectScaleReyclerView recyclerView;


    public MenuGroupNavigatorAdapter<GenericGroup<T>> navigatorAdapter;

    public ArrayList<GenericGroup<T>> groupItems = new ArrayList<>();

    public OnSourceSelectedListener sourceSelectedListener;


    public ArrayList<T> dataList;
    public int selectedIndex;

    //当前选中的边框索引
    public int currentItemIndex = -1;

    /**
     * Not read or written anywhere in this class.
     */
    public int pendingIndex;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public CenterLayoutManager layoutManager;
    public  WorkWithBgViewNew workShowView;

    /**
     * Reuses the existing list instead of replacing it, so any other holder of the same list also
     * sees it emptied; a null list is created fresh.
     */
    public void clearData() {
        if (dataList == null) {
            dataList = new ArrayList<>();
        } else {
            dataList.clear();
        }
    }

    public BaseMenuView(@NonNull Context context) {
        super(context);
        initView();
    }


    public BaseMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // With attachToRoot true the inflated layout becomes this view's child, and rootView
        // refers to this view itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.crop_layout_base_menu, this, true);

        indicator = findViewById(R.id.tl_menu);
        recyclerView = rootView.findViewById(R.id.list_menu);

        // Because dataList was just emptied here, the size check below fails and currentItemIndex
        // ends at -1.
        clearData();
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setScrollPivotX(0.5f);
        navigatorAdapter = new MenuGroupNavigatorAdapter<>();
        navigatorAdapter.setOnTitleClickListener((view, position) -> {
            // magicIndicatorHelper is assigned a few lines later, but this lambda reads it only
            // when a title is tapped, after initView has finished.
            magicIndicatorHelper.handlePageSelected(position, true);
            setSelectedIndex(position);
        });

        navigator.setAdapter(navigatorAdapter);
        indicator.setNavigator(navigator);
        magicIndicatorHelper = new FragmentContainerHelper();
        magicIndicatorHelper.attachMagicIndicator(indicator);

        if (dataList.size() > 0) {
            defaultFrame = (T) dataList.get(1);
            defaultFrame.selected = true;
            currentItemIndex = 1;
        } else {
            currentItemIndex = -1;
        }


        layoutManager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(createAdapter());


    }


    /**
     * Called from the constructor through initView, so an override runs before the subclass's own
     * fields are initialized. The base returns null, which leaves the list with no adapter and
     * nothing shown.
     */
    public RecyclerView.Adapter createAdapter() {
        return null;
    }


    public void scrollToPosition(int position) {
        // Negative positions, such as the -1 "nothing selected" index, are clamped so -3 scrolls
        // to item 0.
        if (position < 0) {
            position = 0;
        }
        layoutManager.smoothScrollToPosition(recyclerView, null, position);

    }

    public int getCurrentItemIndex() {
        return currentItemIndex;
    }

    public void setSourceGroupData(List<P> data) {

    }


    public T getDefaultFrame() {
        return defaultFrame;
    }

    public T getTransparentData() {
        return null;
    }

    public T defaultFrame;

    public void onItemSelected(BaseCropAdapter.BaseViewHolder viewHolder, int position, T data) {

        // Only the list's highlighted position changes; currentItemIndex and the listener are left
        // untouched.
        recyclerView.setSelectedPosition(position);



    }

    public void setSourceSelectedListener(OnSourceSelectedListener sourceSelectedListener) {
        this.sourceSelectedListener = sourceSelectedListener;
    }

    /**
     * Stores the view the menu works with; the base class only keeps the reference.
     */
    public void setWorkShowView(WorkWithBgViewNew bgRepaintEditText) {
        workShowView = bgRepaintEditText;
    }
}
