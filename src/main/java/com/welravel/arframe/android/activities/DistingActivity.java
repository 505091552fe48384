/*
 * Prepares an incoming picture for composing: it straightens and downscales the picture, shows it
 * in either a CorrectImgView (cropMode 0) or a shape CropView, allows quarter turns, and sends the
 * result to PhotoComposeActivity. loadPicture decodes on a background task, then calls
 * onCropCancel to show the correction view; choosing a shape switches to cropView. compressedPath
 * holds the upright scaled JPEG, and each rotation is rendered again from it using the running
 * rotationCount into rotatedPath, which both views read. The confirm path loads its output through
 * ColorSampler before the compose screen opens, and so does the skip button. The first time, a
 * guide video plays over the screen until it ends or is dismissed.
 */
package com.welravel.arframe.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseActivity;
import com.welravel.arframe.android.dialog.CombineDialog;
import com.welravel.arframe.android.model.CropAreaData;
import com.welravel.arframe.android.widget.CorrectImgView;
import com.welravel.arframe.android.widget.CropActionLayout;
import com.welravel.arframe.android.widget.crop.CropAreaView;
import com.welravel.arframe.android.widget.crop.CropView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.common.EventBus;
import app.poster.model.CategoryItem;
import app.imaging.StatusBarUtils;
import app.imaging.PathBuilder;
import app.imaging.FastClick;
import app.imaging.ResultCallback;
import app.imaging.ThreadUtils;
import app.imaging.Task;
import app.imaging.LogUtil;
import app.imaging.CacheManager;
import app.ripple.media.ColorSampler;
import app.ripple.media.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DistingActivity extends BaseActivity implements View.OnClickListener, CropActionLayout.MenuClickListener {
    /**
     * Path from the "picture_path" extra; decodeCompressedImage replaces it with the shrunk copy,
     * and saveRawCrop decodes it as a fallback.
     */
    public String picturePath;
    /**
     * Current orientation of the picture; it equals compressedPath until the first rotation.
     */
    public String rotatedPath;
    public String compressedPath;
    public String croppedPath;
    /**
     * Output of the correction-mode save; it is cleared in onResume and onNewIntent.
     */
    public String cropResultPath;
    public CropView cropView;
    /**
     * 0 means the correction view is active and any other value means a CropView shape (1
     * rectangle, 2 circle, 3 heart, 4 sector); only zero versus non-zero is read.
     */
    public int cropMode = 0;
    /**
     * Quarter turns applied since the picture was loaded; it is reset in onNewIntent and compared
     * with the CropView's own count to decide whether that view needs the image reloaded.
     */
    public int rotationCount = 0;
    public CategoryItem cropType;
    public CorrectImgView correctView;
    public CombineDialog exitDialog;
    public TextView titleText;
    public TextView skipText;
    public ImageView backButton;
    public ImageView confirmButton;
    public FrameLayout contentLayout;
    public CropActionLayout cropActionLayout;
    /**
     * While true, rotation clicks are ignored.
     */
    public boolean rotateLocked = false;
    public TextView guideCloseText;
    public SurfaceView guideSurface;
    public MediaPlayer guidePlayer;
    public ImageView rotateButton;
    /**
     * Set (non-empty) for every picture that comes through this screen. PhotoComposeActivity
     * saves a ripple only while it is set, and empties it once the ripple is registered.
     */
    public static String rippleMarkKey;

    /**
     * Shared by the shape-crop and correction paths, so all three extras have the same keys on
     * either route.
     */
    public void startComposeWith(String imagePath, CropAreaData cropData, CategoryItem category) {
        Intent intent = new Intent(this, PhotoComposeActivity.class);
        intent.putExtra("key_croped_img_path", imagePath);
        intent.putExtra("crop_type", category);
        intent.putExtra("key_croped_mode", cropData);
        startActivity(intent);
    }

    @Override
    public void requestPermissions() {
        super.requestPermissions();
        StatusBarUtils.setColor(this, -1, 0);
    }

    @Override
    public void onRectangleSelected() {
        cropMode = 1;
        correctView.setVisibility(View.GONE);
        cropView.setVisibility(View.VISIBLE);
        correctView.setVisibility(View.GONE);
        // The image is reloaded only when the CropView has none yet or was set up for a different
        // rotation. Switching between shapes without rotating keeps its current image; for
        // example, after two turns in correction mode the counts are 2 and 0, so rotatedPath is
        // loaded.
        if (TextUtils.isEmpty(cropView.getImgPath()) || rotationCount != cropView.getRotationCount()) {
            cropView.setImgPath(rotatedPath);
            cropView.setRotationCount(rotationCount);
        }
        cropType.setName("rectangle");
        cropView.setCropMode(CropAreaView.CropMode.Square);
        trackOperation("矩形裁剪");
    }

    @Override
    public void onCircleSelected() {
        cropMode = 2;
        cropView.setVisibility(View.VISIBLE);
        correctView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(cropView.getImgPath()) || rotationCount != cropView.getRotationCount()) {
            cropView.setImgPath(rotatedPath);
            cropView.setRotationCount(rotationCount);
        }
        cropType.setName("circular");
        cropView.setCropMode(CropAreaView.CropMode.Circle);
        trackOperation("圆形裁剪");
    }

    @Override
    public void onSectorSelected() {
        cropMode = 4;
        cropView.setVisibility(View.VISIBLE);
        correctView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(cropView.getImgPath()) || rotationCount != cropView.getRotationCount()) {
            cropView.setRotationCount(rotationCount);
            cropView.setImgPath(rotatedPath);
        }
        cropType.setName("sector");
        cropView.setCropMode(CropAreaView.CropMode.Arc);
        trackOperation("扇形裁剪");
    }

    @Override
    public void onHeartSelected() {
        cropMode = 3;
        cropView.setVisibility(View.VISIBLE);
        correctView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(cropView.getImgPath()) || rotationCount != cropView.getRotationCount()) {
            cropView.setImgPath(rotatedPath);
            cropView.setRotationCount(rotationCount);
        }
        cropType.setName("heartShaped");
        cropView.setCropMode(CropAreaView.CropMode.Heart);
        trackOperation("心形裁剪");
    }


    public void showExitDialog() {
        // Back presses do nothing while the guide video is on screen.
        if (guideSurface.getVisibility() == View.VISIBLE) {
            return;
        }
        if (exitDialog == null) {
            exitDialog = new CombineDialog(this);
        }
        exitDialog.setMessage(getResources().getString(R.string.txt_exit_tip));
        // On confirm, an event string is posted to the app EventBus and the activity finishes;
        // cancelling only closes the dialog.
        exitDialog.setListener(new CombineDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                EventBus.getInstance().post("矫正");
                finish();
            }

            @Override
            public void cancel() {
            }
        });
        // A dialog that is already showing is dismissed and shown again with the refreshed message
        // and listener.
        if (exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        exitDialog.show();
    }

    /**
     * Sends the same "arframe_redresspage" event as trackRedressOperation; the two differ only in
     * where the JSON object is created.
     */
    public final void trackOperation(String type) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("operation_type", type);
            SensorsDataAPI.sharedInstance().track("arframe_redresspage", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCropCancel() {
        // The null check covers the loadPicture callback arriving before the views exist. Setting
        // cropMode to 0 sends the next confirm down the saveRawCrop path, and the shape name
        // returns to its default.
        if (correctView != null && cropView != null && cropType != null) {
            cropMode = 0;
            cropView.setVisibility(View.GONE);
            correctView.setVisibility(View.VISIBLE);
            loadDivViewImage();
            cropType.setName("rectangle");
            trackOperation("矫正");
        }
    }


    /**
     * Runs on the loadPicture background task. The EXIF rotation is read from the incoming file
     * before picturePath is replaced by the shrunk copy. If the rotated bitmap is null, nothing is
     * written and compressedPath and rotatedPath keep their values.
     */
    public void decodeCompressedImage() {
        int rotation = PathBuilder.getExifRotation(picturePath);
        picturePath = PathBuilder.shrinkImageIfLarge(getApplication(), picturePath);
        Bitmap originalBitmap = BitmapFactory.decodeFile(picturePath);
        Bitmap corrected = PathBuilder.rotateBitmap(originalBitmap, rotation);
        if (corrected == null) return;

        int width = corrected.getWidth();
        int height = corrected.getHeight();
        // The longer side becomes targetSize and the other keeps the aspect ratio: 3000x2000 gives
        // ratio 1.5 and becomes 1500x1000; 2000x4000 gives ratio 0.5 and becomes 750x1500. A
        // square image takes the else branch and becomes 1500x1500. Smaller images are enlarged.
        float ratio = width * 1.0f / height;
        // The longer side is scaled to this many pixels
        int targetSize = 1500;
        int newWidth;
        int newHeight;

        if (ratio > 1) {
            newWidth = targetSize;
            newHeight = (int) (targetSize * 1.0f * height / width);
        } else {
            newHeight = targetSize;
            newWidth = (int) (targetSize * 1.0f * width / height);
        }

        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(corrected, null, new RectF(0, 0, newWidth, newHeight), null);

        File compressedFile = new File(FileUtil.getCompressImgDirExternal(this), System.currentTimeMillis() + "_compress.jpg");
        // Both paths point at the same file until the first rotation writes a new one.
        compressedPath = rotatedPath = compressedFile.getPath();
        FileUtil.saveJpeg(scaledBitmap, compressedFile);

        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        if (corrected != null && !corrected.isRecycled()) {
            corrected.recycle();
        }
    }

    /**
     * A shape crop is saved on a background task; correction mode saves synchronously on the main
     * thread through saveRawCrop. The completion event is tracked as soon as the click is handled,
     * before either save finishes.
     */
    public void confirmCrop() {
        if (cropMode != 0) {
            showLoading();
            ThreadUtils.runAsync(new Task() {
                @Override
                public Object run() {
                    String folder = FileUtil.getArCacheDir(DistingActivity.this);
                    croppedPath = folder + File.separator + "_clip_" + System.currentTimeMillis() + "_.png";
                    return cropView.saveCroppedImage(croppedPath);
                }
            }, new ResultCallback() {
                @Override
                public void onResult(Object data, Throwable error) {
                    if (error != null || !new File(croppedPath).exists()) {
                        dismissLoading();
                        return;
                    }
                    // The compose screen opens only after ColorSampler has finished loading the
                    // cropped file.
                    ColorSampler.getInstance().loadImage(croppedPath, new ColorSampler.LoadCallback() {
                        @Override
                        public void onLoaded() {
                            openComposeIfValid();
                        }
                    });
                }
            });
        } else {
            saveRawCrop();
        }

        trackRedressOperation("完成");
    }

    /**
     * Takes the bitmap from the correction view, or decodes the whole picture when it returns
     * null, and writes it to the AR resource directory. If writing fails, the method returns
     * without opening anything.
     */
    public void saveRawCrop() {
        Bitmap cropped = correctView.cropImage();
        if (cropped == null) {
            cropped = BitmapFactory.decodeFile(picturePath);
        }
        String folder = FileUtil.getArResDir(DistingActivity.this);
        File outputFile = new File(folder, System.currentTimeMillis() + "_crop.jpg");
        if (!FileUtil.saveJpeg(cropped, outputFile)) {
            return;
        }
        cropResultPath = outputFile.getPath();

        CropAreaData cropAreaData = cropView.getCropAreaData();
        // The correction output is a plain rectangle, so the area type is forced to Square
        // whatever shape the CropView last held.
        cropAreaData.areaType = CropAreaView.CropMode.Square;
        ColorSampler.getInstance().loadImage(cropResultPath, new ColorSampler.LoadCallback() {
            @Override
            public void onLoaded() {
                startComposeWith(cropResultPath, cropAreaData, cropType);
            }
        });
    }

    public void initIntentData() {
        // Earlier temporary files are removed before the new picture is loaded.
        FileUtil.clearArCaches(this);
        picturePath = getIntent().getStringExtra("picture_path");
        rippleMarkKey = "key_save_ripple_mark";
        LogUtil.logDebug("lhq", "init: " + picturePath);
        loadPicture();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The rotation branch returns early when a click comes too fast or rotation is locked. It
        // still reports the click, because the early return skips the auto-track call at the end.
        int id = v.getId();
        if (id == R.id.action_bar_back) {
            showExitDialog();
            trackOperation("返回");
        } else if (id == R.id.iv_rotation) {
            if (FastClick.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (rotateLocked) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            rotateImage();
            trackOperation("90°");
        } else if (id == R.id.iv_confirm_crop) {
            confirmCrop();
        } else if (id == R.id.tv_right_hide) {
            // Skipping sends compressedPath, the upright scaled picture, so any rotation or crop
            // made on this screen is not applied.
            ColorSampler.getInstance().loadImage(compressedPath, new ColorSampler.LoadCallback() {
                @Override
                public void onLoaded() {
                    openComposeFromCrop();
                }
            });
            trackRedressOperation("跳过");
        } else if (id == R.id.tv_guide_confirm) {
            dismissGuide();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disting);
        initIntentData();
        initViews();
        // The guide plays only until the "user_guide" flag is stored, either when the video
        // completes or when the user dismisses it.
        if (!CacheManager.getInstance().getBoolean("user_guide", false)) {
            showGuide();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileUtil.clearArCaches(this);
        picturePath = "";
        rippleMarkKey = "key_save_ripple_mark";
        picturePath = intent.getStringExtra("picture_path");
        compressedPath = cropResultPath = "";
        rotationCount = 0;
        loadPicture();

        if (correctView != null) {
            correctView = null;
        }

        initViews();

        trackOperation("矫正");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(cropResultPath)) {
            cropResultPath = "";
        }
    }

    /**
     * Both views are made in code and fill the container; correctView is added first, so cropView
     * lies above it but starts hidden.
     */
    public void initViews() {
        correctView = new CorrectImgView(DistingActivity.this);
        cropView = new CropView(DistingActivity.this);

        backButton = findViewById(R.id.action_bar_back);
        rotateButton = (ImageView) findViewById(R.id.iv_rotation);
        titleText = findViewById(R.id.tv_center_title);
        skipText = findViewById(R.id.tv_right_hide);
        skipText.setVisibility(View.VISIBLE);
        skipText.setText("跳过");
        skipText.setOnClickListener(this);

        guideSurface = findViewById(R.id.sv_guide);
        contentLayout = findViewById(R.id.fl_container);
        backButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        confirmButton = (ImageView) findViewById(R.id.iv_confirm_crop);
        confirmButton.setOnClickListener(this);
        // A placeholder that only reports the click; showGuide installs the listener that closes
        // the guide.
        guideSurface.setOnClickListener(v -> SensorsDataAutoTrackHelper.trackViewOnClick(v));
        cropActionLayout = findViewById(R.id.layout_crop_action);
        cropActionLayout.setOnMenuClickListener(this);
        // Resets the crop menu selection to index 0 for the new picture.
        cropActionLayout.setSelected(0);
        guideCloseText = findViewById(R.id.tv_guide_confirm);
        guideCloseText.setOnClickListener(this);
        titleText.setText(R.string.title_div_view);

        CategoryItem tmp = new CategoryItem(CategoryItem.CategoryType.CROPSHAPE, "rectangle");
        cropType = tmp;
        contentLayout.removeAllViews();
        contentLayout.addView(correctView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(cropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        cropView.setVisibility(View.GONE);
    }

    /**
     * The surface stays unclickable until the video completes, so tapping it cannot close the
     * guide early; the close text is the only way out before then.
     */
    public final void showGuide() {
        guideSurface.setVisibility(View.VISIBLE);
        guideCloseText.setVisibility(View.VISIBLE);
        guideSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                guideSurface.setVisibility(View.GONE);
                guideCloseText.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        guideSurface.setClickable(false);
        guideSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The video is chosen by height-to-width ratio: 1920x1080 gives about 1.78 and
                // plays ripple_guide_4_3, while 2400x1080 gives about 2.22 and plays
                // ripple_guide_2w_h.
                double ratio = dm.heightPixels / (float) dm.widthPixels;

                try {
                    if (ratio < 1.9) {
                        guidePlayer = MediaPlayer.create(DistingActivity.this, R.raw.ripple_guide_4_3);
                    } else {
                        guidePlayer = MediaPlayer.create(DistingActivity.this, R.raw.ripple_guide_2w_h);
                    }
                    // MediaPlayer.create returns a player that is already prepared, so the
                    // explicit start() below is what begins playback.
                    guidePlayer.setOnPreparedListener(mp -> mp.start());
                    guidePlayer.setOnCompletionListener(mp -> {
                        guideSurface.setClickable(true);
                        mp.release();
                        CacheManager.getInstance().putBoolean("user_guide", true);
                    });
                    guidePlayer.setDisplay(holder);
                    guidePlayer.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // A new or resized surface is reattached, and playback resumes if a player exists.
                if (guidePlayer == null) {
                    return;
                }
                guidePlayer.setDisplay(holder);
                guidePlayer.start();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (guidePlayer != null) {
                    guidePlayer.release();
                }
            }
        });
    }


    /**
     * Like the correction path, but it sends the shape crop file and the CropView's own area data.
     * Any NaN bound stops the flow here, with the loading indicator already closed.
     */
    public void openComposeIfValid() {
        dismissLoading();
        CropAreaData data = cropView.getCropAreaData();
        if (!Float.isNaN(data.bounds.left) && !Float.isNaN(data.bounds.right)
                && !Float.isNaN(data.bounds.top) && !Float.isNaN(data.bounds.bottom)) {
            startComposeWith(croppedPath, cropView.getCropAreaData(), cropType);
        }
    }

    public final void trackRedressOperation(String type) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("operation_type", type);
            SensorsDataAPI.sharedInstance().track("arframe_redresspage", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The count rises before the decode, so it changes even when decoding fails. Each turn renders
     * the total angle again from compressedPath rather than from the previous result: a count of 1
     * gives -90, 2 gives -180, and 5 gives -450, which the modulo reduces to -90.
     */
    public void rotateImage() {
        rotationCount++;

        Bitmap tempBitmap = BitmapFactory.decodeFile(compressedPath);
        if (tempBitmap == null) {
            return;
        }

        Matrix matrix = new Matrix();
        int degree = -90 * rotationCount;
        if (Math.abs(degree) > 360) {
            degree %= 360;
        }
        matrix.postRotate(degree);
        Bitmap rotatedBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
        String folder = FileUtil.getTkImgDir();
        rotatedPath = folder + File.separator + "rotation_" + System.currentTimeMillis() + "_.jpg";
        FileUtil.saveJpeg(rotatedBitmap, new File(rotatedPath));

        if (correctView == null) {
            return;
        }

        // Only the visible view gets the new image; the other catches up later, through the
        // rotation-count check in the shape callbacks or the reload in onCropCancel.
        if (cropMode == 0) {
            Bitmap result = BitmapFactory.decodeFile(rotatedPath);
            correctView.setImageToCrop(result);
        } else {
            cropView.setRotationCount(rotationCount);
            cropView.setImgPath(rotatedPath);
        }

        LogUtil.logDebug("lhq", "rotationBmp: " + "mRotationCount = " + (rotationCount - 1) + " degree = " + (degree));
    }

    public void openComposeFromCrop() {
        Intent intent = new Intent(this, PhotoComposeActivity.class);
        intent.putExtra("key_croped_img_path", compressedPath);
        intent.putExtra("crop_type", cropType);
        CropAreaData data = cropView.getCropAreaData();
        data.areaType = CropAreaView.CropMode.Square;
        intent.putExtra("key_croped_mode", data);
        startActivity(intent);
    }


    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
     * sample size chosen so that neither side exceeds the device's maximum bitmap size.
     */
    public void loadDivViewImage() {
        // 分辨率兼容
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(rotatedPath, opts);
        int maxSize = PathBuilder.getMaxBitmapSize(this);
        opts.inSampleSize = PathBuilder.calculateInSampleSize(opts, maxSize, maxSize);
        opts.inJustDecodeBounds = false;

        Bitmap tempBitmap = BitmapFactory.decodeFile(rotatedPath, opts);

        if (tempBitmap == null || tempBitmap.isRecycled()) {
            return;
        }

        long startTime = System.currentTimeMillis();
        correctView.setImageToCrop(tempBitmap);
        Log.e("lhq", "setDivViewBmp: 耗时" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Stores the "user_guide" flag even if the video has not finished, so the guide is not shown
     * again.
     */
    public final void dismissGuide() {
        guideSurface.setClickable(true);
        CacheManager.getInstance().putBoolean("user_guide", true);
        guideSurface.setVisibility(View.GONE);
        guideCloseText.setVisibility(View.GONE);
    }


    /**
     * The callback dismisses the loading indicator and shows the correction view whether or not
     * the decode task threw.
     */
    public void loadPicture() {
        showLoadingWithMessage("");
        ThreadUtils.runAsync(new Task() {
            @Override
            public Object run() {
                decodeCompressedImage();
                return null;
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object o, Throwable throwable) {
                dismissLoading();
                onCropCancel();
            }
        });
    }
}
