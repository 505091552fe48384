/*
 * Implements a square workspace where a work image (workIv, inside workContainer) sits over a
 * background image (bgIv), and a second overlay (dismissIv) is used to crossfade between
 * backgrounds. The setters for color (mode 3), wall (4), crop scale (5) and scene (6) build or
 * load a background bitmap, reset or animate the work image's layout, and start the shared
 * crossfade built by prepareAnim. Touches are always intercepted and routed by updateZoomMode. In
 * modes 2, 3 and 4 one pair of detectors zooms and pans both images together through view scale
 * and translation. Otherwise a second pair moves and resizes workIv alone through its translation
 * and layout params, limited to half of bgSize around the centre. onMeasure fixes bgSize as the
 * smaller side and replays an applyFrame call that came before measuring.
 */
package com.welravel.arframe.android.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.model.CropColor;
import com.welravel.arframe.android.model.CropFrame;
import com.welravel.arframe.android.model.CropScale;
import com.welravel.arframe.android.model.CropScene;
import com.welravel.arframe.android.model.CropWall;

import app.imaging.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class WorkWithBgView extends FrameLayout {

    //背景位图的边长
    private static final int BG_SIZE = 2000;

    //工作台根布局
    public View rootView;
    //底部背景图片
    public ImageView bgIv;
    //位图
    public Bitmap bgBitmap;
    //画框上的位图
    public Bitmap cropBgBitmap;
    //缩放图用的背景图
    public Bitmap scaleBgBitmap;
    //背景控件宽高
    public int frameWidth, frameHeight;
    //框架模式下 操作的位图
    public ImageView workIv;
    //框架模式下操作的位图所属的 wrapper布局
    public FrameLayout workContainer;
    //框架模式下 操作位图的路径
    public String frameBmpPath;
    //框架模式下 操作的位图
    public Bitmap workBitmap;
    //当前是否处于手势 模式
    public boolean gestureMode;
    //是否可移动
    public boolean canMove = false;
    //是否可缩放
    public boolean canScale = false;
    //手势监听器
    public ScaleGestureDetector scaledScaleDetector;
    /**
     * Used only while gestureMode is true; pans bgIv and workIv together.
     */
    public GestureDetector scaledScrollDetector;
    //判断缩放与滚动
    public boolean hasScaled = false;
    //判断已经移动了至少一指的情况下，是否还发生了缩放，如果有就禁止再执行滚动了
    public boolean mHasFrameModeScaled = false;
    //当前模式 3 是纯色 4 是墙纸 5 是缩放 6 是场景
    public int mode = 0;
    /**
     * Mode that was active before the latest color, wall or crop-scale setter; setSceneModeBg
     * changes mode without touching it. applyFrame, applyCropScale and endSceneAnim branch on it.
     */
    public int lastMode = 0;
    //操作的是什么
    public int selectedType;
    //如果onMeasure时View尚未显示，则补充作为延后处理
    public CropFrame pendingFrame;
    /**
     * Layout width and height of workIv when the scene animation starts; applyAnimFrame
     * interpolates from here to targetW/targetH.
     */
    public int startW, startH;
    /**
     * Pixel size of workBitmap, filled by applyFrame; resetWorkLayout, applyCropScale and
     * moveWorkPosition use it only as the aspect ratio.
     */
    public int workImgW, workImgH;
    //背景的 一边长
    public int bgSize;
    //操作图高和宽
    public int picFrameWidth, picFrameHeight;
    //记录缩放大小
    public CropScale cropScale;
    //缩放位移矩阵
    public Matrix scaleMatrix;
    /**
     * Buffer for scaleMatrix.getValues; MSCALE_X is read back as the current whole-view zoom.
     */
    public float[] scaleMatrixValues;
    //移动位移矩阵
    public Matrix translateMatrix;
    /**
     * Buffer for translateMatrix.getValues; indices 2 and 5 hold the pan offsets.
     */
    public float[] translateMatrixValues;
    //框架模式下的 缩放矩阵和位移矩阵
    public Matrix workMatrix;
    /**
     * Buffer for workMatrix.getValues; indices 2 and 5 are the accumulated translation of workIv
     * in frame mode.
     */
    public float[] workMatrixValues;
    //背景dismiss动画
    public ValueAnimator dismissAnim;
    /**
     * Overlay that fades in over bgIv while dismissAnim runs.
     */
    public ImageView dismissIv;
    //方框动画
    public ValueAnimator sceneAnim;
    //动画集合
    public AnimatorSet animSet;
    //记录最后一次选中的缩放大小
    public int cropSizeDefault, cropSizeLast;
    /**
     * Start margins for the scene animation. After moveWorkPosition, offsetLeft and offsetTop hold
     * the signed net offset and offsetRight and offsetBottom are 0.
     */
    public int offsetLeft, offsetRight, offsetTop, offsetBottom;
    /**
     * Signed target offset of the scene box centre, equal to the positive part minus the negative
     * part below.
     */
    public int finalTransX, finalTransY;
    /**
     * Non-negative split of the target offset; the last animation frame writes them into
     * left/right and top/bottom margins.
     */
    public int transXPos, transXNeg, transYPos,transYNeg;
    /**
     * End size of workIv for the scene animation, already scaled to view pixels.
     */
    public int targetW, targetH;

    //画框手势监听器
    public ScaleGestureDetector frameScaleDetector;
    /**
     * Used only while gestureMode is false; moves and resizes workIv on its own.
     */
    public GestureDetector frameScrollDetector;

    /**
     * Defers applyFrame and setImgSceneReal until after the current message.
     */
    public Handler handler = new Handler();

    /**
     * initViews must run before initGestures, which registers a layout listener on workIv and
     * reads it inside the detectors.
     */
    public WorkWithBgView(@NonNull Context context) {
        super(context);
        initViews();
        initGestures();
    }

    public WorkWithBgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initGestures();
    }

    public WorkWithBgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initGestures();
    }

    /**
     * Builds workMatrix, resets the whole-view matrices, captures workIv's first laid-out size,
     * and creates the two detector pairs that onTouchEvent chooses between.
     */
    public final void initGestures() {
        workMatrix = new Matrix();
        workMatrixValues = new float[9];
        workMatrix.setScale(1f, 1f);

        initMatrices();
        // Records workIv's size after the first layout as the frame proportions.
        // frameScaleDetector uses them to keep the aspect when a resize is limited, and as the
        // half-size floor when shrinking. The listener removes itself so later layouts do not
        // overwrite them.
        workIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                picFrameWidth = workIv.getWidth();
                picFrameHeight = workIv.getHeight();
                //移除监听者
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Accumulates drags in translateMatrix, clamps the result with checkTranslateXY at the
        // current zoom, and applies the same translation to both images so they move as one.
        scaledScrollDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once a pinch has happened in this gesture (the flag is cleared on ACTION_DOWN),
                // drags are ignored until a new gesture starts.
                if (mHasFrameModeScaled) {
                    return false;
                }
                // At zoom 1 there is no room to pan; checkTranslateXY would clamp to 0,0 anyway.
                if (workIv.getScaleX() == 1) {
                    return false;
                }
                // distanceX is previous minus current position, so it is negated to follow the
                // finger: moving right 10 px gives distanceX -10 and a translation of +10.
                translateMatrix.postTranslate(-distanceX, -distanceY);
                translateMatrix.getValues(translateMatrixValues);

                float transX = translateMatrixValues[2];
                float transY = translateMatrixValues[5];

                float scale = workIv.getScaleX();
                float[] calcXy = checkTranslateXY(transX, transY, scale);

                transX = calcXy[0];
                transY = calcXy[1];

                // The matrix is replaced with the clamped value so the next drag starts from the
                // visible position and not from an overshoot.
                translateMatrix.setTranslate(transX, transY);
                workIv.setTranslationX(transX);
                workIv.setTranslationY(transY);
                bgIv.setTranslationX(transX);
                bgIv.setTranslationY(transY);

                return true;
            }

        });
        // Multiplies the zoom into scaleMatrix, clamps it to the range 1 to 2, and applies the
        // same scale to both images.
        scaledScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mHasFrameModeScaled = true;
                float factor = detector.getScaleFactor();
                float transX = bgIv.getTranslationX();
                float transY = bgIv.getTranslationY();

                Log.e("lhq", "onScale: factor=" + factor + " mHasFrameModeScaled = " + mHasFrameModeScaled + " transY = " + transY+ " transX"  + transX);

                scaleMatrix.postScale(factor, factor);
                scaleMatrix.getValues(scaleMatrixValues);

                float scale = scaleMatrixValues[Matrix.MSCALE_X];
                // Resetting the matrix at the bound makes later factors compound from the bound.
                // For example, 1.9 times 1.2 gives 2.28, which is stored as 2.
                if (scale > 2f) {
                    scale = 2f;
                    scaleMatrix.setScale(2f, 2f);
                } else if (scale < (1f)) {
                    scale = 1f;
                    scaleMatrix.setScale(1f, 1f);
                }

                // Shrinking narrows the allowed pan, so the current translation is clamped again.
                // With frameWidth 1000, zoom 1.5 allows |x| up to 250; at 1.2 the limit is 100, so
                // an x of 250 becomes 100. Growing only widens the range, so no clamp is needed
                // then.
                if (factor < 1.0f) {
                    transX = workIv.getTranslationX();
                    transY = workIv.getTranslationY();
                    float[] calcXy;
                    calcXy = checkTranslateXY(transX, transY, scale);

                    transX = calcXy[0];
                    transY = calcXy[1];
                    workIv.setTranslationY(transY);
                    workIv.setTranslationX(transX);
                    bgIv.setTranslationY(transY);
                    bgIv.setTranslationX(transX);
                    translateMatrix.setTranslate(transX, transY);
                }
                workIv.setScaleX(scale);
                workIv.setScaleY(scale);
                bgIv.setScaleX(scale);
                bgIv.setScaleY(scale);

                return true;
            }

        });

        // Frame-mode drag: adds the movement to workMatrix and pulls workIv back so no edge passes
        // half of bgSize from the centre. leftMargin minus rightMargin plus translation is taken
        // as the horizontal offset of workIv's centre (and top minus bottom vertically).
        frameScrollDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // Once a pinch has happened in this gesture, drags stay disabled until the next
                // ACTION_DOWN.
                if (hasScaled) {
                    return false;
                }

                int pointerCount1 = e2.getPointerCount();
                // Only one-finger drags that also started with one finger move the image.
                if (pointerCount1 == 1) {
                    int pointerCount0 = e1.getPointerCount();
                    if (pointerCount0 == 1) {
                        workMatrix.postTranslate(-distanceX, -distanceY);
                        workMatrix.getValues(workMatrixValues);

                        float transX = workMatrixValues[2];
                        float transY = workMatrixValues[5];

                        LogUtil.logInfo("lhq", "----------------------onScroll-----begin------------------------------------------");
                        FrameLayout.LayoutParams params = (LayoutParams) workIv.getLayoutParams();
                        LogUtil.logVerbose("lhq", "onScroll: transX =" + transX + " tranY = " + transY
                                + " lm= " + params.leftMargin
                                + " rm = " + params.rightMargin
                                + " tm = " + params.topMargin
                                + " bm = " + params.bottomMargin
                                + " maxW =  " + bgSize
                                + " IvTranX = " + workIv.getTranslationX()
                                + " IvTranY = " + workIv.getTranslationY()
                        );
                        LogUtil.logDebug("lhq", "onScroll: Iv mw = " + workIv.getMeasuredWidth()
                                + " Iv mh = " + workIv.getMeasuredHeight()
                                + " Iv w = " + workIv.getWidth()
                                + " Iv h = " + workIv.getHeight()
                                + " distanceX = " + distanceX
                                + " distanceY = " + distanceY);

                        //1.判断是否在水平方向移动
                        //如果此时向右移动，判断是否超过了右边界
                        float totalXSkew = 0;
                        float xRight = 0, yRight = 0;
                        // Moving right: right edge = centre offset + half width. With bgSize 1000,
                        // width 400 and offset 350, the edge is at 550, so transX is reduced by
                        // 50.
                        if (distanceX < 0) {
                            totalXSkew = params.leftMargin + params.rightMargin * (-1) + transX;
                            xRight = totalXSkew + workIv.getMeasuredWidth() / 2f;
                            if (xRight > bgSize / 2f) {
                                transX -= (xRight - bgSize / 2f);
                            }
                        } else {
                            totalXSkew = params.leftMargin + params.rightMargin * (-1) + transX;
                            xRight = totalXSkew - workIv.getMeasuredWidth() / 2f;
                            if (Math.abs(xRight) > bgSize / 2f) {
                                transX += Math.abs(xRight) - bgSize / 2f;
                            }
                        }

                        //2. 判断是否在垂直方向移动 并且越界
                        float totalYSkew = 0;
                        // Moving down: the overshoot of |offset| + half height beyond bgSize/2 is
                        // subtracted. With height 400 and offset 350 in a 1000 square, transY
                        // drops by 50.
                        if (distanceY < 0) {
                            totalYSkew = params.topMargin + params.bottomMargin * (-1) + transY;
                            if (Math.abs(totalYSkew) + workIv.getMeasuredHeight() / 2f > bgSize / 2f) {
                                transY -= -bgSize / 2f + Math.abs(totalYSkew) + workIv.getMeasuredHeight() / 2f;
                            }
                        } else {
                            // Moving up or not at all: top edge = offset minus half height; its
                            // overshoot past bgSize/2 is added back to transY.
                            totalYSkew = params.topMargin + params.bottomMargin * (-1) + transY;
                            yRight = totalYSkew - workIv.getMeasuredHeight() / 2f;
                            if (Math.abs(yRight) > bgSize / 2f) {
                                transY += -bgSize / 2f + Math.abs(yRight);
                            }
                        }

                        // Stores the clamped value so the next scroll accumulates from where
                        // workIv actually is.
                        workMatrix.setTranslate(transX, transY);
                        LogUtil.logInfo("lhq", "onScroll: transX = " + transX
                        +  " transY = " + transY
                        +  " totalXSkew = " + totalXSkew
                        +  " totalYSkew = " + totalYSkew
                        );
                        workIv.setTranslationX(transX);
                        workIv.setTranslationY(transY);
                        return true;
                    }
                }

                return false;
            }
        }, null, true);
        // Frame-mode pinch resizes workIv through its layout width and height, not view scale.
        // Growing is limited so each edge stays within half of bgSize of the centre. Shrinking is
        // floored at half the frame size.
        frameScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                hasScaled = true;
                // Works on copies so the values read from the current params are not changed while
                // the new params are built.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((LayoutParams) workIv.getLayoutParams());
                FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(params);
                int tmpW = (int) (params.width * factor);
                int tmpH = (int) (params.height* factor);

                LogUtil.logError("lhq", "-------------------------SCALE-----begin------------------------------");
                LogUtil.logInfo("lhq", " scale p.w = " + params.width + " p.h = " + params.height + " tmpW = " + tmpW + " tmpH = " + tmpH + " factor = " + factor);
                float newW;
                float newH;
                // maxSide is the half-extent of the square. maxSideHeight holds half of
                // picFrameWidth and is the minimum width when shrinking.
                float maxSide = (float) (bgSize / 2.f);
                float maxSideHeight = (float) (picFrameWidth / 2.f);
                //需要判断是放大还是缩小
                float xRight, yRight;
                int lm = params.leftMargin;
                int rm = params.rightMargin;
                int bm = params.bottomMargin;
                int tm = params.topMargin;
                float tranX = workIv.getTranslationX();
                float tranY = workIv.getTranslationY();
                // xM and yM are the centre offsets. xRight and yRight are how far the scaled edge
                // would reach from the centre.
                float xM = lm + rm * (-1) + tranX;
                xRight = (float) (Math.abs(xM) + (float)tmpW / 2f);
                float yM = bm * (-1) + tm + tranY;
                yRight = (float) (Math.abs(yM) + (float)tmpH/2f);
                LogUtil.logInfo("lhq", "onScale: >>>>>  xEdge " + xRight + " xM = " + xM + " yEdge = " + yRight + " ym = " + yM + " maxHalfW = " + maxSide);
                //放大
                if (factor > 1.0f) {
                    //横向超过
                    if ((xRight >= maxSide)) {
                        LogUtil.logDebug("lhq", "onScale:  横向超了");
                        // Both directions overflow: each side's room gives a size, and the other
                        // side is derived from the frame aspect. The tighter pair wins. With a
                        // 400x300 frame, maxSide 500, xM 100 and yM 300: newW 800 gives fitH 600;
                        // newH 400 gives fitW 533. Since 800 is not below 533, the result is
                        // 533x400.
                        if (yRight >= maxSide) {
                            LogUtil.logDebug("lhq", "onScale:  横向超了  竖向也超");
                            newW = (maxSide - Math.abs(xM)) * 2;
                            float fitH = picFrameHeight * newW / picFrameWidth;
                            newH = (maxSide - Math.abs(yM)) * 2;
                            float fitW = picFrameWidth * newH / picFrameHeight;
                            //取受限更多的一边，按画框比例算另一边
                            if (newW < fitW) {
                                newH = fitH;
                            } else {
                                newW = fitW;
                            }
                        } else {
                            // Only the width overflows: width is twice the remaining horizontal
                            // room, and height follows the frame aspect. With xM 100 and maxSide
                            // 500 and a 400x300 frame, this gives 800x600.
                            newW = (maxSide - Math.abs(xM)) * 2;
                            newH = picFrameHeight * newW / picFrameWidth;
                        }

                        //横向没有超过
                    } else {
                        LogUtil.logDebug("lhq", "onScale:  竖向超了");
                        // Only the height overflows: height is twice the remaining vertical room,
                        // and width follows the frame aspect.
                        if (yRight >= maxSide) {
                            newH = 2 * (maxSide - Math.abs(yM));
                            newW = picFrameWidth * newH / picFrameHeight;
                        } else {
                            // Neither edge hits the limit, so the plain scaled size is used.
                            newW = tmpW;
                            newH = tmpH;
                        }
                    }
                } else {
                    //缩小到不足画框一半时，固定为画框尺寸的一半
                    if (tmpW < maxSideHeight) {
                        newW = maxSideHeight;
                        newH = picFrameHeight / 2.f;
                    } else {
                        newW = tmpW;
                        newH = tmpH;
                    }
                }
                LogUtil.logDebug("lhq", "onScale xEdge = " + xRight + " yEdge = " + yRight + " lm = " + lm + " rm = " + rm + " tm = " + tm + " bm = " + bm +
                        " newW = " + newW + " newH = " + newH );
                LogUtil.logInfo("lhq", "onScale [                                    ]");
                LogUtil.logVerbose("lhq", "onScale "+ " mPicFrameWidth = " + picFrameWidth + " mPicFrameHeight = " + picFrameHeight + " tmpH = " + tmpH + " tmpW = " + tmpW + " factor = " + factor + " tranX = " + tranX + " trannY = " + tranY);
                LogUtil.logError("lhq", "-----------------------------end------------------------------");


                // Truncation can give 0. Since the next pinch multiplies the current width, a 0
                // could never grow again, so at least 1 px is kept.
                newParams.width = (int)newW == 0? 1:(int)newW;
                newParams.height = (int)newH == 0? 1:(int)newH;
                workIv.setLayoutParams(newParams);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
                LogUtil.logDebug("lhq", " onScaleEnd ");
            }

        });
    }

    /**
     * Inflates the layout into this view, finds the three images and the container by id, and
     * builds the crossfade animator.
     */
    public void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.function_work_with_bgview, this, true);
        workContainer = rootView.findViewById(R.id.zipper_container);
        workIv = rootView.findViewById(R.id.work_iv);
        bgIv = rootView.findViewById(R.id.work_iv_bg);
        dismissIv = rootView.findViewById(R.id.dismiss_iv);
        getResources().getDisplayMetrics();
        initDismissAnim();
    }

    /**
     * Sizes workIv so its longer side is cropScale percent of bgSize (75 when no scale was set),
     * keeping the image aspect. It also clears margins and the translation and scale of both
     * views. With bgSize 1000 and a 1600x1200 image: w = 750, h = 562.
     */
    public void resetWorkLayout() {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) workIv.getLayoutParams();
        int w = 0;
        int h = 0;
        if (cropScale == null) {
            cropScale = new CropScale(75);
        }
        float cs = 0;
        if (cropScale != null) {
            cs = ((float)cropScale.scaleValue) * 1.0f / 100.0f;
        }

        float ratio = workImgW * 1.0f / workImgH;
        if (ratio > (1.0f)) {
            w = (int) (bgSize * cs);
            layoutParams.width = w;
            h = (int) (w * workImgH * 1.0f / workImgW);
            layoutParams.height = h;
        } else {
            h = (int) (bgSize * cs);
            w = (int) (workImgW * h * 1.0f / workImgH);
            layoutParams.width = w;
            layoutParams.height = h;
        }

        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin= 0;

        workIv.setTranslationY(0);
        workIv.setTranslationX(0);
        workIv.setScaleX(1.0f);
        workIv.setScaleY(1.0f);
        workIv.setLayoutParams(layoutParams);

        bgIv.setScaleX(1.0f);
        bgIv.setScaleY(1.0f);
        bgIv.setTranslationX(0);
        bgIv.setTranslationY(0);
    }

    /**
     * Computes where and how large workIv should sit for a scene and starts sceneAnim toward it.
     * The scene box is given in BG_SIZE space; the image is fitted inside it by aspect. workIv's
     * current translation is folded into its margins so the animation starts from where the image
     * is shown.
     */
    public void moveWorkPosition(CropScene position) {
        int x = position.xCoordinate;
        int y = position.yCoordinate;
        int defaultW = position.width;
        int defaultH = position.height;
        int bgW = bgSize;

        LogUtil.logDebug("lhq", "[**************************begin**************************]");
        int workW = 0, workH = 0;
        FrameLayout.LayoutParams prms = (LayoutParams) workIv.getLayoutParams();
        float defalutWH = defaultW * 1.0f / defaultH;
        float workWH = workImgW * 1.f / workImgH;
        // Fits the image inside the scene box. A box of 800x400 (ratio 2) with an image ratio of
        // 1.5 is height-limited, so the result is 600x400.
        if (defalutWH > workWH) {
            workW = (int) (defaultH * workWH);
            workH = defaultH;
        } else {
            workH = (int) (defaultW / workWH);
            workW = defaultW;
        }

        LogUtil.logDebug("lhq", "moveWorkPosition mWorkImgW = " + workImgW + " mWorkImgH = " + workImgH + " defaultW = " + defaultW + " defaultH = " + defaultH + " bgW = " + bgW + " x = " + x + " y = " + y
                +" defalutWH = " + defalutWH +" workWH = " + workWH
        );
        startW = prms.width;
        startH = prms.height;
        int lm = prms.leftMargin, rm = prms.rightMargin, tm = prms.topMargin, bm = prms.bottomMargin,
                trnslX = (int)workIv.getTranslationX(), trnslY = (int)workIv.getTranslationY();
        // Scale from BG_SIZE space to view pixels; with bgSize 1000 and BG_SIZE 2000, 0.5.
        float ratio = bgW * 1.f / BG_SIZE;

        int leftD = 0, rightD = 0, topD = 0, bottomD = 0;

        // Net result of these branches: leftD minus rightD is translationX minus rightMargin when
        // leftMargin is 0, and leftMargin plus translationX otherwise. The same holds vertically
        // below.
        if (trnslX > 0) {
            if (lm==0) {
                rightD = rm - trnslX;
                if (rightD > 0) {
                    leftD = 0;
                } else {
                    leftD = Math.abs(rightD);
                    rightD = 0;
                }
            } else {
                leftD = lm + trnslX;
                rightD = 0;
            }

        } else {
            if (lm==0) {
                rightD = rm - trnslX;
                leftD = 0;
            } else {
                leftD = lm + trnslX;
                if (leftD <= 0) {
                    rightD = Math.abs(leftD);
                    leftD = 0;
                } else {
                    rightD = 0;
                }
            }
        }

        if (trnslY > 0) {
            if (tm==0) {
                bottomD = bm - trnslY;
                if (bottomD > 0) {
                    topD = 0;
                } else {
                    topD = Math.abs(bottomD);
                    bottomD = 0;
                }
            } else {
                topD = trnslY + tm;
                bottomD = 0;
            }
        } else {
            if (tm==0) {
                bottomD = bm - trnslY;
                topD = 0;
            } else {
                topD = trnslY + tm;
                if (topD <= 0) {
                    bottomD = Math.abs(topD);
                    topD = 0;
                } else {
                    bottomD = 0;
                }
            }
        }
        offsetLeft = leftD;
        offsetRight = rightD;
        offsetTop = topD;
        offsetBottom = bottomD;
        // Collapses each axis into one signed margin (left or top, possibly negative) with the
        // opposite margin 0. With translation cleared, the image stays where it was shown.
        leftD -= rightD;
        rightD =  0;
        topD -= bottomD;
        bottomD = 0;
        offsetLeft = leftD;
        offsetRight = rightD;
        offsetTop = topD;
        offsetBottom = bottomD;

        prms.leftMargin = leftD;
        prms.rightMargin = rightD;
        prms.topMargin = topD;
        prms.bottomMargin = bottomD;

        // The translation and scale now live in the margins, so the view properties go back to
        // neutral.
        workIv.setScaleX(1.0f);
        workIv.setScaleY(1.0f);
        workIv.setTranslationX(0);
        workIv.setTranslationY(0);
        workIv.setLayoutParams(prms);

        bgIv.setScaleX(1.0f);
        bgIv.setScaleY(1.0f);
        bgIv.setTranslationX(0);
        bgIv.setTranslationY(0);
        // The scaled target also becomes the frame proportions that later pinches respect.
        targetW = (int) (workW * ratio);
        targetH = (int) (workH * ratio);
        picFrameWidth = targetW;
        picFrameHeight = targetH;
        LogUtil.logError("lhq", "moveWorkPosition ratio = " + ratio  + " params.width  = " + targetW + " params.height = " + targetH  + " workH =    " + workH + " workW = " + workW);


        //算初始位移
        x -= BG_SIZE / 2;
        x += (defaultW / 2);
        y += ((defaultH / 2) - BG_SIZE / 2);
        int translateX = x * bgW / BG_SIZE;
        int translateY = y * bgW / BG_SIZE;

        // Split into non-negative parts because the final frame writes them into opposite margins.
        if (translateX > 0) {
            transXPos = Math.abs(translateX);
            transXNeg = 0;
        } else {
            transXPos = 0;
            transXNeg = Math.abs(translateX);
        }

        LogUtil.logVerbose("lhq", "moveWorkPosition translateX = " + translateX  + " translateY = " + translateY);
        if (translateY < 0) {
            transYPos = 0;
            transYNeg = Math.abs(translateY);
        } else {
            transYPos =Math.abs(translateY);
            transYNeg = 0;
        }
        finalTransX = transXPos - transXNeg;
        finalTransY = transYPos - transYNeg;
        LogUtil.logDebug("lhq", "[-------------------end------------------------------]");

        // The animator is created once and reused. A previous run is ended before it restarts from
        // 0 with the new start and target values.
        if (sceneAnim == null) {
            sceneAnim = ObjectAnimator.ofFloat(0.f, 1.f);
            sceneAnim.addUpdateListener(updateListener);
            sceneAnim.setDuration(400);
        } else {
            sceneAnim.end();
        }
        sceneAnim.start();
    }

    /**
     * Builds a new AnimatorSet that holds dismissAnim; startAnimSet needs this to have run at
     * least once because animSet starts null.
     */
    public void prepareAnim() {
        if (bgBitmap != null) {
            LogUtil.logDebug("lhq", "prepareAnim: mBgBmp != null");
            animSet = new AnimatorSet();
            animSet.playTogether(dismissAnim);
        } else {
            LogUtil.logDebug("lhq", "prepareAnim: mBgBmp == null");
            animSet = new AnimatorSet();
            animSet.play(dismissAnim);
        }
    }

    /**
     * Stores crop and sizes workIv from it like resetWorkLayout, but with no default, so crop must
     * be non-null. On first use it sets cropSizeDefault to three quarters of bgSize (750 for 1000)
     * and cropSizeLast to that.
     */
    public final void applyCropScale(CropScale crop) {
        this.cropScale = crop;
        if (cropSizeDefault == 0) {
            cropSizeDefault = (int) (bgSize * 3 * 1.0f / 4);
        }
        if (cropSizeLast == 0) {
            cropSizeLast = cropSizeDefault;
        }

        FrameLayout.LayoutParams layoutParams = (LayoutParams) workIv.getLayoutParams();
        int w = 0;
        int h = 0;
        float cs = ((float)crop.scaleValue) * 1.0f / 100.0f;

        float ratio = workImgW * 1.0f / workImgH;
        if (ratio > (1.0f)) {
            w = (int) (bgSize * cs);
            layoutParams.width = w;
            h = (int) (w * workImgH * 1.0f / workImgW);
            layoutParams.height = h;
        } else {
            h = (int) (bgSize * cs);
            w = (int) (workImgW * h * 1.0f / workImgH);
            layoutParams.width = w;
            layoutParams.height = h;
        }

        if (lastMode == 6) {
            workIv.setTranslationX(0);
            workIv.setTranslationY(0);
        }
        workIv.setTranslationX(0);
        workIv.setTranslationY(0);

        workIv.setScaleX(1.0f);
        workIv.setScaleY(1.0f);
        bgIv.setTranslationX(0);
        bgIv.setTranslationY(0);
        bgIv.setScaleX(1.0f);
        bgIv.setScaleY(1.0f);

        layoutParams.bottomMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = 0;
        workIv.setLayoutParams(layoutParams);
    }


    /**
     * Needs prepareAnim to have been called first.
     */
    public void startAnimSet() {
        animSet.start();
    }

    public void cancelAnim() {
        if (animSet != null) {
            animSet.cancel();
        }
    }

    /**
     * Only when the previous mode was a scene, jumps a running scene animation to its last frame
     * so its updates stop changing workIv's layout.
     */
    public void endSceneAnim() {
        if (lastMode == 6) {
            if (sceneAnim != null && sceneAnim.isRunning()) {
                sceneAnim.end();
            }
        }
    }

    public void endAnimSet() {
        if (animSet != null && animSet.isRunning()) {
            animSet.end();
        }
    }

    /**
     * Passes isRunning along so applyAnimFrame can tell the real last frame of a running
     * animation.
     */
    public ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            applyAnimFrame(value, animation.isRunning());
        }
    };

    /**
     * scene
     * @param value 0 - 1
     */
    public void applyAnimFrame(float value, boolean running) {
        // Moves the margins from offsetLeft/Top toward finalTrans and the size from startW/H
        // toward targetW/H. With offsetLeft -50 and finalTransX 200, tnslX is 250, so at value 0.4
        // leftMargin is 50. With a start width of 750 and a target of 300, the width at 0.4 is
        // 570.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) workIv.getLayoutParams();
        int tnslX = finalTransX - offsetLeft;
        int tnslY = finalTransY - offsetTop;
        int changedW = targetW - startW;
        int changedH = targetH - startH;
        // At the last running frame the exact targets are set, avoiding int truncation, and the
        // offset is split across opposite margins.
        if (value ==(1.f) && running) {
            layoutParams.leftMargin = transXPos;
            layoutParams.topMargin = transYPos;
            layoutParams.rightMargin = transXNeg;
            layoutParams.bottomMargin = transYNeg;
            layoutParams.width = targetW;
            layoutParams.height = targetH;
        } else {
            layoutParams.leftMargin = offsetLeft + (int) (tnslX * value);
            layoutParams.topMargin = offsetTop + (int) (tnslY * value);
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;

            layoutParams.width = startW + (int) (changedW * value);
            layoutParams.height = startH + (int) (changedH * value);
        }

        // The position is carried only by margins, so any scale or translation left by gestures is
        // cleared each frame.
        workIv.setScaleX(1);
        workIv.setScaleY(1);
        workIv.setTranslationX(0);
        workIv.setTranslationY(0);
        workIv.setLayoutParams(layoutParams);


    }

    /**
     * 方法 get|set
     */
    public Bitmap getBgBmp() {
        // In crop-scale mode the background kept from the last color or wall choice is returned
        // instead of bgBitmap.
        return mode == 5 ? cropBgBitmap : bgBitmap;
    }
    public String getFrameBmpPath() {
        return frameBmpPath;
    }
    public int getLastMode() {
        return lastMode;
    }
    public ImageView getShowWorkIv() {
        return workIv;
    }
    public int getWallOrColorSelected() {
        return selectedType;
    }
    public Drawable getWorkBgDrawable() {
        return bgIv.getDrawable();
    }
    public Bitmap getWorkBmp() {
        return workBitmap;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        if (measuredWidth > measuredHeight) {
            bgSize = measuredHeight;
        } else {
            bgSize = measuredWidth;
        }

        //将imageview设置为正方形
        LayoutParams layoutParams = (LayoutParams) bgIv.getLayoutParams();
        layoutParams.width = bgSize;
        layoutParams.height = bgSize;

        frameWidth = layoutParams.width;
        frameHeight = layoutParams.height;

        bgIv.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) dismissIv.getLayoutParams();
        layoutParams.width = frameWidth - 2;
        layoutParams.height = frameHeight - 2;
        dismissIv.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams workContainerLp = (LayoutParams) workContainer.getLayoutParams();
        workContainerLp.width = workContainerLp.height = bgSize;
        workContainer.setLayoutParams(workContainerLp);

        // Posted rather than called so applyFrame's layout changes run after this measure pass.
        // applyFrame clears pendingFrame once the measured width is nonzero.
        if (pendingFrame != null) {
            //补充延后操作
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyFrame(pendingFrame);
                }
            });
        }

    }

    /**
     * Returning true sends every touch to this view's onTouchEvent, so the child views never
     * receive touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Picks the gesture set from the current mode. Pinch flags are cleared on each ACTION_DOWN.
     * Returning false happens only in frame mode with both moving and scaling disabled; on
     * ACTION_DOWN, that means the rest of the gesture is not delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updateZoomMode();

        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;

        if (actionCode == MotionEvent.ACTION_DOWN) {
            hasScaled = false;
            mHasFrameModeScaled = false;
        }

        if (gestureMode) {
            event.getPointerCount();
            // Both detectors see every event; the scale flags they set are how each blocks the
            // other's scroll.
            scaledScrollDetector.onTouchEvent(event);
            scaledScaleDetector.onTouchEvent(event);
        } else {
            if (canMove) {
                if (canScale) {
                    frameScrollDetector.onTouchEvent(event);
                    frameScaleDetector.onTouchEvent(event);
                } else {
                    frameScrollDetector.onTouchEvent(event);
                }
            } else {
                if (canScale) {
                    frameScaleDetector.onTouchEvent(event);
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }
    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }
    /**
     * Records the previous mode, then builds a BG_SIZE bitmap from the color's drawable, or white
     * when it has no colors. That bitmap is shared as crop and scale background and faded in;
     * dismissAnim's end puts it into bgIv. The work layout and whole-view matrices are reset
     * first, so any zoom is dropped.
     */
    public void setColorModeBg(CropColor color) {
        lastMode = mode;
        mode = 3;
        selectedType = 3;

        endSceneAnim();
        prepareAnim();

        workIv.setVisibility(VISIBLE);
        initMatrices();
        resetWorkLayout();
        if (color.colors.length == 0) {
            bgBitmap = getWhiteBg();
        } else {
            Drawable bgDrawable = CropColor.createDrawable(color);
            bgBitmap = Bitmap.createBitmap(BG_SIZE, BG_SIZE, Bitmap.Config.ARGB_8888);
            Canvas bgCanvas = new Canvas(bgBitmap);
            bgDrawable.setBounds(0, 0, BG_SIZE, BG_SIZE);
            bgDrawable.draw(bgCanvas);
            cropBgBitmap = bgBitmap;
        }
        scaleBgBitmap = cropBgBitmap = bgBitmap;

        cancelAnim();
        startAnimSet();
    }

    /**
     * Switches to crop-scale mode without a fade. Any scene or crossfade animation is ended
     * immediately. A white background is created only when no scale background exists yet, and it
     * also replaces bgBitmap. Then workIv is sized for cropScale.
     */
    public void setCropScale(CropScale cropScale) {
        LogUtil.logDebug("lhq", "setCropScale mScaleBgBmp == null? " + (scaleBgBitmap == null));
        lastMode = mode;
        mode = 5;

        endSceneAnim();
        endAnimSet();

        if (scaleBgBitmap == null) {
            Drawable bgDrawable = getResources().getDrawable(R.drawable.white);
            bgBitmap = Bitmap.createBitmap(BG_SIZE, BG_SIZE, Bitmap.Config.ARGB_8888);
            Canvas bgCanvas = new Canvas(bgBitmap);
            bgDrawable.setBounds(0, 0, BG_SIZE, BG_SIZE);
            bgDrawable.draw(bgCanvas);
            scaleBgBitmap = bgBitmap;
        }
        bgIv.setImageBitmap(scaleBgBitmap);

        applyCropScale(cropScale);


    }

    /**
     * Resets workMatrix (setScale also clears its translation) and decodes "scene/<imagePath>"
     * from assets into bgBitmap. It then places workIv for the scene and fades the new background
     * in. On an IOException the method stops, so the background, layout and fade all stay
     * unchanged.
     */
    public void setImgSceneReal(CropScene position) {
        try {
            workMatrixValues = new float[9];
            workMatrix.setScale(1f, 1f);

            prepareAnim();
            LogUtil.logDebug("lhq", "setImgModeBg: position =  name = " + getContext().getResources().getResourceName(position.index));
            String name = "scene" + File.separator + position.imagePath;
            LogUtil.logVerbose("lhq", "setImgModeBg: name = " + name);
            try (InputStream inputStream = getContext().getAssets().open(name)) {
                bgBitmap = BitmapFactory.decodeStream(inputStream);
            }

            moveWorkPosition(position);

            cancelAnim();
            startAnimSet();

        } catch (IOException e) {
        }
    }

    /**
     * Sets mode 6 and clears the whole-view matrices now, but defers loading and animating to the
     * handler.
     */
    public void setSceneModeBg(CropScene position) {

        mode = 6;
        workIv.setVisibility(VISIBLE);

        initMatrices();

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                setImgSceneReal(position);
            }
        });
    }

    /**
     * Loads "wall/<imagePath>" from assets, or white when the path is empty, and shares it as crop
     * and scale background. On an IOException none of the bitmaps change, but the fade still runs
     * with the old one.
     */
    public void setWalleModeBg(CropWall wall) {
        lastMode = mode;
        mode = 4;
        selectedType = 4;

        endSceneAnim();
        prepareAnim();

        workIv.setVisibility(VISIBLE);
        initMatrices();
        resetWorkLayout();
        try {
            if (TextUtils.isEmpty(wall.imagePath)) {
                bgBitmap = getWhiteBg();
                cropBgBitmap = bgBitmap;
            } else {
                String name = "wall" + File.separator + wall.imagePath;
                try (InputStream inputStream = getContext().getAssets().open(name)) {
                    bgBitmap = BitmapFactory.decodeStream(inputStream);
                }

            }
            cropBgBitmap = bgBitmap;
            scaleBgBitmap = bgBitmap;
        } catch (IOException e) {
        }

        cancelAnim();
        startAnimSet();
    }

    public void setIsFrame(boolean isFrame) {

    }

    /**
     * Requires workBitmap to be set, since its size is read first. If this view has not been
     * measured, frame is stored for onMeasure to replay. The work layout is reset when the
     * background is zoomed, after scene mode, or when no mode was chosen before.
     */
    public final void applyFrame(CropFrame frame) {
        workImgH = workBitmap.getHeight();
        workImgW = workBitmap.getWidth();
        if (getMeasuredWidth() == 0) {
            pendingFrame = frame;
            return;
        }
        pendingFrame = null;
        if (bgIv.getScaleX() != 1.0f || lastMode == 6 || lastMode == 0) {
            resetWorkLayout();
        }
        workIv.setImageBitmap(workBitmap);
    }

    /**
     * Each call allocates a new BG_SIZE square bitmap painted with the white drawable.
     */
    private Bitmap getWhiteBg() {
        Bitmap bitmap = Bitmap.createBitmap(BG_SIZE, BG_SIZE, Bitmap.Config.ARGB_8888);
        Drawable bgDrawable = getResources().getDrawable(R.drawable.white);
        Canvas bgCanvas = new Canvas(bitmap);
        bgDrawable.setBounds(0, 0, BG_SIZE, BG_SIZE);
        bgDrawable.draw(bgCanvas);
        return bitmap;
    }

    /**
     * Clamps a pan so a frame-sized view scaled about its centre never exposes space behind it:
     * each axis may move at most (frame × scale − frame) / 2. With frameWidth 1000 and scale 1.5
     * the limit is 250, so 300 becomes 250 and -300 becomes -250. At scale 1 the result is always
     * 0,0.
     */
    public float[] checkTranslateXY(float scrollX, float scrollY, float scale) {
        float x = scrollX;
        float y = scrollY;

        float diffX = 0, diffY = 0;
        Log.d("lhq", "checkTranslateXY: scale = " + scale);
        if (scale == 1.0f) {
            return  new float[]{0,0};
        }
        float pw = frameWidth * scale;
        float ph = frameHeight * scale;
        if (scrollX > 0) {
            diffX = scrollX - (pw - frameWidth) / 2;
            if (diffX > 0) {
                x = scrollX - diffX;
            }
        } else {
            diffX = scrollX + (pw - frameWidth) / 2;
            if (diffX < 0) {
                x = scrollX - diffX;
            }
        }

        if (scrollY > 0) {
            diffY = scrollY - (ph - frameHeight) / 2;
            if (diffY > 0) {
                y = scrollY - diffY;
            }
        } else {
            diffY = scrollY + (ph - frameHeight) / 2;
            if (diffY < 0) {
                y = scrollY - diffY;
            }
        }

        return new float[]{x, y};
    }

    /**
     * 初始化dismiss动画
     */
    public void initDismissAnim() {
        dismissAnim = ValueAnimator.ofInt(100, 0);
        dismissAnim.setDuration(700);
        dismissAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                bgIv.setAlpha(value / 100.0f);
                dismissIv.setAlpha(1f - value / 100.0f);
                LogUtil.logVerbose("anim_hq", "onAnimationUpdate: dismissAnim value = " + value);
            }
        });

        dismissAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //开始把隐藏的元素显现出来 【用于全程做蒙版】 开始透明度为1f，移除时透明度为0
                dismissIv.setAlpha(1.0f);
                dismissIv.setImageBitmap(bgBitmap);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismissIv.setImageBitmap(bgBitmap);
                bgIv.setImageBitmap(bgBitmap);
                bgIv.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Replaces the whole-view zoom and pan matrices with identity ones. It does not touch the
     * views, so callers reset view scale and translation separately.
     */
    public void initMatrices() {
        scaleMatrix = new Matrix();
        scaleMatrixValues = new float[9];
        scaleMatrix.setScale(1f, 1f);

        translateMatrix = new Matrix();
        translateMatrixValues = new float[9];
        translateMatrix.setTranslate(0f, 0f);
    }

    /**
     * Modes 2, 3 and 4 use whole-view zoom and pan; every other mode, including 0, 5 and 6, uses
     * the frame gestures.
     */
    public void updateZoomMode() {
        if (mode == 2 || mode == 4 || mode == 3) {  //这三种模式下使用整体缩放与移动手势
            gestureMode = true;
        } else {
            gestureMode = false;
        }
    }
}
