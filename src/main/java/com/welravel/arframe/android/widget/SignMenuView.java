package com.welravel.arframe.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.arframe.android.model.CropSignet;
import com.welravel.arframe.android.net.model.SignGroupListBean;

import app.carousel.adapter.BaseCropAdapter;
import app.carousel.adapter.CropSignetAdapter;
import app.poster.model.GenericGroup;
import app.poster.model.SourceType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图签视图列表
 */
public class SignMenuView extends BaseMenuView<CropSignet, SignGroupListBean> implements
        BaseCropAdapter.OnItemClickListener<CropSignet> {

    /**
     * Shows the items of the selected group. pendingIndex is the group holding the picked item and
     * currentItemIndex is that item's position.
     */
    public CropSignetAdapter adapter;

    public SignMenuView(@NonNull Context context) {
        super(context);
    }

    public SignMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SignMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        adapter = new CropSignetAdapter(getContext(), dataList);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    public CropSignet getDefaultSign() {
        return null;
    }

    public boolean isDeletable() {
        return false;
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        super.setSelectedIndex(selectedIndex);
        GenericGroup<CropSignet> group = groupItems.get(selectedIndex);
        adapter.setItems(group.getItems());
        if (pendingIndex != selectedIndex) {
            scrollToPosition(0);
        } else {
            scrollToPosition(currentItemIndex);
        }
    }

    @Override
    public void clearData() {
        super.clearData();
    }

    /**
     * Builds two built-in groups. angle, rows, cols and weight give the text box left, top, width
     * and height on the 0–500 scale used by SignCustomView. kind 1 means a red background with
     * white text there.
     */
    public void loadTestData() {
        groupItems.clear();
        GenericGroup<CropSignet> group1 = new GenericGroup<>();
        List<CropSignet> items1 = new ArrayList();
        group1.count = 0;
        group1.name = "中式";
        CropSignet sign1 = new CropSignet(2131558588, "", false);
        sign1.sizeType = 2131558587;
        sign1.name = "sign20201114001";
        sign1.priority = group1.count;
        sign1.xPos = 2131230725;
        sign1.yPos = 2;
        sign1.kind = 1;
        sign1.angle = 157;
        sign1.rows = 52;
        sign1.cols = 180;
        sign1.weight = 280;
        items1.add(sign1);
        CropSignet sign2 = new CropSignet(2131558593, "", false);
        sign2.sizeType = 2131558592;
        sign2.name = "sign20201114002";
        sign2.xPos = 2131230725;
        sign2.yPos = 2;
        sign2.angle = 154;
        sign2.priority = group1.count;
        sign2.rows = 90;
        sign2.kind = 1;
        sign2.cols = 190;
        sign2.weight = 360;
        items1.add(sign2);
        CropSignet sign3 = new CropSignet(2131558586, "", false);
        sign3.sizeType = 2131558585;
        sign3.xPos = 2131230725;
        sign3.name = "sign20201114003";
        sign3.yPos = 1;
        sign3.angle = 90;
        sign3.rows = 90;
        sign3.priority = group1.count;
        sign3.kind = 1;
        sign3.cols = 320;
        sign3.weight = 320;
        items1.add(sign3);
        CropSignet sign4 = new CropSignet(2131558604, "", false);
        sign4.sizeType = 2131558603;
        sign4.xPos = 2131230725;
        sign4.name = "sign20201114004";
        sign4.yPos = 2;
        sign4.angle = 150;
        sign4.rows = 60;
        sign4.priority = group1.count;
        sign4.kind = 1;
        sign4.cols = 180;
        sign4.weight = 390;
        items1.add(sign4);
        CropSignet sign5 = new CropSignet(2131558607, "", false);
        sign5.sizeType = 2131558606;
        sign5.xPos = 2131230725;
        sign5.name = "sign20201114005";
        sign5.yPos = 1;
        sign5.kind = 1;
        sign5.angle = 56;
        sign5.rows = 59;
        sign5.priority = group1.count;
        sign5.cols = 390;
        sign5.weight = 390;
        // sign5's box 56,59,390,390 matches SignCustomView's default bounds.
        items1.add(sign5);
        CropSignet sign6 = new CropSignet(2131558611, "", false);
        sign6.sizeType = 2131558610;
        sign6.xPos = 2131230725;
        sign6.name = "sign20201114006";
        sign6.yPos = 2;
        sign6.angle = 155;
        sign6.kind = 1;
        sign6.rows = 41;
        sign6.priority = group1.count;
        sign6.cols = 180;
        sign6.weight = 410;
        items1.add(sign6);
        group1.setItems(items1);
        groupItems.add(group1);
        GenericGroup<CropSignet> group2 = new GenericGroup<>();
        List<CropSignet> items2 = new ArrayList();
        group2.count = 1;
        group2.name = "欧式";
        CropSignet sign7 = new CropSignet(2131558600, "", false);
        sign7.sizeType = 2131558599;
        sign7.xPos = 2131230724;
        sign7.name = "sign20201114007";
        sign7.yPos = 3;
        sign7.angle = 69;
        sign7.rows = 159;
        sign7.priority = group2.count;
        sign7.kind = 2;
        sign7.cols = 360;
        sign7.weight = 100;
        items2.add(sign7);
        CropSignet sign8 = new CropSignet(2131558590, "", false);
        sign8.sizeType = 2131558589;
        sign8.xPos = 2131230724;
        sign8.name = "sign20201114008";
        sign8.yPos = 3;
        sign8.angle = 64;
        sign8.rows = 194;
        sign8.priority = group2.count;
        sign8.kind = 2;
        sign8.cols = 370;
        sign8.weight = 120;
        items2.add(sign8);
        CropSignet sign9 = new CropSignet(2131558609, "", false);
        sign9.sizeType = 2131558608;
        sign9.xPos = 2131230722;
        sign9.name = "sign20201114009";
        sign9.yPos = 3;
        sign9.angle = 17;
        sign9.rows = 201;
        sign9.kind = 2;
        sign9.priority = group2.count;
        sign9.cols = 470;
        sign9.weight = 100;
        items2.add(sign9);
        CropSignet sign10 = new CropSignet(2131558602, "", false);
        sign10.sizeType = 2131558601;
        sign10.xPos = 2131230721;
        sign10.name = "sign20201114010";
        sign10.yPos = 3;
        sign10.angle = 0;
        sign10.rows = 195;
        sign10.priority = group2.count;
        sign10.kind = 2;
        sign10.cols = 500;
        sign10.weight = 110;
        items2.add(sign10);
        CropSignet sign11 = new CropSignet(2131558595, "", false);
        sign11.sizeType = 2131558594;
        sign11.xPos = 2131230723;
        sign11.name = "sign20201114011";
        sign11.yPos = 3;
        sign11.angle = 50;
        sign11.rows = 215;
        sign11.priority = group2.count;
        sign11.kind = 2;
        sign11.cols = 400;
        sign11.weight = 70;
        items2.add(sign11);
        CropSignet sign12 = new CropSignet(2131558598, "", false);
        sign12.sizeType = 2131558597;
        sign12.xPos = 2131230722;
        sign12.name = "sign20201114012";
        sign12.yPos = 3;
        sign12.angle = 52;
        sign12.rows = 191;
        sign12.priority = group2.count;
        sign12.kind = 2;
        sign12.cols = 396;
        sign12.weight = 118;
        items2.add(sign12);

        group2.setItems(items2);
        // Inserted at index 0, so the group2 items are listed before group1's.
        groupItems.add(0, group2);
    }

    @Override
    public void onItemClick(BaseCropAdapter adapter,
                            BaseCropAdapter.BaseViewHolder holder,
                            int position,
                            CropSignet item) {
        List<CropSignet> currentTemplates = this.adapter.getItems();
        // Positions outside the adapter's list stop here, before the selection changes.
        if (position < 0 || position >= currentTemplates.size()) {
            return;
        }
        // Tapping the item that is already picked returns without reselecting. A deselection is
        // reported only when isDeletable returns true.
        if (this.currentItemIndex == position && pendingIndex == selectedIndex) { // 点击同一个选中的 取消选择
            // 点击同一个
            if (sourceSelectedListener != null && isDeletable()) {
                sourceSelectedListener.onSourceDeselected(defaultFrame);
            }
            return;
        }

        // The pick is moving to a different group than before, so every item of the old group is
        // marked not visible.
        if (pendingIndex != selectedIndex && pendingIndex != -1) {
            GenericGroup<CropSignet> preGroup = groupItems.get(pendingIndex);
            // 标记 原有的对象都不可见
            List<CropSignet> items = preGroup.getItems();
            for (CropSignet authorItem : items) {
                authorItem.visible = false;
            }
        }

        this.currentItemIndex = position;
        pendingIndex = selectedIndex;
        GenericGroup<CropSignet> currentSourceGroup = groupItems.get(selectedIndex);
        int currentGroupTemplateId = currentSourceGroup.count;
        onItemSelected(holder, position, item);
        defaultFrame = currentTemplates.get(this.currentItemIndex);

        scrollToPosition(position);
        defaultFrame = item;
        if (sourceSelectedListener != null) {
            sourceSelectedListener.onSourceSelected(item);
        }
    }

    /**
     * Replaces all groups. The caller's list is changed, because empty groups are removed from it
     * in place.
     */
    public void setSourceGroups(List<SignGroupListBean> groupLists) {
        groupItems.clear();
        clearData();

        if (groupLists != null && groupLists.size() > 0) {
            List<Integer> removeGroup = new ArrayList<>();
            for (int i = 0; i < groupLists.size(); i++) {
                SignGroupListBean groupListBean = groupLists.get(i);
                List<SignGroupListBean.SourceListBean> sourceList = groupListBean.getSourceList();
                // getSourceList must not return null, since its size is read directly.
                if (sourceList.size() == 0) {
                    removeGroup.add(i);
                }
            }

            // 从后往前按下标删除空分组
            for (int i = removeGroup.size() - 1; i >= 0; i--) {
                // Removing from the highest index down keeps the earlier indices valid. intValue
                // selects remove(int), the by-index overload, not remove(Object).
                groupLists.remove(removeGroup.get(i).intValue());
            }
        }
        // A null list, or one whose groups were all empty, falls back to a single group holding
        // dataList. That keeps groupItems from being empty.
        if (groupLists == null || groupLists.size() == 0) {
            GenericGroup<CropSignet> group = new GenericGroup<>();
            group.name = "现代";
            group.setItems(dataList);
            groupItems.add(group);
        } else {
            // The clone is what gets trimmed by removeAll below. dataList itself is never passed
            // to removeAll.
            List<CropSignet> backItems = (List<CropSignet>) dataList.clone();
            // 本地列表只对应本地数据
            List<CropSignet> existUd = new ArrayList<>();
//        服务器数据和 本地资源数据对应
            for (SignGroupListBean groupListBean : groupLists) {
                GenericGroup<CropSignet> group = new GenericGroup<>();
                group.count = groupListBean.getGroupId();
                group.name = groupListBean.getGroupName();
                groupListBean.isChecked();
                List<CropSignet> items = new ArrayList<>();
                for (SignGroupListBean.SourceListBean sourceListBean : groupListBean.getSourceList()) {
                    boolean found = false;
                    CropSignet crop = CropSignet.fromSource(sourceListBean);
                    for (int j = 0; j < backItems.size(); j++) {
                        CropSignet local = backItems.get(j);
                        // Server items are matched to local ones by name, and the first match
                        // wins. A match takes over the local index and imagePath and is marked
                        // downloaded (state 1).
                        if (TextUtils.equals(crop.name, local.name)) {
                            found = true;
                            crop.sourceType = SourceType.LOCAL;
                            crop.index = local.index;
                            crop.imagePath = local.imagePath;
                            crop.downloadState = 1;
                            existUd.add(local);
                            break;
                        }
                    }
                    if (!found) {
                        // With no local match, the item is set up with prepareLocal instead.
                        crop.prepareLocal(getContext());
                    }
                    items.add(crop);
                }
                group.setItems(items);
                groupItems.add(group);
            }
            backItems.removeAll(existUd);
            if (backItems.size() > 0) {
                // Local items that no server item matched are put at the front of the first group.
                groupItems.get(0).getItems().addAll(0, backItems);
            }
        }
    }

    /**
     * Requires a current pick. pendingIndex and currentItemIndex must index an existing group and
     * item, or get throws. Both are reset to -1, and the text of every item in every group is
     * cleared.
     */
    public void clearSelection() {
        int prevSelected = currentItemIndex;
        GenericGroup<CropSignet> preGroup = groupItems.get(pendingIndex);
        List<CropSignet> preModels = preGroup.getItems();

        CropSignet preModel = preModels.get(prevSelected);
        preModel.visible = false;
        adapter.notifyItemChanged(prevSelected);
        currentItemIndex = -1;
        pendingIndex = -1;
        for (int i = 0; i < groupItems.size(); i++) {
            for (int j = 0; j < groupItems.get(i).getItems().size(); j++) {
                groupItems.get(i).getItems().get(j).text = "";
            }
        }
    }

    @Override
    public void onItemSelected(BaseCropAdapter.BaseViewHolder holder, int position, CropSignet item) {
        super.onItemSelected(holder, position, item);
    }

    @Override
    public void setSourceGroupData(List<SignGroupListBean> recommendGroupListBean) {
        adapter.setClickable(isDeletable());
        // Without server groups, the built-in groups are used.
        if (recommendGroupListBean != null) {
            setSourceGroups(recommendGroupListBean);
        } else {
            loadTestData();
        }
        int groupIndex = pendingIndex;
        // Clamps the remembered group into range. For example, -1 becomes 0, and 5 with three
        // groups becomes 2. groupItems always holds at least one group at this point.
        if (groupIndex < 0) {
            groupIndex = 0;
        } else if (groupIndex >= groupItems.size()) {
            groupIndex = groupItems.size() - 1;
        }

        pendingIndex = groupIndex;
        GenericGroup<CropSignet> groupItem = groupItems.get(pendingIndex);
        groupItem.checked = true;
        navigatorAdapter.setItems(groupItems);
        magicIndicatorHelper.handlePageSelected(pendingIndex);
        List<CropSignet> dataItems = groupItem.getItems();
        adapter.setItems(dataItems);

        // A previous pick above position 0 is restored, clamped to the last item of the group. It
        // is marked visible and scrolled to.
        if (currentItemIndex > 0) {
            if (currentItemIndex < 0) {
                currentItemIndex = 0;
            } else if (currentItemIndex >= dataItems.size()) {
                currentItemIndex = dataItems.size() - 1;
            }
            dataItems.get(currentItemIndex).visible = true;
            defaultFrame = dataItems.get(currentItemIndex);
            scrollToPosition(currentItemIndex);
        } else {
            scrollToPosition(0);
        }
    }
}
