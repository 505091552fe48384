/*
 * Supplies card-paper choices for a crop screen: papers are grouped into pages, shown through one
 * adapter, and the choice is reported to a selection listener. The list starts from two built-in
 * entries, a transparent no-paper item and one local paper, and remote group data is merged onto
 * them by name. pendingIndex holds the group of the chosen paper and currentItemIndex its position
 * there, while selectedIndex is the group on screen; clicks and reloads keep these in step and set
 * defaultFrame to the chosen paper.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.arframe.android.model.CropCardPaper;
import com.welravel.arframe.android.net.model.PaperGroupListBean;

import app.carousel.adapter.BaseCropAdapter;
import app.carousel.adapter.CropCardPaperAdapter;
import app.poster.model.CropSettings;
import app.poster.model.DownloadItem;
import app.poster.model.GenericGroup;
import app.poster.model.SourceType;

import java.util.ArrayList;
import java.util.List;

public class CardPaperMenuView extends BaseMenuView<CropCardPaper, PaperGroupListBean> implements BaseCropAdapter.OnItemClickListener<CropCardPaper> {

    public CropCardPaperAdapter paperAdapter;

    public CardPaperMenuView(@NonNull Context context) {
        super(context);
    }

    public CardPaperMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardPaperMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // The adapter is kept because selection and reload code swap its item list; it starts on
        // dataList.
        paperAdapter = new CropCardPaperAdapter(getContext(), dataList);
        paperAdapter.setOnItemClickListener(this);
        return paperAdapter;
    }

    @Override
    public void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
        paperAdapter.setItems(groupItems.get(index).getItems());
        // Showing another group starts at its first item; returning to the group holding the
        // chosen paper scrolls back to it.
        if (pendingIndex != index) {
            scrollToPosition(0);
        } else {
            scrollToPosition(currentItemIndex);
        }
    }

    @Override
    public void clearData() {
        // After the base reset, the transparent item goes at index 0 and a local paper at index 1;
        // the reload code reads index 1 of the first group.
        super.clearData();
        CropCardPaper empty = getTransparentData();
        dataList.add(empty);

        CropCardPaper paper_1 = new CropCardPaper(2131558417, "crop_cardpaper_item_big_3.jpg", false);
        paper_1.name = "paper20200616001";
        paper_1.paperType = 1;
        paper_1.sourceType = SourceType.LOCAL;
        dataList.add(paper_1);
    }

    /**
     * 获取当前所选项，的position
     */
    @Override
    public int getCurrentItemIndex() {
        return currentItemIndex;
    }


    @Override
    public CropCardPaper getTransparentData() {
        CropCardPaper empty = new CropCardPaper(2131558444, "", false);
        // paperType -1 marks the no-paper item, which isCropDataValid always accepts.
        empty.paperType = -1;
        empty.selected = true; // 卡纸默认选择的无卡纸
        empty.name = "paper20200000001";
        return empty;
    }


    public CropCardPaper getDefaultCardPaper() {
        return defaultFrame;
    }

    /**
     * No paper always passes. Otherwise the check fails only for mode 6 with no frame paths: mode
     * 6 with one path passes, and so does any other mode.
     */
    public boolean isCropDataValid() {
        // 无卡纸时总是可用
        if (defaultFrame.paperType == -1) {
            return true;
        }
        // 获取裁剪配置参数
        CropSettings settings = workShowView.getCurrentCropData();
        List<String> tags = settings.frame.paths;
        boolean hasTags = tags != null && tags.size() > 0;
        boolean mode6 = settings.mode == 6;

        return hasTags || !mode6;
    }

    @Override
    public void onItemClick(BaseCropAdapter parent, BaseCropAdapter.BaseViewHolder holder, int position, CropCardPaper cropSource) {
        // A second click on the chosen item while its group is shown reports a deselect, gated by
        // isCropDataValid; any other click moves the selection.
        if (currentItemIndex == position && pendingIndex == selectedIndex) { // 再次点击当前项
            if (sourceSelectedListener != null && isCropDataValid()) {
                sourceSelectedListener.onSourceDeselected(defaultFrame);
            }
        } else {
            if (pendingIndex != selectedIndex) { // 切组，清除当前视图组内元素的VISIBLE
                // Needs the old indices, so it must run before they are overwritten below.
                groupItems.get(pendingIndex).getItems().get(currentItemIndex).visible = false;
            }
            currentItemIndex = position;
            pendingIndex = selectedIndex;
            int groupIndex = groupItems.get(pendingIndex).count;
            onItemSelected(holder, position, cropSource);

            List<CropCardPaper> items = paperAdapter.getItems();
            // defaultFrame is read back from the adapter before the listener hears
            // onSourceSelected.
            defaultFrame = items.get(currentItemIndex);

            if (position >= 0 && position < items.size()) {
                // 刷新UI
                if (sourceSelectedListener != null) {
                    sourceSelectedListener.onSourceSelected(cropSource);
                }

                scrollToPosition(position);
            }
        }
    }

    @Override
    public void setSourceGroupData(List<PaperGroupListBean> groupListBeans) {
        // Clickability is judged from the paper chosen before the rebuild.
        paperAdapter.setClickable(isCropDataValid()); // 无卡纸常规模式裁剪 按钮禁用
        groupItems.clear();
        clearData();
        if (groupListBeans != null && groupListBeans.size() > 0) {
            List<Integer> blanks = new ArrayList<>();
            for (int i = 0; i < groupListBeans.size(); i++) {
                if (groupListBeans.get(i).getSourceList().size() == 0) {
                    blanks.add(i);
                }
            }
            // 从后往前按下标删除空分组
            for (int i = blanks.size() - 1; i >= 0; i--) {
                // The int cast picks remove(int index); a boxed Integer would call remove(Object)
                // and search for an equal element. Walking from the back keeps earlier indices
                // valid: blanks [1, 3] removes 3, then 1.
                groupListBeans.remove((int) blanks.get(i));
            }
        }

        // With no usable groups, one group is built from the built-in entries alone.
        if (groupListBeans == null || groupListBeans.size() == 0) {
            GenericGroup<CropCardPaper> oemGroup = new GenericGroup<>();
            oemGroup.name = "\u7eb9\u7406";
            oemGroup.setItems(dataList);
            groupItems.add(oemGroup);
        } else {
            List<CropCardPaper> dbCache = (List<CropCardPaper>) dataList.clone();
            List<CropCardPaper> exists = new ArrayList<>();
            for (PaperGroupListBean paperGroupListBean : groupListBeans) {
                GenericGroup<CropCardPaper> cropIrregularPaperCommonGroup = new GenericGroup<>();
                cropIrregularPaperCommonGroup.count = paperGroupListBean.getGroupId();
                cropIrregularPaperCommonGroup.name = paperGroupListBean.getGroupName();
                boolean isChecked = paperGroupListBean.isChecked();
                List<CropCardPaper> items = new ArrayList<>();
                for (PaperGroupListBean.SourceListBean sourceListBean : paperGroupListBean.getSourceList()) {
                    CropCardPaper source = CropCardPaper.fromRemoteBean(sourceListBean);
                    boolean paperExisted = false;
                    // A name match takes the cached paper's id, content and type and marks it
                    // downloaded. The cached entry is recorded in exists so it is not prepended
                    // again below.
                    for (CropCardPaper item : dbCache) {
                        if (TextUtils.equals(source.name, item.name)) {
                            paperExisted = true;
                            source.sourceType = SourceType.LOCAL;
                            source.cardId = item.cardId;
                            source.cardContent = item.cardContent;
                            source.downloadState = 1;
                            source.paperType = item.paperType;

                            exists.add(item);

                            break;
                        }
                    }
                    // Unmatched papers of type 1 are prepared locally; other types are marked
                    // downloaded.
                    if (!paperExisted) {
                        if (source.paperType == 1) {
                            source.prepareLocal(getContext());
                        } else {
                            source.downloadState = 1;
                        }
                    }
                    items.add(source);
                }
                cropIrregularPaperCommonGroup.setItems(items);
                groupItems.add(cropIrregularPaperCommonGroup);
            }
            dbCache.removeAll(exists);
            // Cached entries with no remote match, the no-paper item among them, go to the front
            // of the first group.
            if (dbCache.size() > 0) { // 包含了默认的空白卡纸
                GenericGroup<CropCardPaper> oemGroup = groupItems.get(0);
                oemGroup.getItems().addAll(0, dbCache);
            }
        }
        // Clamps into the new group range: with 3 groups, 5 becomes 2 and -1 becomes 0.
        pendingIndex = pendingIndex < 0 ? 0 : (pendingIndex >= groupItems.size() ? groupItems.size() - 1 : pendingIndex);
        groupItems.get(pendingIndex).checked = true;

        navigatorAdapter.setItems(groupItems);
        magicIndicatorHelper.handlePageSelected(pendingIndex);
        List<CropCardPaper> items = groupItems.get(0).getItems();
        // If the first group's second entry is a remote paper not yet downloaded, the first local
        // or downloaded paper found is moved there. The scan goes group by group and skips each
        // group's index 0. Reading index 1 needs the first group to hold at least two items.
        if (items.get(1).sourceType == SourceType.REMOTE && items.get(1).downloadState != 1) {
            int groupIndex = -1, itemIndex = -1;
            for (int i = 0; i < groupItems.size(); i++) {
                List<CropCardPaper> cropCardPapers = groupItems.get(i).getItems();
                for (int j = 1; j < cropCardPapers.size(); j++) {
                    CropCardPaper paper = cropCardPapers.get(j);
                    if ((paper.sourceType == SourceType.LOCAL) || (paper.downloadState == 1)) {
                        groupIndex = i;
                        itemIndex = j;

                        break;
                    }
                }
                if (groupIndex != -1 && itemIndex != -1) {
                    break;
                }
            }
            if (groupIndex != -1 && itemIndex != -1) {
                CropCardPaper localPaper = groupItems.get(groupIndex).getItems().remove(itemIndex);
                groupItems.get(0).getItems().add(1, localPaper);
            }
        }

        items = groupItems.get(pendingIndex).getItems();
        // The same clamp for the chosen item, which is then marked visible, made defaultFrame and
        // shown.
        currentItemIndex = currentItemIndex < 0 ? 0 : (currentItemIndex >= items.size() ? items.size() - 1 : currentItemIndex);
        items.get(currentItemIndex).visible = true;

        defaultFrame = items.get(currentItemIndex);
        paperAdapter.setItems(items);
        scrollToPosition(currentItemIndex);
    }
}
