/*
 * Hosts the screen where the user turns a cropped photo into a finished work, either in frame mode
 * (mode 1, the edit fragment) or big-picture mode (mode 2, the poster fragment), switched by two
 * tabs. Saving renders a result bitmap on a worker thread and writes it as a PNG. It then fetches
 * an OSS token and uploads the cropped source and the result. Once both URLs are back, it posts
 * the work to the server, queries its check result and opens the sharing screen. The save chain
 * shares mode, resultPath, uploadedImages and cacheRipple across its callbacks, and every step
 * reports success or failure to SensorsData analytics.
 */
package com.welravel.arframe.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.gson.Gson;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseActivity;
import com.welravel.arframe.android.dialog.CombineDialog;
import com.welravel.arframe.android.model.CropAreaData;
import com.welravel.arframe.android.model.CropSignet;
import com.welravel.arframe.android.net.model.AliKeyTokenBean;
import com.welravel.arframe.android.net.model.CheckImageResultBean;
import com.welravel.arframe.android.net.model.SaveWorkResultBean;
import com.welravel.arframe.android.widget.FrameCombineView;
import com.welravel.arframe.android.widget.GuideView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.ripple.media.FileUtil;
import app.ripple.media.RippleRepository;
import app.poster.model.CategoryItem;
import app.poster.model.CropSettings;
import app.poster.model.DownloadItem;
import app.poster.model.GroupCatalog;
import app.poster.model.PosterData;
import app.guide.GuideImages;
import app.guide.GuidePopup;
import app.imaging.LogUtil;
import app.imaging.ResultCallback;
import app.imaging.StampRenderer;
import app.imaging.Task;
import app.imaging.ThreadUtils;
import app.imaging.CacheManager;
import app.imaging.StatusBarUtils;
import app.compose.edit.EditFragment;
import app.compose.edit.PosterFragment;
import app.upload.OssUploader;
import app.net.api.ApiClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品合成界面
 */
