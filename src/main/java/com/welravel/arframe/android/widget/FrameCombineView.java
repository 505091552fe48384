/*
 * Composes a framed picture on a software-rendered canvas, in layers: background shadow, drop
 * shadow, card-paper mat, source photo, crop-area overlay, a faded overlay bitmap and the frame
 * border pieces. Setters store their state in public fields. loadFrameBitmaps reads the frame
 * pieces and derives edge sizes, then calculateSize derives the canvas size totalWidth by
 * totalHeight. setContainerSize turns that size into mRatio, the scale handed to every
 * StampRenderer call. onDraw does nothing until a frame is set and mRatio is nonzero, and
 * setSourceBmp must run before setFrameData because calculateSize reads sourceBmp.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.welravel.arframe.android.model.CropAreaData;
import com.welravel.arframe.android.model.CropCardPaper;
import com.welravel.arframe.android.model.CropColor;
import com.welravel.arframe.android.model.CropFrame;
import com.welravel.arframe.android.model.CropScale;
import com.welravel.arframe.android.widget.crop.CropAreaView;

import app.imaging.StampRenderer;
import app.poster.model.CropSettings;
import app.poster.model.SourceType;
import app.ripple.media.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 开始合成指定的View，这里画边框，阴影，图片，裁剪区域，图片等
 */
public class FrameCombineView extends View {

    public CropColor frameColor;

    public CropAreaData cropAreaData;

    /**
     * Baseline shadow sizes. calculateSize rescales them whenever the frame has pieces, by the
     * frame edge length divided by 1496.
     */
    private static final int SHADOW_RIGHT_PIC_WIDTH = 77;
    private static final int SHADOW_BOTTOM_PIC_HEIGH = 70;
    /**
     * 边框图的真实宽度
     */
    public int frameBmpWidth;
    /**
     * 边框图的真实高度
     */
    public int frameBmpHeight;

    /**
     * Tint passed to StampRenderer for the frame pieces. It is the first entry of the chosen
     * CropColor, or 0 when that has no colors.
     */
    public int frameColorInt;
    /**
     * 当前选择的颜色index
     */
    public int frameColorIndex;
    /**
     * 阴影透明度
     */
    public float shadowAlpha = 50;
    /**
     * Alpha that drawRefact uses for refactBmp. It starts at 0 and is changed by setRefactAlpha or
     * setCurrentCropdata.
     */
    public float refactAlpha = 0;
    public long drawStartTime = 0;

    public CropFrame selectedFrame;
    public String sourceBmpPath;
    public Bitmap sourceBmp;
    public Bitmap refactBmp;
    /**
     * Frame pieces in the order of selectedFrame.paths. loadFrameBitmaps measures the edge from
     * index 1 and, for eight pieces, the corner from index 0.
     */
    public Bitmap[] framesBmp;
    public Bitmap cardPaperBmp;
    public int frameEdgeWidth;
    public int frameEdgeHeight;
    public int cornerWidth;
    /**
     * Four/Eight/Only-Card
     */
    public CombineType combineType;
    public CropScale cropScale;
    public int originLeftMargin;
    public int originRightMargin;
    public int originTopMargin;
    public int originBottomMargin;

    /**
     * Start at the constants and are overwritten only in the framed branch of calculateSize, so
     * the unframed branch reuses whatever values were left before.
     */
    public int rightShadowWidth = SHADOW_RIGHT_PIC_WIDTH;
    public int bottomShadowHeight = SHADOW_BOTTOM_PIC_HEIGH;
    /**
     * Photo area inside the border, excluding mat and shadows. calculateSize sets these only when
     * the frame has pieces.
     */
    public int innerWidth;
    public int innerHeight;
    /**
     * Pixel width of the mat, derived by updateCardPaperWidth from cardPaperWidthRatio, a
     * percentage that setCardPaper defaults to 10.
     */
    public int cardPaperWidth;
    public int cardPaperWidthRatio;
    public CropCardPaper selectedCardPaper;
    public CropAreaView.CropMode cropShape;

    //原始图片的宽高比
    public float sourceRatio;
    // 画布的宽度和高度
    public int totalWidth, totalHeight;
    public float transX, transY;
    // 容器的宽高
    public int containerWidth, containerHeight;

