/*
 * Lets the user pick a crop shape over an image, rotate it, write the cropped region to a PNG in
 * the AR cache directory and open PhotoComposeActivity with it. onCreate reads the source path in
 * initData, wires the views in initViews, then shows the original image; initData has to run first
 * because the shape callbacks change cropType, which it creates. Each shape callback sets both the
 * name on cropType and the CropView mode, so the two stay paired when they are passed on. Saving
 * runs on a background task, and its callback checks the output file and the crop bounds before
 * the next screen opens.
 */
package com.welravel.arframe.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseActivity;
import com.welravel.arframe.android.model.CropAreaData;
import com.welravel.arframe.android.widget.CropActionLayout;
import com.welravel.arframe.android.widget.crop.CropAreaView;
import com.welravel.arframe.android.widget.crop.CropView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.poster.model.CategoryItem;
import app.imaging.StatusBarUtils;
import app.imaging.ResultCallback;
import app.imaging.ThreadUtils;
import app.imaging.Task;
import app.ripple.media.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CropActivity extends BaseActivity implements View.OnClickListener, CropActionLayout.MenuClickListener {
    /**
     * The image that rotation works from; it starts equal to originalPath and is replaced by each
     * rotated JPEG, so turns build on one another.
     */
    public String imagePath;
    public String originalPath;
    public CropView cropView;
    public ImageView backButton;
    public TextView titleText;
    public TextView hiddenText;
    /**
     * Created in initData with the name "rectangle" and renamed by each shape callback; it is sent
     * on as the "crop_type" extra.
     */
    public CategoryItem cropType;
    public ImageView confirmButton;
    /**
     * Assigned inside the background task and read later by the result callback and
     * openPhotoCompose, so it always names the latest save attempt.
     */
    public String croppedPath;
    public CropActionLayout cropActionLayout;
    public ImageView rotateButton;

    @Override
    public void requestPermissions() {
        super.requestPermissions();
        StatusBarUtils.setColor(this, -1, 0);
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Sends one "arframe_cutpage" analytics event with the given operation_type; if building the
     * JSON fails, the stack trace is printed and no event is sent.
     */
    public final void trackOperation(String type) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("operation_type", type);
            SensorsDataAPI.sharedInstance().track("arframe_cutpage", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCropCancel() {
    }

    @Override
    public void onRectangleSelected() {
        // "rectangle" is also the default name from initData, so the rectangle mode is what the
        // user gets before touching the menu.
        cropType.setName("rectangle");
        cropView.setCropMode(CropAreaView.CropMode.Square);
        trackOperation("矩形裁剪");
    }

    @Override
    public void onCircleSelected() {
        cropType.setName("circular");
        cropView.setCropMode(CropAreaView.CropMode.Circle);
        trackOperation("圆形裁剪");
    }

    @Override
    public void onSectorSelected() {
        cropType.setName("sector");
        cropView.setCropMode(CropAreaView.CropMode.Arc);
        trackOperation("扇形裁剪");
    }

    @Override
    public void onHeartSelected() {
        cropType.setName("heartShaped");
        cropView.setCropMode(CropAreaView.CropMode.Heart);
        trackOperation("心形裁剪");
    }


    /**
     * The loading indicator is shown before the task starts and is dismissed either by the failure
     * branch below or by openPhotoCompose. The value returned by cropView.saveCroppedImage is not
     * checked; success is judged by whether the file exists.
     */
    public void saveCroppedImage() {
        showLoading();
        ThreadUtils.runAsync(new Task() {
            @Override
            public Object run() {
                String folder = FileUtil.getArCacheDir(CropActivity.this);
                // The millisecond timestamp gives each save its own file name, so repeated
                // confirms do not overwrite an earlier crop.
                croppedPath = folder + File.separator + "_clip_" + System.currentTimeMillis() + "_.png";
                return cropView.saveCroppedImage(croppedPath);
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object data, Throwable error) {
                // On an error or a missing file the loading is dismissed and the screen stays
                // open; otherwise openPhotoCompose decides from the crop bounds whether to move on.
                if (error != null || !new File(croppedPath).exists()) {
                    dismissLoading();
                    return;
                }
                openPhotoCompose();
            }
        });
    }

    public void initData() {
        // If the extra is missing, both paths stay null and loadOriginalImage passes null to the
        // crop view.
        originalPath = getIntent().getStringExtra("key_crop_file_path");
        imagePath = originalPath;
        CategoryItem item = new CategoryItem(CategoryItem.CategoryType.CROPSHAPE, "rectangle");
        cropType = item;
    }

    public void initViews() {
        backButton = findViewById(R.id.action_bar_back);
        rotateButton = (ImageView) findViewById(R.id.btn_rotation);
        hiddenText = findViewById(R.id.tv_right_hide);
        titleText = findViewById(R.id.tv_center_title);
        hiddenText.setVisibility(View.GONE);
        rotateButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        confirmButton = (ImageView) findViewById(R.id.iv_confirm_crop);
        confirmButton.setOnClickListener(this);
        cropActionLayout = findViewById(R.id.layout_crop_action);

        cropActionLayout.setOnMenuClickListener(this);
        cropView = findViewById(R.id.crop_view);
        titleText.setText(R.string.title_photo_crop);
    }

    /**
     * Loading is dismissed first so the indicator closes even when no screen follows. A NaN in any
     * of the four bounds means no usable crop area, and the user stays on this screen.
     */
    public void openPhotoCompose() {
        dismissLoading();
        CropAreaData data = cropView.getCropAreaData();
        if (!Float.isNaN(data.bounds.left) && !Float.isNaN(data.bounds.right)
                && !Float.isNaN(data.bounds.top) && !Float.isNaN(data.bounds.bottom)) {
            Intent intent = new Intent(this, PhotoComposeActivity.class);
            intent.putExtra("key_croped_img_path", croppedPath);
            intent.putExtra("crop_type", cropType);
            intent.putExtra("key_croped_mode", cropView.getCropAreaData());
            startActivity(intent);
        }
    }


    /**
     * Runs on the main thread: it decodes the current image, turns it 90 degrees counterclockwise
     * with filtering, writes a new timestamped JPEG and shows it. Because imagePath moves to the
     * new file, four presses bring the image back upright, with the JPEG re-encoded each time.
     */
    public void rotateImage() {
        Bitmap tempBitmap = BitmapFactory.decodeFile(imagePath);
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        Bitmap rotatedBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
        String folder = FileUtil.getArCacheDir(this);
        imagePath = folder + File.separator + "crop_rotation_" + System.currentTimeMillis() + "_.jpg";
        FileUtil.saveJpeg(rotatedBitmap, new File(imagePath));
        cropView.setImgPath(imagePath);
    }


    /**
     * Always loads originalPath, not imagePath, so any rotation made so far is ignored.
     */
    public void loadOriginalImage() {
        cropView.setImgPath(originalPath);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_bar_back) {
            closeActivity();
            trackOperation("返回");
        } else if (id == R.id.btn_rotation) {
            rotateImage();
            trackOperation("90°");
        } else if (id == R.id.iv_confirm_crop) {
            saveCroppedImage();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById depends on it.
        setContentView(R.layout.activity_crop);
        initData();
        initViews();
        loadOriginalImage();
    }
}
