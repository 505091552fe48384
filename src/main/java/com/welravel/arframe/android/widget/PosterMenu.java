/*
 * Shows poster groups as a tab indicator above a horizontal list of poster thumbnails, and tracks
 * which poster is chosen. setSourceGroupData converts PosterGroupBean lists into PosterGroup and
 * PosterData, puts a local default poster at the front of the first group or builds a one-group
 * list when there is no data, keeps displayedGroup and currentItemIndex in range, and shows that
 * group. A tab click calls onGroupSelected to swap the adapter's items. A thumbnail click either
 * reports the chosen poster again or moves the selection and reports the change through
 * SourceSelectedListener.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.carousel.adapter.CropItemAdapter;
import app.poster.model.PosterData;
import app.poster.model.PosterGroup;
import app.poster.model.SourceType;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.adpaters.MenuGroupNavigatorAdapter;
import com.welravel.arframe.android.manages.CenterLayoutManager;
import com.welravel.arframe.android.net.model.PosterGroupBean;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 海报菜单条
 */

public class PosterMenu extends FrameLayout implements CropItemAdapter.OnItemClickListener {
    public SelectScaleReyclerView recyclerView;
    public MagicIndicator indicator;
    public View rootView;
    /**
     * The group whose items the adapter lists; it differs from displayedGroup while the user
     * browses another tab.
     */
    public int selectedGroup;
    public int currentItemIndex = -1;//当前小图选中项索引
    public int displayedGroup = 0;//当前（被选中）显示的组
    public PosterData defaultPoster;
    public MenuGroupNavigatorAdapter<PosterGroup> navigatorAdapter;
    public CropItemAdapter adapter;
    public ArrayList<PosterGroup> groupList = new ArrayList<>();
    public FragmentContainerHelper indicatorHelper;
    public ArrayList<PosterData> posterList;
    public SourceSelectedListener sourceListener;
    public CenterLayoutManager layoutManager;

    public PosterMenu(@NonNull Context context) {
        super(context);
        initView();
    }


    @Override
    public void onItemClick(CropItemAdapter cropItemAdapter, CropItemAdapter.ViewHolder holder, int position, PosterData selectData) {
        // A second tap on the selected item in its own group reports defaultPoster as chosen and
        // changes nothing.
        if (currentItemIndex == position && displayedGroup == selectedGroup) {
            if (sourceListener != null && isSelectable()) {
                sourceListener.onSourceSelected(defaultPoster);
            }
        } else {
            adapter.setSelectedPosition(position);
            //上次选中已经被覆盖，则清除选中标志
            if (displayedGroup != selectedGroup) {
                // The selection is moving to another group, so every flag in the old group is
                // cleared.
                List<PosterData> lastList = groupList.get(displayedGroup).getItems();
                for (PosterData data : lastList) {
                    data.checked = false;
                }
            }
            // The selection now belongs to the group being browsed.
            currentItemIndex = position;
            displayedGroup = selectedGroup;
            //当前显示组
            PosterGroup pg = groupList.get(displayedGroup);
            int groupSource = pg.count;
            selectItem(holder, currentItemIndex, selectData);
            List<PosterData> currentGroup = adapter.getItems();
            defaultPoster = currentGroup.get(currentItemIndex);
            // Only an in-range position scrolls the list, replaces defaultPoster with the tapped
            // data and calls onSourceChanged.
            if (position >= 0 && position < currentGroup.size()) {
                scrollToItem(position);
                defaultPoster = selectData;
                if (sourceListener != null)
                    sourceListener.onSourceChanged(selectData);
            }
        }
    }

    public interface SourceSelectedListener {
        void onSourceSelected(PosterData posterData);

        void onSourceChanged(PosterData posterData);
    }