    /**
     * ComType4 is chosen for cutType 2, ComType8 for eight pieces and ComType when no pieces load.
     * ComType leaves out the shadow, crop-area, overlay and frame layers in drawAll. The int given
     * to each constant is not stored.
     */
    public enum CombineType {
        ComType4(1),
        ComType8(2),
        ComType(3);

        CombineType(int value) {}
    }

    /**
     * Every constructor runs init, so refactBmp and cropScale are set before any other call.
     */
    public FrameCombineView(Context context) {
        super(context);
        init();
    }

    public FrameCombineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrameCombineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Zero until setContainerSize runs, and onDraw draws nothing while it stays zero.
     */
    public float mRatio;  //缩放比例

    /**
     *  从边框视图算出缩放比例以适应视图的大小
     */
    public void calculateViewFromFrameSize() {
        int max = (containerWidth > containerHeight) ? containerWidth : containerHeight;
        mRatio = (containerHeight * 1.0f) / frameBmpHeight;
        Log.d("lhq", "FrameCombineView caculateViewFromFrameSize: max = " + max + " mRatio = " + mRatio + " mFrameBmpHeigh = " + frameBmpHeight);
    }

    /**
     * 在加载新的素材文件后，重新计算边框大小
     */
    public void calculateSize(){
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();
        sourceRatio = w * 1.0f / h;

        if (selectedFrame.paths != null && selectedFrame.paths.size() > 0) {
            if (sourceRatio > 1) {
                //横向剪裁
                if(selectedFrame.cutType == 1){
                    // With cutType 1 the edge length is counted with both corners before the
                    // shadows are scaled.
                    float ratio = (frameEdgeHeight + cornerWidth*2) * 1.0f / 1496;
                    rightShadowWidth = (int) (ratio * 77);
                    bottomShadowHeight = (int) (ratio * 70);
                    frameBmpWidth = frameEdgeHeight + cornerWidth*2 + rightShadowWidth * 2;
                }
                else{
                    float ratio = frameEdgeHeight * 1.0f / 1496;
                    rightShadowWidth = (int) (ratio * 77);
                    bottomShadowHeight = (int) (ratio * 70);
                    frameBmpWidth = frameEdgeHeight + rightShadowWidth * 2;
                }

                //计算边框高，还要考虑原始图的宽高比
                innerWidth = frameBmpWidth - frameEdgeWidth * 2 - cardPaperWidth - rightShadowWidth * 2;
                innerHeight = (int) (innerWidth / sourceRatio);
                frameBmpHeight = innerHeight + frameEdgeWidth * 2 + (int) (cardPaperWidth/sourceRatio)  + bottomShadowHeight * 2;
            } else {
                //纵向剪裁
                if(selectedFrame.cutType == 1){
                    float ratio = (frameEdgeHeight + cornerWidth*2) * 1.0f / 1496;
                    rightShadowWidth = (int) (ratio * 77);
                    bottomShadowHeight = (int) (ratio * 70);
                    frameBmpHeight = frameEdgeHeight + cornerWidth*2 + bottomShadowHeight * 2;
                }
                else{
                    float ratio = frameEdgeHeight * 1.0f / 1496;
                    rightShadowWidth = (int) (ratio * 77);
                    bottomShadowHeight = (int) (ratio * 70);
                    frameBmpHeight = frameEdgeHeight + bottomShadowHeight * 2;
                }

                //计算边框宽，还要考虑原始图的宽高比
                innerHeight = frameBmpHeight - frameEdgeWidth * 2 - cardPaperWidth - bottomShadowHeight * 2;
                innerWidth = (int) (innerHeight * sourceRatio);
                frameBmpWidth = innerWidth + frameEdgeWidth * 2 + (int) (cardPaperWidth*sourceRatio) + rightShadowWidth * 2;
            }
            totalWidth = frameBmpWidth;
            totalHeight = frameBmpHeight;
        } else {
            //没有边框，只按原图宽高加阴影
            int max = (w > h) ? w : h;
            // With no frame pieces, an image whose longer side is under 1496 is scaled up to 1496;
            // for example 800x600 becomes 1496x1122. Larger images keep their size.
            if (max < 1496) {
                float ratio = 1496f / max;
                w = (int) (w * ratio);
                h = (int) (h * ratio);
            }
            frameBmpWidth = w + rightShadowWidth * 2;
            frameBmpHeight = h + bottomShadowHeight * 2;
            totalWidth = frameBmpWidth;
            totalHeight = frameBmpHeight;
        }
    }

