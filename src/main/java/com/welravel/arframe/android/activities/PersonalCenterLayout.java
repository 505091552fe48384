/*
 * Builds the personal center panel, a FrameLayout that inflates its own layout and shows the
 * avatar, nickname and entries for album, about, account, login and logout. On construction it
 * fetches the profile if logged in and subscribes to UserInfoBean events on the EventBus. Both
 * paths store the bean in userInfo, cache the avatar to a local file and redraw through
 * refreshViews. Nickname edits change userInfo before the request and roll back on failure, while
 * portrait uploads shrink the picked image to a JPEG and pass it to PortraitUploadCallback.
 * Network callbacks share one lazily created loading dialog, and detaching dismisses it and
 * disposes the subscription.
 */
package com.welravel.arframe.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.dialog.LoadingDialog;
import com.welravel.arframe.android.dialog.UserNameEditDialog;
import com.welravel.arframe.android.net.model.UserInfoBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.common.EventBus;
import app.ripple.media.FileUtil;
import app.net.api.ApiClient;
import app.portrait.PortraitUploadCallback;
import app.imaging.CacheManager;
import app.imaging.DoubleClickUtils;
import app.imaging.ThreadUtils;
import app.imaging.ToastUtils;
import app.imaging.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * The class is its own click listener, so onClick handles all seven children registered in
 * findViews.
 */
public class PersonalCenterLayout extends FrameLayout implements View.OnClickListener {

    public ImageView headImageView;
    public ImageView editNameIcon;
    public TextView nicknameView;
    public FrameLayout opusLayout;
    public FrameLayout aboutLayout;
    public FrameLayout accountLayout;
    /**
     * Built on the first nickname edit and reused afterwards, keeping the callback set once.
     */
    public UserNameEditDialog nameEditDialog;
    /**
     * Created by the first showLoading call; hideLoading does nothing while it is still null.
     */
    public LoadingDialog loadingDialog;
    public TextView logoutView;
    public TextView loginView;

    public PersonalCenterLayout(Context context) {
        this(context, null);
    }

    public PersonalCenterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so init runs once for each instance, before the view
     * is attached to a window.
     */
    public PersonalCenterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * onDetachedFromWindow calls dispose() on this, so it is kept in a field.
     */
    public Disposable subscription;

