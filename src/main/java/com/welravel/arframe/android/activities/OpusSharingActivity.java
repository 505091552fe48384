/*
 * Shows a finished composite image, builds two stamped variants of it and sends the selected page
 * to a WeChat chat, WeChat Moments or QQ. onCreate reads the work path and id from the intent,
 * decodes the source bitmap and writes a downsampled PNG copy in the background. It also starts
 * two network requests, one for a share id and one for a short URL; whichever callback finishes
 * second starts generateShareImages, after which setupViewPager shows the QR variant, the plain
 * variant and the original. Page selection sets currentImagePath, which the share callbacks read.
 * Without a work path the screen switches to an empty state with an appeal entry, and the picker
 * and camera results launch DistingActivity with the chosen path.
 */
package com.welravel.arframe.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.welravel.arframe.android.base.BaseActivity;
import com.welravel.arframe.android.dialog.PicSelectOptionsDialog;
import com.welravel.arframe.android.dialog.SharingDialog;
import com.welravel.arframe.android.widget.HeightWrapViewPager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welravel.arframe.android.R;

import app.common.EventBus;
import app.carousel.adapter.BannerPagerAdapter;
import app.net.api.ApiClient;
import app.ripple.media.FileUtil;
import app.imaging.PathBuilder;
import app.imaging.CacheManager;
import app.imaging.ScreenUtils;
import app.imaging.FastClick;
import app.imaging.IdUtil;
import app.imaging.LogUtil;
import app.imaging.StampRenderer;
import app.imaging.StatusBarUtils;
import app.imaging.Task;
import app.imaging.ResultCallback;
import app.imaging.ThreadUtils;
import app.imaging.ToastUtils;
import app.imaging.UserManager;
import app.net.RxNet;
import app.net.api.RequestCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.codec.binary.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for its own views, the picker callbacks onCamera and onAlbum, and
 * the share callbacks from SharingDialog.
 */
public class OpusSharingActivity extends BaseActivity implements View.OnClickListener, PicSelectOptionsDialog.PicSelectListener, SharingDialog.ShareListener {

    public Button shareButton;
    public Button retakeButton;
    public HeightWrapViewPager viewPager;
    public LinearLayout contentLayout;
    public TextView appealView;
    
    public BannerPagerAdapter pagerAdapter;

    public PicSelectOptionsDialog picSelectDialog;
    /**
     * Holds only the variant currently being rendered in generateShareImages; it is recycled and
     * nulled after each save.
     */
    public Bitmap resultBitmap;

    /**
     * Empty until the id request succeeds; generateShareImages replaces an empty value with
     * IdUtil.generateId(), so a failed request still yields a stamped id.
     */
    public String shareUserId = "";
    /**
     * Cache-dir JPEG paths written by generateShareImages; they stay null until generation runs,
     * and setupViewPager places them at pages 0 and 1.
     */
    public String shareQrCodePath, shareNoQrCodePath;
    public List<String> imagePaths;
    /**
     * Updated on page selection together with currentImagePath, the path that the WeChat and QQ
     * shares send.
     */
    public int currentPageIndex;
    public String currentImagePath;

    public Bitmap sourceBitmap; // 最后一张图
    public String combineWorkPath, combineWorkId; // 最后一张图

    /**
     * Replaced in generateShareImages before it is read: set to prefix plus "/" plus shortKey, or
     * to the empty string when either part is missing.
     */
    public String qrCodeUrl = "https://www.baidu.com";

    /**
     * Path of the downsampled PNG copy written in onCreate; onDestroy deletes it.
     */
    public String tempFilePath;
    public IWXAPI wxApi;
    /**
     * Set in onAlbum before the capture intent starts, because the result for request 2 carries no
     * path; onActivityResult reads the file from here.
     */
    public String cameraOutputPath;
    public RxPermissions permissionRequester;
    public SharingDialog sharingDialog;

    /**
     * Text returned by the short URL request; it stays empty on failure, which makes qrCodeUrl
     * empty.
     */
    public String shortKey = "";

    /**
     * Request states shared by the two callbacks: -1 pending, 0 failed, 1 succeeded.
     * generateImagesIfReady waits until both are at least 0.
     */
    public int idRequestState = -1;
    public int shortUrlState = -1;
    /**
     * Empty state for a missing work path: the pager is hidden, the content layout with the appeal
     * entry is shown, and share is grayed and made unclickable. The appeal view gets its listener
     * only here.
     */
    public final void showEmptyState(){
        viewPager.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        shareButton.setBackgroundColor(getResources().getColor(R.color.colorGray));
        appealView.setOnClickListener(this);
        shareButton.setClickable(false);
    }