    /**
     * Does nothing without a frame. cutType 2 is checked before the piece count. If neither case
     * matches, the previous combineType and edge sizes stay, and calculateSize runs either way.
     */
    public void loadFrameBitmaps(){
        if(selectedFrame!=null) {
            framesBmp = FileUtil.loadBitmaps(getContext(), selectedFrame.paths, selectedFrame.sourceType);
            if (framesBmp != null) {
                if (selectedFrame.cutType == 2) {
                    combineType = CombineType.ComType4;
                    frameEdgeWidth = framesBmp[1].getWidth();
                    frameEdgeHeight = framesBmp[1].getHeight();
                    cornerWidth = 0;
                } else if (framesBmp.length == 8) {
                    combineType = CombineType.ComType8;
                    cornerWidth = framesBmp[0].getWidth();
                    frameEdgeWidth = framesBmp[1].getWidth();
                    frameEdgeHeight = framesBmp[1].getHeight();
                }
            } else {
                frameEdgeWidth = 0;
                frameEdgeHeight = 0;
                cornerWidth = 0;
                combineType = CombineType.ComType;
            }
            this.calculateSize();
        }
    }

    /**
     * Half of widthRatio percent of the width left after borders and shadows, for example
     * (1650-200-154)*10/100/2 = 64. Skipped before any size has been computed.
     */
    public void updateCardPaperWidth(float widthRatio){
        if(frameBmpWidth==0) return;
        cardPaperWidth = (int) ((frameBmpWidth - frameEdgeWidth * 2 - rightShadowWidth * 2)*widthRatio*1.0f/100/2);
    }

    /**
     * 绘制阴影
     */
    public void drawShadow(Canvas canvas) {
        if(selectedFrame!=null && selectedFrame.angleType==2){
            float offsetX = (selectedFrame.angleType == 2)? frameEdgeWidth*0.5f : 0;
            StampRenderer.drawShadowFrameAlt(canvas, getContext(), totalWidth, totalHeight,
                    rightShadowWidth, bottomShadowHeight,
                    mRatio,
                    shadowAlpha, offsetX);
        } else {
            StampRenderer.drawShadowFrame(canvas, getContext(), totalWidth, totalHeight,
                    rightShadowWidth, bottomShadowHeight, 30,
                    mRatio,
                    shadowAlpha);
        }
        Log.d("lhq", "drawBmpShadow: ");
    }

    /**
     * In every draw method, bottomOffset carries rightShadowWidth and rightOffset carries
     * bottomShadowHeight, and they go to StampRenderer in that order. The mat is drawn only when
     * the frame has pieces and a mat bitmap exists.
     */
    public void drawCardPaper(Canvas canvas){
        int bottomOffset = rightShadowWidth;
        int rightOffset = bottomShadowHeight;
        if(combineType != CombineType.ComType
                && cardPaperBmp != null
                && selectedFrame.paths!=null
                && selectedFrame.paths.size() > 0){
            StampRenderer.drawInsetBitmap(canvas, cardPaperBmp,
                    totalWidth, totalHeight,
                    frameEdgeWidth, 0,
                    bottomOffset, rightOffset,
                    cardPaperWidth,
                    sourceRatio, mRatio);
        }
    }
    /**
     * 绘制边框
     */
    public void drawFrames(Canvas canvas) {
        int bottomOffset = rightShadowWidth;
        int rightOffset = bottomShadowHeight;
        // 开始绘制边框
        if(combineType== CombineType.ComType4){
            StampRenderer.drawEdgeStrips(canvas, totalWidth, totalHeight, framesBmp,
                    sourceRatio,
                    frameEdgeWidth, 0,
                    bottomOffset, rightOffset,
                    frameColorInt, mRatio);
        }else if(combineType== CombineType.ComType8) {
            StampRenderer.drawFrame8(canvas, totalWidth, totalHeight, framesBmp, cornerWidth,
                    cornerWidth, frameEdgeWidth,
                    bottomOffset, rightOffset, frameColorInt, mRatio);
        }
    }

