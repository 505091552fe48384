/*
 * Colour menu with tabs of colour groups: a fixed set of built-in gradients is merged with server
 * groups, a transparent entry leads each group, and one selected item is tracked across tabs. It
 * relies on state from BaseMenuView. groupItems holds the groups, selectedIndex is the tab shown,
 * pendingIndex is the group holding the selection, currentItemIndex is the item within it, and
 * defaultFrame is that item. setSourceGroupData rebuilds all of this through clearData, and tab
 * changes and clicks then keep these indices in step with the adapter and the selection listener.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.model.CropColor;
import com.welravel.arframe.android.net.model.ColorGroupListBean;

import app.carousel.adapter.BaseCropAdapter;
import app.carousel.adapter.CropColorAdapter;
import app.poster.model.GenericGroup;
import app.poster.model.SourceType;

import java.util.ArrayList;
import java.util.List;

public class ColorMenuView extends BaseMenuView<CropColor, ColorGroupListBean> implements BaseCropAdapter.OnItemClickListener<CropColor>{
    /**
     * Set in createAdapter. setSelectedIndex, onItemClick and setSourceGroupData all read it.
     */
    public CropColorAdapter adapter;
    /**
     * Built in clearData and inserted at position 0 of every group.
     */
    public CropColor transparentData;

    public ColorMenuView(@NonNull Context context) {
        super(context);
    }

    public ColorMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        adapter= new CropColorAdapter(getContext(), dataList);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    public void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
        adapter.setItems(groupItems.get(index).getItems());
        // When the shown tab is not the group holding the selection, the list starts from the top;
        // otherwise it scrolls back to the selected item.
        if (pendingIndex != index) {
            scrollToPosition(0);
        } else {
            scrollToPosition(currentItemIndex);
            recyclerView.getLayoutManager().findViewByPosition(currentItemIndex);
        }
    }

    /**
     * 获取透明色数据
     */
    @Override
    public CropColor getTransparentData() {
        // A new object is made on each call, so each clearData produces a fresh transparent entry.
        CropColor colour = new CropColor(R.mipmap.start_colour_transparent, false, "null");
        colour.iconOnly = true;
        colour.name = "color20200000001";
        return colour;
    }

    /**
     * Rebuilds the built-in gradient list. Their names are matched against server entries in
     * setSourceGroupData.
     */
    @Override
    public void clearData() {
        super.clearData();
        // dataList is refilled with eight built-in two-colour gradients, each running from (0,0)
        // to (1,1) with drawType 1. They reach the groups only later, in setSourceGroupData.
        dataList = new ArrayList<>();
        transparentData = getTransparentData();
        {
            String colorGb = "#92CBF9,#6970D2";
            CropColor colour = new CropColor(colorGb, false, 1);
            colour.name = "color20200616030";
            colour.startXCoordinate = "0.0";
            colour.startYCoordinate = "0.0";

            colour.endXCoordinate = "1.0";
            colour.endYCoordinate = "1.0";
            dataList.add(colour);
            CropColor colour2 = new CropColor("#A9CCF0,#234F92", false, 1);
            colour2.name = "color20200616032";
            colour2.startXCoordinate = "0.0";
            colour2.startYCoordinate = "0.0";

            colour2.endXCoordinate = "1.0";
            colour2.endYCoordinate = "1.0";

            dataList.add(colour2);
            CropColor colour4 = new CropColor("#84B4D0,#2D4A68", false, 1);
            colour4.name = "color20200616028";
            colour4.startXCoordinate = "0.0";
            colour4.startYCoordinate = "0.0";
            colour4.endXCoordinate = "1.0";
            colour4.endYCoordinate = "1.0";
            dataList.add(colour4);

            CropColor colour5 = new CropColor("#5882AD,#2B435C", false, 1);
            colour5.name = "color20200616027";
            colour5.startXCoordinate = "0.0";
            colour5.startYCoordinate = "0.0";
            colour5.endXCoordinate = "1.0";
            colour5.endYCoordinate = "1.0";
            dataList.add(colour5);

            CropColor colour6 = new CropColor("#CFA78C,#729ABB", false, 1);
            colour6.name = "color20200616026";
            colour6.startXCoordinate = "0.0";
            colour6.startYCoordinate = "0.0";
            colour6.endXCoordinate = "1.0";
            colour6.endYCoordinate = "1.0";
            dataList.add(colour6);

            CropColor colour8 = new CropColor("#A8C3CC,#637DA3", false, 1);
            colour8.name = "color20200616031";
            colour8.startXCoordinate = "0.0";
            colour8.startYCoordinate = "0.0";
            colour8.endXCoordinate = "1.0";
            colour8.endYCoordinate = "1.0";
            dataList.add(colour8);

            CropColor colour9 = new CropColor("#91D0D3,#806DA4", false, 1);
            colour9.name = "color20200616025";
            colour9.startXCoordinate = "0.0";
            colour9.startYCoordinate = "0.0";
            colour9.endXCoordinate = "1.0";
            colour9.endYCoordinate = "1.0";
            dataList.add(colour9);

            CropColor colour10 = new CropColor("#6A76B5,#E8B3AA", false, 1);
            colour10.name = "color20200616029";
            colour10.startXCoordinate = "0.0";
            colour10.startYCoordinate = "0.0";
            colour10.endXCoordinate = "1.0";
            colour10.endYCoordinate = "1.0";
            dataList.add(colour10);
        }
    }

    public CropColor getDefaultColor() {
        return defaultFrame;
    }


    @Override
    public void onItemClick(BaseCropAdapter cropAdapter, BaseCropAdapter.BaseViewHolder holder, int position, CropColor data) {
        // A second tap on the selected item while its group is shown reports deselection of
        // defaultFrame and leaves the indices unchanged.
        if (currentItemIndex == position && selectedIndex == pendingIndex) {
            if (sourceSelectedListener != null) {
                sourceSelectedListener.onSourceDeselected(defaultFrame);
            }
            return;
        }

        // When the old selection sits in a group other than the shown tab, its selected flag is
        // cleared directly in groupItems, because that group's items are not in the adapter.
        if (pendingIndex != selectedIndex) {
            ((CropColor) groupItems.get(pendingIndex).getItems().get(currentItemIndex)).selected = false;
        }
        // The clicked item in the shown tab becomes the selection, so pendingIndex moves to
        // selectedIndex.
        currentItemIndex = position;
        pendingIndex = selectedIndex;
        int tab = groupItems.get(pendingIndex).count;
        onItemSelected(holder, position, data);
        List<CropColor> adapterItems = adapter.getItems();
        defaultFrame = adapterItems.get(currentItemIndex);
        // The listener is notified and the list scrolled only for a position inside the adapter's
        // items.
        if (position >= 0 && position < adapterItems.size()) {
            if (sourceSelectedListener != null) {
                sourceSelectedListener.onSourceSelected(data);
                scrollToPosition(position);
            }
        }
    }

    @Override
    public void onItemSelected(BaseCropAdapter.BaseViewHolder holder, int position, CropColor result) {
        super.onItemSelected(holder, position, result);
    }


    @Override
    public void setSourceGroupData(List<ColorGroupListBean> cropSourceList) {
        // This is a full rebuild: groups and built-ins are reset before merging, so repeated calls
        // do not accumulate entries.
        groupItems.clear();
        clearData();

        if (cropSourceList != null && cropSourceList.size() > 0) {
            List<Integer> posList = new ArrayList<>();
            // The first pass records the indices of groups whose source list is empty; the
            // caller's list is then changed in place.
            for (int i = 0; i < cropSourceList.size(); i++) {
                ColorGroupListBean cropGroupBean = cropSourceList.get(i);
                if (cropGroupBean.getSourceList().size() == 0) {
                    posList.add(i);
                }
            }
            // 移除空分组，已移除的个数抵消后面位置的偏移
            for (int i = 0; i < posList.size(); i++) {
                // Example: empty groups at 1 and 3 remove index 1, then index 3-1=2, which is
                // where the old index 3 has moved.
                cropSourceList.remove(posList.get(i) - i);
            }
        }


        // With no usable server groups, a single local group holds the transparent entry followed
        // by the built-ins.
        if (cropSourceList == null || cropSourceList.size() == 0) {
            GenericGroup group = new GenericGroup();
            group.name = "渐变";
            dataList.add(0,transparentData);
            group.setItems(dataList);
            groupItems.add(group);
        } else {
            // Working copy of the built-ins, so claimed entries can be struck out without touching
            // dataList.
            List<CropColor> list = (List<CropColor>) ((ArrayList<CropColor>) dataList).clone();
            List<CropColor> removeList = new ArrayList<>();
            for (ColorGroupListBean cropGroupBean : cropSourceList) {
                GenericGroup group = new GenericGroup();
                group.count = cropGroupBean.getGroupId();
                group.name = cropGroupBean.getGroupName();
                cropGroupBean.isChecked();
                List<CropColor> items = new ArrayList<>();
                for (ColorGroupListBean.SourceListBean bean : cropGroupBean.getSourceList()) {
                    CropColor frame = CropColor.fromColorGroupBean(bean);
                    boolean add = false;
                    // A server entry whose name matches a built-in takes the local colour and
                    // drawType. Any other entry is prepared through prepareLocal.
                    for (CropColor model : list) {
                        // TextUtils.equals treats two null names as equal. Because of the break,
                        // the first built-in with a matching name wins.
                        if (TextUtils.equals(frame.name,
                                model.name)) {
                            frame.sourceType = SourceType.LOCAL;
                            frame.setColour(model.colour);
                            frame.drawType = model.drawType;
                            frame.drawType = 1;
                            removeList.add(model);

                            add = true;
                            break;
                        }
                    }
                    if (!add) {
                        frame.prepareLocal(getContext());
                    }
                    items.add(frame);
                }
                // The same transparentData object goes into every group, so its selected flag is
                // shared among them.
                items.add(0,transparentData);
                group.setItems(items);
                groupItems.add(group);

            }
            // Built-ins that no server entry claims are inserted into the first group right after
            // the transparent entry. For example, [T, a, b] with leftovers x and y becomes [T, x,
            // y, a, b].
            list.removeAll(removeList);
            if (list.size() > 0) {
                groupItems.get(0).getItems().addAll(1, list);
            }


        }

        // Clamps the previous group index to the new group count, so with 3 groups 5 becomes 2 and
        // -1 becomes 0. This lets a selection survive a reload where possible.
        pendingIndex = pendingIndex < 0 ? 0 : (pendingIndex >= groupItems.size() ? groupItems.size() - 1 : pendingIndex);

        groupItems.get(pendingIndex).checked = true;

        navigatorAdapter.setItems(groupItems);
        magicIndicatorHelper.handlePageSelected(pendingIndex);

        List<CropColor> items = groupItems.get(pendingIndex).getItems();

        // Clamped the same way against the group's size. Every group holds at least the
        // transparent entry, so the list is never empty here.
        currentItemIndex = currentItemIndex < 0 ? 0 : (currentItemIndex >= items.size() ? items.size() - 1 : currentItemIndex);

        items.get(currentItemIndex).selected=true;
        defaultFrame = items.get(currentItemIndex);
        adapter.setItems(items);
        scrollToPosition(currentItemIndex);

    }

}
