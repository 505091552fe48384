/*
 * Handles the result of the request for upload credentials when the user changes their portrait.
 * With the credentials it uploads the local portrait file. After the upload succeeds it stores the
 * returned URL in the layout's userInfo and sends the edited profile to the server. When the
 * server accepts it, the view refreshes, loading is hidden and a toast confirms the change. The
 * new file is then copied into the app's portrait path through a temporary file, and the URL is
 * cached. Failure paths hide loading and track a failure event that carries the reason. Credential
 * and profile failures also show the message; upload failure does not.
 */
package app.portrait;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.activities.PersonalCenterLayout;
import com.welravel.arframe.android.net.model.AliKeyTokenBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.imaging.CacheManager;
import app.imaging.LogUtil;
import app.imaging.ToastUtils;
import app.imaging.UserManager;
import app.ripple.media.FileUtil;
import app.net.api.ApiClient;
import app.upload.OssUploader;

import java.io.File;

import org.json.JSONObject;

public class PortraitUploadCallback implements ApiClient.ResultCallback<AliKeyTokenBean> {
    public final PersonalCenterLayout layout;
    public final String portraitPath;

    public PortraitUploadCallback(PersonalCenterLayout layout, String portraitPath) {
        this.layout = layout;
        this.portraitPath = portraitPath;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(AliKeyTokenBean bean) {
        // All connection values come from the credential bean received here; the uploader gets the
        // portrait path given to the constructor.
        OssUploader.getInstance().uploadFile(bean.getEndPoint(), bean.getBucketName(),
                bean.getCdnurl(), bean.getHeadUrlFolder(), bean.getAccessKeyId(), bean.getAccessKeySecret(),
                bean.getSecurityToken(), portraitPath,
                0, new OssUploader.UploadListener() {
                    @Override
                    public void onSuccess(String url) {
                        // The URL is written into userInfo before the server call, and onFailure
                        // below does not restore the previous value.
                        layout.userInfo.setHeadUrl(url);
                        ApiClient.getInstance().editUserInfo(layout.userInfo, new ApiClient.ResultCallback<String>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(String s) {
                                layout.refreshViews();
                                layout.hideLoading();
                                ToastUtils.showToast(layout.getContext(), layout.getContext().getString(R.string.portrait_change_success));

                                // remove the old portrait file
                                String targetPath = FileUtil.getPortraitDataPath(layout.getContext());
                                // The new portrait is copied beside the old file first, and the old
                                // file is replaced only after that copy succeeds. If the copy fails,
                                // the previous portrait file and cached URL stay in place.
                                File oldPortrait = new File(targetPath);
                                // The temporary file sits beside the target with a ".tmp" suffix.
                                File newPortrait = new File(targetPath + ".tmp");
                                // copy the new portrait to the portrait data path
                                if (!FileUtil.copyFileSafe(portraitPath, newPortrait.getPath())) {
                                    newPortrait.delete();
                                    LogUtil.logDebug(getClass().getSimpleName(), "portrait copy fail");
                                } else {
                                    if (oldPortrait.exists()) {
                                        // The old file is removed first because File.renameTo is
                                        // not guaranteed to replace an existing target. If the
                                        // rename then fails, the old file is already gone, the
                                        // .tmp copy remains and the cached URL is left unchanged.
                                        oldPortrait.delete();
                                    }
                                    if (!newPortrait.renameTo(oldPortrait)) {
                                        LogUtil.logDebug(getClass().getSimpleName(), "portrait copy fail");
                                    } else {
                                        // The cached URL is updated only after the file is in
                                        // place, so the cache and the stored file change together.
                                        CacheManager.getInstance().putString("portrait_data", url);
                                    }
                                }
                                // JSONObject.put throws the checked JSONException, so event
                                // building is wrapped here; any exception is printed, and the
                                // success toast and file work above are already done.
                                try {
                                    JSONObject properties = new JSONObject();
                                    properties.put("operation_type", "修改头像");
                                    // is_login is filled with one of two fixed strings chosen from
                                    // the current login state, while is_success and fail_reason
                                    // mark this event as a success with an empty reason.
                                    properties.put("is_login", UserManager.getInstance().isLoggedIn() ? "是" : "否");
                                    properties.put("is_success", "是");
                                    properties.put("fail_reason", "");
                                    SensorsDataAPI.sharedInstance().track("arframe_personalcenterpage_changeportraitresult", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code, String s) {
                                // A failed profile edit hides loading and shows the server
                                // message; the uploaded file is not copied locally and the cache
                                // is untouched.
                                layout.hideLoading();
                                ToastUtils.showToast(layout.getContext(), s);
                                try {
                                    JSONObject properties = new JSONObject();
                                    properties.put("operation_type", "修改头像");
                                    properties.put("is_login", UserManager.getInstance().isLoggedIn() ? "是" : "否");
                                    properties.put("is_success", "否");
                                    properties.put("fail_reason", s);
                                    SensorsDataAPI.sharedInstance().track("arframe_personalcenterpage_changeportraitresult", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String s) {
                        // Upload failure hides loading and tracks the reason but shows no toast.
                        layout.hideLoading();
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("operation_type", "修改头像");
                            properties.put("is_login", UserManager.getInstance().isLoggedIn() ? "是" : "否");
                            properties.put("is_success", "否");
                            properties.put("fail_reason", s);
                            SensorsDataAPI.sharedInstance().track("arframe_personalcenterpage_changeportraitresult", properties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onFailure(int code, String s) {
        // Credential request failure: nothing was uploaded, so only loading is hidden, the message
        // shown and the failure event tracked.
        layout.hideLoading();
        ToastUtils.showToast(layout.getContext(), s);
        try {
            JSONObject properties = new JSONObject();
            properties.put("operation_type", "修改头像");
            properties.put("is_login", UserManager.getInstance().isLoggedIn() ? "是" : "否");
            properties.put("is_success", "否");
            properties.put("fail_reason", s);
            SensorsDataAPI.sharedInstance().track("arframe_personalcenterpage_changeportraitresult", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