    /**
     * Later layers paint over earlier ones, so the border goes last. The background and the photo
     * are drawn even for ComType.
     */
    public void drawAll(Canvas canvas){
        drawCropBackground(canvas);

        if(combineType != CombineType.ComType) {
            drawShadow(canvas);
        }
        drawCardPaper(canvas);
        drawSource(canvas);

        if(combineType != CombineType.ComType){
            drawCropArea(canvas);
        }
        if(combineType != CombineType.ComType){
            drawRefact(canvas);
        }
        if(combineType != CombineType.ComType){
            drawFrames(canvas);
        }
    }

    public void onSizeUpdated(int totalW,int totalH){
    }

    public int getBottomShadowHeigh() {
        return bottomShadowHeight;
    }

    public Bitmap getCardPaperBmp() {
        return cardPaperBmp;
    }

    /**
     * Same height the mat adds in calculateSize: its width divided by the photo's aspect ratio.
     */
    public int getCardPaperHeigh() {
        return (int) (cardPaperWidth/sourceRatio);
    }

    public int getCardPaperWidth() {
        return cardPaperWidth;
    }

    public int getCardPaperWidthRatio() {
        return cardPaperWidthRatio;
    }

    public CropAreaData getCropAreaData() {
        return cropAreaData;
    }

    public CropFrame getCurrentFrame() {
        return selectedFrame;
    }

    public int getFrameBmpHeight() {
        return frameBmpHeight;
    }

    public int getFrameBmpWidth() {
        return frameBmpWidth;
    }

    public CropColor getFrameColor() {
        return frameColor;
    }

    public int getFrameColorIndex() {
        return frameColorIndex;
    }

    public int getFrameColorInt() {
        return frameColorInt;
    }

    public int getFrameEdgeWidth() {
        return frameEdgeWidth;
    }

    public Bitmap[] getFramesBmp() {
        return framesBmp;
    }

    public int getOriginBottomMargin() {
        return originBottomMargin;
    }

    public int getOriginLeftMargin() {
        return originLeftMargin;
    }

    public int getOriginRightMargin() {
        return originRightMargin;
    }

    public int getOriginTopMargin() {
        return originTopMargin;
    }

    public float getRefactAlpha() {
        return refactAlpha;
    }

    public Bitmap getRefactBmp() {
        return refactBmp;
    }

    public int getRightShadowWidth() {
        return rightShadowWidth;
    }

