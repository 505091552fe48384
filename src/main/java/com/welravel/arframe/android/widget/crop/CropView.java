/*
 * Shows an image file scaled to fit the view with a CropAreaView overlay, and writes the chosen
 * crop taken from the full-size file. setImgPath decodes the bitmap and either requests layout or,
 * once layout is done, resizes at once. Until layoutDone is set, onMeasure posts that same resize
 * through the handler. updateViewSize reads the file's pixel size, fits it at scaleRatio of the
 * view, and makes the overlay larger by the clip offset on each side. saveCroppedImage maps the
 * overlay's rectangle and path back to source pixels and passes them to PathBuilder.cropAndSave
 * along with a CropAreaData snapshot.
 */
package com.welravel.arframe.android.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.model.CropAreaData;

import app.imaging.PathBuilder;

public class CropView extends FrameLayout {
    public CropAreaView cropAreaView;
    public ImageView imageView;
    public Bitmap bitmap;
    public View rootView;
    // 缩放真实图片的比例
    public float scaleRatio = 0.85f;
    // 真实图片宽度 和 缩小后图片的宽 高
    public int sourceWidth, sourceHeight, scaledWidth, scaledHeight;
    public DisplayMetrics displayMetrics;
    /**
     * Bound to the constructing thread's looper. onMeasure posts the resize through it so that the
     * resize runs after the measure pass.
     */
    public Handler handler;
    /**
     * Set by updateViewSize once the measured width is nonzero. While it is false, onMeasure keeps
     * posting resizes and setImgPath only requests layout.
     */
    public boolean layoutDone = false;

    public String imgPath;

    public CropView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public boolean saveCroppedImage(String destPath) {
        // Ratio from displayed to source pixels. For example, a 4000 px wide file shown 850 px
        // wide gives about 4.706, so a crop left of 100 becomes about 470.6. The width ratio
        // serves both axes because the displayed size keeps the file's aspect ratio, apart from
        // integer truncation.
        float scale = 1.0f * sourceWidth / scaledWidth;
        RectF bounds = cropAreaView.getSelectRt();
        RectF clipRt = new RectF();
        clipRt.left = bounds.left * scale;
        clipRt.top = bounds.top * scale;
        clipRt.right = bounds.right * scale;
        clipRt.bottom = bounds.bottom * scale;

        // An empty or inverted rectangle returns false before anything is written.
        if (clipRt.width() <= 0 || clipRt.height() <= 0) {
            return false;
        }
        // The clip path is scaled the same way, then shifted so that the crop rectangle's top-left
        // corner becomes its origin.
        Path path = new Path(cropAreaView.getClipPath());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        path.transform(matrix);
        path.offset(-clipRt.left, -clipRt.top);

        Log.e("CropView", "CropBmp: clipRt = " + clipRt.toString() + " dest = " + bounds.toString() + " scale = " + scale);
        PathBuilder.cropAndSave(imgPath, clipRt, path, destPath, getCropAreaData());

        return true;
    }

    public void updateViewSize() {
        // Before the first measure there is no size to fit, so layoutDone stays false and the next
        // onMeasure tries again.
        if (getMeasuredWidth() == 0) {
            layoutDone = false;
            return;
        }
        layoutDone = true;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only the file's width and height and
        // allocates no pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opt);
        sourceWidth = opt.outWidth;
        sourceHeight = opt.outHeight;

        int mw = getMeasuredWidth();
        int mh = getMeasuredHeight();

        float bmpRate = 1.0f * sourceWidth / sourceHeight;
        float viewRate = 1.0f * mw / mh;

        // Fits by the limiting side. If the file is wider in ratio than the view, it takes
        // scaleRatio of the view width; otherwise it takes scaleRatio of the height. For example,
        // a 4000x3000 file (1.33) in a 1000x1200 view (0.83) is shown at 850x637.
        if (bmpRate > viewRate) {
            scaledWidth = (int) (getMeasuredWidth() * scaleRatio);
            scaledHeight = (int) (scaledWidth / bmpRate);
        } else {
            scaledHeight = (int) (getMeasuredHeight() * scaleRatio);
            scaledWidth = (int) (scaledHeight * bmpRate);
        }

        LayoutParams imgLp = (LayoutParams) imageView.getLayoutParams();
        imgLp.width = scaledWidth;
        imgLp.height = scaledHeight;
        imageView.setLayoutParams(imgLp);

        LayoutParams cropLp = (LayoutParams) cropAreaView.getLayoutParams();
        // The overlay exceeds the image by the clip offset on each side, and that larger size is
        // also its crop area. For example, at density 3.0, diff is 60 px, so an 850x637 image gets
        // a 910x697 overlay.
        int diff = (int) (CropAreaView.clipOffsetDp * 2 * displayMetrics.density);
        cropLp.width = scaledWidth + diff;
        cropLp.height = scaledHeight + diff;
        Log.d("CropView", "changeCopedViewSize: newW = " + scaledWidth + " newH = " + scaledHeight + " mh = " + getMeasuredHeight() +
                " mw = " + getMeasuredWidth()+" diff = " + diff + " mSourceBmpW = " + sourceWidth + " mSourceBmpH = " + sourceHeight);
        cropAreaView.setLayoutParams(cropLp);
        cropAreaView.setDefaultRect(scaledWidth + diff, scaledHeight + diff);
    }

    public void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.crop_photo, this,
                true);
        cropAreaView = rootView.findViewById(R.id.cropView);
        imageView = rootView.findViewById(R.id.image_view);
        displayMetrics = getResources().getDisplayMetrics();
        handler = new Handler();
    }

    public CropAreaData getCropAreaData() {
        CropAreaData data = new CropAreaData();
        // Captures the overlay's shifted rectangle and its mode. The arc angle goes into opacity,
        // the inner radius into cornerRadius and the outer radius into borderWidth, and all three
        // are 0 unless the mode is Arc.
        data.bounds = new RectF(cropAreaView.getSelectRt());
        data.opacity = cropAreaView.getArcDegree();
        data.cornerRadius = cropAreaView.getInnerRaius();
        data.borderWidth = cropAreaView.getOutRaius();
        data.areaType = cropAreaView.getCropMode();
        return data;
    }

    public int getCropMode(){
        return cropAreaView.getCropMode().getValue();
    }

    public String getImgPath() {
        return imgPath;
    }

    /**
     * Only stored and read back here. Nothing else in this class uses it.
     */
    public int rotationCount = 0;

    public int getRotationCount() {
        return rotationCount;
    }

    public void setRotationCount(int rotationCount) {
        this.rotationCount = rotationCount;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.e("CropView", "CropView onMeasure: ");
        // Until a measure with a nonzero width has been handled, each measure posts a resize and a
        // bitmap refresh. These run after the pass, when the measured size is available.
        if (!layoutDone) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateViewSize();
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    public void setCropMode(CropAreaView.CropMode mode) {
        cropAreaView.setCropMode(mode);
    }

    public void setImgPath(String path) {
        imgPath = path;
        // The full bitmap is decoded only for display. saveCroppedImage reads the file again
        // through imgPath.
        bitmap = BitmapFactory.decodeFile(imgPath);
        if (!layoutDone) {
            requestLayout();
        } else {
            updateViewSize();
            imageView.setImageBitmap(bitmap);
        }
    }
}
