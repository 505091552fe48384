/*
 * Wraps the app's backend HTTP endpoints behind one shared instance. Each method builds its
 * request as a JSON string, a Java map, an empty form or a query string, and hands it to the RxNet
 * singleton along with the expected response class. An anonymous RequestCallback then relays
 * RxNet's events to the caller's ResultCallback: subscription becomes onStart, the parsed result
 * goes to onSuccess, and a failure has its string code turned into an int before onFailure. Some
 * success paths also write into the CacheManager singleton or report to the analytics SDK, and
 * downloads unpack zip archives before notifying a separate ZipCallback.
 */
package app.net.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welravel.arframe.android.net.model.AliKeyTokenBean;
import com.welravel.arframe.android.net.model.CheckImageResultBean;
import com.welravel.arframe.android.net.model.ColorGroupListBean;
import com.welravel.arframe.android.net.model.FrameGroupListBean;
import com.welravel.arframe.android.net.model.InitBean;
import com.welravel.arframe.android.net.model.LoginResultBean;
import com.welravel.arframe.android.net.model.OpusBean;
import com.welravel.arframe.android.net.model.PaperGroupListBean;
import com.welravel.arframe.android.net.model.PosterGroupBean;
import com.welravel.arframe.android.net.model.SaveWorkResultBean;
import com.welravel.arframe.android.net.model.SceneGroupListBean;
import com.welravel.arframe.android.net.model.UserInfoBean;
import com.welravel.arframe.android.net.model.VersionUpdateBean;
import com.welravel.arframe.android.net.model.WallGroupListBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.imaging.CacheManager;
import app.imaging.StampRenderer;
import app.imaging.ZipUtils;
import app.net.RxNet;
import app.poster.model.AdjustmentBean;
import app.poster.model.CategoryItem;
import app.poster.model.CropSettings;
import app.poster.model.PosterData;
import app.ripple.media.FileUtil;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no fields of its own, so each call builds a fresh request body and a fresh callback, and
 * calls do not share state through this object.
 */
public class ApiClient {

    /**
     * 获取接口池 单例
     */
    public static ApiClient getInstance() {
        // Delegates to the nested holder, so every caller in the app gets the same instance.
        return InstanceHolder.getInstance();
    }

    /**
     * The instance is created when this nested class is first initialised, which the JVM does once
     * under its class-initialisation lock, so concurrent first calls still see a single object.
     */
    public static class InstanceHolder {
        public static ApiClient instance = new ApiClient();

        public static ApiClient getInstance() {
            return instance;
        }
    }

    /**
     * 通过id查询审核状态接口
     */
    public void queryCheckResult(final int worksId, final ResultCallback<CheckImageResultBean> callback) {
        // The body carries only worksId, sent as a JSON number.
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("worksId", worksId);
        RxNet.getInstance().postJson("https://gate.api.example/aruserworld/userworks/queryWorksCheckResult", jsonBody.toString(), CheckImageResultBean.class, new RequestCallback<CheckImageResultBean>() {
            // RxNet's own onStart is left empty in every callback in this class; the caller's
            // onStart is fired from onSubscribe instead, once the request has been subscribed.
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(CheckImageResultBean readBean) {
                // The parsed bean is forwarded unchanged, and a null result is passed on as null
                // here.
                callback.onSuccess(readBean);
            }

            @Override
            public void onFailure(String code, String msg, CheckImageResultBean readBean) {
                // RxNet reports the code as a string, which is parsed here. For example, "404"
                // gives 404, while null, empty or non-numeric text such as "timeout" throws and
                // falls back to -100, so the caller always receives an int. Every failure handler
                // below repeats this conversion.
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }

        });
    }