public class PhotoComposeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Frame-mode editor, created in readIntentExtras; it also owns the compose view that the frame
     * combine, crop data and signet editing read from.
     */
    private EditFragment editFragment;
    /**
     * Big-picture editor; supplies the background and overlay for the poster combine and the
     * poster params and adjust sent with saveWork in mode 2.
     */
    private PosterFragment sceneFragment;
    private TextView titleView, saveButton;
    private ImageView backButton;
    /**
     * Sent as the params of saveWork in mode 1 only; "cropShape" comes from the intent, and
     * putCropParam adds or replaces other keys.
     */
    private Map<String, CategoryItem> cropParams = new HashMap<>();
    /**
     * 1 is frame mode and 2 is big-picture mode; set by the tab clicks, it picks the combine path,
     * the saveWork arguments and the analytics event.
     */
    private int mode = 1;
    private TextView frameTabText, bigPicTabText;
    private ImageView frameTabIndicator, bigPicTabIndicator;
    private View frameTabView, bigPicTabView;
    private View loadingView;
    private ImageView loadingImage;
    /**
     * Time of the last accepted save click; starting at 0 lets the first click through the 3 s
     * throttle.
     */
    private long lastSaveClickTime = 0;
    /**
     * Written by saveResultBitmap on the worker thread, then read by the upload, the gallery save
     * and the sharing intent.
     */
    private String resultPath;
    private String croppedImgPath;
    /**
     * Slot 0 holds the cropped source and slot 1 the result; upload callbacks fill them in
     * whatever order they arrive.
     */
    private HashMap<Integer, UploadedImage> uploadedImages = new HashMap<>();
    /**
     * Created on first use and reused for every later exit prompt.
     */
    private CombineDialog combineDialog;
    private ViewGroup rootLayout;
    private CropAreaData cropAreaData;
    /**
     * Set only while the ripple mark key is set. It is deleted in onStop while still held and
     * handed to the repository once the check passes.
     */
    private GroupCatalog.GroupEntry cacheRipple;

    /**
     * Pairs a local file with its uploaded URL; the local path is decoded later to report pixel
     * sizes to the server.
     */
    private static class UploadedImage {
        String localPath;
        String url;

        public UploadedImage(String localPath, String url) {
            this.localPath = localPath;
            this.url = url;
        }
    }


    /**
     * The order matters: readIntentExtras builds both fragments, initViews finds the views, and
     * only then can listeners be bound and showFrameMode add the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose);
        readIntentExtras();
        initViews();
        bindClickListeners();
        showFrameMode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delegates to the edit fragment so it rebuilds its sign menu.
     */
    public void resetEditFragment() {
        editFragment.refreshSignMenu();
    }

    private void bindClickListeners() {
        findViewById(R.id.loading_close_view).setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        frameTabView.setOnClickListener(this);
        bigPicTabView.setOnClickListener(this);
    }

    /**
     * Request code 1109 is matched in onActivityResult, which copies the edited sign back into the
     * current one.
     */
    public void openSignEdit() {
        Intent intent = new Intent(this, SignEditActivity.class);
        intent.putExtra("KEY_SIGNET_EDIT", editFragment.getComposeWorkView().getCurrentSign());
        startActivityForResult(intent, 1109);
    }

    public void putCropParam(String key, CategoryItem value) {
        cropParams.put(key, value);
    }

    /**
     * Looks up every view that later code reads; it must run before bindClickListeners and
     * showFrameMode.
     */
    public void initViews() {
        titleView = findViewById(R.id.sub_title_view);
        backButton = findViewById(R.id.sub_back_view);
        saveButton = findViewById(R.id.sub_save_menu_view);
        FrameLayout contentContainer = findViewById(R.id.compose_content_container);
        loadingView = findViewById(R.id.loading_view);
        frameTabView = findViewById(R.id.frame_tab);
        bigPicTabView = findViewById(R.id.big_pic_tab);
        frameTabIndicator = findViewById(R.id.frame_tab_indicator);
        bigPicTabIndicator = findViewById(R.id.big_pic_tab_indicator);
        // An empty listener makes the overlay clickable, so taps while loading are absorbed
        // instead of reaching the editor beneath.
        loadingView.setOnClickListener(v -> {
        });
        loadingImage = findViewById(R.id.loading_img);
        titleView.setText(R.string.compose_save);
        rootLayout = findViewById(R.id.root_layout);
        frameTabText = findViewById(R.id.frame_tab_text);
        bigPicTabText = findViewById(R.id.big_pic_tab_text);
    }

    /**
     * Highlights the frame tab and shows the edit fragment; the fragment is added only the first
     * time, and later calls just swap visibility so each fragment keeps its state.
     */
    private void showFrameMode() {
        frameTabIndicator.setVisibility(View.VISIBLE);
        bigPicTabIndicator.setVisibility(View.GONE);
        frameTabText.setTypeface(Typeface.DEFAULT_BOLD);
        bigPicTabText.setTypeface(Typeface.DEFAULT);
        // Resets the editor's menu type before it is shown again.
        editFragment.restoreMenuType();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!editFragment.isAdded()) {
            fragmentTransaction.add(R.id.compose_content_container, editFragment);
        }
        fragmentTransaction.hide(sceneFragment);
        fragmentTransaction.show(editFragment);
        fragmentTransaction.commit();
    }

    /**
     * Mirror of showFrameMode for the big-picture tab; the poster fragment is added on first use
     * only.
     */
    private void showBigPicMode() {
        frameTabIndicator.setVisibility(View.GONE);
        bigPicTabIndicator.setVisibility(View.VISIBLE);
        frameTabText.setTypeface(Typeface.DEFAULT);
        bigPicTabText.setTypeface(Typeface.DEFAULT_BOLD);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!sceneFragment.isAdded()) {
            fragmentTransaction.add(R.id.compose_content_container, sceneFragment);
        }
        fragmentTransaction.show(sceneFragment);
        fragmentTransaction.hide(editFragment);
        fragmentTransaction.commit();
    }

    /**
     * Reads the cropped image path, crop area and optional crop shape from the launching intent;
     * both fragments are built from the same crop data and path.
     */
    public void readIntentExtras() {
        croppedImgPath = getIntent().getStringExtra("key_croped_img_path");
        cropAreaData = getIntent().getParcelableExtra("key_croped_mode");
        CategoryItem tabItem = (CategoryItem) getIntent().getSerializableExtra("crop_type");
        if (tabItem != null) {
            cropParams.put("cropShape", tabItem);
        }
        editFragment = EditFragment.newInstance(cropAreaData, croppedImgPath);
        sceneFragment = PosterFragment.newInstance(cropAreaData, croppedImgPath);

        // A static renderer flag, so it stays on for every render made afterwards in the process.
        StampRenderer.useColorFilter = true;
    }

    /**
     * Dispatches toolbar, tab and overlay clicks; each user action is also sent to analytics with
     * a fixed Chinese label.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sub_back_view) {
            showExitDialog();
            trackButtonClick("点击返回");
        } else if (v.getId() == R.id.loading_close_view) {
            hideLoading();
        } else if (v.getId() == R.id.sub_save_menu_view) {
            saveWork();
            trackButtonClick("点击保存");
        } else if (v.getId() == R.id.frame_tab) {
            // Mode is set before the tab switch so a save made right after uses the matching
            // combine path.
            mode = 1;
            showFrameMode();
            trackButtonClick("点击装裱");
        } else if (v.getId() == R.id.big_pic_tab) {
            mode = 2;
            showBigPicMode();
            trackButtonClick("点击大片");
        }
    }

    /**
     * Common end point for every upload and server failure: it hides the overlay and toasts the
     * message.
     */
    public void onSaveError(String error, int errorCode) {
        hideLoading();
        Toast.makeText(PhotoComposeActivity.this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Entry point for the save chain; mode decides which combine runs.
     */
    public void saveWork() {
        // The popup is dismissed even when the click is then ignored by the throttle.
        editFragment.dismissDetailPopup();
        //保存：3s内屏蔽耗时逻辑
        if ((System.currentTimeMillis() - lastSaveClickTime < 3000)) {
            return;
        }
        lastSaveClickTime = System.currentTimeMillis();
        if (mode == 1) {
            startFrameCombine();
        } else {
            startPosterCombine();
        }
    }

    /**
     * Gets the background, overlay and location from the poster fragment on the worker thread,
     * draws the overlay centered, and saves the PNG; the outcome goes to onCombineComplete.
     */
    private void startPosterCombine() {
        showLoadingGif();
        ThreadUtils.runAsync(new Task() {
            @Override
            public Object run() {
                GuideImages data = sceneFragment.getCombineData();
                Bitmap resultBmp = StampRenderer.overlayCentered(data.background, data.overlay, data.location);
                saveResultBitmap(resultBmp);
                return null;
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object o, Throwable throwable) {
                onCombineComplete(o, throwable);
            }
        });
    }

    /**
     * On success the overlay stays visible and the upload chain starts; on any throwable the
     * overlay is hidden and a toast reports the failure. The task's return value is not used.
     */
    public void onCombineComplete(Object o, Throwable throwable) {
        Log.e("dev", "combineComplete: " + throwable);
        if (throwable == null) {
            uploadImagesToOss();
        } else {
            hideLoading();
            Toast.makeText(PhotoComposeActivity.this, "合成图片出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only when the compose view exists; otherwise the click does nothing and no overlay is
     * shown.
     */
    private void startFrameCombine() {
        if (editFragment.getComposeWorkView() != null) {
            showLoadingGif();
            FrameCombineView imageView = editFragment.getComposeWorkView().getShowWorkIv();
            // Layout values are read here, before the async task, and captured as final locals for
            // the worker.
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Shown-to-screen width ratio; for example, a 540 px wide view on a 1080 px screen
            // gives 0.5.
            float ratio = layoutParam.width * 1.0f / screenWidth;
            int menuType = editFragment.getMenuType();
            float transX = 0;
            float transY = 0;
            // The view's drag translation counts only for menu types 6 and 8; other menus combine
            // at the original margins.
            if (menuType == 6 || menuType == 8) {
                transX = imageView.getTransX();
                transY = imageView.getTransY();
            }
            // A zero left margin means the view is anchored right, so the right margin is used
            // negated; for example, left 0, right 40 and transX 12 give -40 + 12 = -28.
            float centerX = (imageView.getOriginLeftMargin() == 0 ? -imageView.getOriginRightMargin() : imageView.getOriginLeftMargin()) + transX;
            float centerY = (imageView.getOriginTopMargin() == 0 ? -imageView.getOriginBottomMargin() : imageView.getOriginTopMargin()) + transY;

            // Crop settings and the background are taken on the calling thread; the frame itself
            // is rendered on the worker.
            CropSettings cropSettings = editFragment.getComposeWorkView().getCurrentCropDataForCombine();
            Bitmap bgBmp = editFragment.getComposeWorkView().getBgBmp();

            Log.e("dev", "save: centerX = " + centerX + " centerY = " + centerY +
                    " tm = " + layoutParam.topMargin + " bm = " + layoutParam.bottomMargin + " getTranslationY = " + imageView.getTranslationY());

            ThreadUtils.runAsync(new Task() {
                @Override
                public Object run() {
                    Bitmap foreground = StampRenderer.renderFrame(getApplicationContext(), cropSettings);
                    combineAndSaveBitmap(bgBmp, foreground, centerX, centerY, ratio, screenWidth, cropSettings);
                    return null;
                }
            }, new ResultCallback() {
                @Override
                public void onResult(Object o, Throwable throwable) {
                    onCombineComplete(o, throwable);
                }
            });
        }
    }

    /**
     * Runs on the worker thread: it builds the final work from background and frame, optionally
     * caches a ripple, then saves the PNG.
     */
    public void combineAndSaveBitmap(Bitmap bgBmp, Bitmap foreground, float centerX, float centerY, float ratio, int screenWidth, CropSettings cropSettings) {
        Bitmap sign = BitmapFactory.decodeResource(getResources(), R.mipmap.cento_logo);

        // Position and scale come from startFrameCombine, so the result matches what the screen
        // showed.
        Bitmap resultBmp = StampRenderer.createResultWork(getApplicationContext(), bgBmp, foreground, centerX, centerY, ratio, screenWidth, cropSettings);
        // A ripple is cached only when the ripple mark key is set. The previous cached ripple is
        // deleted first, so repeated saves keep only the latest one.
        if (!TextUtils.isEmpty(DistingActivity.rippleMarkKey)) {
            FileUtil.deleteRipple(cacheRipple);
            cacheRipple = FileUtil.saveRippleBitmap(getApplicationContext(), foreground, resultBmp);
        }

        saveResultBitmap(resultBmp);
    }

    /**
     * A millisecond timestamp in the name gives each save its own file; resultPath points at it
     * before the write.
     */
    private void saveResultBitmap(Bitmap resultBmp) {
        String fileName = System.currentTimeMillis() + "_result.png";
        File resultFile = new File(FileUtil.getArLastDir(getApplication()), fileName);
        resultPath = resultFile.getPath();
        FileUtil.savePng(resultBmp, resultFile);
    }

    /**
     * oss上传图片
     */
    private void uploadImagesToOss() {
        // First gets an STS token, then starts one upload per file with index 1 for the cropped
        // source and 2 for the result; the two uploads run independently.
        ApiClient.getInstance().queryStsToken(new ApiClient.ResultCallback<AliKeyTokenBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(AliKeyTokenBean result) {
                List<String> pathList = new ArrayList<>();
                pathList.add(croppedImgPath);
                pathList.add(resultPath);
                // Cleared before uploading so URLs from an earlier save cannot count toward this
                // one.
                uploadedImages.clear();
                for (int i = 0; i < pathList.size(); i++) {
                    String filePath = pathList.get(i);
                    OssUploader.getInstance().uploadFile(result.getEndPoint(), result.getBucketName(),
                            result.getCdnurl(), result.getClientfolder(), result.getAccessKeyId(),
                            result.getAccessKeySecret(), result.getSecurityToken(), filePath, i + 1, new OssUploader.UploadListener() {
                                @Override
                                public void onSuccess(String url) {
                                    LogUtil.logInfo("dev", " uploadPortrait alioss succ url = " + url);
                                    // Slots are chosen by substring of the returned URL; a URL
                                    // containing neither marker is logged but never stored, so
                                    // saveWork would not be sent.
                                    if (url.contains("origin_android")) {
                                        uploadedImages.put(0, new UploadedImage(croppedImgPath, url));
                                    } else if (url.contains("works_android")) {
                                        uploadedImages.put(1, new UploadedImage(resultPath, url));
                                    }
                                    // Called after each success; only the call that finds both
                                    // URLs present goes on to save the work.
                                    updateImageUrls();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    LogUtil.logDebug("dev", "uploadPortrait alioss fialed " + msg);
                                    reportSaveEvent(msg);
                                    onSaveError(msg, -1);
                                }
                            });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtil.logDebug("dev", " getAliOssToken error " + msg + " code = " + code);
                onSaveError(msg, code);
            }
        });
    }

    /**
     * Continues only when both slots hold a non-empty URL; for example, the first callback counts
     * 1 and returns, and the second counts 2 and posts the work.
     */
    public void updateImageUrls() {
        LogUtil.logDebug("dev", "updateImageUrl " + uploadedImages.size());
        int doneCount = 0;
        if (uploadedImages.get(0) != null &&
                !TextUtils.isEmpty(uploadedImages.get(0).url)) {
            doneCount++;
        }
        if (uploadedImages.get(1) != null &&
                !TextUtils.isEmpty(uploadedImages.get(1).url)) {
            doneCount++;
        }
        if (doneCount < 2) {
            return;
        }
        // With inJustDecodeBounds only the dimensions are read and no pixels are allocated; the
        // options object is reused, so the first size is copied out before the second decode
        // overwrites it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        UploadedImage croppedImg = uploadedImages.get(0);
        BitmapFactory.decodeFile(croppedImg.localPath, options);
        String origin_url = croppedImg.url;
        int originWidth = options.outWidth;
        int originHeight = options.outHeight;
        UploadedImage resultImg = uploadedImages.get(1);
        BitmapFactory.decodeFile(resultImg.localPath, options);
        String url = resultImg.url;
        int width = options.outWidth;
        int height = options.outHeight;
        CropSettings cropSettings = null;
        PosterData.PosterAdjust adjust = null;
        Map<String, CategoryItem> params = null;
        // Mode 1 sends the crop settings and cropParams with a null adjust; mode 2 sends the
        // poster params and adjust with null crop settings.
        if (mode == 1) {
            cropSettings = editFragment.getComposeWorkView().getCurrentCropData();
            params = cropParams;
        } else {
            params = sceneFragment.getPosterParams();
            adjust = sceneFragment.getPosterItemInfo();
        }

        ApiClient.getInstance().saveWork(origin_url, originWidth, originHeight, url, width, height, cropSettings, params, adjust, new ApiClient.ResultCallback<SaveWorkResultBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(SaveWorkResultBean result) {
                // The numeric id turned into a string for the intents and the ripple record.
                String workId = result.getId() + "";
                // After the work is stored, its check result decides whether the local file is
                // kept and shared.
                ApiClient.getInstance().queryCheckResult(result.getId(), new ApiClient.ResultCallback<CheckImageResultBean>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(CheckImageResultBean result) {
                        LogUtil.logVerbose("dev", "checkImage 请求鉴黄接口" + new Gson().toJson(result) + " mCacheRipplePath is null ? " + (cacheRipple == null));
                        // The overlay is hidden 1100 ms later whatever the result, after the next
                        // screen has been started.
                        loadingView.postDelayed(() -> hideLoading(), 1100);
                        // On "pass", the cached ripple is registered under the new work id, the
                        // PNG is copied to the gallery, and sharing opens with the file path; any
                        // other result opens sharing with an empty path and deletes the local
                        // result.
                        if ("pass".equals(result.getCheckResult())) {
                            if (cacheRipple != null) {
                                cacheRipple.id = workId;
                                clearCacheRipple();
                            }
                            Intent intent = new Intent(PhotoComposeActivity.this, OpusSharingActivity.class);
                            intent.putExtra("key_combine_work_path", resultPath);
                            intent.putExtra("key_combine_work_id", workId);
                            FileUtil.saveFileToGallery(PhotoComposeActivity.this, resultPath);
                            startActivity(intent);
                            reportSaveEvent("");
                        } else {
                            Intent intent = new Intent(PhotoComposeActivity.this, OpusSharingActivity.class);
                            intent.putExtra("key_combine_work_path", "");
                            intent.putExtra("key_combine_work_id", workId);
                            startActivity(intent);
                            FileUtil.deleteRecursively(new File(resultPath));
                            reportSaveEvent("鉴黄不通过");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (code == 20000) {//审核接口返回20000时按通过处理，不保留本地作品路径
                            loadingView.postDelayed(() -> hideLoading(), 1100);
                            Intent intent = new Intent(PhotoComposeActivity.this, OpusSharingActivity.class);
                            intent.putExtra("key_combine_work_path", "");
                            intent.putExtra("key_combine_work_id", workId);
                            startActivity(intent);
                            FileUtil.deleteRecursively(new File(resultPath));
                        } else {
                            onSaveError(msg, code);
                            reportSaveEvent(msg);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                onSaveError(msg, code);
                reportSaveEvent(msg);
            }
        });

    }

    /**
     * Registers the cached ripple under its id and title, then drops the reference and empties the
     * ripple mark key. This way onStop does not delete the registered files, and the next combine
     * saves no ripple unless the mark key is set again.
     */
    public void clearCacheRipple() {
        if (cacheRipple != null) {
            RippleRepository.getInstance().addWork(cacheRipple.id, cacheRipple.title);
            cacheRipple = null;
            DistingActivity.rippleMarkKey = "";
        }
    }

    /**
     * Stops the loading GIF only if it is a running GifDrawable, then hides the overlay.
     */
    void hideLoading() {
        if (loadingImage.getDrawable() != null &&
                loadingImage.getDrawable() instanceof GifDrawable) {
            GifDrawable drawable = (GifDrawable) loadingImage.getDrawable();
            if (drawable.isRunning()) {
                drawable.stop();
            }
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Loads the bundled loading GIF through Glide each time and shows the blocking overlay.
     */
    void showLoadingGif() {
        RequestBuilder<GifDrawable> gifRequest = Glide.with(this).asGif();
        gifRequest.load("file:///android_asset/anim_loading.gif");
        gifRequest.into(loadingImage);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the base permission request, then sets the status bar color for this screen.
     */
    @Override
    public void requestPermissions() {
        super.requestPermissions();
        StatusBarUtils.setStatusBarColor(this, -1, 0);
    }

    /**
     * Shows a one-time guide over the signet button; the flag is saved as soon as the guide is
     * shown, so it never appears again even if it is left undismissed.
     */
    public void showSignetGuide() {
        final String SIGNET_GUIDE_SHOWED = "mmkv_signet_guide_showed";
        boolean guideShowed = CacheManager.getStore().getBoolean(SIGNET_GUIDE_SHOWED, false);
        if (!guideShowed) {
            GuideView guideViewC = new GuideView(this);
            guideViewC.show(editFragment.getSignetView(), "可以在作品上签名啦，快试试吧");
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(guideViewC, lp);
            guideViewC.setClickListener(new GuideView.OnGuideClickListener() {
                @Override
                public void onTargetClick() {
                    // A tap on the highlighted target is forwarded to the real signet button
                    // before the guide is removed.
                    editFragment.getSignetView().performClick();
                    rootLayout.removeView(guideViewC);
                }

                @Override
                public void onOutsideClick() {
                    rootLayout.removeView(guideViewC);
                }
            });
            CacheManager.getStore().putBoolean(SIGNET_GUIDE_SHOWED, true);
        }


    }

    /**
     * Same one-time pattern as showSignetGuide, pointing at the signet scale view under its own
     * stored flag.
     */
    public void showZoomGuide() {
        final String SIGNET_ZOOM_GUIDE_SHOWED = "mmkv_signet_zoom_guide_showed";
        boolean guideShowed = CacheManager.getStore().getBoolean(SIGNET_ZOOM_GUIDE_SHOWED, false);
        if (!guideShowed) {
            GuideView guideViewC = new GuideView(this);
            View view = editFragment.getComposeWorkView().getSignetScaleView();
            guideViewC.show(view, "点击可以回到全屏展示哦~");
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(guideViewC, lp);
            guideViewC.setClickListener(new GuideView.OnGuideClickListener() {
                @Override
                public void onTargetClick() {
                    view.performClick();
                    rootLayout.removeView(guideViewC);
                }

                @Override
                public void onOutsideClick() {
                    rootLayout.removeView(guideViewC);
                }
            });
            CacheManager.getStore().putBoolean(SIGNET_ZOOM_GUIDE_SHOWED, true);
        }
    }

    /**
     * Type 1 explains where shadow, reflection, mat width and frame color are adjusted; any other
     * type gives the scroll hint.
     */
    public void showGuideTip(int type, View anchor) {
        String msg = "";
        if (type == 1) {
            msg = "阴影，反光，卡纸宽度，框色在这里调整哦~";
        } else {
            msg = "这里可以上下滑动哦~";
        }
        GuidePopup guidePopup = new GuidePopup(this, type, anchor, msg);
        guidePopup.showAt(getWindow().getDecorView());
    }

    /**
     * Handles the result of openSignEdit; only the label and text are copied into the compose
     * view's current sign, which is then pushed back to redraw.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1109 && resultCode == RESULT_OK) {
            CropSignet cropSignet = data.getParcelableExtra("KEY_SIGNET_EDIT");
            CropSignet current = editFragment.getComposeWorkView().getCurrentSign();
            current.setLabel(cropSignet.getLabel());
            current.text = cropSignet.text;
            editFragment.getComposeWorkView().updateSignetSign(current);
        }
    }

    /**
     * Confirming leaves the screen; cancelling just closes the dialog.
     */
    public void showExitDialog() {
        if (combineDialog == null) {
            combineDialog = new CombineDialog(this);
            combineDialog.setListener(new CombineDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void cancel() {

                }
            });
        }
        combineDialog.show();
    }

    /**
     * The reference is not cleared here, so a later combine calls deleteRipple on it again before
     * saving a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (cacheRipple != null) {
            FileUtil.deleteRipple(cacheRipple);
        }
    }

    /**
     * Back is ignored while a save is in progress; otherwise it asks for confirmation.
     */
    @Override
    public void onBackPressed() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        showExitDialog();
    }

    /**
     * Builds the frame-mode save event from the current crop settings; the keys depend on
     * cropSettings.mode (6 scene, 3 color, 4 wall, else light only). Any exception is caught, so
     * missing data only drops the event.
     */
    private void trackSaveFrame(String error) {
        try {
            String works_updatetime = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
            CropSettings cropSettings = editFragment.getComposeWorkView().getCurrentCropDataForCombine();
            JSONObject properties = new JSONObject();
            properties.put("frame_group_id", cropSettings.frame.priority);
            properties.put("frame_source_id", cropSettings.frame.version);

            if (cropSettings.frame.frameClass == 1) {
                //单色框
                properties.put("frame_color_id", "" + cropSettings.frame.colors.get(cropSettings.colorIndex).version);
            }
            if (cropSettings.mode == 6) {
                DownloadItem scene = editFragment.getComposeWorkView().getCurrentScene();
                properties.put("scenes_group_id", scene.priority);
                properties.put("scenes_source_id", scene.version);
            } else if (cropSettings.mode == 3) {
                DownloadItem color = editFragment.getComposeWorkView().getCurrentColor();
                properties.put("color_group_id", color.priority);
                properties.put("color_source_id", color.version);
                properties.put("zoom_proportion", cropSettings.cropScale.scaleValue);
                properties.put("light_proportion", cropSettings.scale);
            } else if (cropSettings.mode == 4) {
                DownloadItem wall = editFragment.getComposeWorkView().getCurrentWall();
                properties.put("wall_group_id", wall.priority);
                properties.put("wall_source_id", wall.version);
                properties.put("zoom_proportion", cropSettings.cropScale.scaleValue);
                properties.put("light_proportion", cropSettings.scale);
            } else {
                properties.put("light_proportion", cropSettings.scale);
            }
            if (cropSettings.signet != null && cropSettings.signet.signet != null) {
                properties.put("signature_id", cropSettings.signet.signet.version);
            }
            if (cropSettings.cardPaper != null) {
                properties.put("paper_group_id", cropSettings.cardPaper.priority);
                properties.put("paper_source_id", cropSettings.cardPaper.version);
                properties.put("paper_width", cropSettings.height);
            }
            properties.put("shadow_proportion", cropSettings.minZoom);
            properties.put("reflective_proportion", cropSettings.maxZoom);
            properties.put("works_updatetime", works_updatetime);

            // An empty error marks success; otherwise the reason is attached.
            if (TextUtils.isEmpty(error)) {
                properties.put("is_success", "是");
            } else {
                properties.put("is_success", "否");
                properties.put("fail_reason", error);
            }
            SensorsDataAPI.sharedInstance().track("arframe_savepage_view", properties);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Big-picture save event with the default poster's source id; only JSONException is caught
     * here.
     */
    private void trackSaveOther(String error) {
        try {
            String works_updatetime = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
            JSONObject properties = new JSONObject();
            properties.put("works_updatetime", works_updatetime);
            properties.put("poster_id", sceneFragment.getDefaultPoster().sourceId);
            if (TextUtils.isEmpty(error)) {
                properties.put("is_success", "是");
            } else {
                properties.put("is_success", "否");
                properties.put("fail_reason", error);
            }
            SensorsDataAPI.sharedInstance().track("arframe_savepage_view", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one button-click event labelled with the given operation name.
     */
    private void trackButtonClick(String btnName) {
        try {
            JSONObject data = new JSONObject();
            data.put("operation_type", btnName);
            SensorsDataAPI.sharedInstance().track("arframe_editpage_buttonclick", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty message reports success; the event shape follows the current mode.
     */
    private void reportSaveEvent(String errorMsg) {
        if (mode == 1) {
            trackSaveFrame(errorMsg);
        } else {
            trackSaveOther(errorMsg);
        }
    }
}