    public CropCardPaper getSelectedCardPaper() {
        return selectedCardPaper;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public Bitmap getSourceBmp() {
        return sourceBmp;
    }

    public float getTransX() {
        return transX;
    }

    public float getTransY() {
        return transY;
    }

    /**
     * 截取裁剪区域
     */
    public void drawCropArea(Canvas canvas) {
        int bottomOffset = rightShadowWidth;
        int rightOffset = bottomShadowHeight;
        if(cardPaperBmp==null){
            return;
        }

        float mTopOffset = 0;
        if(selectedFrame.paths!=null && selectedFrame.paths.size() > 0)
            mTopOffset = cardPaperWidth;

        if (cropShape == CropAreaView.CropMode.Square) {
            StampRenderer.drawInnerShadow(canvas,
                    totalWidth, totalHeight,
                    frameEdgeWidth, bottomOffset, rightOffset,
                    0, mTopOffset,
                    sourceRatio, mRatio);
        } else {
            StampRenderer.drawClippedSource(canvas,
                    totalWidth, totalHeight,
                    frameEdgeWidth, bottomOffset, rightOffset,
                    0, mTopOffset,
                    sourceRatio, mRatio,
                    cropAreaData);
        }
    }

    /**
     * 绘制裁剪背景
     */
    public void drawCropBackground(Canvas canvas) {
        int bottomOffset = rightShadowWidth;
        int rightOffset = bottomShadowHeight;
        // This local transY hides the field of the same name. For angleType 2 the background
        // shifts by 1.16 edge widths. Needs selectedFrame; null paths count as no frame pieces.
        float transY = (selectedFrame.angleType == 2)? frameEdgeWidth*1.16f : 0;
        boolean hasPaths = selectedFrame.paths != null && selectedFrame.paths.size() > 0;
        StampRenderer.drawNativeShadow(canvas,
                totalWidth, totalHeight,
                bottomOffset, rightOffset,
                mRatio, shadowAlpha, transY,
                cropAreaData, hasPaths);
    }

    /**
     * refactBmp starts as the resource bitmap loaded in init and can be replaced or set to null
     * through setRefactBmp, in which case nothing is drawn.
     */
    public void drawRefact(Canvas canvas) {
        if (refactBmp != null) {
            int bottomOffset = rightShadowWidth;
            int rightOffset = bottomShadowHeight;
            StampRenderer.drawFadedBitmap(canvas, refactBmp,
                    totalWidth, totalHeight,
                    frameEdgeWidth, 0, bottomOffset, rightOffset,
                    refactAlpha, mRatio);
        }
    }

    /**
     * onDraw reaches this only with selectedFrame set, which the paths check also requires. The
     * frame's variant becomes the crop mode passed to the renderer.
     */
    public void drawSource(Canvas canvas) {
        int bottomOffset = rightShadowWidth;
        int rightOffset = bottomShadowHeight;
        int cropMode = selectedFrame != null? selectedFrame.variant : 0;
        float mTopOffset = 0;
        if(selectedFrame.paths!=null && selectedFrame.paths.size() > 0)
            mTopOffset = cardPaperWidth;
        StampRenderer.drawSourceBitmap(canvas, sourceBmp,
                totalWidth, totalHeight,
                frameEdgeWidth, bottomOffset,rightOffset, cropMode, mTopOffset,
                sourceRatio, mRatio);
    }

    /**
     * 初始化画板变量
     */
    public void init() {
        refactBmp = BitmapFactory.decodeResource(getResources(), 2131558553);
        if(cropScale==null){
            cropScale = new CropScale();
            cropScale.scaleValue = 75;
        }
        setLayerType(LAYER_TYPE_SOFTWARE,null);
    }

    /**
     * cData must be non-null. The redraw is skipped before the view has been measured.
     */
    public void setFrameColor(int cIndex, CropColor cData) {
        this.frameColor = cData;
        this.frameColorIndex = cIndex;
        if(cData.colors!=null && cData.colors.length > 0){
            frameColorInt = cData.colors[0];
        }
        else
            frameColorInt = 0;

        if (getMeasuredHeight() == 0)
            return;

        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d("lhq", "FrameCombineView onDraw: mSelectedFrameData is null?" + (selectedFrame == null));

        if (selectedFrame == null || mRatio == 0) {
            return;
        }

        drawStartTime = System.currentTimeMillis();

        drawAll(canvas);

        Log.d("lhq", "onDraw: used time = " + (System.currentTimeMillis() - drawStartTime));
    }

    /**
     * Uses the current frameBmpHeight, so the frame should already be loaded for the ratio to mean
     * anything.
     */
    public void setContainerSize(int w,int h){
        containerWidth = w;
        containerHeight = h;
        calculateViewFromFrameSize();
        postInvalidate();
    }

    /**
     * paperType -1 removes the mat and sets the ratio to 0, so the next mat gets 10 again. Type 1
     * decodes an asset under card/ for LOCAL sources or a file path otherwise, and an IOException
     * keeps the old bitmap. Any other type paints its color into a 2000x2000 bitmap.
     */
    public void setCardPaper(CropCardPaper cardData) {
        this.selectedCardPaper = cardData;
        if(cardPaperWidthRatio==0){
            cardPaperWidthRatio = 10;
        }
        if(cardData.paperType==-1){
            cardPaperWidthRatio = 0;
            cardPaperWidth = 0;
            cardPaperBmp = null;
        }
        else {
            updateCardPaperWidth(cardPaperWidthRatio);

            if (cardData.paperType == 1) {
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 1;
                    if (cardData.sourceType== SourceType.LOCAL) {
                        String file = "card" + File.separator + cardData.cardContent;
                        try (InputStream in = getContext().getAssets().open(file)) {
                            cardPaperBmp = BitmapFactory.decodeStream(in, null, opts);
                        }
                    } else {
                        cardPaperBmp = BitmapFactory.decodeFile(this.selectedCardPaper.cardContent, opts);
                    }
                } catch (IOException e) {
                    // do nothing
                }
            } else {
                Drawable drawable = CropColor.createDrawable(cardData.color);
                cardPaperBmp = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(cardPaperBmp);
                drawable.setBounds(0, 0, 2000, 2000);
                drawable.draw(canvas);
            }
        }

        if (getMeasuredHeight() == 0)
            return;

        this.calculateViewFromFrameSize();

        postInvalidate();
    }

