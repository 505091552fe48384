/*
 * Runs the home screen: it builds the views, a side drawer holding the personal center and an add
 * menu, and routes the picture flows and the app upgrade. The add menu's gallery and camera
 * choices first request runtime permissions through RxPermissions, then launch a picker or capture
 * activity whose request code depends on pickerMode. onActivityResult then either opens
 * DistingActivity with the picture path or uploads the picture as a portrait. The upgrade path
 * runs from checkUpgrade through the dialog's listeners to checkAndStartDownload, which may detour
 * through a permission request or the install-sources settings screen and resumes with upgradeUrl.
 * Event-bus subscriptions made in onCreate close menus, close the drawer or reload groups, and
 * onDestroy disposes them.
 */
package com.welravel.arframe.android.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseActivity;
import com.welravel.arframe.android.dialog.UpgradeDialog;
import com.welravel.arframe.android.net.model.UserInfoBean;
import com.welravel.arframe.android.net.model.VersionUpdateBean;
import com.welravel.arframe.android.service.DownloadService;
import com.welravel.arframe.android.widget.MainAddAnimatView;
import com.welravel.arframe.android.widget.MainBgView;
import com.welravel.arframe.android.widget.RippleTipView;
import com.welravel.arframe.android.widget.RippleViewNew;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.common.EventBus;
import app.imaging.CacheManager;
import app.imaging.GroupLoader;
import app.imaging.LogUtil;
import app.imaging.PermissionHelper;
import app.imaging.StampRenderer;
import app.imaging.TimeUtils;
import app.imaging.UserManager;
import app.net.api.ApiClient;
import app.ripple.media.FileUtil;
import app.ripple.media.RippleRepository;
import app.ui.popup.SimplePopup;

import io.reactivex.disposables.Disposable;

import java.io.File;

import org.json.JSONObject;

