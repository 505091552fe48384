/*
 * Shows frame scenes in tabbed groups. Five built-in scenes are merged with groups sent by the
 * server, the adapter lists one group's scenes, and tapping a scene reports it through
 * sourceSelectedListener. pendingIndex is the group that holds the chosen scene and
 * currentItemIndex is its position there; onItemClick copies selectedIndex into pendingIndex, and
 * setSelectedIndex and setSourceGroupData read both. setSourceGroupData calls the adapter first,
 * so createAdapter must have run before it.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.arframe.android.model.CropScene;
import com.welravel.arframe.android.net.model.SceneGroupListBean;

import app.carousel.adapter.BaseCropAdapter;
import app.carousel.adapter.CropSceneAdapter;
import app.poster.model.DownloadItem;
import app.poster.model.GenericGroup;
import app.poster.model.SourceType;

import java.util.ArrayList;
import java.util.List;

public class SceneMenuView extends BaseMenuView<CropScene, SceneGroupListBean> implements BaseCropAdapter.OnItemClickListener<CropScene> {
    public CropSceneAdapter adapter;

    public SceneMenuView(@NonNull Context context) {
        super(context);
        currentItemIndex = 0;
    }

    public SceneMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        currentItemIndex = 0;
    }

    public SceneMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        currentItemIndex = 0;
    }

    /**
     * Creates the list adapter over dataList and routes its clicks to onItemClick.
     */
    @Override
    public RecyclerView.Adapter createAdapter() {
        adapter = new CropSceneAdapter(getContext(), dataList);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        super.setSelectedIndex(selectedIndex);
        adapter.setItems(groupItems.get(selectedIndex).getItems());
        if(pendingIndex != selectedIndex){
            scrollToPosition(0);
        } else {
            scrollToPosition(currentItemIndex);
        }
    }

    @Override
    public void clearData() {
        super.clearData();

        CropScene scene = new CropScene(2131558436, "crop_scene_item_big_1.jpg", 1070, 840, 465, 100, false);
        scene.name = "scene20200616090";
        dataList.add(scene);
        scene = new CropScene(2131558438, "crop_scene_item_big_3.jpg", 1000, 750, 500, 330, false);
        scene.name = "scene20200616091";
        dataList.add(scene);
        scene = new CropScene(2131558437, "crop_scene_item_big_2.jpg", 880, 1090, 870, 174, false);
        scene.name = "scene20200616093";
        dataList.add(scene);
        scene = new CropScene(2131558439, "crop_scene_item_big_4.jpg", 650, 775, 1125, 145, false);
        scene.name = "scene20200616095";
        dataList.add(scene);
        scene = new CropScene(2131558440, "crop_scene_item_big_5.jpg", 1425, 860, 290, 140, false);
        scene.name = "scene20200616097";
        dataList.add(scene);
    }

    public CropScene getDefaultScene(){
        return defaultFrame;
    }

    /**
     * Picks the default scene. A scene that is neither local nor downloaded (downloadState 1) is
     * replaced by the list's first scene, and currentItemIndex is reset to 0 to match.
     */
    public final void selectScene(int index, List<CropScene> sceneFrames){
        defaultFrame = sceneFrames.get(index);
        if(defaultFrame.downloadState != 1 && defaultFrame.sourceType != SourceType.LOCAL){
            //缓存中不存在选中背景框数据，设置为内置第一个背景框
            currentItemIndex = 0;
            defaultFrame = sceneFrames.get(currentItemIndex);
        }
    }

    /**
     * True only when the current crop data's frame has at least one path; a null list counts as
     * none.
     */
    public boolean hasCropData(){
        List<String> paths = workShowView.getCurrentCropData().frame.paths;
        return paths != null && paths.size() > 0;
    }

    @Override
    public void onItemClick(BaseCropAdapter adapter, BaseCropAdapter.BaseViewHolder holder, int position, CropScene item) {
        // Tapping the same position in the same group reports a deselection only when crop data
        // exists, and leaves the stored indexes unchanged.
        if(currentItemIndex == position && pendingIndex == selectedIndex){//重复选择当前格子，撤销选择当前格子
            if(sourceSelectedListener != null && hasCropData()){
                sourceSelectedListener.onSourceDeselected(defaultFrame);
            }
        } else {
            // Clears the visible flag on every scene of the group that held the old choice.
            if(pendingIndex != selectedIndex){//选择其它分组，先取消当前分组
                List<CropScene> sceneFrames = groupItems.get(pendingIndex).getItems();
                for(CropScene item1 : sceneFrames){
                    item1.visible = false;
                }
            }
            currentItemIndex = position;
            // From here on the tapped group owns the choice, so a later setSelectedIndex back to
            // it restores this position.
            pendingIndex = selectedIndex;
            int groupId = groupItems.get(pendingIndex).count;
            onItemSelected(holder, position, item);

            List<CropScene> sceneFrames = this.adapter.getItems();//重新获取界面用的数据
            defaultFrame = sceneFrames.get(currentItemIndex);

            // The item passed in, not the list lookup above, becomes the default and is what the
            // listener receives.
            if(position >= 0 && position < sceneFrames.size()) {
                scrollToPosition(position);
                defaultFrame = item;
                if(sourceSelectedListener != null) {
                    sourceSelectedListener.onSourceSelected(item);
                }
            }
        }
    }

    @Override
    public void onItemSelected(BaseCropAdapter.BaseViewHolder holder, int position, CropScene item) {
        super.onItemSelected(holder, position, item);
    }

    @Override
    public void setSourceGroupData(List<SceneGroupListBean> sourceGroupList) {
        adapter.setClickable(hasCropData());
        groupItems.clear();
        clearData();
        if(sourceGroupList != null && sourceGroupList.size() > 0) {
            List<Integer> removeIndexes = new ArrayList<>();
            for (int i = 0; i < sourceGroupList.size(); i++) {
                List<SceneGroupListBean.SourceListBean> beans = sourceGroupList.get(i).getSourceList();
                if (beans.size() == 0) {
                    removeIndexes.add(i);
                }
            }
            // 从后往前按下标删除，避免下标错位
            for (int i = removeIndexes.size() - 1; i >= 0; i--) {
                // This removes the groups from the caller's own list.
                sourceGroupList.remove((int) removeIndexes.get(i));
            }
        }
        if(sourceGroupList == null || sourceGroupList.size() == 0){//如果没有原始列表或没有分组信息，则自己构造一个分组信息
            GenericGroup group = new GenericGroup<CropScene>();
            group.name = "现代";
            group.setItems(dataList);
            groupItems.add(group);
        } else {
            // The copy lets matched built-ins be struck out without touching dataList; whatever
            // remains afterwards was not sent by the server.
            List<CropScene> clone = (List<CropScene>) dataList.clone();//复制一份用
            List<CropScene> shouldBeDelete = new ArrayList<>();
            for(SceneGroupListBean bean : sourceGroupList){
                GenericGroup group = new GenericGroup<CropScene>();
                // The server group id is stored in count.
                group.count = bean.getGroupId();
                group.name = bean.getGroupName();
                bean.isChecked();
                List<CropScene> sceneFrames = new ArrayList<>();
                for(SceneGroupListBean.SourceListBean sourceListBean : bean.getSourceList()) {
                    CropScene scene = CropScene.fromSource(sourceListBean);
                    boolean alreadyExist = false;
                    for(int i = 0; i < clone.size(); i++) {
                        CropScene dy = clone.get(i);
                        // A server scene whose name equals a built-in's takes the first such
                        // built-in's image and geometry, becomes local and downloaded, and that
                        // built-in is queued for removal from the copy.
                        if (TextUtils.equals(scene.name, dy.name)) {
                            alreadyExist = true;
                            scene.sourceType = SourceType.LOCAL;
                            scene.index = dy.index;
                            scene.imagePath = dy.imagePath;
                            scene.width = dy.width;
                            scene.height = dy.height;
                            scene.xCoordinate = dy.xCoordinate;
                            scene.yCoordinate = dy.yCoordinate;
                            scene.downloadState = 1;
                            shouldBeDelete.add(dy);
                            break;
                        }
                    }
                    if (!alreadyExist) {//本地不存在，需要准备
                        scene.prepareLocal(getContext());
                    }
                    sceneFrames.add(scene);
                }

                group.setItems(sceneFrames);
                groupItems.add(group);
            }

            clone.removeAll(shouldBeDelete);
            // Unmatched built-ins go to the front of the first group in their original order. For
            // example, with built-ins A to E and only B sent by the server, group 0 becomes A, C,
            // D, E followed by its own scenes.
            if(clone.size() > 0) {
                groupItems.get(0).getItems().addAll(0, clone);
            }
        }

        // Keeps the remembered group valid when the new list is shorter: with 3 groups, a stale 5
        // becomes 2.
        if(pendingIndex < 0){
            pendingIndex = 0;
        } else if(pendingIndex >= groupItems.size()){
            pendingIndex = groupItems.size() - 1;
        }
        groupItems.get(pendingIndex).checked = true;//标记当前分组为选中

        navigatorAdapter.setItems(groupItems);
        magicIndicatorHelper.handlePageSelected(pendingIndex);

        //如果下载完成的素材不在第一组，则插入到第一组
        List<CropScene> selectedFrames = groupItems.get(0).getItems();
        // If group 0 would open on a remote scene that is not yet downloaded, the first local or
        // downloaded scene found, scanning groups and then items in order, is moved to the head of
        // group 0. If none exists, nothing moves.
        if(selectedFrames.get(0).sourceType == SourceType.REMOTE && selectedFrames.get(0).downloadState != 1){
            int g = -1;
            int j = -1;
            outer:for(int i = 0; i < groupItems.size(); i++){
                List<CropScene> items = groupItems.get(i).getItems();
                for(int k = 0; k < items.size(); k++){
                    CropScene item = items.get(k);
                    if(item.sourceType == SourceType.LOCAL || item.downloadState == 1){
                        g = i;
                        j = k;
                        break outer;
                    }
                }
            }

            if(g != -1 && j != -1){
                CropScene item = groupItems.get(g).getItems().remove(j);
                groupItems.get(0).getItems().add(0, item);
            }
        }

        selectedFrames = groupItems.get(pendingIndex).getItems();
        // Clamped the same way against the chosen group's size, then checked for availability by
        // selectScene.
        if(currentItemIndex < 0){
            currentItemIndex = 0;
        } else if(currentItemIndex >= selectedFrames.size()){
            currentItemIndex = selectedFrames.size() - 1;
        }
        selectScene(currentItemIndex, selectedFrames);

        List<CropScene> sceneFrames = groupItems.get(pendingIndex).getItems();
        // The scene at currentItemIndex gets the visible flag before the adapter receives the
        // list.
        sceneFrames.get(currentItemIndex).visible = true;
        adapter.setItems(sceneFrames);
        scrollToPosition(currentItemIndex);
    }
}
