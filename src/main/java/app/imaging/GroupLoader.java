package app.imaging;

import android.util.Log;

import com.welravel.arframe.android.net.model.ColorGroupListBean;
import com.welravel.arframe.android.net.model.FrameGroupListBean;
import com.welravel.arframe.android.net.model.PaperGroupListBean;
import com.welravel.arframe.android.net.model.PosterGroupBean;
import com.welravel.arframe.android.net.model.SceneGroupListBean;
import com.welravel.arframe.android.net.model.WallGroupListBean;

import app.net.api.ArworldApi;
import e.g.b.e_2;

import java.util.List;

public class GroupLoader {

    /**
     * 预加载颜色、画框、纸张、场景、墙面分组列表
     */
    public static void loadAllGroups() {
        // Five requests are handled independently. Each success stores its list, serialised by
        // e_2.r, under its own cache key, and readers must use the same key. Failures are ignored,
        // so that key keeps whatever it already held.
        ArworldApi.getInstance().queryColorGroups(new ArworldApi.ResultCallback<List<ColorGroupListBean>>() {
            @Override
            public void onSuccess(List<ColorGroupListBean> colorGroupList) {
                String source = new e_2().r(colorGroupList);
                CacheManager.getInstance().putString("color_group", source);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }

            @Override
            public void onStart() {
            }

        });
        ArworldApi.getInstance().queryFrameGroups(new ArworldApi.ResultCallback<List<FrameGroupListBean>>() {
            @Override
            public void onSuccess(List<FrameGroupListBean> frameGroupList) {
                String source = new e_2().r(frameGroupList);
                CacheManager.getInstance().putString("frame_group", source);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }

            @Override
            public void onStart() {
            }

        });
        ArworldApi.getInstance().queryPaperGroups(new ArworldApi.ResultCallback<List<PaperGroupListBean>>() {
            @Override
            public void onSuccess(List<PaperGroupListBean> paperGroupList) {
                String source = new e_2().r(paperGroupList);
                CacheManager.getInstance().putString("paper_group", source);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }

            @Override
            public void onStart() {
            }

        });
        ArworldApi.getInstance().querySceneGroups(new ArworldApi.ResultCallback<List<SceneGroupListBean>>() {
            @Override
            public void onSuccess(List<SceneGroupListBean> sceneGroupList) {
                String source = new e_2().r(sceneGroupList);
                CacheManager.getInstance().putString("scene_group", source);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }

            @Override
            public void onStart() {
            }

        });
        ArworldApi.getInstance().queryWallGroups(new ArworldApi.ResultCallback<List<WallGroupListBean>>() {
            @Override
            public void onSuccess(List<WallGroupListBean> wallGroupList) {
                String source = new e_2().r(wallGroupList);
                CacheManager.getInstance().putString("wall_group", source);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }

            @Override
            public void onStart() {
            }

        });
    }

    /**
     * 预加载海报分组列表
     */
    public static void loadPosterGroup() {
        // Same caching pattern under "poster_group", but failures are logged.
        ArworldApi.getInstance().queryPosterGroups(new ArworldApi.ResultCallback<List<PosterGroupBean>>() {
            @Override
            public void onSuccess(List<PosterGroupBean> posterGroupList) {
                String source = new e_2().r(posterGroupList);
                CacheManager.getInstance().putString("poster_group", source);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Log.e("lhq", "onFailed: " + errorMessage);
            }

            @Override
            public void onStart() {
            }

        });
    }
}
