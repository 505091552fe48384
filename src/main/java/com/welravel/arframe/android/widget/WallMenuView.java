/*
 * Builds and drives a tabbed menu of wall textures on top of BaseMenuView. clearData seeds
 * dataList with six bundled textures, and setSourceGroupData merges the downloaded groups with
 * them: a remote wall whose name matches a bundled one reuses the bundled file, bundled walls with
 * no match go into the first group, and every group starts with the transparent entry. The
 * inherited selectedIndex (tab on screen), pendingIndex (tab holding the chosen wall) and
 * currentItemIndex (chosen wall within that tab) are shared by setSelectedIndex, onItemClick and
 * setSourceGroupData. Selection changes go to sourceSelectedListener, and defaultFrame holds the
 * chosen wall.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.model.CropWall;
import com.welravel.arframe.android.net.model.WallGroupListBean;

import app.carousel.adapter.BaseCropAdapter;
import app.carousel.adapter.CropWallAdapter;
import app.imaging.ColorHelper;
import app.poster.model.GenericGroup;
import app.poster.model.SourceType;
import app.ripple.media.ColorSampler;

import java.util.ArrayList;
import java.util.List;

public class WallMenuView extends BaseMenuView<CropWall, WallGroupListBean> implements BaseCropAdapter.OnItemClickListener<CropWall> {
    /**
     * Created in createAdapter. setSelectedIndex, onItemClick and setSourceGroupData all call into
     * it, so createAdapter must have run before any of them.
     */
    public CropWallAdapter adapter;
    /**
     * Rebuilt on each clearData call and put at index 0 of every group, so real textures in a
     * group start at position 1.
     */
    public CropWall transparentWall;
    /**
     * Set once the user taps a wall. setSourceGroupData then keeps the old currentItemIndex,
     * clamped to the group size, instead of resetting it to 0. Nothing shown here sets it back to
     * false.
     */
    public boolean userSelected = false; //是否被用户选中过
    public WallMenuView(@NonNull Context context) {
        super(context);
    }

    public WallMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WallMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public RecyclerView.Adapter<?> createAdapter() {
        // The adapter starts on dataList. setSelectedIndex and setSourceGroupData later replace
        // its items with one group's list.
        adapter = new CropWallAdapter(getContext(), dataList);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    public void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
        adapter.setItems(groupItems.get(index).getItems());
        // If the tab on screen is not the one holding the chosen wall, the list starts from the
        // top. Otherwise the chosen wall is scrolled back into view.
        if (pendingIndex != index) {
            scrollToPosition(0);
        } else {
            scrollToPosition(currentItemIndex);
            recyclerView.getLayoutManager().findViewByPosition(currentItemIndex);
        }
    }

    @Override
    public void clearData() {
        // After the superclass clears its data, a new transparent entry is made and dataList is
        // filled again with the six bundled walls. setSourceGroupData matches remote sources
        // against these names.
        super.clearData();
        transparentWall = getTransparentData();
        CropWall item = new CropWall(R.drawable.crop_wall_item_big_1, "crop_wall_item_big_1.jpg", false);
        item.name = "wall20200616021";
        dataList.add(item);
        item = new CropWall(R.drawable.crop_wall_item_big_2, "crop_wall_item_big_2.jpg", false);
        item.name = "wall20200616019";
        dataList.add(item);
        item = new CropWall(R.drawable.crop_wall_item_big_3, "crop_wall_item_big_3.jpg", false);
        item.name = "wall20200616027";
        dataList.add(item);
        item = new CropWall(R.drawable.crop_wall_item_big_4, "crop_wall_item_big_4.jpg", false);
        item.name = "wall20200616025";
        dataList.add(item);
        item = new CropWall(R.drawable.crop_wall_item_big_5, "crop_wall_item_big_5.jpg", false);
        item.name = "wall20200616033";
        dataList.add(item);
        item = new CropWall(R.drawable.crop_wall_item_big_6, "crop_wall_item_big_6.jpg", false);
        item.name = "wall20200616030";
        dataList.add(item);
    }

    @Override
    public int getCurrentItemIndex() {
        return currentItemIndex;
    }

    public CropWall getDefaultWall() {
        return defaultFrame;
    }

    @Override
    public void onItemClick(BaseCropAdapter adapter, BaseCropAdapter.BaseViewHolder holder, int position, CropWall data) {
        // Tapping the wall that is already chosen, in the tab that holds it, counts as a deselect.
        // The listener gets the current wall, and all indices stay unchanged.
        if (currentItemIndex == position && pendingIndex == selectedIndex) {
            // 取消选择
            if (sourceSelectedListener != null) {
                sourceSelectedListener.onSourceDeselected(defaultFrame);
            }
        } else {
            // When the choice moves in from another tab, the wall chosen there is hidden first.
            if (pendingIndex != selectedIndex) {
                CropWall lastFrame = groupItems.get(pendingIndex).getItems().get(currentItemIndex);
                lastFrame.visible = false;
            }
            userSelected = true;
            // The chosen wall now lives in the tab on screen, so pendingIndex follows
            // selectedIndex.
            currentItemIndex = position;
            pendingIndex = selectedIndex;
            int newIndex = groupItems.get(pendingIndex).count;
            onItemSelected(holder, position, data);
            List<CropWall> items = this.adapter.getItems();
            defaultFrame = items.get(currentItemIndex);
            // Only a position inside the adapter's list is scrolled to, stored as defaultFrame
            // (replacing the value read just above) and reported through onSourceSelected.
            if (position >= 0 && position < items.size()) {
                scrollToPosition(position);
                defaultFrame = data;
                if (sourceSelectedListener != null) {
                    sourceSelectedListener.onSourceSelected(data);
                }
            }
        }
    }

    @Override
    public void setSourceGroupData(List<WallGroupListBean> orgGroupItems) {
        // Rebuilds groupItems from scratch. clearData also refills dataList with the bundled
        // walls, so each call starts from the same local set.
        groupItems.clear();
        clearData();
        if (orgGroupItems != null && orgGroupItems.size() > 0) {
            // Groups with an empty source list are dropped, and the caller's list is changed in
            // place. Indices are collected first and then removed from the end, so earlier
            // removals don't shift later ones. For example, empty groups at 1 and 3 are removed as
            // 3, then 1.
            List<Integer> removeIndex = new ArrayList<>();//记录需要移除的组索引
            for (int i = 0; i < orgGroupItems.size(); i++) {
                if (orgGroupItems.get(i).getSourceList().size() == 0) {// 某个类型下无素材资源，同样不显示
                    removeIndex.add(i);
                    continue;
                }
            }
            for (int i = removeIndex.size() - 1; i >= 0; i--) {
                // The cast to int selects remove by index, not remove by object.
                orgGroupItems.remove((int) removeIndex.get(i));
            }
        }
        if (orgGroupItems != null && orgGroupItems.size() != 0) {
            // Matching works on a clone of dataList, so bundled walls can be struck off without
            // changing dataList itself.
            List<CropWall> localData = (List<CropWall>) dataList.clone();
            List<CropWall> removeData = new ArrayList<>();
            for (WallGroupListBean groupsListBean : orgGroupItems) {
                GenericGroup<CropWall> group = new GenericGroup<>();
                // The group id is kept in the group's count field.
                group.count = groupsListBean.getGroupId();
                group.name = groupsListBean.getGroupName();
                groupsListBean.isChecked();
                List<CropWall> items = new ArrayList<>();
                for (WallGroupListBean.SourceListBean listBean : groupsListBean.getSourceList()) {
                    CropWall wall = CropWall.fromSource(listBean);
                    boolean exist = false;
                    // On a name match the remote wall takes the bundled index and image path and
                    // is marked local and downloaded (downloadState 1). The bundled entry is
                    // queued for removal. Only the first match is used.
                    for (CropWall item : localData) {
                        if (TextUtils.equals(wall.name, item.name)) {
                            // 已包含，更新数据
                            exist = true;
                            wall.sourceType = SourceType.LOCAL;
                            wall.index = item.index;
                            wall.imagePath = item.imagePath;
                            wall.downloadState = 1;
                            removeData.add(item);
                            break;
                        }
                    }
                    if (!exist) {
                        // Walls with no bundled match go through prepareLocal instead.
                        wall.prepareLocal(getContext());
                    }
                    items.add(wall);
                }
                // The same transparent object heads every group.
                items.add(0, transparentWall);
                group.setItems(items);
                groupItems.add(group);
            }
            // Bundled walls left unmatched go into the first group right after the transparent
            // entry. For example, with 6 bundled walls and 2 matched, the other 4 land at
            // positions 1 to 4.
            localData.removeAll(removeData);
            if (localData.size() > 0) {
                groupItems.get(0).getItems().addAll(1, localData);
            }
        } else {
            // With no usable remote groups, one group is built on dataList itself with the
            // transparent entry in front, so the bundled walls are shown directly.
            GenericGroup<CropWall> group = new GenericGroup<>();
            group.name = "纹理";
            dataList.add(0, transparentWall);
            group.setItems(dataList);
            groupItems.add(group);
        }
        // Clamps pendingIndex into the range of groups. For example, with 3 groups, -1 becomes 0
        // and 5 becomes 2.
        pendingIndex = pendingIndex < 0 ? 0 : (pendingIndex >= groupItems.size() ? groupItems.size() - 1 : pendingIndex);
        GenericGroup<CropWall> group = groupItems.get(pendingIndex);
        group.checked = true;
        navigatorAdapter.setItems(groupItems);
        magicIndicatorHelper.handlePageSelected(pendingIndex);
        // This local list shadows the field and refers to the first group's items. Both branches
        // above give it at least two entries, so index 1 exists.
        List<CropWall> dataList = groupItems.get(0).getItems();
        // If the first real wall of the first group is remote and not downloaded, the first wall
        // that is local or downloaded is moved to position 1 of the first group. The search goes
        // group by group and skips each transparent entry at 0. This way the first group opens on
        // a usable wall whenever one exists.
        if (dataList.get(1).sourceType == SourceType.REMOTE && dataList.get(1).downloadState != 1) {
            int groupIndex = -1, dataIndex = -1;
            for (int i = 0; i < groupItems.size(); i++) {
                List<CropWall> groupWall = groupItems.get(i).getItems();
                for (int j = 1; j < groupWall.size(); j++) {
                    CropWall wall = groupWall.get(j);
                    if (wall.sourceType == SourceType.LOCAL || wall.downloadState == 1) {
                        groupIndex = i;
                        dataIndex = j;
                        break;
                    }
                }
                if (groupIndex != -1 && dataIndex != -1) {
                    break;
                }
            }
            if (groupIndex != -1 && dataIndex != -1) {
                CropWall cropWall = groupItems.get(groupIndex).getItems().remove(dataIndex);
                groupItems.get(0).getItems().add(1, cropWall);
            }
        }
        // 更新索引
        List<CropWall> items = groupItems.get(pendingIndex).getItems();
        // After a user pick, the old index is kept but clamped to the last item of the pending
        // group. For example, index 8 in a 5-item group becomes 4. Without a pick, the transparent
        // entry at 0 is chosen.
        if (userSelected) {
            currentItemIndex = currentItemIndex >= items.size() ? items.size() - 1 : currentItemIndex;
        } else {
            currentItemIndex = 0;
        }
        // The chosen wall is marked visible and becomes defaultFrame before the adapter shows the
        // pending group's items.
        items.get(currentItemIndex).visible = true;
        defaultFrame = items.get(currentItemIndex);
        adapter.setItems(items);
        scrollToPosition(currentItemIndex);
    }

    @Override
    public CropWall getTransparentData() {
        CropWall wall;
        // When ColorSampler has colors, the entry is a plain wall filled with the first color at
        // 0.3 alpha. That string must be one Color.parseColor accepts, or it throws
        // IllegalArgumentException. Otherwise the entry is the no-filter icon with a fixed name,
        // marked selected.
        if (ColorSampler.getInstance().getColors().size() > 0) {
            wall = new CropWall();
            int co = ColorHelper.applyAlpha(0.3f, Color.parseColor(ColorSampler.getInstance().getColors().get(0)));
            wall.background = new ColorDrawable(co);
        } else {
            wall = new CropWall(R.drawable.icon_no_filter, "", false);
            wall.name = "wall20200000001";
            wall.selected = true;
        }
        return wall;
    }
}