    /**
     * 检查版本
     */
    public void checkVersion(final String bundleId, final int currVersionCode, final ResultCallback<VersionUpdateBean> callback) {
        // Both values go into the JSON body under their parameter names, with the version code as
        // a number.
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("bundleId", bundleId);
        jsonBody.addProperty("currVersionCode", currVersionCode);
        RxNet.getInstance().postJson("https://gate.api.example/aruserworld/version/checkVersion", jsonBody.toString(), VersionUpdateBean.class, new RequestCallback<VersionUpdateBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(VersionUpdateBean bean) {
                // No caching or extra work: the caller gets the version bean directly.
                callback.onSuccess(bean);
            }

            @Override
            public void onFailure(String code, String msg, VersionUpdateBean readBean) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }

        });
    }

    /**
     * 查询作品状态
     */
    public void queryWorkState(final int worksId, final ResultCallback<String> callback) {
        // Unlike the JSON-string calls, this uses postMap with a Java map, leaving the body
        // encoding to RxNet.
        Map<String, Object> params = new HashMap<>();
        params.put("worksId", worksId);
        // The response is requested as a raw String rather than a bean, so the caller parses it if
        // needed.
        RxNet.getInstance().postMap("https://gate.api.example/aruserworld/userworks/query/checkWorkState", params, String.class, new RequestCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(String o) {
                callback.onSuccess(o);
            }

            @Override
            public void onFailure(String code, String msg, String o) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 删除作品接口
     */
    public void queryDeleteDetail(int worksId, final ResultCallback<String> callback) {
        // Only the id is sent; the reply is delivered as a raw String.
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("worksId", worksId);
        RxNet.getInstance().postJson("https://gate.api.example/aruserworld/userworks/delete/detail", jsonBody.toString(), String.class, new RequestCallback<String>() {
            @Override
            public void onStart() {

            }

            // This onSubscribe is empty, so callers of this method get no onStart; only onSuccess
            // or onFailure reaches them.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String o) {
                callback.onSuccess(o);
            }

            @Override
            public void onFailure(String code, String msg, String o) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 下载zip文件
     */
    public void downloadZip(Context context, String resName, final String zipUrl, final ZipCallback callback) {
        // The URL is logged before any path is derived from it.
        Log.d("ApiClient", "downloadZip: zipUrl =  " + zipUrl);
        // 下载路径
        String fileName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1);
        // The file name is the text after the last "/". For example, ".../pack/frames.zip" gives
        // "frames.zip", saved as <resources dir>/<resName>/frames.zip. A URL with no "/" keeps the
        // whole string as the name, because lastIndexOf returns -1 and the substring then starts
        // at 0.
        String saveFilePath = FileUtil.getResourcesDir(context) + File.separator + resName + File.separator + fileName;
        RxNet.getInstance().download(zipUrl, saveFilePath, new ProgressCallback<String>() {
            // Progress reports are dropped, and ZipCallback offers no start or progress hook to
            // forward them to.
            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String downloadPath) {
                // Only the text suffix "zip" is tested. "frames.zip" is unpacked, and the paths
                // returned by ZipUtils.unzip go to the caller. Any other file is passed on with a
                // null list, so callers must handle a null files argument. Unpacking runs inside
                // this success handler, on whatever thread RxNet uses to deliver it.
                if (downloadPath.endsWith("zip")) {
                    // 解压zip文件
                    List<String> files = ZipUtils.unzip(downloadPath);
                    callback.onSuccess(downloadPath, files);
                } else {
                    callback.onSuccess(downloadPath, null);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 意见反馈
     */
    public void submitOpinion(String message, final ResultCallback<String> callback) {
        JsonObject jsonBody = new JsonObject();
        // The message is trimmed, so leading and trailing whitespace never reaches the server; a
        // null message throws here before any request is made.
        jsonBody.addProperty("opinion", message.trim());
        RxNet.getInstance().postJson("https://gate.api.example/aruserworld/user/opinion/submitOpinion", jsonBody.toString(), String.class, new RequestCallback<String>() {
            @Override
            public void onStart() {

            }

            // Empty, as in queryDeleteDetail, so this method also never fires the caller's
            // onStart.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onFailure(String code, String msg, String s) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 查询OSS token
     */
    public void queryStsToken(final ResultCallback<AliKeyTokenBean> callback) {
        // An empty map, so the form post carries no fields of its own.
        HashMap<String, Object> params = new HashMap<>();
        RxNet.getInstance().postForm("https://gate.api.example/aruserworld/oss/query/sts", params, AliKeyTokenBean.class, new RequestCallback<AliKeyTokenBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(AliKeyTokenBean data) {
                // The token bean is handed over as is; nothing here caches it.
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg, AliKeyTokenBean bean) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 颜色获取接口
     */
    public void queryColorGroups(final ResultCallback<List<ColorGroupListBean>> callback) {
        // businessType 1 and clientType 2 are the same fixed pair sent by all six resource-list
        // queries in this class (color, frame, paper, poster, scene, wall).
        JsonObject params = new JsonObject();
        params.addProperty("businessType", 1);
        params.addProperty("clientType", 2);
        // postJsonList takes the element class rather than a list type and delivers a List of that
        // element to onSuccess.
        RxNet.getInstance().postJsonList("https://gate.api.example/aruserworld/source/color/query/list", params.toString(), ColorGroupListBean.class, new RequestCallback<List<ColorGroupListBean>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(List<ColorGroupListBean> colorLists) {
                callback.onSuccess(colorLists);
            }

            @Override
            public void onFailure(String code, String msg, List<ColorGroupListBean> beanList) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 边框获取接口
     */
    public void queryFrameGroups(final ResultCallback<List<FrameGroupListBean>> callback) {
        // Same body as queryColorGroups; only the endpoint and element type differ.
        JsonObject params = new JsonObject();
        params.addProperty("businessType", 1);
        params.addProperty("clientType", 2);
        RxNet.getInstance().postJsonList("https://gate.api.example/aruserworld/source/frame/query/list", params.toString(), FrameGroupListBean.class, new RequestCallback<List<FrameGroupListBean>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(List<FrameGroupListBean> colorLists) {
                callback.onSuccess(colorLists);
            }

            @Override
            public void onFailure(String code, String msg, List<FrameGroupListBean> beanList) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 查询用户作品列表接口
     */
    public void queryUserOpusList(String ctime, final ResultCallback<List<OpusBean>> callback) {
        // ctime is passed through as the given string, and limitNum fixes each call at 10 items,
        // so the caller fetches further items by calling again with a different ctime.
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("ctime", ctime);
        jsonBody.addProperty("limitNum", 10);
        // The result is a list of OpusBean, using the same list-decoding path as the resource
        // queries.
        RxNet.getInstance().postJsonList("https://gate.api.example/aruserworld/userworks/query/userWorksList", jsonBody.toString(), OpusBean.class, new RequestCallback<List<OpusBean>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(List<OpusBean> opusBeans) {
                callback.onSuccess(opusBeans);
            }

            @Override
            public void onFailure(String code, String msg, List<OpusBean> opusBeans) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 纸张获取接口
     */
    public void queryPaperGroups(final ResultCallback<List<PaperGroupListBean>> callback) {
        // Same fixed businessType and clientType pair as the other resource lists.
        JsonObject params = new JsonObject();
        params.addProperty("businessType", 1);
        params.addProperty("clientType", 2);
        RxNet.getInstance().postJsonList("https://gate.api.example/aruserworld/source/paper/query/list", params.toString(), PaperGroupListBean.class, new RequestCallback<List<PaperGroupListBean>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(List<PaperGroupListBean> colorLists) {
                callback.onSuccess(colorLists);
            }

            @Override
            public void onFailure(String code, String msg, List<PaperGroupListBean> beanList) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 海报素材获取接口
     */
    public void queryPosterGroups(final ResultCallback<List<PosterGroupBean>> callback) {
        // Same body again; the result is decoded into PosterGroupBean elements.
        JsonObject params = new JsonObject();
        params.addProperty("businessType", 1);
        params.addProperty("clientType", 2);
        RxNet.getInstance().postJsonList("https://gate.api.example/aruserworld/source/poster/query/list", params.toString(), PosterGroupBean.class, new RequestCallback<List<PosterGroupBean>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(List<PosterGroupBean> beanList) {
                callback.onSuccess(beanList);
            }

            @Override
            public void onFailure(String code, String msg, List<PosterGroupBean> beanList) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 场景获取接口
     */
    public void querySceneGroups(final ResultCallback<List<SceneGroupListBean>> callback) {
        // Same body; the result is decoded into SceneGroupListBean elements.
        JsonObject params = new JsonObject();
        params.addProperty("businessType", 1);
        params.addProperty("clientType", 2);
        RxNet.getInstance().postJsonList("https://gate.api.example/aruserworld/source/scene/query/list", params.toString(), SceneGroupListBean.class, new RequestCallback<List<SceneGroupListBean>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(List<SceneGroupListBean> colorLists) {
                callback.onSuccess(colorLists);
            }

            @Override
            public void onFailure(String code, String msg, List<SceneGroupListBean> beanList) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 查询文学语句接口
     */
    public void queryLiteraryStatement(final ResultCallback<String> callback) {
        // An empty form post, with the reply kept as a raw String.
        HashMap<String, Object> params = new HashMap<>();
        RxNet.getInstance().postForm("https://gate.api.example/aruserworld/literaryStatementController/getOneStatement", params, String.class, new RequestCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg, String bean) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 发送验证码接口
     */
    public void sendVerifyCode(String phone, int areaCode, final ResultCallback<String> callback) {
        // String.format inserts phone (%s) and areaCode (%d) into the query exactly as given. For
        // example, phone "5550100" with areaCode 1 yields "...?phone=5550100&areaCode=1".
        String url = String.format("https://gate.api.example/loginOrReg/sendVerifyCode/phone?phone=%s&areaCode=%d", phone, areaCode);
        // A GET request, so everything the server needs is in the URL built above.
        RxNet.getInstance().get(url, String.class, new RequestCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onFailure(String code, String msg, String s) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 墙面获取接口
     */
    public void queryWallGroups(final ResultCallback<List<WallGroupListBean>> callback) {
        // Same fixed pair of body values as the other resource-list queries.
        JsonObject params = new JsonObject();
        params.addProperty("businessType", 1);
        params.addProperty("clientType", 2);
        RxNet.getInstance().postJsonList("https://gate.api.example/aruserworld/source/wall/query/list", params.toString(), WallGroupListBean.class, new RequestCallback<List<WallGroupListBean>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(List<WallGroupListBean> wallLists) {
                callback.onSuccess(wallLists);
            }

            @Override
            public void onFailure(String code, String msg, List<WallGroupListBean> beanList) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 一键登录接口
     */
    public void loginWithAKey(String aKeyToken, final ResultCallback<LoginResultBean> callback) {
        // The token goes into the query string next to a fixed equipment=android marker.
        String url = String.format("https://gate.api.example/login/stu/akey?aKeyToken=%s&equipment=android", aKeyToken);
        RxNet.getInstance().get(url, LoginResultBean.class, new RequestCallback<LoginResultBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(LoginResultBean bean) {
                // A null bean ends the handler with no callback at all, so a caller waiting for
                // onSuccess or onFailure gets neither.
                if (bean == null) return;
                // The value of getNewRegister() is cached under "user_register_time" before the
                // caller is notified, so the caller can already read it from CacheManager inside
                // its onSuccess.
                CacheManager.getInstance().put("user_register_time", bean.getNewRegister());
                // The caller runs before the analytics login, so an exception thrown by the
                // caller's onSuccess would skip that login call.
                callback.onSuccess(bean);
                // 埋点
                SensorsDataAPI.sharedInstance().login(bean.getGlobalUserId());
            }

            @Override
            public void onFailure(String code, String msg, LoginResultBean bean) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                // The caller is told first. The analytics event follows in its own try block, so a
                // JSON or SDK error there is printed rather than propagated.
                callback.onFailure(intCode, msg);
                try {
                    // The reason joins the bean's message and msg with a space. For example, a
                    // bean message of "bad" and msg "expired" give "bad expired"; no bean gives "
                    // expired"; a bean whose message is null gives "null expired".
                    String reason = "";
                    if (bean != null) {
                        reason += bean.getMessage();
                    }
                    reason += " " + msg;
                    JSONObject properties = new JSONObject();
                    // Marks the tracked attempt as unsuccessful; the event is only sent from this
                    // failure path.
                    properties.put("is_success", "否");
                    properties.put("fail_reason", reason);// 错误返回
                    SensorsDataAPI.sharedInstance().track("arframe_loginpage_akeyloginresult", properties);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * 提交作品意见
     */
    public void submitWorksOpinion(String worksId, String message, final ResultCallback<String> callback) {
        // worksId is taken as a String here, unlike the int used by the other work calls. The
        // message is sent untrimmed, unlike submitOpinion.
        Map<String, Object> params = new HashMap<>();
        params.put("worksId", worksId);
        params.put("opinion", message);
        RxNet.getInstance().postMap("https://gate.api.example/aruserworld/works/opinion/submitOpinion", params, String.class, new RequestCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onFailure(String code, String msg, String s) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 接口调用方法 手机-验证码登录接口
     */
    public void loginWithPhone(String phone, String verifyCode, final ResultCallback<LoginResultBean> callback) {
        // Phone and verification code are both placed into the GET query string as given.
        String url = String.format("https://gate.api.example/login/stu/phone?userPhone=%s&phoneCheckCode=%s", phone, verifyCode);
        RxNet.getInstance().get(url, LoginResultBean.class, new RequestCallback<LoginResultBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(LoginResultBean bean) {
                // Same null rule as loginWithAKey. Unlike that method, this failure path sends no
                // analytics event.
                if (bean == null) return;
                CacheManager.getInstance().put("user_register_time", bean.getNewRegister());
                callback.onSuccess(bean);
                // 埋点
                SensorsDataAPI.sharedInstance().login(bean.getGlobalUserId());
            }

            @Override
            public void onFailure(String code, String msg, LoginResultBean bean) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 查询用户信息接口
     */
    public void queryUserInfo(final ResultCallback<UserInfoBean> callback) {
        // An empty form post: the request names no user.
        HashMap<String, Object> params = new HashMap<>();
        RxNet.getInstance().postForm("https://gate.api.example/aruserworld/user/queryUserInfoById", params, UserInfoBean.class, new RequestCallback<UserInfoBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(UserInfoBean userInfo) {
                // A null reply ends the handler with no callback.
                if (userInfo == null) return;
                // 缓存用户信息
                CacheManager.getInstance().putString("user_id", userInfo.getUserId());
                // The four profile fields are cached as strings under fixed keys before the caller
                // is notified. editUserInfo later overwrites two of these same keys.
                CacheManager.getInstance().putString("phone_num", userInfo.getMobile());
                CacheManager.getInstance().putString("user_portrait", userInfo.getHeadUrl());
                CacheManager.getInstance().putString("user_nice_name", userInfo.getNickName());
                callback.onSuccess(userInfo);
            }

            @Override
            public void onFailure(String code, String msg, UserInfoBean bean) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 保存作品
     */
    public void saveWork(String pictureUrl, int pictureWidth, int pictureHeight, String worksUrl, int worksWidth,
                         int worksHeight, CropSettings cs, Map<String, CategoryItem> slist, PosterData.PosterAdjust adjust,
                         final ResultCallback<SaveWorkResultBean> callback) {
        // The body combines top-level sizes and URLs, an optional adjustment object, a list of the
        // materials used, and an optional make-property object.
        JsonObject params = new JsonObject();
        params.addProperty("pictureHeight", pictureHeight);
        params.addProperty("pictureWidth", pictureWidth);
        params.addProperty("pictureUrl", pictureUrl);

        params.addProperty("worksHeight", worksHeight);
        params.addProperty("worksUrl", worksUrl);
        params.addProperty("worksWidth", worksWidth);
        params.addProperty("clientType", 2);

        params.addProperty("clientType", 2);
        // 调节
        if (adjust != null || StampRenderer.useColorFilter) {
            // The adjustment object is sent when an adjust is given or
            // StampRenderer.useColorFilter is set. Without an adjust, the renderer's defaults are
            // used; otherwise a copy made by copyAdjust is used. Either way, the six values sent
            // come from an AdjustmentBean.
            AdjustmentBean a;
            if (adjust == null) {
                a = StampRenderer.createDefaultAdjust();
            } else {
                a = StampRenderer.copyAdjust(adjust);
            }
            JsonObject worksAdjustmentReqParam = new JsonObject();
            worksAdjustmentReqParam.addProperty("brightness", a.brightness);
            worksAdjustmentReqParam.addProperty("colorTemperature", a.colorTemperature);
            worksAdjustmentReqParam.addProperty("contrastHue", a.contrastHue);
            worksAdjustmentReqParam.addProperty("contrastRatio", a.contrastRatio);
            worksAdjustmentReqParam.addProperty("saturation", a.saturation);
            worksAdjustmentReqParam.addProperty("sharpening", a.sharpening);
            params.add("worksAdjustmentReqParam", worksAdjustmentReqParam);
        }

        // 素材
        JsonArray jsonArray = new JsonArray();
        // Each map entry becomes {sourceType: item.category, uniqueCode: item.name, or "" when
        // null}. Map keys are not sent, and array order follows the map's iteration order. An
        // empty map still sends an empty useSourceList, and a null map throws before any request.
        for (HashMap.Entry<String, CategoryItem> entry : slist.entrySet()) {
            CategoryItem item = entry.getValue();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("sourceType", item.category);
            jsonObject.addProperty("uniqueCode", item.name == null ? "" : item.name);
            jsonArray.add(jsonObject);
        }
        params.add("useSourceList", jsonArray);

        // 原图属性
        if (cs != null) {
            // Sent only when crop settings exist. Five CropSettings values are copied under the
            // property names shown, with zoom read from cs.cropScale, which must then be non-null.
            JsonObject worksMakePropertyReqParam = new JsonObject();
            worksMakePropertyReqParam.addProperty("lightAndShadow", cs.scale);
            worksMakePropertyReqParam.addProperty("paperWidth", cs.height);
            worksMakePropertyReqParam.addProperty("reflectLight", cs.maxZoom);
            worksMakePropertyReqParam.addProperty("shadow", cs.minZoom);
            worksMakePropertyReqParam.addProperty("zoom", cs.cropScale.scaleValue);
            params.add("worksMakePropertyReqParam", worksMakePropertyReqParam);
        }

        // The whole nested object is serialised once here and posted as a JSON string.
        RxNet.getInstance().postJson("https://gate.api.example/aruserworld/userworks/save/work", params.toString(), SaveWorkResultBean.class, new RequestCallback<SaveWorkResultBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(SaveWorkResultBean data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg, SaveWorkResultBean bean) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }

        });
    }

    /**
     * 系统初始化接口
     */
    public void initSystem(final ResultCallback<InitBean> callback) {
        // An empty form post; the caller gets the InitBean untouched.
        HashMap<String, Object> params = new HashMap<>();
        RxNet.getInstance().postForm("https://gate.api.example/aruserworld/system/init", params, InitBean.class, new RequestCallback<InitBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(InitBean bean) {
                callback.onSuccess(bean);
            }

            @Override
            public void onFailure(String code, String msg, InitBean bean) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });
    }

    /**
     * 修改用户信息
     */
    public void editUserInfo(final UserInfoBean userInfo, final ResultCallback<String> callback) {
        // The whole bean is serialised with a default Gson, which omits null fields, so only the
        // fields set on userInfo appear in the body.
        String body = new Gson().toJson(userInfo);
        RxNet.getInstance().postJson("https://gate.api.example/aruserworld/user/editUserInfo", body, String.class, new RequestCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                callback.onStart();
            }

            @Override
            public void onSuccess(String s) {
                // A null reply ends the handler with no callback. Otherwise only the portrait and
                // nickname caches are updated, using the object that was sent rather than the
                // reply, and user_id and phone_num keep their earlier values.
                if (s == null) return;
                CacheManager.getInstance().putString("user_portrait", userInfo.getHeadUrl());
                CacheManager.getInstance().putString("user_nice_name", userInfo.getNickName());
                callback.onSuccess(s);
            }

            @Override
            public void onFailure(String code, String msg, String s) {
                int intCode;
                try {
                    intCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 错误码无法解析
                    intCode = -100;
                }
                callback.onFailure(intCode, msg);
            }
        });

    }

    /**
     * The caller-side contract: onStart comes from RxNet's onSubscribe in most methods, then
     * onSuccess or onFailure follows. A null reply in the login or user-info handlers ends without
     * either.
     */
    public interface ResultCallback<T> {
        void onStart();

        void onSuccess(T data);

        /**
         * code is the server's code parsed to int, or -100 when that string is not a valid
         * integer.
         */
        void onFailure(int code, String msg);
    }

    /**
     * Used only by downloadZip; it has no start or progress hook.
     */
    public interface ZipCallback {
        void onFailure(int code, String msg);

        /**
         * files holds the extracted paths for zip downloads and is null for any other file.
         */
        void onSuccess(String path, List<String> files);
    }

}