    public final void init(Context context) {
        // Passing this as root adds the inflated views as children, which the findViewById lookups
        // in findViews rely on.
        LayoutInflater.from(context).inflate(R.layout.pop_layout_personal, this);
        // 查找子控件
        findViews();
        // When logged out, userInfo stays null until a bus event or a later fetch fills it.
        if (UserManager.getInstance().isLogin()) {
            getUserInfo();
        }
        // 订阅用户信息变化
        subscription = EventBus.getInstance()
                .observe(UserInfoBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<UserInfoBean>) userInfoBean -> {
                    // 更新用户信息并刷新界面
                    userInfo = userInfoBean;
                    refreshViews();
                    // A posted bean both redraws the panel and refreshes the on-disk avatar copy
                    // kept by cachePortrait.
                    if (userInfo != null) {
                        cachePortrait(userInfo.getHeadUrl());
                    }
                });
    }

    public void findViews() {
        headImageView = findViewById(R.id.personal_head);
        editNameIcon = findViewById(R.id.edit_name);
        nicknameView = findViewById(R.id.nickname);
        opusLayout = findViewById(R.id.opus_layout);
        aboutLayout = findViewById(R.id.about_layout);
        accountLayout = findViewById(R.id.account_layout);
        logoutView = findViewById(R.id.logout);
        loginView = findViewById(R.id.login_view);

        editNameIcon.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        opusLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here keeps the loading dialog from outliving the panel's window, and
        // disposing stops bus events from updating detached views.
        hideLoading();
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * Latest profile for the panel. Written by getUserInfo, the bus subscription and logout (set
     * to null); nickname edits and portrait uploads stop early while it is null.
     */
    public UserInfoBean userInfo;

    /**
     * The branch comes from UserManager's login check, not from userInfo, so a logged-in state
     * with no bean yet only toggles visibility.
     */
    public void refreshViews() {
        if (!UserManager.getInstance().isLogin()) {
            // 未登录显示未登录相关
            nicknameView.setVisibility(INVISIBLE);
            editNameIcon.setVisibility(INVISIBLE);
            logoutView.setVisibility(INVISIBLE);
            loginView.setVisibility(VISIBLE);
            accountLayout.setVisibility(GONE);
            headImageView.setImageResource(R.mipmap.icon_put_login_head_portrait);
        } else {
            // 登录成功 修改头像和昵称
            nicknameView.setVisibility(VISIBLE);
            editNameIcon.setVisibility(VISIBLE);
            logoutView.setVisibility(VISIBLE);
            loginView.setVisibility(INVISIBLE);
            accountLayout.setVisibility(VISIBLE);
            // With no bean yet, the nickname text and head image keep whatever they showed before.
            if (userInfo != null) {
                // 设置昵称 登录成功状态下显示昵称
                nicknameView.setText(userInfo.getNickName());
                if (TextUtils.isEmpty(userInfo.getHeadUrl())) {
                    headImageView.setImageResource(R.mipmap.icon_put_login_head_portrait);
                } else {
                    // 本地提供默认与加载错误图片
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.icon_put_login_head_portrait)
                            .fallback(R.mipmap.icon_put_login_head_portrait)
                            .error(R.mipmap.icon_put_login_head_portrait);
                    // Glide.with(this) scopes the load to the host of this view, and into()
                    // replaces any earlier load on headImageView.
                    RequestBuilder<Bitmap> imageRequest = Glide.with(this)
                            .asBitmap();
                    imageRequest = imageRequest.load(userInfo.getHeadUrl());
                    imageRequest = imageRequest.apply(options);
                    // The circle crop is applied on top of the placeholder options, so the avatar
                    // appears round while the placeholders stay as they are.
                    imageRequest = imageRequest.apply(RequestOptions.bitmapTransform(new CircleCrop()));
                    imageRequest.into(headImageView);
                }
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // A suppressed repeat tap still reaches trackViewOnClick, so both exits of onClick report
        // the click.
        if (DoubleClickUtils.isDoubleClick(v)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.personal_head:
                // Picking a portrait only starts when logged in and when the host context is
                // MainActivity; otherwise the tap does nothing.
                if (UserManager.getInstance().isLogin() && getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).choosePortrait(6);
                }
                break;
            case R.id.about_layout:
                // 关于
                Intent intent = new Intent(getContext(), AboutActivity.class);
                getContext().startActivity(intent);
                try {
                    // Analytics payload: is_login records yes or no at the time of the tap, and
                    // is_success is always yes for this entry.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("operation_type", "关于");
                    jsonObject.put("is_login", UserManager.getInstance().isLogin() ? "是" : "否");
                    jsonObject.put("is_success", "是");
                    jsonObject.put("fail_reason", "");
                    SensorsDataAPI.sharedInstance().track("arframe_personalcenterpage_changeportraitresult", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.account_layout:
                // 我的账户
                intent = new Intent(getContext(), AccountActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.opus_layout:
                // 我的相册
                if (UserManager.getInstance().isLogin()) {
                    intent = new Intent(getContext(), OpusListActivity.class);
                    getContext().startActivity(intent);
                } else {
                    UserManager.getInstance().startLogin(getContext());
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("operation_type", "我的相册");
                    jsonObject.put("is_login", UserManager.getInstance().isLogin() ? "是" : "否");
                    jsonObject.put("is_success", "是");
                    jsonObject.put("fail_reason", "");
                    SensorsDataAPI.sharedInstance().track("arframe_personalcenterpage_changeportraitresult", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.edit_name:
                // 修改昵称
                showNameEditDialog();
                break;
            case R.id.logout:
                // 退出登录 清除数据 刷新界面
                CacheManager.getInstance().remove("token");
                CacheManager.getInstance().remove("user_id");
                CacheManager.getInstance().remove("phone_num");
                CacheManager.getInstance().remove("user_register_time");
                CacheManager.getInstance().remove("user_nice_name");
                userInfo = null;
                refreshViews();
                break;
            case R.id.login_view:
                UserManager.getInstance().startLogin(getContext());
                // The drawer close is posted on the bus 200 ms later, after startLogin has been
                // called.
                v.postDelayed(() -> EventBus.getInstance().post("main_close_drawer_layout"), 200L);
                break;
        }
        // Reached after every handled or unmatched id, because each case ends with break.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void showNameEditDialog() {
        if (nameEditDialog == null) {
            nameEditDialog = new UserNameEditDialog(getContext());
            nameEditDialog.setCallback(text -> {
                // Submitting the unchanged name returns early, so no request and no loading dialog
                // are made.
                if (userInfo != null && TextUtils.equals(text, userInfo.getNickName())) {
                    return;
                }
                // 显示正在修改昵称的loading
                updateNickName(text);
            });
        }
        // The field is prefilled from the cached nickname, falling back to an empty string, not
        // from userInfo.
        String nickName = CacheManager.getInstance().getString("user_nice_name", "");
        nameEditDialog.showWithText(nickName);
    }

    public final void updateNickName(final String nickName) {
        if (userInfo == null) {
            ToastUtils.showToast(getContext(), "未知网络异常");
            return;
        }
        // The mutated bean is kept here because the userInfo field may be replaced by the bus or
        // cleared by logout before the callback runs, and the rollback must hit the same object.
        final UserInfoBean editedInfo = userInfo;
        final String oldNickName = userInfo.getNickName();
        userInfo.setNickName(nickName);
        // The whole bean, already carrying the new name, is what gets sent to the server.
        ApiClient.getInstance().editUserInfo(userInfo, new ApiClient.ResultCallback<String>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFailure(int code, String msg) {
                editedInfo.setNickName(oldNickName);
                ToastUtils.showToast(getContext(), msg);
                hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("operation_type", "修改昵称");
                    jsonObject.put("is_login", UserManager.getInstance().isLogin() ? "是" : "否");
                    jsonObject.put("is_success", "否");
                    jsonObject.put("fail_reason", msg);
                    SensorsDataAPI.sharedInstance().track("arframe_personalcenterpage_changeportraitresult", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String data) {
                // Only the label is updated on success; the bean already holds the new name.
                nicknameView.setText(nickName);
                hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("operation_type", "修改昵称");
                    jsonObject.put("is_login", UserManager.getInstance().isLogin() ? "是" : "否");
                    jsonObject.put("is_success", "是");
                    jsonObject.put("fail_reason", "");
                    SensorsDataAPI.sharedInstance().track("arframe_personalcenterpage_changeportraitresult", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reuses a single dialog, so overlapping requests share it and the first hideLoading closes
     * it.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Does nothing when no profile is loaded, so an upload can only start after getUserInfo or a
     * bus event has set userInfo.
     */
    public void uploadPortrait(String data) {
        if (userInfo == null) {
            return;
        }
        showLoading();
        // Glide's submit().get() blocks until the image decodes, so it must run on a background
        // thread.
        ThreadUtils.runOnBackground(() -> {
            String filePath = data;
            try {
                RequestBuilder<Bitmap> imageRequest = Glide
                        .with(PersonalCenterLayout.this)
                        .asBitmap();
                imageRequest = imageRequest.load(data);
                // A 200 by 200 target keeps the uploaded portrait small whatever the size of the
                // source.
                Bitmap bitmap = imageRequest
                        .submit(200, 200)
                        .get();
                // The timestamp in the name gives each upload its own cache file.
                filePath = getContext().getExternalCacheDir().getAbsolutePath()
                        + File.separator + "protrait_" + System.currentTimeMillis() + ".jpg";
                FileUtil.saveJpeg(bitmap, new File(filePath));
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The upload itself, and closing the loading dialog, are left to
            // PortraitUploadCallback, which gets this layout and the chosen path.
            ApiClient.getInstance().queryStsToken(new PortraitUploadCallback(PersonalCenterLayout.this, filePath));
        });
    }

    private void getUserInfo() {
        ApiClient.getInstance().queryUserInfo(new ApiClient.ResultCallback<UserInfoBean>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), msg);
                hideLoading();
            }

            @Override
            public void onSuccess(UserInfoBean data) {
                // The bean is stored before refreshViews so the redraw shows the fetched nickname
                // and head image.
                userInfo = data;
                cachePortrait(data.getHeadUrl());
                hideLoading();
                refreshViews();
            }
        });
    }

    /**
     * Keeps a local JPEG copy of the avatar in sync with the latest head URL, doing all work off
     * the main thread.
     */
    public final void cachePortrait(String url) {
        ThreadUtils.runOnBackground(new Action() {
            @Override
            public void run() {
                boolean download = false;
                // The "portrait_data" entry holds the URL of the image last saved to disk.
                String cacheUrl = CacheManager.getInstance().getString("portrait_data");
                if (!TextUtils.equals(cacheUrl, url)) {
                    // 缓存的头像url与最新的不同，需要下载
                    download = true;
                }
                String cacheFilePath = FileUtil.getPortraitDataPath(getContext());
                File cacheFile = new File(cacheFilePath);
                // A download happens when the URL changed or the file is missing, for example
                // after the cache was cleared with the URL still recorded.
                if (download || !new File(cacheFilePath).exists()) {
                    // 下载缓存图片
                    Bitmap bitmap = loadBitmap(url, 0);
                    if (bitmap != null) {
                        if (FileUtil.saveJpeg(bitmap, cacheFile)) {
                            // The URL is recorded only after a successful save, so a failed save
                            // makes the next call try again.
                            CacheManager.getInstance().putString("portrait_data", url);
                        }
                        // Glide owns the bitmap and hands it to a load of the same url at the same
                        // time too, so it is not recycled here.
                    }
                }
            }
        });
    }

    /**
     * Blocking call that must run off the main thread; returns null when every attempt fails.
     */
    public final Bitmap loadBitmap(String url, int retryCount) {
        Bitmap bitmap = null;
        try {
            RequestBuilder<Bitmap> imageRequest = Glide.with(getContext())
                    .asBitmap();
            imageRequest = imageRequest.load(url);
            // Integer.MIN_VALUE 表示按原始尺寸加载
            bitmap = imageRequest.submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Starting from 0, failed attempts recurse with 1, 2 and 3, and the call with 3 returns
        // its result as is, so there are at most four loads in total.
        if (bitmap == null && retryCount < 3) {
            return loadBitmap(url, retryCount + 1);
        }
        return bitmap;
    }
}