    /**
     * The width must be set before loadFrameBitmaps, because the calculateSize it triggers reads
     * cardPaperWidth.
     */
    public void setCardPaperWidth(int widthRatio) {
        cardPaperWidthRatio = widthRatio;
        updateCardPaperWidth(widthRatio);
        this.loadFrameBitmaps();

        if (getMeasuredHeight() == 0)
            return;

        postInvalidate();
    }

    /**
     * A non-square crop with no mat selected installs the default mat at 20 percent.
     */
    public void setCropMode(CropAreaData data) {
        this.cropAreaData = data;
        cropShape = data.areaType;
        if (cropShape != CropAreaView.CropMode.Square) {
            if(selectedCardPaper==null){
                this.setCardPaper(CropCardPaper.createDefault());
                this.setCardPaperWidth(20);
            }
        }
    }

    /**
     * Maps the saved settings onto the view: height becomes the mat ratio, maxZoom the overlay
     * alpha, minZoom the shadow alpha and width the frame tint. It redraws without checking
     * measurement.
     */
    public void setCurrentCropdata(CropSettings cropdata) {
        this.frameColorIndex = cropdata.colorIndex;
        this.cardPaperWidthRatio = cropdata.height;
        this.updateCardPaperWidth(cardPaperWidthRatio);
        this.refactAlpha = cropdata.maxZoom;
        this.shadowAlpha = cropdata.minZoom;
        this.frameColor = cropdata.color;
        this.frameColorInt = cropdata.width;

        this.postInvalidate();
    }

    /**
     * loadFrameBitmaps recomputes the canvas size with the old mat width. The mat width is then
     * recomputed against the new frameBmpWidth, but only when a mat is selected.
     */
    public void setFrameData(CropFrame frame) {
        this.selectedFrame = frame;

        List colors = this.selectedFrame.colors;
        if (colors == null || colors.size() == 0) {
            this.frameColor = null;
            frameColorInt = 0;
            frameColorIndex = 0;
        }
        this.loadFrameBitmaps();
        if(selectedCardPaper!=null){
            this.updateCardPaperWidth(cardPaperWidthRatio);
        }
    }

    public void setOriginBottomMargin(int mOriginBottomMargin) {
        this.originBottomMargin = mOriginBottomMargin;
    }

    public void setOriginLeftMargin(int mOriginLeftMargin) {
        this.originLeftMargin = mOriginLeftMargin;
    }

    public void setOriginRightMargin(int mOriginRightMargin) {
        this.originRightMargin = mOriginRightMargin;
    }

    public void setOriginTopMargin(int mOriginTopMargin) {
        this.originTopMargin = mOriginTopMargin;
    }

    public void setRefactAlpha(float alpha) {
        this.refactAlpha = alpha;

        if (getMeasuredHeight() == 0)
            return;

        postInvalidate();
    }

    public void setRefactBmp(Bitmap refactBmp) {
        this.refactBmp = refactBmp;
    }

    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;

        if (getMeasuredHeight() == 0)
            return;

        postInvalidate();
    }

    /**
     * decodeFile returns null when the file can't be decoded. The size is not recomputed here;
     * only loadFrameBitmaps does that.
     */
    public void setSourceBmp(String filepath) {
        sourceBmpPath = filepath;
        sourceBmp = BitmapFactory.decodeFile(filepath);
    }

    public void setTransX(float transX) {
        this.transX = transX;
    }

    public void setTransY(float transY) {
        this.transY = transY;
    }
}
