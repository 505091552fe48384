package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welravel.AIDetectionlib.view.DetectionImageView;
import com.welravel.arframe.android.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 可调整轮廓的图片
 */
public class CorrectImgView extends FrameLayout implements View.OnClickListener {

    public View rootView;
    public DetectionImageView imageView;
    public ImageView correctedImageView;
    public int imageWidth;
    public int imageHeight;
    public LinearLayout toolLayout;
    public DragListener listener;
    /**
     * 模式
     */
    public int viewMode;
    public DisplayMetrics displayMetrics;//获取手机屏幕宽高
    /**
     * 裁剪后保存的bitmap
     */
    public Bitmap croppedBitmap;


    public CorrectImgView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CorrectImgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public CorrectImgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    // 0-1 表示一个比例  校正后的图片要适应的整个页面的占比
    public float scaleRatio = 0.85f;

    /**
     * 校正结果画面调整
     */
    public void adjustImageSize() {
        // Needs croppedBitmap set and the root already measured. A zero height makes the ratios
        // infinite or NaN.
        imageWidth = croppedBitmap.getWidth();
        imageHeight = croppedBitmap.getHeight();
        int parentWidth = rootView.getMeasuredWidth();
        int parentHeight = rootView.getMeasuredHeight();
        float bitmapRadio = imageWidth * 1.0f / imageHeight;
        float viewRadio = parentWidth * 1.0f / parentHeight;
        int modifyWidth = 0;
        int modifyHeight = 0;
        // If the image is wider than the view, width drives the size. For example, 2000x1000
        // (ratio 2.0) in 1080x1920 (0.5625) on a 1080 px wide screen gives 918x459. Width uses the
        // screen, not the root view.
        if (bitmapRadio > viewRadio) {
            modifyWidth = (int) (scaleRatio * displayMetrics.widthPixels);
            modifyHeight = (int) (modifyWidth / bitmapRadio);
        } else {
            modifyHeight = (int) (scaleRatio * rootView.getMeasuredHeight());
            modifyWidth = (int) (modifyHeight * bitmapRadio);
        }
        LayoutParams layoutParams = (LayoutParams) correctedImageView.getLayoutParams();
        layoutParams.width = modifyWidth;
        layoutParams.height = modifyHeight;
        correctedImageView.setLayoutParams(layoutParams);
    }

    public void updateBottomMargin() {

        // Only mode 1 shows the tool layout and uses the horizontal margin. Any other value hides
        // it.
        if (viewMode == 1) {
            toolLayout.setVisibility(VISIBLE);
            LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.distance_adjust_image_bottom_horizontal);
            imageView.setLayoutParams(layoutParams);
        } else {
            toolLayout.setVisibility(GONE);
            LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.distance_adjust_image_bottom);
            imageView.setLayoutParams(layoutParams);
        }
    }

    public Bitmap cropImage() {
        // Kept so adjustImageSize can size the result view from it.
        croppedBitmap = imageView.crop();
        return croppedBitmap;
    }

    /**
     * 初始化页面元素
     */
    public void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.rect_spr, this, true);
        imageView = rootView.findViewById(R.id.detection);
        correctedImageView = rootView.findViewById(R.id.corrected_imageView);
        toolLayout = rootView.findViewById(R.id.tool_layout);
        //拖动裁剪框顶点的回调
        imageView.setDragListener(new DetectionImageView.DragLitener() {
            @Override
            public void move(int index) {
                // Passes the dragged vertex index through. It is dropped when no listener is set.
                if (listener != null) listener.onDrag(index);
            }

        });
        //获取手机屏幕宽高
        displayMetrics = getResources().getDisplayMetrics();
    }


    /**
     * 显示裁剪框
     */
    public final void showCropView() {
        correctedImageView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
    }

    /**
     * 显示校正框
     */
    public final void showCorrectedView() {
        correctedImageView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            default:
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    /**
     * 设置校正布局模式并更新底部边距
     *
     * @param viewMode
     */
    public void setCorrectViewMode(int viewMode) {
        this.viewMode = viewMode;
        updateBottomMargin();
    }


    /**
     * 显示校正后的图片显示
     *
     * @param correctedBitmap 已校正的图片
     */
    public void setCorrectedImg(Bitmap correctedBitmap) {
        //显示校正结果图
        showCorrectedView();
        // Must be assigned before adjustImageSize, which reads croppedBitmap.
        croppedBitmap = correctedBitmap;
        adjustImageSize();
        RequestBuilder<Bitmap> requestBuilder = Glide.with(getContext()).asBitmap();
        requestBuilder.load(correctedBitmap);
        requestBuilder.into(correctedImageView);
    }

    /**
     * 显示校正后的图片显示
     *
     * @param correctedImgUrl 已校正的图片
     */
    public void setCorrectedImg(String correctedImgUrl) {
        //显示校正结果图
        showCorrectedView();
        // Sizing here uses the croppedBitmap from an earlier crop or set, not the image at the
        // URL.
        adjustImageSize();
        RequestBuilder<Bitmap> requestBuilder = Glide.with(getContext()).asBitmap();
        requestBuilder.load(correctedImgUrl);
        requestBuilder.into(correctedImageView);
    }


    /**
     * 设置需要裁剪的原图
     *
     * @param cropImage 需要裁剪的原图
     */

    public void setImageToCrop(Bitmap cropImage) {
        // cropImage must be non-null, because it is dereferenced for logging before use.
        Log.e("CorrectImgView", "setImageToCrop: " + cropImage.getWidth() + " " + cropImage.getHeight());
        showCropView();

        imageView.setImageToCrop(cropImage);
    }

    public interface DragListener {
        void onDrag(int index);
    }
}