    @Override
    public void requestPermissions() {
        super.requestPermissions();
        StatusBarUtils.setColor(this, Color.WHITE, 0);
    }

    @Override
    public void onCamera() {
        // Asks for both storage permissions and, if they are granted, opens the system image
        // picker with request code 1; a refusal only shows a toast.
        permissionRequester.request(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        ).subscribe(isGranted -> {
            if (isGranted) {
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
                openAlbumIntent.setType("image/*");
                startActivityForResult(openAlbumIntent, 1);
            } else {
                ToastUtils.showToast(this, getString(R.string.user_permission_title_open_album));
            }
        });
    }

    @Override
    public void onAlbum() {
        // Prepares a fresh ar_<millis>.jpg in the image directory, remembers it in
        // cameraOutputPath and creates the file before asking for camera and storage permissions,
        // so the capture intent gets an existing target.
        File dir = new File(FileUtil.getTkImgDir());
        String fName = "ar_" + System.currentTimeMillis() + ".jpg";
        final String outFilePath = dir + File.separator + fName;
        cameraOutputPath = outFilePath;
        FileUtil.createFileIfMissing(outFilePath);
        permissionRequester.request(
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        ).subscribe(isGranted -> {
            if (isGranted) {
                Intent openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                Log.d("sharing", "onTakePicClick: mOutFilePath = " + outFilePath);

                File file = new File(outFilePath);
                Uri imageUri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageUri = Uri.fromFile(file);
                } else {
                    imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
                }

                openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                openCameraIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Request code 2 is handled in onActivityResult, which reads the image from
                // cameraOutputPath.
                startActivityForResult(openCameraIntent, 2);
            } else {
                ToastUtils.showToast(this, getString(R.string.user_permission_title_open_camera));
            }
        });
    }

    // 分享给微信好友
    @SuppressLint("CheckResult")
    @Override
    public void onWechatShare() {
        // Sends currentImagePath to a WeChat chat, creating the API object on first use and
        // reusing it afterwards. If WeChat isn't installed, only a toast appears and the dialog
        // stays open. Any exception, such as createScaledBitmap throwing when the file doesn't
        // decode, ends in the catch with a dismiss and a failure toast.
        try {
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
            }
            if (wxApi.isWXAppInstalled()) {
                WXImageObject imageObject = new WXImageObject();
                imageObject.setImagePath(currentImagePath);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;
                Bitmap src = BitmapFactory.decodeFile(currentImagePath);
                // The thumbnail is forced to exactly 150x150 whatever the aspect ratio; the
                // full-size decode is recycled right after to free its pixels.
                Bitmap scaled = Bitmap.createScaledBitmap(src, 150, 150, true);
                src.recycle();
                msg.thumbData = PathBuilder.toPngBytes(scaled, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransactionId("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
                dismissSharingDialog();
            } else {
                ToastUtils.showToast(this, getString(R.string.wx_not_installed));
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissSharingDialog();
            ToastUtils.showToast(this, getString(R.string.base_transaction_fail));
        }
    }

    /**
     * Appends the current millis to the type, e.g. "img" at 1234 ms gives "img1234"; a null type
     * gives just the millis digits.
     */
    public final String buildTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onMomentsShare() {
        // Same flow as onWechatShare but posts to the Moments timeline, and only when the
        // installed app reports an API level at or above the checked constant. Below it a toast
        // explains, and the dialog is dismissed in both cases.
        try {
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
            }
            if (wxApi.isWXAppInstalled()) {
                if (wxApi.getWXAppSupportAPI() >= 0x21020001) {
                    WXImageObject imageObject = new WXImageObject();
                    imageObject.setImagePath(currentImagePath);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imageObject;
                    Bitmap src = BitmapFactory.decodeFile(currentImagePath);
                    Bitmap scaled = Bitmap.createScaledBitmap(src, 150, 150, true);
                    src.recycle();
                    msg.thumbData = PathBuilder.toPngBytes(scaled, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransactionId("img");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                } else {
                    ToastUtils.showToast(this, getString(R.string.wx_not_support_moment));
                }
                dismissSharingDialog();
            } else {
                ToastUtils.showToast(this, getString(R.string.wx_not_installed));
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissSharingDialog();
            ToastUtils.showToast(this, getString(R.string.base_transaction_fail));
        }
    }

    // 分享图片到QQ
    @Override
    public void onQqShare() {
        // Checks first that the original work file exists; a null combineWorkPath makes new File
        // throw, which the catch turns into a dismiss and a failure toast. The share itself sends
        // currentImagePath with req_type 5 and cflag 0. The listener only toasts success or the
        // SDK's error message, and the dialog is dismissed right after the call without waiting
        // for it. When QQ is missing, the method returns with the dialog still open.
        try {
            if (!new File(combineWorkPath).exists()) {
                dismissSharingDialog();
                ToastUtils.showToast(this, getString(R.string.base_transaction_fail));
                return;
            }
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), "com.welravel.arframe.android.fileProvider");
            if (!mTencent.isQQInstalled(this)) {
                ToastUtils.showToast(this, getString(R.string.qq_not_installed));
                return;
            }
            final Bundle params = new Bundle();
            params.putInt("req_type", 5);
            params.putString("appName", getString(R.string.app_name));
            params.putString("imageLocalUrl", currentImagePath);
            params.putInt("cflag", 0);
            mTencent.shareToQQ(this, params, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    ToastUtils.showToast(OpusSharingActivity.this, getString(R.string.share_success));
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(UiError error) {
                    ToastUtils.showToast(OpusSharingActivity.this, error.errorMessage);
                }
            });
            dismissSharingDialog();
        } catch (Exception e) {
            e.printStackTrace();
            dismissSharingDialog();
            ToastUtils.showToast(this, getString(R.string.base_transaction_fail));
        }
    }

    /**
     * A cancel from the share dialog needs no action here.
     */
    @Override
    public void onCancel() {
    }

    /**
     * Sends one analytics event with the label as operation_type; JSON or SDK failures are only
     * printed, so a click never fails on tracking.
     */
    public void trackButtonClick(String operationType) {
        try {
            JSONObject params = new JSONObject();
            params.put("operation_type", operationType);
            SensorsDataAPI.sharedInstance().track("arframe_savepage_buttonclick", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-safe because sharingDialog is created lazily on the first share click and nulled in
     * onDestroy.
     */
    public void dismissSharingDialog() {
        if (sharingDialog != null) {
            sharingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 comes from onCamera's picker, 2 from onAlbum's capture and 7 from the
        // appeal screen started in onClick.
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // get image path from uri
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = FileUtil.getPathFromUri(this, uri);
                        // Picked images whose aspect ratio falls below the fixed threshold are
                        // refused with a toast; others go to DistingActivity under "picture_path",
                        // and the pick dialog is dismissed.
                        float aspectRatio = StampRenderer.computeAspectRatio(path);
                        if (aspectRatio < 0.13333334F) {
                            ToastUtils.showToast(this, getString(R.string.activity_camera_2_aspect_ratio_error));
                        } else {
                            // 启动智能标签页
                            Intent intent = new Intent(this, DistingActivity.class);
                            intent.putExtra("picture_path", path);
                            startActivity(intent);
                            if (picSelectDialog != null) {
                                picSelectDialog.dismiss();
                            }
                        }
                    }
                }
            }
            break;
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    // 拍照回调
                    Log.d("sharing", "onActivityResult: mOutFilePath = " + cameraOutputPath + " data = ");
                        if (TextUtils.isEmpty(cameraOutputPath)) {
                            return;
                        }
                        File outFile = new File(cameraOutputPath);
                        if (outFile.exists()) {
                            Intent intent = new Intent(this, DistingActivity.class);
                            intent.putExtra("picture_path", outFile.getPath());
                            startActivity(intent);
                        }
                    if (picSelectDialog != null) {
                        picSelectDialog.dismiss();
                    }
                }
            }
            break;
            case 7:{
                // A successful appeal shows the save tip dialog and hides the appeal entry.
                if (resultCode == Activity.RESULT_OK) {
                    showSaveTipDialog();
                    appealView.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                trackButtonClick("返回");
                break;

            case R.id.btn_retake: // 再来一张
                ImageSelectActivity.start(this, "disting", -1);
                trackButtonClick("再来一张");
                break;

            case R.id.btn_share:
                // Creates the share dialog on first use and registers this activity for its
                // callbacks; later clicks reuse it. The current page index sets the dialog title,
                // and the analytics label counts pages from 1, so page 0 sends "分享一下(1图)".
                if (sharingDialog == null) {
                    sharingDialog = new SharingDialog(this);
                    sharingDialog.setOnShareClickListener(this);
                }
                sharingDialog.setTitleRes(viewPager.getCurrentItem());
                sharingDialog.showSharing(shareUserId);
                try {
                    JSONObject params = new JSONObject();
                    params.put("operation_type", "分享一下("+ (viewPager.getCurrentItem() + 1) +"图)");
                    SensorsDataAPI.sharedInstance().track("arframe_savepage_buttonclick", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.notice_view:
                // This listener is set only in the empty state (no work path: the work failed the
                // check). The compose screen still passes the work id then, and the appeal names it.
                AppealActivity.start(this, combineWorkId, 7);
                trackButtonClick("我要申诉");
                break;

            case R.id.btn_exit: {
                Intent intent = new Intent(this, MainActivity.class);
                // Posts "保存" on the app event bus before opening MainActivity; this activity is
                // not finished here.
                EventBus.getInstance().post("保存");
                startActivity(intent);
                trackButtonClick("回到首页");
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opus_sharing);
        permissionRequester = new RxPermissions(this);

        // Both extras may be absent; an empty path puts the screen into the empty state and skips
        // the background copy and both requests.
        combineWorkPath = getIntent().getStringExtra("key_combine_work_path");
        combineWorkId = getIntent().getStringExtra("key_combine_work_id");
        if (!TextUtils.isEmpty(combineWorkPath)) {
            // Runs on the io scheduler: it decodes the work at inSampleSize 4, so a 4000x3000
            // image becomes 1000x750, a sixteenth of the pixels. It writes that as a timestamped
            // PNG in the sharing dir and emits the path, which lands in tempFilePath on the main
            // thread. The stream is closed in finally even when decode or compress throws; errors
            // are only printed and then no path is emitted.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws FileNotFoundException {
                    String path = FileUtil.getSharingDir(OpusSharingActivity.this) + File.separator + System.currentTimeMillis() + ".png";
                    FileOutputStream out = new FileOutputStream(path);
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize =4;
                        Bitmap bitmap = BitmapFactory.decodeFile(combineWorkPath, options);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                    } finally {
                        try {
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    emitter.onNext(path);
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) {
                            tempFilePath = s;
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
        // initViews must run before setClickListeners, which uses the buttons it looks up, and
        // before the requests, because generation reads the sourceBitmap decoded there.
        initViews(); // 初始化视图
        setClickListeners(); // 设置点击事件监听器
        if (!TextUtils.isEmpty(combineWorkPath)) {
            // The two requests run in parallel; each callback calls generateImagesIfReady, and
            // only the second one to finish passes its check.
            fetchShareUserId();
            requestShortUrl();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog before the window goes avoids a leaked window;
        // clearing the field makes dismissSharingDialog a no-op afterwards.
        if (sharingDialog != null && sharingDialog.isShowing()) {
            sharingDialog.dismiss();
        }
        sharingDialog = null;

        // Removes the PNG copy from onCreate if the background job got as far as setting its path.
        if (!TextUtils.isEmpty(tempFilePath)) {
            File file = new File(tempFilePath);
            file.delete();
        }
    }

    /**
     * Builds both stamped variants of sourceBitmap and saves them as JPEGs. The QR target is the
     * cached prefix joined to shortKey, e.g. prefix P and key K give "P/K". The avatar falls back
     * to a bundled drawable when the portrait file doesn't decode or no user is logged in, and the
     * nickname falls back to a default. Each file gets a name based on elapsedRealtime.
     */
    public void generateShareImages() {
        if (TextUtils.isEmpty(shareUserId)) {
            shareUserId = IdUtil.generateId();
        }
        String url = CacheManager.getMmkv().getString("mmkv_short_url_prefix", "");

        LogUtil.logDebug("sharing", "combineShareImgs mShortKey = "+shortKey + " prefix = "+url);
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(shortKey)) {
            qrCodeUrl = url + "/" + shortKey;
        }else {
            qrCodeUrl = "";
        }
        // 获取用户头像 完成后生成享名书和二维码， 生成两张图List
        String userHeaderIconPath = FileUtil.getPortraitDataPath(getApplicationContext());
        LogUtil.logDebug("sharing", "combineShareImgs userHeaderIconPath"+userHeaderIconPath+" mQrCodeTxt = "+qrCodeUrl);
        Bitmap userBitmap =  BitmapFactory.decodeFile(userHeaderIconPath);
        if (userBitmap == null || !UserManager.getInstance().isLoggedIn() ) {
            userBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.test_1);
        }
        String userNick = CacheManager.getMmkv().getString("user_nice_name", "示例用户");

        if (resultBitmap != null && !resultBitmap.isRecycled()){
                resultBitmap.recycle();
                resultBitmap = null;
        }
        // The QR variant is rendered first; its path becomes page 0.
        resultBitmap = StampRenderer.drawLabelWithCode(this, sourceBitmap, userBitmap,userNick, shareUserId,  qrCodeUrl);
        shareQrCodePath =  FileUtil.getArCacheDir(this) + "/share_qrCode_" +SystemClock.elapsedRealtime() + ".jpg";
        FileUtil.saveJpeg(resultBitmap, new File(shareQrCodePath));

        if (resultBitmap != null && !resultBitmap.isRecycled()){
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()){
            resultBitmap.recycle();
            resultBitmap = null;
        }
        // The same stamp without the code, for page 1.
        resultBitmap = StampRenderer.drawLabel(this, sourceBitmap, userBitmap,userNick, shareUserId);
        shareNoQrCodePath = FileUtil.getArCacheDir(this) + "/share_noqrcode_" +SystemClock.elapsedRealtime() + ".jpg";
        FileUtil.saveJpeg(resultBitmap, new File(shareNoQrCodePath));
        if (resultBitmap != null && !resultBitmap.isRecycled()){
            resultBitmap.recycle();
            resultBitmap = null;
        }
    }
    /**
     * Both request callbacks call this. It proceeds only when neither state is pending (-1), so the
     * callback that completes the pair is the one that starts generation. A failed request (0)
     * still lets generation run with its fallback values.
     */
    public void generateImagesIfReady(){
        if (shortUrlState < 0 || idRequestState < 0){
            return;
        }
        // Generation runs through ThreadUtils off the calling path; the result callback ignores
        // the error argument, so it builds the pager even if generation threw.
        ThreadUtils.runAsync(new Task() {
            @Override
            public Object run() {
                generateShareImages();
                return "null";
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object originalResult, Throwable error) {
                setupViewPager();
            }
        });
    }

    /**
     * Marks the id request pending, then asks the API for the share id. Success stores the id;
     * failure leaves shareUserId as it was. Both outcomes record the state and then try
     * generation.
     */
    public final void fetchShareUserId() {
        idRequestState = -1;
        ApiClient.getInstance().queryLiteraryStatement(new ApiClient.ResultCallback<String>() {
            @Override
            public void onFailure(int code, String msg) {
                idRequestState = 0;
                generateImagesIfReady();
            }

            @Override
            public void onSuccess(String response) {
                idRequestState = 1;
                shareUserId = response;
                generateImagesIfReady();
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Builds the long share URL from the cached base URL plus channeId=3 and the user id in
     * Base64, e.g. user id "42" gives userId=NDI=. The whole URL is then URL-encoded as one query
     * value, so '?', '&' and '=' become %3F, %26 and %3D. It goes to the short-URL endpoint, and
     * the returned text becomes shortKey.
     */
    public final void requestShortUrl() {
        shortUrlState = -1;
        String url = CacheManager.getMmkv().getString("mmkv_qr_img_share_url", "");
        String uid = CacheManager.getMmkv().getString("user_id", "");
        String baseUid = "";
        // Java requires every runtime to support UTF-8, so neither encoding catch fires in
        // practice.
        try {
            baseUid =  new String(Base64.encodeBase64(uid.getBytes()), "utf-8");
        } catch (UnsupportedEncodingException e) {
            /* Ignore */
        }
        String originUrl = url + "?channeId=3&userId=" + baseUid;
        String encodeUrl = "";
        try {
            encodeUrl = URLEncoder.encode(originUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        LogUtil.logDebug("sharing","getqrCodeUrl uid = "+uid + " baseUid = "+baseUid + "originUrl =" +originUrl + " encodeUrl = "+encodeUrl);
        String requestUrl = "https://gate.example/tool/genShortUrl?originUrl=" + encodeUrl;
        RxNet.getInstance().get(requestUrl, String.class, new RequestCallback<String>() {
            @Override
            public void onSuccess(String t) {
                shortUrlState = 1;
                shortKey = t;
                generateImagesIfReady();
            }

            @Override
            public void onError(String apiCode, String apiMsg, String oriErrMsg) {
                shortUrlState = 0;
                generateImagesIfReady();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * setOnClickListener makes the share button clickable again, undoing showEmptyState, so the
     * empty-path check after it disables the button once more and grays it.
     */
    public final void setClickListeners() {
        findViewById(R.id.back_view).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        if (TextUtils.isEmpty(combineWorkPath)) {
            shareButton.setClickable(false);
            shareButton.setBackgroundColor(Color.GRAY);
        }
    }

    /**
     * Page order is fixed: 0 is the QR variant, 1 the plain variant and 2 the original work.
     * currentImagePath starts on page 0 to match the pager's initial item, and tapping a page
     * opens the full-screen preview.
     */
    public final void setupViewPager() {
        imagePaths = new ArrayList<>();
        imagePaths.add(shareQrCodePath);
        imagePaths.add(shareNoQrCodePath);
        imagePaths.add(combineWorkPath);

        currentImagePath = shareQrCodePath;
        viewPager.setPageMargin(ScreenUtils.dp2px(this, 13));
        pagerAdapter = new BannerPagerAdapter(this, imagePaths); // 创建滑动视图的适配器
        pagerAdapter.setOnPagerClickedListener(path -> {
            showImagePreview(path);
        });
        viewPager.setAdapter(pagerAdapter); // 设置滑动视图的适配器
        // Selection keeps currentPageIndex and currentImagePath in step with imagePaths, which the
        // share callbacks rely on.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { // 设置滑动视图的事件监听器
            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position;
                currentImagePath = imagePaths.get(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Looks up the views, then either shows the empty state or decodes the full-size work into
     * sourceBitmap and shows the save prompt.
     */
    public final void initViews() {
        retakeButton = findViewById(R.id.btn_retake);
        shareButton = findViewById(R.id.btn_share);
        viewPager = findViewById(R.id.view_pager);
        contentLayout = findViewById(R.id.content_layout);
        appealView = findViewById(R.id.notice_view);
        LogUtil.logDebug("sharing", "initViews: mSharingImgOriginPath = "+combineWorkPath);
        if (TextUtils.isEmpty(combineWorkPath)) {
            showEmptyState();
        }else {
            sourceBitmap = BitmapFactory.decodeFile(combineWorkPath);
            ToastUtils.showToast(this, getString(R.string.sharing_save_prompt));
        }
    }

    /**
     * FastClick drops rapid repeat taps, so only one popup opens. The image is decoded at full
     * size into a PhotoView inside a full-screen popup, drawn over the decor view without
     * clipping; tapping the photo closes it.
     */
    public final void showImagePreview(String imagePath) {
        if (FastClick.isFastClick()) {
            return;
        }
        View view = View.inflate(this, R.layout.popup_image_preview, null);
        PhotoView photoView = view.findViewById(R.id.iv_big_pic);
        photoView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setOutsideTouchable(true);
        popup.setClippingEnabled(false);
        // 指定对话框背景，除了用于修饰对话框的效果之外，对于设置全屏的对话框非常有必要，
        // 因为一般默认情况下window内的内容会和window的大小一样，使用背景可以让window大小和背景内容大小不一样。
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dim_color_popup_window)));
        popup.showAtLocation(((Activity)this).getWindow().getDecorView(), 0, 0, 0);
        photoView.setOnClickListener(v -> popup.dismiss());
    }

    /**
     * The tip dialog is anchored to the top and pushed 184dp down; the confirm image and the tip
     * text both close it.
     */
    public final void showSaveTipDialog() {
        Dialog dialog = new Dialog(this);
        View.OnClickListener listener = v -> dialog.dismiss();
        View view = View.inflate(this, R.layout.dialog_save_image_tip, null);
        ImageView btnConfirm = view.findViewById(R.id.btn_confirm);
        TextView btnTip = view.findViewById(R.id.btn_tip);
        btnConfirm.setOnClickListener(listener);
        btnTip.setOnClickListener(listener);
        dialog.setContentView(view);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        dialog.getWindow().setGravity(Gravity.TOP);
        attributes.y = ScreenUtils.dp2px(this, 184);
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.shape_dialog_save));
        dialog.show();
    }
}
