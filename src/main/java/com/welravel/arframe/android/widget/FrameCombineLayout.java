package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.welravel.arframe.android.model.CropFrame;

import app.ripple.media.FileUtil;

public class FrameCombineLayout extends FrameLayout {
    public FrameCombineLayout(Context context) {
        super(context);
    }

    public FrameCombineLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameCombineLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public enum CombineType{
        /**
         * The int argument is not stored.
         */
        ComType4(1),ComType8(2);

        CombineType(int i) {
        }
    }

    public String sourcePath;

    public int baseWidth;
    public int layoutWidth;
    public int layoutHeight;

    public int cellWidth;//拼框预览图宽度
    public Bitmap sourceBitmap;
    public Bitmap[] splitBitmaps;
    public CropFrame cropFrame;

    /**
     * Needs sourceBitmap, so setSourceBmp must run before setFrameData; without one (not set yet,
     * or decodeFile gave null for an unreadable file) the sizes stay as they were. Wide images:
     * 1000 + 2 * 200 = 1400 wide, 1400 / 1.4 = 1000 high. Square or tall images get height 1496;
     * ratio 0.5 gives width 748.
     */
    public void computeLayoutSize(){
        if (sourceBitmap == null) return;
        float ratio = sourceBitmap.getWidth()*1.0f/sourceBitmap.getHeight();//宽高比
        if (ratio>1){
            layoutWidth = baseWidth+cellWidth*2;
            layoutHeight = (int) (layoutWidth/ratio);
        }else {
            layoutHeight = 1496;
            layoutWidth = (int) (1496*ratio);
        }
    }

    public void loadBitmaps(){
        if (cropFrame!=null){
            // A null result leaves the sizes unchanged. With neither 4 nor 8 bitmaps, cellWidth
            // keeps its old value but the size is still recomputed.
            splitBitmaps = FileUtil.loadBitmaps(getContext(),cropFrame.paths, cropFrame.index);
            if (splitBitmaps!=null){
                if (splitBitmaps.length == 4){
                    CombineType type = CombineType.ComType4;
                    // Cell width comes from the bitmap at index 1 in both layouts.
                    cellWidth = splitBitmaps[1].getWidth();
                }else if (splitBitmaps.length == 8){
                    CombineType type = CombineType.ComType8;
                    cellWidth = splitBitmaps[0].getWidth();
                    cellWidth = splitBitmaps[1].getWidth();
                }

                computeLayoutSize();
            }
        }
    }

    public void setFrameData(CropFrame frame){
        cropFrame = frame;
        loadBitmaps();
    }

    public void setSourceBmp(String path){
        sourcePath = path;
        sourceBitmap = BitmapFactory.decodeFile(path);
    }
}
