/*
 * Preloads six group lists from the API client and stores each, as a Gson JSON string, in the
 * shared cache under its own key. loadAllGroups starts five requests at once and loadPosterGroup
 * starts one more. Callbacks run whenever responses arrive, in no fixed order, and nothing is
 * returned to the caller, so results can only be read from the cache afterwards.
 */
package app.imaging;

import android.util.Log;

import com.welravel.arframe.android.net.model.ColorGroupListBean;
import com.welravel.arframe.android.net.model.FrameGroupListBean;
import com.welravel.arframe.android.net.model.PaperGroupListBean;
import com.welravel.arframe.android.net.model.PosterGroupBean;
import com.welravel.arframe.android.net.model.SceneGroupListBean;
import com.welravel.arframe.android.net.model.WallGroupListBean;

import app.net.api.ApiClient;
import com.google.gson.Gson;

import java.util.List;

public class GroupLoader {

    /**
     * 预加载颜色、画框、纸张、场景、墙面分组列表
     */
    public static void loadAllGroups() {
        // Five requests are handled independently. Each success stores its list, serialised by
        // Gson, under its own cache key, and readers must use the same key. Failures are ignored,
        // so that key keeps whatever it already held.
        ApiClient.getInstance().queryColorGroups(new ApiClient.ResultCallback<List<ColorGroupListBean>>() {
            @Override
            public void onSuccess(List<ColorGroupListBean> colorGroupList) {
                // A new Gson serialises the list as received; a null list would be written as the
                // string null and cached.
                String source = new Gson().toJson(colorGroupList);
                CacheManager.getInstance().putString("color_group", source);
            }

            // The empty failure handler drops the error code and message, and nothing retries the
            // request.
            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }

            // onStart does nothing, so no progress is reported when a request begins.
            @Override
            public void onStart() {
            }

        });
        ApiClient.getInstance().queryFrameGroups(new ApiClient.ResultCallback<List<FrameGroupListBean>>() {
            @Override
            public void onSuccess(List<FrameGroupListBean> frameGroupList) {
                String source = new Gson().toJson(frameGroupList);
                CacheManager.getInstance().putString("frame_group", source);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }

            @Override
            public void onStart() {
            }

        });
        // The paper, scene and wall requests below repeat the same handling, differing only in
        // bean type and cache key.
        ApiClient.getInstance().queryPaperGroups(new ApiClient.ResultCallback<List<PaperGroupListBean>>() {
            @Override
            public void onSuccess(List<PaperGroupListBean> paperGroupList) {
                String source = new Gson().toJson(paperGroupList);
                CacheManager.getInstance().putString("paper_group", source);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }

            @Override
            public void onStart() {
            }

        });
        ApiClient.getInstance().querySceneGroups(new ApiClient.ResultCallback<List<SceneGroupListBean>>() {
            @Override
            public void onSuccess(List<SceneGroupListBean> sceneGroupList) {
                String source = new Gson().toJson(sceneGroupList);
                CacheManager.getInstance().putString("scene_group", source);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }

            @Override
            public void onStart() {
            }

        });
        ApiClient.getInstance().queryWallGroups(new ApiClient.ResultCallback<List<WallGroupListBean>>() {
            @Override
            public void onSuccess(List<WallGroupListBean> wallGroupList) {
                String source = new Gson().toJson(wallGroupList);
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
        // Runs apart from loadAllGroups, so calling either one never triggers the other's
        // requests.
        ApiClient.getInstance().queryPosterGroups(new ApiClient.ResultCallback<List<PosterGroupBean>>() {
            @Override
            public void onSuccess(List<PosterGroupBean> posterGroupList) {
                String source = new Gson().toJson(posterGroupList);
                // Stored under poster_group; a reader must use that exact key.
                CacheManager.getInstance().putString("poster_group", source);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Unlike the five requests above, a poster failure is logged, but only its
                // message; the error code is dropped and the cache keeps its previous value.
                Log.e("lhq", "onFailed: " + errorMessage);
            }

            @Override
            public void onStart() {
            }

        });
    }
}