    /**
     * 创建默认海报
     */
    public final PosterData createDefaultPoster() {
        // Builds a local poster from fixed values; setSourceGroupData matches its uniqueCode to
        // remove an earlier copy before putting it at the front.
        PosterData data = new PosterData();
        PosterData.PosterAdjust adjust = new PosterData.PosterAdjust();
        adjust.colorTemperature = 10;
        adjust.brightness = 10;
        adjust.contrastHue = 10;
        adjust.saturation = 10;
        adjust.sharpening = 10;
        adjust.contrastRatio = 10;
        data.adjustment = adjust;

        PosterData.PosterPosition position = new PosterData.PosterPosition();
        position.leftDownXCoordinate = 55;
        position.leftDownYCoordinate = 227;
        position.leftUpXCoordinate = 1667;
        position.leftUpYCoordinate = 243;
        position.rightDownXCoordinate = 453;
        position.rightDownYCoordinate = 1052;
        position.rightUpXCoordinate = 1668;
        position.rightUpYCoordinate = 1055;
        position.sourceId = 455;
        position.id = 59;
        position.sourceType = "poster";
        position.userPicRotateAngle = 0;
        position.userPicZipRate = 1;
        position.userPicZipStyle = 0;
        data.positionDetails = new ArrayList<>();
        data.positionDetails.add(position);

        data.localThumbnailId = 2131558548;
        data.businessType = 7;
        data.deviceType = 7;
        data.groupId = 59;
        data.sourceId = 59;
        data.newFlag = 0;
        data.uniqueCode = "poster20201230001";
        data.fromType = SourceType.LOCAL;
        return data;
    }

    /**
     * Keeps the poster at the given index if it is downloaded (downloadState 1) or LOCAL.
     * Otherwise it falls back to index 0, and if that item is REMOTE and not downloaded,
     * defaultPoster becomes null. The parameter shadows the field, and only the field is set to 0.
     */
    public final void resolveDefaultPoster(int currentItemIndex, List<PosterData> currentGroup) {
        defaultPoster = currentGroup.get(currentItemIndex);
        if (defaultPoster.downloadState != 1 && defaultPoster.fromType != SourceType.LOCAL) {//不是本地状态海报
            this.currentItemIndex = 0;
            defaultPoster = currentGroup.get(0);
            if (defaultPoster.fromType == SourceType.REMOTE) {//首个是远程海报且未下载
                if (defaultPoster.downloadState != 1) defaultPoster = null;
            }
        }
    }

    /**
     * Returns true here; onItemClick checks it before reporting a repeated tap.
     */
    public boolean isSelectable() {
        return true;
    }

    /**
     * Only the position is marked on the recycler view; holder and selectData are not used here.
     */
    public void selectItem(CropItemAdapter.ViewHolder holder, int position, PosterData selectData) {
        recyclerView.setSelectedPosition(position);
    }

