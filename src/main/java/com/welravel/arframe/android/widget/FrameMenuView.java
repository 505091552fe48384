/*
 * Frame picker: groups of frames shown page by page in a RecyclerView through CropFrameAdapter.
 * clearData seeds five built-in frames, and setSourceGroupData merges the fetched groups with them
 * by name, puts the shared transparent frame first in every group and restores the selection.
 * pendingIndex is the group holding the current pick, selectedIndex the group on screen and
 * currentItemIndex the pick's position. onItemClick moves the pick between groups and reports it
 * to sourceSelectedListener.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.arframe.android.manages.CenterLayoutManager;
import com.welravel.arframe.android.model.CropFrame;
import com.welravel.arframe.android.net.model.FrameGroupListBean;

import app.carousel.adapter.BaseCropAdapter;
import app.carousel.adapter.CropFrameAdapter;
import app.poster.model.CropSettings;
import app.poster.model.GenericGroup;
import app.poster.model.SourceType;

import java.util.ArrayList;
import java.util.List;

public class FrameMenuView extends BaseMenuView<CropFrame, FrameGroupListBean> implements BaseCropAdapter.OnItemClickListener<CropFrame> {
    /**
     * Created in createAdapter. setSelectedIndex, onItemClick and setSourceGroupData use it
     * without a null check.
     */
    public CropFrameAdapter frameAdapter;
    /**
     * Rebuilt on each clearData, and the same instance sits at index 0 of every group.
     */
    public CropFrame transparentFrame;
    public FrameMenuView(@NonNull Context context) {
        super(context);
    }

    public FrameMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        frameAdapter = new CropFrameAdapter(getContext(), dataList);
        recyclerView.setAdapter(frameAdapter);
        frameAdapter.setOnItemClickListener(this);
        return frameAdapter;
    }

    @Override
    public void setSelectedIndex(int pageIndex) {
        super.setSelectedIndex(pageIndex);
        frameAdapter.setItems((List<CropFrame>) groupItems.get(pageIndex).getItems());
        if (pendingIndex != pageIndex) {
            scrollToPosition(0);
        } else {
            scrollToPosition(currentItemIndex);
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        transparentFrame = getTransparentData();
        for (int i=0; i<5 ; i++) {
            CropFrame item = new CropFrame();
            item.index = getResources().getIdentifier("frame_item_ico_" + (i + 1), "mipmap", getContext().getPackageName());
            item.visible = false;
            item.cutType = 1;
            item.paths = buildFrameNames(i);
            switch (item.index) {
                case 2131558456:
                    item.name = "frame20200616044";
                    break;
                case 2131558457:
                    item.name = "frame20200616050";
                    break;
                case 2131558458:
                    item.name = "frame20200616048";
                    break;
                case 2131558459:
                    item.name = "frame20200616046";
                    break;
                case 2131558460:
                    item.name = "frame20200616052";
                    break;
            }
            dataList.add(item);
        }

    }


    /**
     * Null when the adapter is empty, and also when findViewByPosition has no laid-out view at
     * that position. The cast requires the list to use CenterLayoutManager.
     */
    public View getChildFrameView(){
        if (frameAdapter != null && frameAdapter.getItemCount() != 0) {
            CenterLayoutManager layoutManager = (CenterLayoutManager) recyclerView.getLayoutManager();
            return layoutManager.findViewByPosition(currentItemIndex);
        } else {
            return null;
        }
    }

    @Override
    public int getCurrentItemIndex() {
        return currentItemIndex;
    }
    @Override
    public CropFrame getDefaultFrame() {
        return defaultFrame;
    }

    @Override
    public CropFrame getTransparentData() {
        CropFrame cFrame = new CropFrame(2131558444, false, null);
        cFrame.name = "frame20200000001";
        cFrame.frameClass = 2;
        return cFrame;
    }


    /**
     * Corners sit at even indices and edges at odd ones, starting at the left-top corner; i=0
     * gives frame_1_lt_cor and then frame_1_l_l. FrameCombineView measures the corner from index 0
     * and the edge from index 1.
     */
    public List<String> buildFrameNames(int i){
        i = i + 1;
        List<String> path = new ArrayList<>();
        path.add("frame_" + i + "_lt_cor");
        path.add("frame_" + i + "_l_l");
        path.add("frame_" + i + "_lb_cor");
        path.add("frame_" + i + "_b_l");
        path.add("frame_" + i + "_rb_cor");
        path.add("frame_" + i + "_r_l");
        path.add("frame_" + i + "_rt_cor");
        path.add("frame_" + i + "_t_l");
        return path;
    }

    /**
     * 是否可操作
     */
    public boolean isNoCropFrame() {
        if (workShowView == null) return true;
        CropSettings cropSettings = workShowView.getCurrentCropData();
        if (cropSettings == null) return true;
        boolean hasFrame = cropSettings.frame.paths != null && cropSettings.frame.paths.size() > 0;
        boolean hasCrop = cropSettings.mode == 6;
        if (hasFrame) return true;
        return !hasCrop;
    }

    /**
     * 是否可选择裁剪框
     */
    public boolean isCropEnabled(){
        boolean hasCrop = workShowView != null && workShowView.getCurrentCropData() != null && workShowView.getCurrentCropData().mode == 6;
        boolean hasFrame = defaultFrame.paths != null && defaultFrame.paths.size() > 0;
        if (hasFrame) return true;
        return !hasCrop;
    }

    @Override
    public void onItemClick(BaseCropAdapter adapter, BaseCropAdapter.BaseViewHolder viewHolder, int position, CropFrame item) {
        if (currentItemIndex == position && pendingIndex == selectedIndex) {
            if (sourceSelectedListener != null) {
                if (isNoCropFrame()) {
                    sourceSelectedListener.onSourceDeselected(defaultFrame);
                }
            }
            return;
        }
        if (pendingIndex != selectedIndex) {
            // 清除前一个分组的选中状态
            List<CropFrame> tiledata =  (List<CropFrame>) groupItems.get(pendingIndex).getItems();
            for (CropFrame ad : tiledata) {
                ad.visible = false;
            }
        }
        currentItemIndex = position;
        pendingIndex = selectedIndex;
        GenericGroup<CropFrame> info = groupItems.get(selectedIndex);
        int groupId = info.count;// groupId
        onItemSelected(viewHolder, position, item);
        List<CropFrame> tiledata = frameAdapter.getItems();
        defaultFrame = tiledata.get(currentItemIndex);

        frameAdapter.setClickable(isCropEnabled());
        frameAdapter.notifyItemChanged(position);
        if (position >= 0 && position < tiledata.size()) {
            CropFrame chtCaozuoData = item;
            defaultFrame = chtCaozuoData;
            if (sourceSelectedListener != null) {
                sourceSelectedListener.onSourceSelected(item);
            }
            scrollToPosition(position);
        }
    }

    @Override
    public void setSourceGroupData(List<FrameGroupListBean> list) {
        frameAdapter.setClickable(isNoCropFrame());
        groupItems.clear();
        clearData();
        if (list != null &&list.size()>0){
            List<Integer> removeIndexs = new ArrayList<>();
            for(int i = 0; i < list.size(); i++) {
                FrameGroupListBean bean = list.get(i);
                List<FrameGroupListBean.SourceListBean> sourceList = bean.getSourceList();
                if(sourceList.size() == 0) {
                    removeIndexs.add(i);
                }
            }
            for(int i = 0; i < removeIndexs.size(); i++) {
                int index = removeIndexs.get(i);
                // 已删除 i 个分组，后面的下标前移
                list.remove(index - i);
            }
        }
        // With no usable groups, a single group holds the transparent frame followed by the
        // built-ins.
        if (list == null || list.size() == 0) {

            GenericGroup<CropFrame> info = new GenericGroup<>();
            info.name = "现代框";
            dataList.add(0, transparentFrame);
            info.setItems(dataList);
            groupItems.add(info);

        } else {

            // A fetched frame with a built-in's name takes its local paths and index and counts as
            // downloaded. Built-ins that match nothing go after the transparent frame in the first
            // group.
            List<CropFrame> dataCopy = (List<CropFrame>) dataList.clone();
            List<CropFrame> changes = new ArrayList<>();
            for (FrameGroupListBean gInfo : list) {
                GenericGroup<CropFrame> info = new GenericGroup<>();
                info.count = gInfo.getGroupId();
                info.name = gInfo.getGroupName();
                gInfo.isChecked();
                List<CropFrame> items = new ArrayList<>();
                for (FrameGroupListBean.SourceListBean sFrame : gInfo.getSourceList()) {
                    CropFrame frame = CropFrame.fromSource(sFrame);
                    boolean found = false;
                    for (int i = 0; i < dataCopy.size(); i++) {
                        CropFrame hit = dataCopy.get(i);
                        if (!TextUtils.equals(frame.name, hit.name)) continue;
                        frame.sourceType = SourceType.LOCAL;
                        frame.paths = hit.paths;
                        frame.index = hit.index;
                        frame.downloadState = 1;
                        changes.add(hit);
                        found = true;
                        break;
                    }
                    if (!found)
                        frame.prepareLocal(getContext());
                    items.add(frame);
                }
                items.add(0, transparentFrame);
                info.setItems(items);
                groupItems.add(info);
            }
            dataCopy.removeAll(changes);
            if (dataCopy.size() > 0)
                groupItems.get(0).getItems().addAll(1, dataCopy);
        }
        // Clamps the remembered group into range after the groups were rebuilt.
        pendingIndex = pendingIndex < 0 ? 0 : pendingIndex >= groupItems.size() ? groupItems.size() - 1 : pendingIndex;
        groupItems.get(pendingIndex).checked = true;

        navigatorAdapter.setItems(groupItems);
        magicIndicatorHelper.handlePageSelected(pendingIndex);
        List<CropFrame> tiledata1 = (List<CropFrame>) groupItems.get(0).getItems();
        // Slot 1 of group 0 always exists, because the transparent frame is first and no group is
        // empty. If that frame is remote and not downloaded, the first usable one found is moved
        // there, group by group from slot 1.
        if ( tiledata1.get(1).sourceType == SourceType.REMOTE && tiledata1.get(1).downloadState != 1) {
            int goupIndex = -1, indexTile  = -1;
            for (int i = 0; i < groupItems.size(); i++) {
                List<CropFrame> tiledata =  (List<CropFrame>) groupItems.get(i).getItems();
                for (int j = 1; j < tiledata.size(); j++) {
                    if (tiledata.get(j).sourceType == SourceType.LOCAL || tiledata.get(j).downloadState == 1) {
                        goupIndex = i;
                        indexTile = j;
                        break;
                    }
                }
                if (indexTile != -1) {
                    break;
                }
            }
            if (goupIndex != -1 && indexTile  != -1) {
                CropFrame tile = groupItems.get(goupIndex).getItems().remove(indexTile);
                groupItems.get(0).getItems().add(1, tile);
            }

        }

        // Clamps the remembered position, marks it visible and makes it defaultFrame.
        List<CropFrame> tiledata =  (List<CropFrame>) groupItems.get(pendingIndex).getItems();
        currentItemIndex = currentItemIndex < 0 ? 0 : currentItemIndex >= tiledata.size() ? tiledata.size() - 1 : currentItemIndex;
        tiledata.get(currentItemIndex).visible = true;
        defaultFrame = tiledata.get(currentItemIndex);
        frameAdapter.setItems(tiledata);
        scrollToPosition(currentItemIndex);
    }

}