/**
 * Serves as its own click listener for the settings and add buttons and as the add menu's listener
 * for the gallery and camera choices, so both sets of taps are handled by methods of this class.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MainAddAnimatView.OnMenuClickListener {
    public DrawerLayout drawerLayout;
    public PersonalCenterLayout personalCenter;
    /**
     * Target path of the latest camera capture. It is empty until onCameraClick runs and is
     * overwritten by each capture attempt, even one whose permission is then denied.
     */
    public String cameraFilePath = "";
    public ImageView settingsButton;
    public ImageView addButton;
    public RippleViewNew rippleView;
    public MainBgView bgView;
    public FrameLayout tipContainer;

    /**
     * Created by showRippleTip on the first ripple tap and reused after that; null before then.
     */
    public RippleTipView rippleTip;
    public TextView tipView;
    public MainAddAnimatView addAnimatView;
    /**
     * Chooses where picked or captured pictures go: 5 sends them to DistingActivity through
     * request codes 1 and 2, and any other value sends them to a portrait upload through codes 3
     * and 4. It starts at 1 and is only set, to 5, in onNewIntent.
     */
    public int pickerMode = 1;
    /**
     * Time in milliseconds of the previous back press, or 0 before any press.
     */
    public long lastBackPressTime = 0;
    public RxPermissions permissions;
    /**
     * Both subscriptions are set in onCreate and disposed in onDestroy.
     */
    public Disposable busSubscription;
    public Disposable userSubscription;
    /**
     * Saved from the version check so that the permission result for code 1295 and the settings
     * result for code 10123 can restart the download with the same link.
     */
    public String upgradeUrl;
    public UpgradeDialog upgradeDialog;

    /**
     * Overrides the base hook with an empty body, so this screen makes no status bar change here.
     */
    @Override
    public void setLightStatusBar() {

    }

    @Override
    public void requestPermissions() {
        // Runs the base permission requests first, then asks for storage with request code 112.
        // onRequestPermissionsResult sends code 112 to its default branch, which takes no action.
        super.requestPermissions();
        PermissionHelper.requestStoragePermission(this, 112);
    }

    @Override
    public void onGalleryClick() {
        // Closes the menu first, whatever the permission outcome turns out to be.
        addAnimatView.dismissDialog();
        // RxPermissions emits one Boolean, which is true only when both storage permissions are
        // granted.
        permissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        Intent picture = new Intent(Intent.ACTION_PICK);
                        picture.setType("image/*");
                        //判断点击了哪个页面
                        if (pickerMode == 5) {
                            // Code 1 leads to DistingActivity in onActivityResult; code 3 below
                            // uploads the picked image as a portrait.
                            startActivityForResult(picture, 1);
                        } else {
                            startActivityForResult(picture, 3);
                        }
                    } else {
                        // On denial only a toast appears, and the picker is not launched.
                        Toast.makeText(this, "您已禁止文件读写权限,请到设置中打开", Toast.LENGTH_SHORT).show();
                    }

                });

    }

    @Override
    public void onCameraClick() {
        addAnimatView.dismissDialog();

        // The file name is made unique by the current time in milliseconds, for example
        // ar_123456789.jpg.
        File dir = new File(FileUtil.getTkImgDir());
        String outputFile = "ar_" + System.currentTimeMillis() + ".jpg";
        // The path is stored in a field before the permission request, because the camera result
        // handlers for request codes 2 and 4 read it after the capture activity returns.
        cameraFilePath = dir + File.separator + outputFile;
        permissions
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Log.d("lhq", "onTakePicClick: mOutFilePath = " + cameraFilePath);
                        File file = new File(cameraFilePath);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //如果在Android7.0以上,使用FileProvider获取Uri
                            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        takePictureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                        ///设置照片的输出uri
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // Code 2 leads to DistingActivity and code 4 to the portrait upload; both
                        // read the file at cameraFilePath, not the returned Intent.
                        if (pickerMode == 5) {
                            startActivityForResult(takePictureIntent, 2);
                        } else {
                            startActivityForResult(takePictureIntent, 4);
                        }

                    } else {
                        Toast.makeText(this, "您已禁止相机权限,请到设置中打开", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads the installed versionCode and sends it, with the package name, to the version API.
     * onSuccess fills and shows the upgrade dialog, and start and failure are ignored.
     * upgradeDialog must already exist, which onCreate ensures by building it before calling this.
     */
    public final void checkUpgrade() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ApiClient.getInstance().checkVersion(getPackageName(), packageInfo.versionCode, new ApiClient.ResultCallback<VersionUpdateBean>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(VersionUpdateBean data) {
                    // A needUpgrade of 0 shows nothing, and any other value fills the dialog. In
                    // the same way, an updateLevel of 0 gives an optional update and any other
                    // value a forced one.
                    if (data.getNeedUpgrade() != 0) {
                        upgradeUrl = data.getUpdateUrl();
                        upgradeDialog.setUpdateContent(data.getUpdateDesc());
                        upgradeDialog.setApkUrl(data.getUpdateUrl());
                        /**
                         * 判断是否强制更新
                         */
                        boolean forceUpdate = data.getUpdateLevel() != 0;
                        upgradeDialog.setForceUpdate(forceUpdate);
                        // The callback can arrive after the activity has begun finishing. Showing
                        // a dialog then would fail with a BadTokenException, so it is skipped.
                        if (!isFinishing()) {
                            upgradeDialog.show();
                        }
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg) {

                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * True when either the add menu or the upgrade dialog is visible. Callers that then call
     * dismissAddMenu close only the add menu.
     */
    public boolean isMenuShowing() {
        if (addAnimatView != null && addAnimatView.isShowing()) {
            return true;
        }

        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            return true;
        }

        return false;
    }

    public void dismissAddMenu() {
        if (addAnimatView != null && addAnimatView.isShowing()) {
            addAnimatView.dismiss();
        }
    }

    /**
     * Lets a tap on either top button do nothing but close the ripple tip. A true result means the
     * tip was attached and has now been removed, and onClick then stops handling that tap.
     */
    public boolean closeRippleTipIfShowing() {
        if (rippleTip != null && rippleTip.isAttached()) {
            rippleTip.removeSelf();
            return true;
        }
        return false;
    }

    /**
     * Lowers bitmap memory use on devices of one brand with little memory, by changing static
     * settings that StampRenderer reads.
     */
    public void configBitmapForDevice() {
        String brand = Build.BRAND;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is a long in bytes, so the first two divisions truncate. For example,
        // 3,221,225,472 bytes gives 3072, and 3072 / 1024.0f = 3.0, which passes the <= 3.0 test;
        // 4,294,967,296 bytes gives 4.0 and keeps the defaults.
        float memSize = memoryInfo.totalMem / 1024 / 1024 / 1024.0f;

        // The brand comparison is exact and case-sensitive, so a brand value with other casing
        // skips this branch.
        if (memSize <= 3.0f && TextUtils.equals(brand, "xiaomi")) {

            // 内存不超过3G的小米机默认设置为ARGB4444至节约内存
            StampRenderer.scale = 0.3f;
            StampRenderer.bitmapConfig = Bitmap.Config.ARGB_4444;
            StampRenderer.defaultConfig = Bitmap.Config.RGB_565;
        } else if (TextUtils.isEmpty(brand) && brand.contains("mi")) {

            StampRenderer.scale = 0.3f;
            StampRenderer.bitmapConfig = Bitmap.Config.ARGB_4444;
            StampRenderer.defaultConfig = Bitmap.Config.RGB_565;
        }
    }

    /**
     * While the drawer is open the add button cannot be clicked, and closing the drawer makes it
     * clickable again. Each close also sends an index-page analytics event with a fixed entrance
     * page and the app's channel metadata.
     */
    public final void setupDrawer() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View view, float v) {

            }

            @Override
            @SensorsDataInstrumented
            public void onDrawerOpened(@NonNull View view) {
                addButton.setClickable(false);
                SensorsDataAutoTrackHelper.trackDrawerOpened(view);
            }

            @Override
            @SensorsDataInstrumented
            public void onDrawerClosed(@NonNull View view) {
                addButton.setClickable(true);

                //Sensors Analytics
                try {
                    // Any exception from building or sending the event is printed and swallowed;
                    // the clickable change above has already been made by then.
                    JSONObject properties = new JSONObject();
                    properties.put("entrance_page", "我的页面");
                    properties.put("download_channel", SensorsDataUtils.getApplicationMetaData(MainActivity.this, "APP_CHANNEL"));
                    SensorsDataAPI.sharedInstance().track("arframe_indexpage", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackDrawerClosed(view);

            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated layout; the click
     * listeners set here lead to onClick. addAnimatView is created only when it is still null, so
     * calling this again keeps the same menu.
     */
    public void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        personalCenter = findViewById(R.id.layout_personal_center);
        settingsButton = findViewById(R.id.btn_settings);
        addButton = findViewById(R.id.btn_add);
        UltraViewPager bgImageViewPager = findViewById(R.id.ultra_viewpager);
        rippleView = findViewById(R.id.ripple_view);
        bgView = findViewById(R.id.bg_view);
        tipContainer = findViewById(R.id.tip_container);
        settingsButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        tipView = findViewById(R.id.tip_view);
        bgView.startSwitch();
        // Each ripple tap shows that item's photo in the tip overlay, then sends a click event
        // tagged with the login state.
        rippleView.setRipplClickListener(new RippleViewNew.RippleClickListener() {
            @Override
            public void onRippleClick(RippleViewNew.RippleItem item) {
                showRippleTip(item);

                //Sensors Analytics
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("operation_type", "点击气泡");
                    properties.put("is_login", UserManager.getInstance().isLogin() ? "是" : "否");
                    SensorsDataAPI.sharedInstance().track("arframe_indexpage_buttonclick", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The flag defaults to false, so on a fresh install the tip shows; the settings button
        // sets the flag and hides the tip.
        if (!CacheManager.getInstance().getBoolean("mmkv_main_tip_showed", false)) {
            tipView.setVisibility(View.VISIBLE);
        }

        if (addAnimatView == null) {
            addAnimatView = new MainAddAnimatView(this);
            addAnimatView.setListener(this);
        }
    }

    /**
     * Shows a SimplePopup centred over the window's decor view.
     */
    public void showPopWin(View view) {
        SimplePopup popup = new SimplePopup(this);
        popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Type 5 opens the image selector in disting mode with -1. Type 6 opens it in person mode with
     * 8, the same number whose result case in onActivityResult reads a picture_path extra and
     * uploads it as a portrait. Any other type does nothing.
     */
    public void choosePortrait(int type) {
        switch (type) {
            case 5:
                ImageSelectActivity.start(this, "disting", -1);
                break;

            case 6:
                ImageSelectActivity.start(this, "person", 8);
                break;
        }
    }

    /**
     * Reuses one RippleTipView across taps: it is created on first use, given the tapped item's
     * photo, and added to the container to fill it (-1 is MATCH_PARENT).
     */
    public void showRippleTip(RippleViewNew.RippleItem item) {
        tipContainer.setVisibility(View.VISIBLE);
        if (rippleTip == null) {
            rippleTip = new RippleTipView(this);
        }
        rippleTip.setData(item.getPhoto());
        // A view can have only one parent, and addView throws IllegalStateException when the view
        // is still attached. Removing the tip from its old parent first lets it be added again.
        if (rippleTip.getParent() != null) {
            ((ViewGroup) rippleTip.getParent()).removeView(rippleTip);
        }
        tipContainer.addView(rippleTip, new FrameLayout.LayoutParams(-1, -1));
    }


    /**
     * Request codes: 1 and 2 send a gallery or camera picture to DistingActivity, 3 and 4 upload
     * one as the portrait, 8 uploads the path returned by the image selector, and 10123 comes back
     * from the install-sources settings screen. Any other code takes no action here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri uriGRY = data.getData();
                    LogUtil.logDebug("czy", "onActivityResult: 图库图片路径" + uriGRY.toString());
                    // The content URI is turned into a file path, because StampRenderer and the
                    // DistingActivity extra both take a path.
                    String pathGRY = FileUtil.getPathFromUri(this, uriGRY);
                    float ratioGRY = StampRenderer.computeAspectRatio(pathGRY);

                    // Pictures whose computed ratio is below 0.13333334 are refused with a toast
                    // and the method returns. In that case no DistingActivity opens and the menu
                    // is not dismissed.
                    if (ratioGRY < 0.13333334F) {
                        Toast.makeText(this, getResources().getString(R.string.toast_pic_too_small), Toast.LENGTH_LONG).show();
                        return;

                    }
                    LogUtil.logDebug("czy", "onActivityResult: 图库图片路径" + pathGRY);
                    Intent taskIntent = new Intent(this, DistingActivity.class);
                    taskIntent.putExtra("picture_path", pathGRY);
                    startActivity(taskIntent);
                    // The menu may already be closed by the click handlers, and the isShowing
                    // check skips the dismissal in that case.
                    if (addAnimatView != null && addAnimatView.isShowing()) {
                        addAnimatView.dismissDialog();
                    }
                }
                break;
            }
            case 2: {
                // The result Intent is not read here. The image was written to cameraFilePath, so
                // whether that file exists decides if DistingActivity opens, and the menu is
                // dismissed either way.
                if (resultCode == RESULT_OK) {
                    Log.e("lhq", "onActivityResult: 照相机图片路径：" + cameraFilePath);
                    File file = new File(cameraFilePath);
                    if (file.exists()) {
                        Intent taskIntent = new Intent(this, DistingActivity.class);
                        taskIntent.putExtra("picture_path", cameraFilePath);
                        startActivity(taskIntent);

                    }
                    if (addAnimatView != null && addAnimatView.isShowing()) {
                        addAnimatView.dismissDialog();
                    }
                }
                break;

            }

            case 3: {
                // Same URI-to-path step as code 1 but without the ratio check; the path goes to
                // the personal center's portrait upload.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String path = FileUtil.getPathFromUri(this, uri);
                    personalCenter.uploadPortrait(path);

                    if (addAnimatView != null && addAnimatView.isShowing()) {
                        addAnimatView.dismissDialog();
                    }
                }
                break;
            }
            case 4: {
                // Same file check as code 2, but the absolute path goes to the portrait upload
                // instead.
                if (resultCode == RESULT_OK) {
                    String lastPath = cameraFilePath;
                    File file = new File(lastPath);
                    if (file.exists()) {
                        personalCenter.uploadPortrait(file.getAbsolutePath());
                    }
                    if (addAnimatView != null && addAnimatView.isShowing()) {
                        addAnimatView.dismissDialog();
                    }
                }
                break;
            }
            case 8: {
                if (resultCode == RESULT_OK) {
                    // The path comes from the picture_path extra of the returned Intent, and the
                    // upload runs only when that file exists.
                    String lastPath = data.getStringExtra("picture_path");
                    File file = new File(lastPath);
                    if (file.exists()) {
                        personalCenter.uploadPortrait(file.getAbsolutePath());
                    }
                }
                break;
            }
            case 10123: {
                // RESULT_OK here starts the download with the link saved in upgradeUrl, without
                // going back through the checks in checkAndStartDownload.
                if (resultCode == RESULT_OK) {
                    startDownloadService(upgradeUrl);
                }
                break;
            }
        }

    }

    /**
     * The order of steps matters. initViews runs before setupDrawer, whose listener uses
     * addButton, and before the bus handlers that use drawerLayout and personalCenter. permissions
     * is set before any click can use it, and upgradeDialog is built before checkUpgrade, whose
     * success callback fills it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        initViews();
        setupDrawer();
        permissions = new RxPermissions(this);


        /**
         * 接受处理来自其他模块的消息
         */
        busSubscription = EventBus.getInstance().observe(String.class)
                .subscribe(from -> {
                    // Strings on the bus act as commands: one closes the add menu, another closes
                    // the drawer without animation, and any other string is treated as an entry
                    // page name, logged, and also closes the drawer.
                    if (TextUtils.equals("main_close_selector_dialog", from)) {
                        dismissAddMenu();
                    } else if (TextUtils.equals("main_close_drawer_layout", from)) {
                        drawerLayout.closeDrawer(personalCenter, false);
                    } else {
                        //Sensors Analytics
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("entrance_page", from);
                            properties.put("download_channel", SensorsDataUtils.getApplicationMetaData(MainActivity.this, "APP_CHANNEL"));
                            SensorsDataAPI.sharedInstance().track("arframe_indexpage", properties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (drawerLayout != null) {
                            drawerLayout.closeDrawer(personalCenter, false);
                        }

                    }

                });
        // Any UserInfoBean posted on the bus reloads the groups.
        userSubscription = EventBus.getInstance().observe(UserInfoBean.class)
                .subscribe(loginEvent -> {
                    loadGroups();
                });

        //Sensors Analytics
        try {
            // The from extra of the launching Intent is logged as the entry page for this visit.
            String from = getIntent().getStringExtra("from");
            JSONObject properties = new JSONObject();
            properties.put("entrance_page", from);
            properties.put("download_channel", SensorsDataUtils.getApplicationMetaData(MainActivity.this, "APP_CHANNEL"));
            SensorsDataAPI.sharedInstance().track("arframe_indexpage", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
        upgradeDialog = new UpgradeDialog(this);
        upgradeDialog.setCancelListener(() -> {
        });
        // The dialog's upgrade and extra listeners both pass their string to
        // checkAndStartDownload; the cancel listener does nothing.
        upgradeDialog.setUpgradeListener(s ->
                checkAndStartDownload(s)
        );

        upgradeDialog.setExtraListener(s -> {
            checkAndStartDownload(s);
        });
        checkUpgrade();

        // Clears the working picture directories at each creation, before any capture or pick
        // starts from this screen.
        FileUtil.clearTkImgDir();
        FileUtil.clearCompressDir(this);
        FileUtil.clearLastDir(getApplication());

        FileUtil.clearArFrameDir();
        FileUtil.clearArFrameRoot();
        configBitmapForDevice();
    }

    /**
     * Requires two permissions, one after the other, before the APK download. Without storage
     * permission it asks for both storage permissions with code 1295 and stops, and
     * onRequestPermissionsResult later calls back in with upgradeUrl. On Android 8.0 and later
     * without permission to install packages, it opens the unknown-sources settings for this
     * package with code 10123 and stops, and onActivityResult resumes from there. Only when both
     * checks pass does the download service start.
     */
    public final void checkAndStartDownload(String url) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1295);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstallApk = getPackageManager().canRequestPackageInstalls();
            if (!canInstallApk) {
                Uri packageURI = Uri.parse("package:com.welravel.arframe.android");
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10123);
                return;
            }
        }
        startDownloadService(url);
    }

    /**
     * Called from the add button's paths and on each UserInfoBean bus event.
     */
    public final void loadGroups() {
        GroupLoader.loadAllGroups();
        GroupLoader.loadPosterGroup();
    }

    /**
     * Disposes both bus subscriptions so that their handlers, which touch this activity's views,
     * stop running after destroy. Setting them to null makes a repeated call do nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (busSubscription != null) {
            busSubscription.dispose();
            busSubscription = null;
        }

        if (userSubscription != null) {
            userSubscription.dispose();
            userSubscription = null;
        }
    }

    /**
     * Runs when the activity is reused for a new Intent. Only an Intent whose
     * show_picture_selector is true has an effect: it closes any open drawer and opens the add
     * menu.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("show_picture_selector", false)) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
            // The picture selector: the add menu's gallery and camera (picker mode 5) lead to
            // DistingActivity through request codes 1 and 2.
            pickerMode = 5;
            // initViews, run in onCreate, creates addAnimatView whenever it is null, so the field
            // is set by this point.
            addAnimatView.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only code 1295, from checkAndStartDownload, is handled. The flag stays true unless some
     * result is denied, so an empty grantResults array also runs the download check again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1295: {
                boolean permissionGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                        break;
                    }
                }
                if (permissionGranted) {
                    checkAndStartDownload(upgradeUrl);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Resumes the ripple, fetches the works, refreshes the personal center, then starts the
     * ripple's loading. onStop pauses the ripple and removes the tip.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (rippleView != null) {
            rippleView.resumeRipple();
        }
        RippleRepository.getInstance().getWorks();

        if (personalCenter != null) {
            personalCenter.refreshViews();
        }
        if (rippleView != null) {
            rippleView.startLoading();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The tip is removed once the screen is hidden, and onResume does not bring it back.
        if (rippleTip != null) {
            rippleTip.removeSelf();
        }
        if (rippleView != null) {
            rippleView.pauseRipple();
        }
    }

    /**
     * Exits only on a second press within 3000 ms of the previous one. For example, a press at
     * 10000 ms stores 10000 and shows the toast. A press at 12000 ms is 2000 ms later, so the
     * system back runs; a press at 14000 ms would be 4000 ms later and would only show the toast
     * again.
     */
    @Override
    public void onBackPressed() {

        long currentTimeMillis = System.currentTimeMillis();

        if (currentTimeMillis - lastBackPressTime < 3000 && lastBackPressTime > 0) {
            lastBackPressTime = currentTimeMillis;
            super.onBackPressed();
        } else {
            lastBackPressTime = currentTimeMillis;
            Toast.makeText(this, getResources().getString(R.string.toast_double_click_exit), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the two top buttons. In both cases a showing ripple tip is closed first and uses up
     * the tap. trackViewOnClick at the end runs for every click, including those ended early by
     * break.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_settings: {
                if (closeRippleTipIfShowing()) {
                    break;
                }

                // Closes the add menu before the drawer opens; an upgrade dialog also makes
                // isMenuShowing true but stays open.
                if (isMenuShowing()) {
                    dismissAddMenu();
                }
                //Sensors Analytics
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("operation_type", "设置按钮");
                    properties.put("is_login", UserManager.getInstance().isLogin() ? "是" : "否");
                    SensorsDataAPI.sharedInstance().track("arframe_indexpage_buttonclick", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Opening the settings drawer marks the first-run tip as seen, so initViews leaves
                // it hidden on later launches.
                CacheManager.getInstance().putBoolean("mmkv_main_tip_showed", true);
                tipView.setVisibility(View.GONE);
                drawerLayout.openDrawer(personalCenter);
            }
            break;
            case R.id.btn_add: {
                if (closeRippleTipIfShowing()) {
                    break;
                }


                //Sensors Analytics
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("operation_type", "加号按钮");
                    properties.put("is_login", UserManager.getInstance().isLogin() ? "是" : "否");
                    SensorsDataAPI.sharedInstance().track("arframe_indexpage_buttonclick", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Limits how often storage is requested, using the time of the last request saved
                // under write_read_file_permission (0 if never). If permission is missing and that
                // time is outside the TimeUtils.isWithinHours window, the new time is saved and
                // the request runs. Inside the window only the toast appears and nothing is
                // requested. When permission is already held, the selector opens at once.
                long lastGetPremissionTime = CacheManager.getInstance().getLong("write_read_file_permission", 0L);

                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (!TimeUtils.isWithinHours(lastGetPremissionTime, System.currentTimeMillis())) {
                        CacheManager.getInstance().putLong("write_read_file_permission", System.currentTimeMillis());
                        permissions
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe(aBoolean -> {
                                    // On grant the selector opens in disting mode and the groups
                                    // load; on denial only the toast appears.
                                    if (aBoolean) {
                                        ImageSelectActivity.start(this, "disting", -1);
                                        loadGroups();
                                    } else {
                                        Toast.makeText(this, "您已禁止文件读写权限,请到设置中打开", Toast.LENGTH_SHORT).show();
                                    }
                                });

                    } else {
                        Toast.makeText(this, "您已禁止文件读写权限,请到设置中打开", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ImageSelectActivity.start(this, "disting", -1);
                    loadGroups();
                }

            }
            break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Shows a toast, then starts DownloadService with the URL in its download_url extra.
     */
    public void startDownloadService(String downloadUrl) {
        Toast.makeText(this, getString(R.string.toast_tip_dowload_apk), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("download_url", downloadUrl);
        startService(intent);
    }


}