    /**
     * 创建海报列表适配器
     */
    public RecyclerView.Adapter createAdapter() {
        adapter = new CropItemAdapter(getContext(), posterList);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    /**
     * Shows another group without moving the selection: going back to displayedGroup scrolls to
     * the selected item, and any other group scrolls to its start.
     */
    public void onGroupSelected(int groupIndex) {
        selectedGroup = groupIndex;
        adapter.setItems(groupList.get(groupIndex).getItems());

        if (displayedGroup != groupIndex) {
            scrollToItem(0);
        } else {
            scrollToItem(currentItemIndex);
        }

    }

    public void clearPosterList() {
        // Creates the list on the first call and empties it on later calls.
        if (posterList == null) posterList = new ArrayList<>();
        else posterList.clear();
    }

    public void setWorkShowView(WorkWithBgViewNew view) {
    }

    public void initView() {
        // Each constructor calls initView before any group data exists.
        rootView = LayoutInflater.from(getContext()).inflate(2131492950, this, true);
        indicator = rootView.findViewById(R.id.magic_indicator);
        recyclerView = rootView.findViewById(R.id.select_recyclerview);

        clearPosterList();

        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setScrollPivotX(0.5f);

        navigatorAdapter = new MenuGroupNavigatorAdapter<>();
        // A tab click moves the indicator with animation, then switches the listed group.
        navigatorAdapter.setOnTitleClickListener((view, index) -> {
            indicatorHelper.handlePageSelected(index, true);
            onGroupSelected(index);
        });
        navigator.setAdapter(navigatorAdapter);
        indicator.setNavigator(navigator);

        indicatorHelper = new FragmentContainerHelper();
        indicatorHelper.attachMagicIndicator(indicator);

        if (posterList.size() > 0) {
            defaultPoster = posterList.get(1);
            defaultPoster.checked = true;
            currentItemIndex = 1;
        } else {
            currentItemIndex = -1;
        }
        // scrollToItem uses this manager for smooth scrolling.
        layoutManager = new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(createAdapter());
    }

    public int getCurrentItemIndex() {
        return currentItemIndex;
    }

    public PosterData getDefaultPoster() {
        return defaultPoster;
    }

    /**
     * Removes only the first entry whose uniqueCode equals id; a null or empty list is left as it
     * is.
     */
    public final void removePosterById(List<PosterData> posterList, String id) {
        if (posterList == null || posterList.size() == 0) return;
        int index = -1;
        for (PosterData data : posterList) {
            if (id.equals(data.uniqueCode)) {//默认海报
                index = posterList.indexOf(data);
                break;
            }
        }
        if (index != -1) posterList.remove(index);
    }

    public void scrollToItem(int index) {
        // A negative index, such as the initial -1, scrolls to the first item.
        if (index < 0) index = 0;
        layoutManager.smoothScrollToPosition(recyclerView, null, index);
    }

    public void setSourceGroupData(List<PosterGroupBean> entityList) {
        // All groups are rebuilt from scratch and the previous PosterGroup objects are dropped.
        groupList.clear();
        clearPosterList();
        if (entityList != null && entityList.size() > 0) {
            List<PosterData> itemList;
            PosterData data;
            for (PosterGroupBean bean : entityList) {
                PosterGroup posterGroup = new PosterGroup();
                // The bean's group id is stored in count.
                posterGroup.count = bean.groupId;
                posterGroup.name = bean.groupName;
                itemList = new ArrayList<>();
                for (PosterGroupBean.PosterBean posterBean : bean.sourceList) {
                    data = PosterData.fromBean(posterBean);
                    // Remote items have their local state prepared while loading.
                    if (data.fromType == SourceType.REMOTE) data.prepareLocal(getContext());
                    itemList.add(data);
                }
                posterGroup.setItems(itemList);
                groupList.add(posterGroup);
            }
        }
        //将默认海报置于第一位
        PosterData defaultPoster = createDefaultPoster();
        // Without data, a fresh one-group list holds only the default poster.
        if (entityList == null || entityList.size() == 0) {
            groupList = new ArrayList<>();
            PosterGroup group = new PosterGroup();
            group.name = "精致生活";
            List<PosterData> groupPosterList = new ArrayList<>();
            groupPosterList.add(defaultPoster);
            group.setItems(groupPosterList);
            groupList.add(group);
        } else {
            PosterGroup group0 = groupList.get(0);
            List<PosterData> posterList0 = group0.getItems();
            // The default poster is added only when the first group's first item is REMOTE; one
            // earlier entry with the same uniqueCode is removed, then the default goes in at index
            // 0.
            if (posterList0.get(0).fromType == SourceType.REMOTE) {//首个是远程海报，插入本地默认海报
                List<PosterData> list = groupList.get(0).getItems();
                removePosterById(list, defaultPoster.uniqueCode);
                list.add(0, defaultPoster);
            }
        }
        // Keeps the displayed group inside the new list: with 3 groups, a stored 5 becomes 2.
        if (displayedGroup < 0) displayedGroup = 0;
        else if (displayedGroup >= groupList.size()) displayedGroup = groupList.size() - 1;
        //设置当前选中组为选中状态
        groupList.get(displayedGroup).checked = true;
        navigatorAdapter.setItems(groupList);
        indicatorHelper.handlePageSelected(displayedGroup);
        List<PosterData> currentGroup = groupList.get(displayedGroup).getItems();
        // Brings the item index into range: -1 becomes 0, and 7 in a 4-item group becomes 3.
        currentItemIndex = currentItemIndex >= 0 ? (currentItemIndex >= currentGroup.size() ? currentGroup.size() - 1 : currentItemIndex) : 0;
        // May reset currentItemIndex to 0, so the checked flag below goes on the item actually
        // resolved.
        resolveDefaultPoster(currentItemIndex, currentGroup);
        currentGroup.get(currentItemIndex).checked = true;
        adapter.setItems(currentGroup);
        scrollToItem(currentItemIndex);
    }

    public void setSourceSelectedListener(SourceSelectedListener sourceListener) {
        this.sourceListener = sourceListener;
    }

    public PosterMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PosterMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


}
