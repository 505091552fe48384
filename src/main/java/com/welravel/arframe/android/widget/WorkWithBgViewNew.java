/*
 * Combines a square background bitmap (a solid color, a wall image or a scene photo), a framed
 * artwork view and an optional square stamp into one editable picture, and turns touches into
 * moving, resizing, rotating and zooming them. The mode setters record the previous mode through
 * setMode, size or place the artwork, and cross-fade from the old background bitmap to the new one
 * with a shared dismiss animator. onMeasure takes the shorter side as bgSize and then applies any
 * frame that applyFrame had to defer. Scenes are given in a 2000-unit square and scaled by
 * bgSize/2000 into margins on the artwork view. onTouchEvent sends events to the background pan
 * and pinch detectors in modes 2, 3, 4 and 7, and otherwise to the stamp and artwork detectors,
 * gated by canMove and canScale.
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
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.activities.PhotoComposeActivity;
import com.welravel.arframe.android.model.CropAreaData;
import com.welravel.arframe.android.model.CropCardPaper;
import com.welravel.arframe.android.model.CropColor;
import com.welravel.arframe.android.model.CropFrame;
import com.welravel.arframe.android.model.CropScale;
import com.welravel.arframe.android.model.CropScene;
import com.welravel.arframe.android.model.CropSignet;
import com.welravel.arframe.android.model.CropWall;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ripple.media.ColorSampler;
import app.poster.model.CropSettings;
import app.poster.model.SourceType;
import app.poster.model.SignetPlacement;
import app.imaging.CacheManager;
import app.imaging.ColorHelper;
import app.imaging.ScreenUtils;
import app.imaging.GeometryUtils;
import app.imaging.LogUtil;
import app.imaging.StampRenderer;
import app.imaging.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 背景（墙面 / 颜色 / 场景）+ 作品 + 图章的组合编辑视图。
 */
public class WorkWithBgViewNew extends FrameLayout {

    // ===== Mode state =====
    public ValueAnimator dismissAnimator;
    /**
     * Mode that was active before the latest change. setMode overwrites it with the outgoing mode.
     * Several setters also assign it just before calling setMode, which gives the same value,
     * while setBitmap first copies it into a local so it can look two changes back.
     */
    public int lastMode;
    public String sourcePath;
    /**
     * Current editing mode. In the shown code setBitmap sets 2, setColorModeBg 3, setWalleModeBg
     * 4, setSceneModeBg 6, setCardPaper 7, and setSignet and enterSignetMode 8. The value chooses
     * the touch routing, whether the stamp or the artwork is the gesture target, and whether the
     * stamp zoom button may show.
     */
    public int mode;
    /**
     * Set to 3 by setColorModeBg or to 4 by setWalleModeBg, so it records which of those two
     * background kinds was picked last.
     */
    public int wallOrColorSelected;

    // ===== Crop Type & Scale =====
    public int cropType;
    /**
     * Percentage of bgSize given to the artwork's longer side. getCurrentCropData and
     * initWorkSizeCentered create a default of 75 when it is null, and store that default in this
     * field.
     */
    public CropScale cropScale;

    // ===== Bitmaps =====
    public Bitmap bgBmp;
    /**
     * Alternate background bitmap, which getBgBmp returns in mode 5. The color and wall setters
     * end by pointing it at the same bitmap as bgBmp. setBitmap uses it, or a new white bitmap, as
     * the background when the previous mode was 0.
     */
    public Bitmap altBgBmp;

    // ===== Card / Color Data =====
    public CropColor currentColor;
    public CropWall currentWall;
    public CropScene currentScene;
    /**
     * Stamp data for the current stamp, or null when there is none. setSignet and updateSignetSign
     * keep the previous label on the new object. removeSignet clears its text and label before
     * dropping it, and addOrUpdateSignet does nothing while it is null.
     */
    public CropSignet currentSign;

    // ===== Layout =====
    public CropFrame pendingFrame;  // 尚未测量时暂存，待 onMeasure 后应用
    /**
     * Side in pixels of the square background, set by onMeasure to the shorter measured side.
     * Scene boxes given in 2000 units are scaled by bgSize/2000, and the artwork's size limits and
     * edge clamps are expressed in halves of it.
     */
    public int bgSize;
    /**
     * Filled lazily by applyCropScale to three quarters of bgSize when it is still zero, and
     * defaultHeight then copies it, so the two start out as a square.
     */
    public int defaultWidth;
    public int defaultHeight;

    // ===== Child Views =====
    public View rootView;
    /**
     * Square parent of the background, the artwork and the stamp. zoomToSignet scales and
     * translates it as a whole, and resetBgScale puts it back to scale 1 and translation 0. Many
     * hit tests convert its children's bounds into this view's coordinates by adding half of the
     * size difference.
     */
    public FrameLayout bgContainer;
    public ImageView bgImageView;      // background wall/scene photo
    public ImageView bgOverlayView;    // 切换背景时的过渡图层
    public ImageView lightOverlay;     // light intensity
    public FrameCombineView workView;  // selected photo
    public ImageView signetScaleIv;    // 图章缩放按钮

    // ===== Signet (image-only) =====
    public SignetImageView signetView;  // the signet image view
    // ===== Zoom-to-signet transform =====
    public float offsetX;
    public float offsetY;
    /**
     * Scale increase that zoomToSignet adds to the container's current scale, and 0 when it is not
     * zoomed. Stamp hit tests multiply distances by frameScale + 1 to map unzoomed child geometry
     * onto the zoomed screen, which matches the real container scale only when the zoom started
     * from scale 1.
     */
    public float frameScale;

    public String frameBmpPath;

    public String getFrameBmpPath(){
        return frameBmpPath;
    }

    public int workState = 1;         // 1: initial/free, 2: zoomed to signet
    /**
     * Copies of bgSize set in onMeasure. clampTranslation uses them as the unscaled size when it
     * limits panning.
     */
    public int bgWidth;
    public int bgHeight;

    public long signetDownTime = 0L;          // onDown 时间戳
    public float downX, downY;            // onDown 坐标
    public float lastTouchX, lastTouchY;   // 上次 MOVE 坐标，用于计算增量
    public int picFrameWidth;   // FrameCombineView 的实际宽度（px）
    public int picFrameHeight;  // FrameCombineView 的实际高度（px）
    /**
     * Set true by the background pinch listener and cleared on every ACTION_DOWN. While it is
     * true, the background pan ignores scroll events, so one two-finger gesture either zooms or
     * pans, never both.
     */
    public boolean hasFrameModeScaled = false;
    /**
     * Light level on a 0 to 100 scale. setLight stores it and sets the shadow overlay alpha to
     * light/100, and the crop settings snapshots copy it into their scale field.
     */
    public float light;
    // 记录 view 的原始位置和尺寸
    public int startLeftMargin;
    public int startRightMargin;
    public int startTopMargin;
    public int startBottomMargin;
    /**
     * Target size of the scene layout animation, set by applySceneLayout. applyAnimationFraction
     * moves the artwork from origWidth/origHeight and the start margins toward these values. The
     * start margins are folded into a signed left and top offset with right and bottom set to
     * zero.
     */
    public int targetWidth;
    public int targetHeight;
    public int targetLeftMargin;
    public int targetRightMargin;
    public int targetTopMargin;
    public int targetBottomMargin;
    /**
     * Signed horizontal offset of the animation's end position, targetLeftMargin minus
     * targetRightMargin. applyAnimationFraction interpolates the leftMargin from startLeftMargin
     * toward it because the code treats leftMargin minus rightMargin as the net offset.
     */
    public int marginDiffX;
    public int marginDiffY;
    /**
     * Artwork layout width and height captured by applySceneLayout before it changes anything.
     * They are the starting size of the animated resize.
     */
    public int origWidth;
    public int origHeight;

    /**
     * Pixel size of the current frame bitmap, read from workView after setFrameData. Their ratio
     * fixes the artwork's aspect in every sizing method, and each of those methods divides by
     * frameBmpHeight, so a frame must be set before sizing.
     */
    public int frameBmpWidth;
    public int frameBmpHeight;
    // ===== Background scale matrix =====
    public Matrix signetMatrix;
    /**
     * Scratch array for signetMatrix. Despite the name, signetMatrix accumulates the background
     * pinch scale, which the pinch listener clamps to the range 1 to 2 and applies to the artwork,
     * the background and the stamp.
     */
    public float[] signetMatrixValues;

    /**
     * Receives the new state each time toggleBeauty flips beautyEnabled. It may be null, and
     * toggleBeauty checks for that.
     */
    public OnBeautyChangeListener beautyListener;

    // ===== Toggle =====
    public boolean beautyEnabled = true;

    /**
     * Callback from toggleBeauty, called with the value beautyEnabled has just taken.
     */
    public interface OnBeautyChangeListener {
        void onBeautyChanged(boolean enabled);
    }

    // ===== Constructors =====

    public WorkWithBgViewNew(@NonNull Context context) {
        super(context);
        // initViews must run before initGestures, because initGestures attaches listeners to
        // workView, signetScaleIv and beautyStatusIv, which initViews looks up. All three
        // constructors keep that order.
        initViews();
        initGestures();
    }

    public WorkWithBgViewNew(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initGestures();
    }

    public WorkWithBgViewNew(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initGestures();
    }

    // ===== Initialization =====
    public void initViews() {
        // Passing this as the parent with attachToRoot true adds the layout to this view and
        // returns this view itself. rootView is therefore the same object, and lookups through it
        // search the inflated children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.remote_work_with_bg_layout, this, true);

        bgContainer = rootView.findViewById(R.id.bg_container);
        workView = rootView.findViewById(R.id.show_work_iv);
        bgImageView = rootView.findViewById(R.id.show_bg_iv);
        bgOverlayView = rootView.findViewById(R.id.show_overlay_iv);
        lightOverlay = rootView.findViewById(R.id.shadow_overlay_iv);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;


        // light is still 0 when the constructor runs, so the shadow overlay starts fully
        // transparent until setLight is called.
        lightOverlay.setAlpha(light / 100);

        signetScaleIv = rootView.findViewById(R.id.sign_scale_iv);
        beautyStatusIv = rootView.findViewById(R.id.beauty_status_iv);

        // The fade animator is built once here. prepareSwitchAnimator later wraps this same
        // instance in a new AnimatorSet for each background change.
        initDismissAnimator();
    }

    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that built the view. Every deferred layout step here (pending frame, scene load, stamp
     * checks) goes through it.
     */
    public Handler uiHandler = new Handler();

    /**
     * Gives the frame to workView and copies its bitmap size, then sizes the artwork. Before the
     * first measure, bgSize is not known, so the frame is stored in pendingFrame and onMeasure
     * replays this call later.
     */
    public final void applyFrame(CropFrame frameResource, boolean isAnim) {
        workView.setFrameData(frameResource);
        this.frameBmpWidth = workView.getFrameBmpWidth();
        this.frameBmpHeight = workView.getFrameBmpHeight();

        if (getMeasuredWidth() == 0) {
            // 等待 onMeasure 完成后再设置尺寸
            pendingFrame = frameResource;
            return;
        }
        pendingFrame = null;
        // Crop type 6 places the artwork inside the current scene's box and clears background and
        // stamp scaling. Any other type centers the artwork at the cropScale percentage.
        if (cropType == 6) {
            applyScene(currentScene);
            resetBgTransform();
            normalizeSignetMargins();
        } else {
            initWorkSizeCentered();
        }
        // A local frame whose color index is 0 gets the default crop color, but only when the
        // color sampler has collected at least one color.
        if (frameResource.sourceType == SourceType.LOCAL) {
            int color = workView.getFrameColorIndex();
            if (color == 0 && ColorSampler.getInstance().getColors().size() != 0) {
                workView.setFrameColor(0, ColorHelper.createDefaultCropColor());
            }
        }
    }

    public Drawable getWorkBgDrawable() {
        return bgImageView.getDrawable();
    }

    public ImageView beautyStatusIv;

    /**
     * Flips the flag, tells the listener, swaps the status icon and sets
     * StampRenderer.useColorFilter. That field is static, so the setting affects every renderer,
     * not just this view. workView is invalidated so it redraws with the new filter state.
     */
    public final void toggleBeauty() {
        beautyEnabled = !beautyEnabled;
        if (beautyListener != null) {
            beautyListener.onBeautyChanged(beautyEnabled);
        }
        setmBeautyStatusIv(beautyEnabled);
        StampRenderer.useColorFilter = beautyEnabled;
        workView.invalidate();
    }

    public void setOnBeautyChangeListener(OnBeautyChangeListener listener) {
        this.beautyListener = listener;
    }

    private void setmBeautyStatusIv(boolean enabled) {
        if (enabled) {
            beautyStatusIv.setImageResource(R.mipmap.beauty_on);
        } else {
            beautyStatusIv.setImageResource(R.mipmap.beauty_off);
        }
    }

    /**
     * Limits a pan so the scaled background never shows its own edge. Scaling about the center by
     * s adds (s - 1) * size / 2 on each side, and that is the largest allowed translation. With
     * bgWidth 1000 and scale 1.5 the limit is 250: transX 400 becomes 250 and -300 becomes -250. A
     * scale of exactly 1 returns (0, 0).
     */
    public float[] clampTranslation(float transX, float transY, float scaleFactor) {
        float[] minVal = new float[2];
        Log.d("WorkBgView", "checkTranslateXY: scale = " + scaleFactor + " fcbv.transX = " + transX + " fcbv.transY = " + transY);
        // 如果缩放参数为1
        if (scaleFactor == 1) {
            minVal[0] = 0;
            minVal[1] = 0;
            return minVal;
        }
        float scaledW = bgWidth * scaleFactor;
        float scaledH = bgHeight * scaleFactor;
        // 平移不能超出缩放后多出来的一半尺寸
        if (transX > 0) {
            float xGapW = (scaledW - bgWidth) / 2;
            float xCheck = transX - xGapW;
            if (xCheck > 0) transX = transX - xCheck;
        } else {
            float xGapW = (scaledW - bgWidth) / 2;
            float xCheck = transX + xGapW;
            if (xCheck < 0) transX = transX - xCheck;
        }
        if (transY > 0) {
            float yGapW = (scaledH - bgHeight) / 2;
            float yCheck = transY - yGapW;
            if (yCheck > 0) transY = transY - yCheck;
        } else {
            float yGapW = (scaledH - bgHeight) / 2;
            float yCheck = transY + yGapW;
            if (yCheck < 0) transY = transY - yCheck;
        }
        minVal[0] = transX;
        minVal[1] = transY;
        return minVal;
    }

    /**
     * Removes the stamp only while its assist handles are showing. It detaches the stamp view,
     * clears and drops the stamp data, asks the host activity to reset its edit page, clears the
     * drag matrix, and undoes the container zoom if it is active. It finishes by hiding the zoom
     * button.
     */
    public void removeSignet() {
        if (!signetView.getAssistVisiable()) {
            return;
        }
        if (signetView == null) {
            // Fallback used when no view reference is held: it removes only the first
            // SignetImageView found among the container's children.
            int childCount = bgContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = bgContainer.getChildAt(i);
                if (child instanceof SignetImageView) {
                    bgContainer.removeView(child);
                    break;
                }
            }
        } else {
            bgContainer.removeView(signetView);
        }
        signetView = null;
        // The text and label are cleared on the data object itself before the reference is
        // dropped, so any other holder of that object sees it emptied as well.
        currentSign.text = "";
        currentSign.setLabel("");
        currentSign = null;
        if (getContext() instanceof PhotoComposeActivity) {
            ((PhotoComposeActivity) getContext()).resetEditFragment();
        }
        // 重置 matrix 状态
        workMatrix.reset();
        // The container zoom exists only for the stamp, so it is undone here and workState goes
        // back to 1 in any case.
        if (workState == 2) {
            resetBgScale();
        }
        workState = 1;
        hideSignetButton();
    }

    /**
     * A tap on the top-right handle, or a second tap on the stamp body, ends up here. It acts only
     * while the handles are visible, and only when the context is the compose activity.
     */
    public void onSignetEditTap() {
        if (!signetView.getAssistVisiable()) {
            return;
        }
        // 打开编辑图章的页面
        if (getContext() instanceof PhotoComposeActivity) {
            ((PhotoComposeActivity) getContext()).openSignEdit();
        }
    }
    /**
     * Renders the default background drawable into a 2000 x 2000 bitmap, the same square that
     * scene coordinates use, stretching the drawable to fill it. Each call allocates a new
     * ARGB_8888 bitmap of about 16 MB.
     */
    private Bitmap getWhiteBg() {
        Bitmap bg = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_default_bg);
        Canvas canvas = new Canvas(bg);
        drawable.setBounds(0, 0, 2000, 2000);
        drawable.draw(canvas);
        return bg;
    }

    /**
     * The bitmap is filled with white before the color is drawn, so a translucent wall color
     * appears blended over white rather than over transparency.
     */
    public final Bitmap drawableToBitmap(ColorDrawable drawable) {
        // 创建一个空白的Bitmap，宽高为2000像素
        Bitmap bitmap = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);

        // 创建Canvas对象
        Canvas canvas = new Canvas(bitmap);

        // 填充白色背景
        canvas.drawColor(Color.WHITE);

        // 设置Drawable的边界为整个Bitmap的大小
        drawable.setBounds(0, 0, 2000, 2000);

        // 绘制ColorDrawable到Canvas上
        drawable.draw(canvas);

        return bitmap;
    }

    // ===== Signet button =====

    public void zoomToSignet() {
        // 放大容器，使作品宽度占容器的 70%，并把作品移向中心

        // 设置工作状态
        workState = 2;

        // 获取海报的大小
        int picWidth = workView.getMeasuredWidth();
        int picHeight = workView.getMeasuredHeight();

        // Incremental scale
        frameScale = (bgContainer.getMeasuredWidth() * 0.7f) / picWidth - bgContainer.getScaleX();

        // frameScale, computed just above, is the increase over the current scale that makes the
        // artwork 70% as wide as the container. With a container of 1000 px, an artwork of 350 px
        // and scale 1, it is 700/350 - 1 = 1, giving a final scale of 2. The button icon then
        // switches to its zoomed state.
        signetScaleIv.setImageResource(R.mipmap.zoom_off);
        // Compute translation to center the work
        int offsetXi = getMeasuredWidth() / 2 - bgContainer.getMeasuredWidth() / 2;
        int offsetYi = getMeasuredHeight() / 2 - bgContainer.getMeasuredHeight() / 2;
        int transX = (int) workView.getTranslationX();
        int transY = (int) workView.getTranslationY();
        int iLeft = workView.getLeft() + transX + offsetXi;
        int iRight = workView.getRight() + transX + offsetXi;
        int iTop = workView.getTop() + transY + offsetYi;
        int iBottom = workView.getBottom() + transY + offsetYi;
        float parentCenterX = getMeasuredWidth() / 2;
        float parentCenterY = getMeasuredHeight() / 2;
        // Distance from the artwork's center to this view's center. The container is moved by this
        // amount, times the new scale, so the artwork lands in the middle.
        offsetX = parentCenterX - (iLeft + (iRight - iLeft) / 2.0f);
        offsetY = parentCenterY - (iTop + (iBottom - iTop) / 2.0f);

        float oldScaleX = bgContainer.getScaleX();
        // Both axes take the X-based increment, which keeps the zoom uniform.
        bgContainer.setScaleX(frameScale + oldScaleX);
        float oldScaleY = bgContainer.getScaleY();
        bgContainer.setScaleY(oldScaleY + frameScale);

        // Scaling about the center by 1 + frameScale leaves halfW * frameScale of slack on each
        // side. Translation is capped there so the container edge never enters the view: with
        // halfW 500 and frameScale 1, tx of 700 becomes 500 and keeps its sign.
        float halfW = bgContainer.getMeasuredWidth() / 2;
        // The offset is measured in unscaled pixels, so it is multiplied by the new total scale to
        // move the scaled content by the right amount.
        float tx = offsetX * (frameScale + oldScaleX);
        float absTx = Math.abs(tx);
        float scaleTranMax = (int) (halfW * frameScale);
        if (absTx > scaleTranMax) {
            tx = scaleTranMax * tx / (Math.abs(tx));
        }
        bgContainer.setTranslationX(tx);

        float ty = offsetY * (oldScaleX + frameScale);
        if (Math.abs(ty) > scaleTranMax) {
            ty = scaleTranMax * ty / (Math.abs(ty));
        }
        bgContainer.setTranslationY(ty);
    }

    public void hideSignetButton() {
        animateSignetButton(false);
    }

    /**
     * The zoom button is shown only in mode 8 with crop type 6. Without a stamp, or with the stamp
     * outside the artwork, it shows only while zoomed, so the user can zoom back out. Otherwise it
     * shows only when the artwork's longer side covers at most 70% of the container.
     */
    public void updateSignetButtonVisibility() {

        if (mode != 8) {
            animateSignetButton(false);
            return;
        }
        if (cropType != 6) {
            animateSignetButton(false);
            return;
        }

        if (signetView == null || !isSignetInFrame()) {
            if(workState == 1){
                animateSignetButton(false);
            } else {
                animateSignetButton(true);
            }
            return;
        }


        float heightRightBound = getFitRatio();
        if(heightRightBound > 0.7f){
            animateSignetButton(false);
        } else{
            animateSignetButton(true);
        }

    }

    /** 作品较长边占容器宽度的比例 */
    public float getFitRatio(){
        // Ratio of the artwork's longer measured side to the container width. A 300 x 500 artwork
        // in a 1000 px container gives 0.5, which is below the 0.7 limit used by the button and by
        // checkSignetFit.
        int picWidth = workView.getMeasuredWidth();
        int picHeight = workView.getMeasuredHeight();

        return (picWidth >= picHeight ? picWidth : picHeight) * 1.0f / bgContainer.getMeasuredWidth();
    }


    /**
     * Slides the zoom button 49 dp out when it is shown, and back from wherever it is when it is
     * hidden, over 500 ms. The early returns skip the call when the button is already VISIBLE, or
     * already GONE, so repeated calls do not restart the slide.
     */
    public void animateSignetButton(boolean show) {
        if (show && signetScaleIv.getVisibility() == VISIBLE) return;
        if (!show && signetScaleIv.getVisibility() == GONE) return;
        ValueAnimator va = null;
        if (show) {
            signetScaleIv.setVisibility(VISIBLE);
            va = ObjectAnimator.ofFloat(signetScaleIv, "translationX",
                    0, ScreenUtils.dpToPx(getContext(), 49));
        } else {
            va = ObjectAnimator.ofFloat(signetScaleIv, "translationX",
                   signetScaleIv.getTranslationX(), 0);
        }
        va.setDuration(500);
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The button becomes GONE only after the slide back completes, so the user sees
                // the whole motion. For a show, VISIBLE is set before the animation starts.
                if (!show) {
                    signetScaleIv.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
        return;
    }

    /**
     * setDrawAssist(false) hides the stamp's handles. The stamp view stays in place, and the null
     * check makes this a no-op when there is no stamp.
     */
    public void hideSignetAssist() {
        if (signetView != null) {
            signetView.setDrawAssist(false);
        }
    }

    public void showSignetAssist() {
        if (signetView != null && !signetView.getAssistVisiable()) {
            signetView.setDrawAssist(true);
        }
    }


    // ===== Animation =====
    public ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // value runs from 0 to 1 in layoutAnimator. isRunning is passed along so the final
            // frame can snap to the exact target margins instead of the interpolated ones.
            float value = (float) animation.getAnimatedValue();
            applyAnimationFraction(value, animation.isRunning());
        }
    };
    /**
     * Scene layout animator, created lazily by applySceneLayout with a 400 ms duration and reused
     * for later scene changes.
     */
    public ValueAnimator layoutAnimator;

    /**
     * Acts only when the previous mode was a scene (6). end() jumps the animation to its last
     * frame instead of stopping it midway, so the artwork lands on its target layout before a new
     * one is computed.
     */
    public void cancelLayoutAnimation() {
        if (lastMode == 6) {
            if (layoutAnimator != null && layoutAnimator.isRunning()) {
                layoutAnimator.end();
            }
        }
    }

    /**
     * end() rather than cancel() lets the fade's end listener run, which installs bgBmp on the
     * background at full opacity.
     */
    public void cancelBgAnimation() {
        if (switchAnimatorSet != null && switchAnimatorSet.isRunning()) {
            switchAnimatorSet.end();
        }
    }

    /**
     * Interpolates the artwork layout between the start and target values captured by
     * applySceneLayout. With startLeftMargin 40 and marginDiffX -100, dx is -140, so at 0.5 the
     * leftMargin is 40 - 70 = -30. Between frames the offset lives only in the left and top
     * margins. At 1, while still running, the exact target left and right split is used.
     */
    public void applyAnimationFraction(float value, boolean isRunning) {
        // 计算当前布局参数的值
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) workView.getLayoutParams();
        int dx = marginDiffX - startLeftMargin;
        int dy = marginDiffY - startTopMargin;
        int dwidth = targetWidth - origWidth;
        int dheight = targetHeight - origHeight;
        if (value == 1 && isRunning) {
            layoutParams.leftMargin = targetLeftMargin;
            layoutParams.topMargin = targetTopMargin;
            layoutParams.rightMargin = targetRightMargin;
            layoutParams.bottomMargin = targetBottomMargin;
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
        } else {
            layoutParams.leftMargin = startLeftMargin + (int) (dx * value);
            layoutParams.topMargin = startTopMargin + (int) (dy * value);
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.width = origWidth + (int) (dwidth * value);
            layoutParams.height = origHeight + (int) (dheight * value);
        }

        // Scale and translation are zeroed on every frame because the margins now hold the whole
        // position. Leftover transforms from a pinch or a drag would otherwise be added on top.
        workView.setScaleX(1);
        workView.setScaleY(1);
        workView.setTranslationX(0);
        workView.setTranslationY(0);

        workView.setLayoutParams(layoutParams);
        // 同步容器大小以保证绘制和命中测试一致（动画过程中也要更新）
        workView.setContainerSize(layoutParams.width, layoutParams.height);
    }

    // ===== Public API =====

    public Bitmap getBgBmp() {
        // Mode 5 returns the alternate bitmap. Every other mode returns the main background
        // bitmap.
        if (mode == 5) {
            return altBgBmp;
        } else {
            return bgBmp;
        }
    }

    public CropColor getCurrentColor() {
        return currentColor;
    }

    /**
     * Builds a settings snapshot from the artwork's current state. CropSettings fields are filled
     * exactly as assigned here: height takes the card paper width ratio, maxZoom the reflection
     * alpha, minZoom the shadow alpha, width the frame color int, and scale the light level. When
     * cropScale is null, a 75% default is created and kept.
     */
    public CropSettings getCurrentCropData() {
        CropSettings crop = new CropSettings();
        crop.height = workView.getCardPaperWidthRatio();
        crop.colorIndex = workView.getFrameColorIndex();
        crop.maxZoom = workView.getRefactAlpha();
        crop.minZoom = workView.getShadowAlpha();
        crop.frame = workView.getCurrentFrame();
        crop.color = workView.getFrameColor();
        crop.width = workView.getFrameColorInt();
        crop.cardPaper = workView.getSelectedCardPaper();
        crop.scale = light;
        if (cropScale == null) {
            cropScale = new CropScale(75);
        }
        crop.mode = cropType;
        crop.cropScale = cropScale;
        // For a local frame the default crop color is stored as shadowColor, but only when the
        // color sampler holds at least one color.
        if (crop.frame.sourceType == SourceType.LOCAL) {
            int colorSize = ColorSampler.getInstance().getColors().size();
            if (colorSize != 0) {
                crop.shadowColor = ColorHelper.createDefaultCropColor();
            }
        }
        return crop;
    }

    /**
     * Fuller snapshot for composing the final picture. It adds the artwork's source, card paper,
     * reflection and frame bitmaps, its crop area and the stamp placement. previewBitmap is
     * decoded from a resource on every call, so each call allocates a new bitmap.
     */
    public CropSettings getCurrentCropDataForCombine() {
        CropSettings crop = new CropSettings();
        crop.height = workView.getCardPaperWidthRatio();
        crop.colorIndex = workView.getFrameColorIndex();
        crop.maxZoom = workView.getRefactAlpha();
        crop.minZoom = workView.getShadowAlpha();
        crop.frame = workView.getCurrentFrame();
        crop.color = workView.getFrameColor();
        crop.width = workView.getFrameColorInt();
        crop.scale = light;
        crop.previewBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.calendar);
        crop.originalBitmap = workView.getSourceBmp();
        crop.cropBitmap = workView.getCardPaperBmp();
        // Without a card paper bitmap the card paper ratio stored in height is forced to 0, so no
        // card paper width is carried.
        if (crop.cropBitmap == null) {
            crop.height = 0;
        }
        crop.resultBitmap = workView.getRefactBmp();
        crop.thumbnails = workView.getFramesBmp();
        crop.cropScale = cropScale;
        crop.areaData = workView.getCropAreaData();
        crop.mode = cropType;
        crop.cardPaper = workView.getSelectedCardPaper();
        crop.signet = getSignetInfo();
        return crop;
    }

    public CropScene getCurrentScene() {
        return currentScene;
    }

    public CropSignet getCurrentSign() {
        return currentSign;
    }

    public CropWall getCurrentWall() {
        return currentWall;
    }

    public int getLastMode() {
        return lastMode;
    }

    public FrameCombineView getShowWorkIv() {
        return workView;
    }

    /**
     * Returns null unless there is both stamp data and a stamp view. Positions are stored as
     * fractions of the container width. x is the stamp body width fraction: with a 1000 px
     * container, a 240 px layout width and a 40 px operate width, x is 0.2. The center X fraction
     * goes into y, the center Y fraction into rotation, and the view rotation into alpha.
     */
    public SignetPlacement getSignetInfo() {
        SignetPlacement placement = null;
        if (currentSign != null && signetView != null) {
            placement = new SignetPlacement();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) signetView.getLayoutParams();
            int bgcontainerWidth = bgContainer.getMeasuredWidth();
            int operateWidth = signetView.getOperateWidth();
            float signWidth = (float) (layoutParams.width - operateWidth);
            float signWidthX = signWidth * 1.0f / (float) bgcontainerWidth;
            placement.x = signWidthX;

            float transX = signetView.getTransX();
            float transY = signetView.getTransY();
            float originX = 0;
            float originY = 0;

            // Stamp margins are offsets from the container center, and the non-zero side decides
            // the sign: a left margin of 0 means the offset is to the left by the right margin. A
            // right margin of 120 in a 1000 px container gives originX 380, and transX is then
            // added.
            if (signetView.getOriginLeftMargin() == 0) {
                originX = bgcontainerWidth / 2 - signetView.getOriginRightMargin();
            } else {
                originX = bgcontainerWidth / 2 + signetView.getOriginLeftMargin();
            }
            if (signetView.getOriginTopMargin() == 0) {
                // The container is made square in onMeasure, so its width also serves as the
                // height when Y is converted.
                originY = bgcontainerWidth / 2 - signetView.getOriginBottomMargin();
            } else {
                originY = bgcontainerWidth / 2 + signetView.getOriginTopMargin();
            }
            float fx = originX + transX;
            float fy = originY + transY;
            float fxx = fx / bgcontainerWidth;
            float fyy = fy / bgcontainerWidth;
            placement.y = fxx;
            placement.rotation = fyy;
            placement.signet = currentSign;
            float rotation = signetView.getRotation();
            placement.alpha = rotation;
            return placement;
        }
        return null;
    }

    public View getSignetScaleView() {
        return signetScaleIv;
    }

    public int getWallOrColorSelected() {
        return wallOrColorSelected;
    }

    /**
     * Accumulates the single-finger drag translation for whichever view is dragged: the stamp in
     * mode 8, the artwork otherwise. enterSignetMode and loadScene call setScale(1, 1), which
     * replaces the whole matrix and so clears the stored translation. removeSignet resets it as
     * well.
     */
    public Matrix workMatrix;
    public float[] matrixValues;
    public ScaleGestureDetector workScaleDetector;

    // API compatibility: no-op
    public void setIsFrame(boolean isFrame) {
    }

    /**
     * Set by the artwork/stamp pinch and cleared on ACTION_DOWN. Once a pinch has happened, the
     * stamp detector's onScroll ignores the rest of that gesture, so lifting one finger does not
     * turn into a drag.
     */
    public boolean touchMoved = false;

    /**
     * 按场景在 2000x2000 坐标系中的区域摆放作品（无动画）
     *
     * @param s
     */
    public void applyScene(CropScene s) {
        // 1. Get scene coordinates in the 2000x2000 coordinate system
        int x = s.xCoordinate;
        int y = s.yCoordinate;
        int w = s.width;
        int h = s.height;
        // The artwork is fitted inside the scene box while keeping its own aspect. For a 600 x 400
        // box (1.5) and a square artwork (1.0), the box is relatively wider, so the height
        // decides: fitW = 400, fitH = 400.
        int bW = bgSize;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) workView.getLayoutParams();
        float defaultWH = (w * 1.0f) / h;
        float workWH = (frameBmpWidth * 1.0f) / frameBmpHeight;

        int fitW;
        int fitH;
        if (defaultWH > workWH) {
            // 以高为基准
            fitW = (int) (h * workWH);
            fitH = h;
        } else {
            // 以w为基准
            fitH = (int) (w / workWH);
            fitW = w;
        }
        // 2. Calculate layout using fixed bgWidth = 2000
        float ratio = bgSize * 1.0f / 2000;

        // Scene units become pixels through bgSize/2000. With bgSize 1000 the ratio is 0.5, so a
        // fitted width of 400 becomes 200 px.
        int newWidth = (int) (fitW * ratio);
        int newHeight = (int) (fitH * ratio);

        this.picFrameWidth = newWidth;
        this.picFrameHeight = newHeight;

        LogUtil.logError("WorkBgView", "moveWorkPosition ratio = " + ratio + " params.width  = " + targetWidth + " params.height = " + targetHeight + " workH =    " + fitH
                + " workW = " + fitW);

        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        // 3. Offset of the scene block center from the center of the 2000x2000 background
        int pX = x - 1000 + w / 2;
        // Offset of the box center from the middle of the 2000-unit square, scaled to pixels. For
        // x = 1200 and w = 400, pX = 400, and with bgSize 1000, translateX = 200. Multiplying
        // before dividing keeps the integer result exact to the pixel.
        int pY = y + h / 2 - 1000;
        int translateX = pX * bW / 2000;
        int translateY = pY * bW / 2000;

        int leftMargin = 0;
        int rightMargin = 0;
        int topMargin = 0;
        int bottomMargin = 0;
        // A positive offset goes into leftMargin or topMargin and a negative one into rightMargin
        // or bottomMargin, as a magnitude. An offset of exactly 0 lands in rightMargin and
        // topMargin, which both hold 0.
        if (translateX > 0) {
            leftMargin = Math.abs(translateX);
        } else {
            rightMargin = Math.abs(translateX);
        }
        LogUtil.logVerbose("WorkBgView", "moveWorkPosition translateX = " + translateX + " translateY = " + translateY);
        if (translateY < 0) {
            bottomMargin = Math.abs(translateY);
        } else {
            topMargin = Math.abs(translateY);
        }
        // 一次性设置好，避免 requestLayout
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        // View transforms and the artwork's stored drag offsets are zeroed so the margins alone
        // decide where the artwork sits. setContainerSize then gives the artwork the new size
        // immediately, before the next layout pass.
        workView.setScaleX(1);
        workView.setScaleY(1);
        workView.setTranslationX(0);
        workView.setTranslationY(0);
        workView.setTransX(0);
        workView.setTransY(0);
        workView.setLayoutParams(layoutParams);
        // 同步测量缓存，避免 getWidth() 非法
        workView.setContainerSize(layoutParams.width, layoutParams.height);

    }

    /**
     * Fresh matrices throw away the accumulated background pinch scale and pan. The mode setters
     * call this so every mode starts unzoomed in its gesture state, although the view transforms
     * are reset separately.
     */
    public void initMatrices() {
        signetMatrix = new Matrix();
        signetMatrixValues = new float[9];
        signetMatrix.setScale(1f, 1f);
        bgTransMatrix = new Matrix();
        bgMatrixValues = new float[9];
        bgTransMatrix.setTranslate(0, 0);
    }

    /** 背景、颜色、墙面、卡纸模式下使用背景手势 */
    public void updateGestureMode() {
        // Scene mode (6) and stamp mode (8) are not in the list, so in those modes the stamp and
        // artwork detectors handle the touches.
        int currentMode = mode;
        useBgGesture = currentMode == 2 || currentMode == 4 || currentMode == 3 || currentMode == 7;
    }

    /**
     * Builds the gesture state: the drag matrix, the background matrices, a one-time size capture,
     * four detectors (background pan, background pinch, stamp/artwork drag and taps, artwork/stamp
     * pinch), and the click handlers for the zoom and beauty buttons. It needs the views from
     * initViews.
     */
    public final void initGestures() {

        workMatrix = new Matrix();
        matrixValues = new float[9];
        workMatrix.setScale(1f, 1f);
        initMatrices();
        // Records the artwork's laid-out size on the first global layout, then removes itself.
        // That size feeds the pinch aspect ratio and the minimum size.
        workView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                picFrameWidth = workView.getWidth();
                picFrameHeight = workView.getHeight();
                WorkWithBgViewNew.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        // Pans the artwork and the background together. It does nothing during a pinch, or while
        // the artwork is at scale 1, because an unscaled background has no room to move.
        bgGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (hasFrameModeScaled) return false;
                if (workView.getScaleX() == 1) {
                    return false;
                } else {
                    // The move is added to the stored translation, clamped, and written back with
                    // setTranslate, so the matrix never holds a value beyond the limit and later
                    // moves start from the clamped position.
                    bgTransMatrix.postTranslate(-distanceX, -distanceY);
                    bgTransMatrix.getValues(bgMatrixValues);
                    float transX = bgMatrixValues[2];
                    float transY = bgMatrixValues[5];

                    float scaleFactor = workView.getScaleX();
                    float[] minValue = clampTranslation(transX, transY, scaleFactor);
                    transX = minValue[0];
                    transY = minValue[1];

                    bgTransMatrix.setTranslate(transX, transY);

                    // The artwork and the background get the same translation, so they move as one
                    // picture.
                    workView.setTranslationX(transX);
                    workView.setTranslationY(transY);

                    bgImageView.setTranslationX(transX);
                    bgImageView.setTranslationY(transY);

                    // The stamp's stored drag offset is scaled by the background scale and then
                    // shifted by the pan, so it stays at the same spot on the scaled artwork.
                    if (signetView != null) {
                        float x = signetView.getTransX();
                        float y = signetView.getTransY();
                        signetView.setTranslationX(x * scaleFactor + transX);
                        signetView.setTranslationY(scaleFactor * y + transY);
                    }

                    return true;
                }
            }
        });

        // Background pinch: multiplies the accumulated scale by this event's factor, clamps it to
        // 1 to 2, and scales the artwork, the background and the stamp together. Two factors of
        // 1.5 give 2.25, which is clamped to 2.
        bgScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                hasFrameModeScaled = true;
                float currentScale = detector.getScaleFactor();
                LogUtil.logDebug("WorkBgView", "onScale: factor=" + currentScale
                        + " mHasFrameModeScaled = " +  hasFrameModeScaled
                        + " bgiv.transY = " + bgImageView.getTranslationY()
                        + " bgiv.transX" + bgImageView.getTranslationX()
                        + " fcbv.trannX = " + workView.getTranslationX()
                        + " fcbv.trannY = " + workView.getTranslationY()
                );

                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) workView.getLayoutParams();
                float currentFactor = workView.getScaleX();

                // 原始外边距，用于按比例缩放
                float origLeft = workView.getOriginLeftMargin();
                float origRight = workView.getOriginRightMargin();
                float origTop = workView.getOriginTopMargin();
                float origBottom = workView.getOriginBottomMargin();

                // 1. 获取当前的 X/Y 缩放比例
                signetMatrix.postScale(currentScale, currentScale);
                signetMatrix.getValues(signetMatrixValues);

                float newScale = signetMatrixValues[0]; // 获取 X 方向上缩放比例
                // 2. 限定范围
                if (newScale > 2.0f) {
                    newScale = 2.0f;
                    signetMatrix.setScale(newScale, newScale);
                } else if (newScale < 1.0f) {
                    newScale = 1.0f;
                    signetMatrix.setScale(newScale, newScale);
                }

                // When zooming out, less panning is allowed, so the current translation is clamped
                // again with the new scale before anything is resized. This keeps the background
                // edge from showing.
                float transX;
                float transY;
                // Normalize position BEFORE scaling while we still have the old margins

                if (currentScale < 1) {
                    transX = workView.getTranslationX();
                    transY = workView.getTranslationY();
                    float[] minValue = clampTranslation(transX, transY, newScale);
                    transX = minValue[0];
                    transY = minValue[1];
                    workView.setTranslationY(transY);
                    workView.setTranslationX(transX);

                    // 背景同步
                    bgImageView.setTranslationY(transY);
                    bgImageView.setTranslationX(transX);

                    LogUtil.logDebug("WorkBgView", "onFrameScale end transX = " + transX + " transY = " + transY);
                }

                // A view scales about its own center, so the margins that place the artwork away
                // from the container center have to grow by the same factor. They come from the
                // origin margins saved by applySceneLayout or initWorkSizeCentered, not from the
                // current margins, so rounding errors do not build up.
                p.leftMargin = (int) (origLeft * newScale);
                p.rightMargin = (int) (origRight * newScale);
                p.topMargin = (int) (origTop * newScale);
                p.bottomMargin = (int) (origBottom * newScale);
                workView.setLayoutParams(p);
                workView.setScaleX(newScale);
                workView.setScaleY(newScale);

                bgImageView.setScaleX(newScale);
                bgImageView.setScaleY(newScale);

                // The stamp gets the same scaled margins and scale, and its translation is its
                // stored drag offset times the scale plus the artwork's pan, which keeps it fixed
                // on the artwork.
                if (signetView != null) {
                    FrameLayout.LayoutParams signP = (FrameLayout.LayoutParams) signetView.getLayoutParams();
                    float signOrigLeft = signetView.getOriginLeftMargin();
                    float signOrigRight = signetView.getOriginRightMargin();
                    float signOrigTop = signetView.getOriginTopMargin();
                    float signOrigBottom = signetView.getOriginBottomMargin();
                    signP.leftMargin = (int) (signOrigLeft * newScale);
                    signP.rightMargin = (int) (signOrigRight * newScale);
                    signP.topMargin = (int) (signOrigTop * newScale);
                    signP.bottomMargin = (int) (signOrigBottom * newScale);
                    signetView.setLayoutParams(signP);
                    signetView.setScaleX(newScale);
                    signetView.setScaleY(newScale);
                    float tranX = workView.getTranslationX();
                    float tranY = workView.getTranslationY();
                    float sx = signetView.getTransX() * newScale;
                    float sy = newScale * signetView.getTransY();
                    signetView.setTranslationX(sx + tranX);
                    signetView.setTranslationY(sy + tranY);
                }

                return true;
            }
        });

        // ===== Signet drag =====

        signetGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            // Decides which part of the stamp a press starts on: one of four corner handles, the
            // body, or the zoom button. It works only in mode 8 with a stamp present. Other
            // presses leave signetPressType at -1 and fall through to the default handling.
            @Override
            public boolean onDown(MotionEvent e) {
                signetPressType = -1;
                if (mode != 8 || signetView == null) return super.onDown(e);

                // 计算签名在屏幕上的位置
                int xdiff = getMeasuredWidth() / 2 - bgContainer.getMeasuredWidth() / 2;
                int ydiff = getMeasuredHeight() / 2 - bgContainer.getMeasuredHeight() / 2;

                // The time and position of the press are stored so that onSingleTapUp and the
                // ACTION_UP handling can tell a tap from a drag.
                signetDownTime = System.currentTimeMillis();
                downX = e.getX();
                downY = e.getY();

                int transX = (int) signetView.getTranslationX();
                int transY = (int) signetView.getTranslationY();
                int bgScrollX = (int) bgContainer.getTranslationX();
                int bgScrollY = (int) bgContainer.getTranslationY();
                int left = signetView.getLeft() + transX + xdiff;
                int right = signetView.getRight() + transX + xdiff;
                int top = signetView.getTop() + transY + ydiff;
                int bottom = signetView.getBottom() + transY + ydiff;

                int operateWidth = signetView.getOperateWidth() / 2;
                float halfWidth = (right - left) / 2.0f;
                float centerX = left + halfWidth;
                float centerY = (bottom - top) / 2.0f + top;

                // When the container is zoomed, the stamp center is mapped through a scale about
                // this view's center plus the container's translation. With the view center at
                // 540, the stamp center at 700 and frameScale 1, the mapped X is 540 + 160 * 2 =
                // 860 before the translation is added.
                if (frameScale > 0) {
                    float ccx = getMeasuredWidth() / 2;
                    float ccy = getMeasuredHeight() / 2;
                    centerX = ccx - ((ccx - centerX) * (frameScale + 1)) + bgScrollX;
                    centerY = ccy - ((ccy - centerY) * (frameScale + 1)) + bgScrollY;
                    operateWidth = (int) (operateWidth * (frameScale + 1));
                }

                // The handles sit on a circle whose radius is the stamp's half diagonal minus the
                // handle half-size. For halfWidth 100 and a half handle of 20, that is 141.4 - 20
                // = 121.4, multiplied by the zoom when it is active.
                float radius = (frameScale > 0
                        ? (float) Math.sqrt(halfWidth * halfWidth * 2) * (frameScale + 1)
                        : (float) Math.sqrt(halfWidth * halfWidth * 2)) - operateWidth;

                FrameLayout.LayoutParams signetParams = (FrameLayout.LayoutParams) signetView.getLayoutParams();
                float degree = signetView.getRotation();

                Log.d("WorkBgView", "onDown: degree = "
                        + degree
                        + " centX = " + centerX
                        + " centY = " + centerY
                        + " width = " + (right - left)
                        + " params.width = " + signetParams.width
                        + " operateHalfW = " + operateWidth
                        + " radius = " + radius
                        + " params.leftMargin = " + signetParams.leftMargin
                        + " params.topMargin = " + signetParams.topMargin);

                // The rotation is reduced modulo 360 so the handle angles below stay within one
                // turn.
                if (degree != 0) {
                    degree = degree % 360;
                }

                // 旋转适配：四个角的操作区在半径为 radius 的圆上，起始角 45°
                float d = 45;
                 // 左上
                double x1 = Math.cos(Math.toRadians(90 + (-degree + d))) * radius + centerX;
                // Each handle is placed at 45 degrees plus a quarter turn, measured against the
                // stamp's rotation. Y is subtracted because screen Y grows downward. With no
                // rotation and radius 100, the first point is at (-70.7, -70.7) from the center,
                // which is the top-left corner.
                double y1 = centerY - Math.sin(Math.toRadians(90 + (-degree + d))) * radius;
                // Each handle's hit area is a square reaching operateWidth pixels from the corner
                // point in every direction.
                Rect checkrectLT = new Rect((int) x1 - operateWidth, (int) y1 - operateWidth, (int) x1 + operateWidth, (int) y1 + operateWidth);
                // 左下
                double x2 = Math.cos(Math.toRadians(180 + (-degree + d))) * radius + centerX;
                double y2 = centerY - Math.sin(Math.toRadians(180 + (-degree + d))) * radius;
                Rect checkrectLB = new Rect((int) x2 - operateWidth, (int) y2 - operateWidth, (int) x2 + operateWidth, (int) y2 + operateWidth);
                // 右下
                double x3 = Math.cos(Math.toRadians(270 + (-degree + d))) * radius + centerX;
                double y3 = centerY - Math.sin(Math.toRadians(270 + (-degree + d))) * radius;
                Rect checkrectRB = new Rect((int) x3 - operateWidth, (int) y3 - operateWidth, (int) x3 + operateWidth, (int) y3 + operateWidth);
                // 右上
                double x4 = Math.cos(Math.toRadians(360 + (-degree + d))) * radius + centerX;
                double y4 = centerY - Math.sin(Math.toRadians(360 + (-degree + d))) * radius;
                Rect checkrectRT = new Rect((int) x4 - operateWidth, (int) y4 - operateWidth, (int) x4 + operateWidth, (int) y4 + operateWidth);

                RectF rectF = null;
                // When zoomed, the body rectangle is rebuilt around the mapped center, using the
                // unscaled half width. Otherwise the stamp's bounds in this view's coordinates are
                // used directly.
                if (frameScale > 0) {
                    float je = (int) halfWidth;
                    rectF = new RectF((int) (centerX - je), (int) (centerY - je),
                            (int) (centerX + je), (int) (centerY + je));
                } else {
                    rectF = new RectF(left, top, right, bottom);
                }

                int x = (int) downX;
                int y = (int) downY;

                LogUtil.logDebug("WorkBgView", "onDown -----------------begin--------------------");
                LogUtil.logError("WorkBgView", "onDown downX = " + x + " downY = " + y
                        + " transX = " + transX + " transY = " + transY
                        + " left = " + left + " top = " + top + " right = " + right + " bottom = " + bottom
                        + " xdiff " + xdiff + " ydiff = " + ydiff);
                LogUtil.logInfo("WorkBgView", "onDown lt 左上 " + checkrectLT.toString());
                LogUtil.logInfo("WorkBgView", "onDown lb 左下 " + checkrectLB.toString());
                LogUtil.logInfo("WorkBgView", "onDown rt 右上 " + checkrectRT.toString());
                LogUtil.logInfo("WorkBgView", "onDown rb 右下 " + checkrectRB.toString());
                LogUtil.logInfo("WorkBgView", "onDown signetView  " + rectF.toString());
                LogUtil.logDebug("WorkBgView", "onDown -------------------end--------------------");

                // The button's sliding translationX is included, so the hit area follows where the
                // button is actually drawn.
                int scaleTranX = (int) signetScaleIv.getTranslationX();
                Rect scaleRect = new Rect(
                        signetScaleIv.getLeft() + scaleTranX,
                        signetScaleIv.getTop(),
                        signetScaleIv.getRight() + scaleTranX,
                        signetScaleIv.getBottom());

                // The corner handles are checked first, then the rotated body, then the zoom
                // button. A press inside the body that also hits the button counts as a button
                // press. A press that hits nothing hides the stamp handles.
                if (checkrectLT.contains(x, y)) {
                    signetPressType = SIGN_LEFT_TOP;
                } else if (checkrectLB.contains(x, y)) {
                    signetPressType = SIGN_LEFT_BOTTOM;
                } else if (checkrectRT.contains(x, y)) {
                    signetPressType = SIGN_RIGHT_TOP;
                } else if (checkrectRB.contains(x, y)) {
                    signetPressType = SIGN_RIGHT_BOTTOM;
                } else if (GeometryUtils.isPointInRotatedRect(rectF, degree, x, y)) {
                    signetPressType = SIGN_MIDDLE;
                    if (scaleRect.contains(x, y)) {
                        signetPressType = SIGN_SCALE;
                    }
                } else if (scaleRect.contains(x, y)) {
                    signetPressType = SIGN_SCALE;
                } else {
                    hideSignetAssist();
                }
                LogUtil.logDebug("WorkBgView", "onDown selected mSignPressType = " + signetPressType);
                return true;
            }

            // The top-left and top-right handles only react to taps, so a drag from them does
            // nothing. A drag from the bottom-right handle rotates and resizes the stamp. Any
            // other drag, including from the bottom-left handle or with no stamp hit, moves the
            // stamp or the artwork.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // After a pinch in the same gesture, leftover single-finger moves are ignored.
                if (touchMoved) return false;
                if (signetPressType == SIGN_LEFT_TOP || signetPressType == SIGN_RIGHT_TOP) {
                } else if (signetPressType == SIGN_RIGHT_BOTTOM || signetPressType == SIGN_RIGHT_BOTTOM) {
                    scrollAndScaleSignet(e1, e2, distanceX, distanceY);
                } else {
                    scrollWorkView(e1, e2, distanceX, distanceY);
                    return true;
                }
                return false;
            }

            // A tap in mode 8 counts only when it is under 200 ms and moves less than 3 px on each
            // axis since the press. Its action depends on the region found in onDown: top-left
            // removes the stamp, top-right opens the editor, the body shows the handles, and the
            // button region clicks the zoom button.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mode == 8) {
                    long moveUpTime = System.currentTimeMillis();
                    float moveX = e.getX();
                    float moveY = e.getY();
                    float absMoveX = Math.abs(downX - moveX);
                    float absMoveY = Math.abs(downY - moveY);
                    long timeOffset = moveUpTime - signetDownTime;
                    LogUtil.logDebug("WorkBgView", "onSingleTapUp now " + moveUpTime
                            + " mSignetDownTime = " + signetDownTime
                            + " moveX " + absMoveX
                            + " moveY " + absMoveY
                            + " mSignPressType " + signetPressType
                            + " timeOffset = " + timeOffset);

                    if (timeOffset < 200 && absMoveX < 3 && absMoveY < 3) {
                        if (signetPressType == SIGN_LEFT_TOP) {
                            removeSignet();
                        } else if (signetPressType == SIGN_RIGHT_TOP) {
                            onSignetEditTap();
                        } else if (signetPressType == SIGN_MIDDLE) {
                            // The first tap on the body shows the handles. A tap while they are
                            // already visible also opens the stamp editor.
                            boolean isEdit = signetView.getAssistVisiable();
                            showSignetAssist();
                            if (isEdit) {
                                onSignetEditTap();
                            }
                        } else if (signetPressType == SIGN_SCALE) {
                            if (signetScaleIv.getVisibility() == VISIBLE) {
                                signetScaleIv.performClick();
                            }
                        }
                    }
                    // The lift point becomes the reference angle for the next rotate drag, and the
                    // pressed region is cleared.
                    lastTouchX = e.getX();
                    lastTouchY = e.getY();
                    signetPressType = -1;
                }
                return true;
            }
        }, null, true);

        // ===== Scale gesture - work mode =====
        workScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
                LogUtil.logDebug("WorkBgView", " onScaleEnd ");
            }

            // Pinch for the artwork, or for the stamp in mode 8. The stamp stays square and is
            // limited by the container edges. The artwork keeps its aspect and is limited so its
            // edges stay within half of bgSize from the center. The stamp handles are hidden as
            // soon as a pinch begins.
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                touchMoved = true;
                hideSignetAssist();
                // The aspect comes from the size captured at layout time. The stamp uses 1 because
                // it is kept square.
                float aspect = picFrameWidth * 1.0f / picFrameHeight;
                View view = null;
                if (mode == 8) {
                    view = signetView;
                    aspect = 1;
                } else {
                    view = workView;
                }
                if (view == null) {
                    return true;
                }
                // Copies of the current layout params are edited and then set back, so the view
                // takes its new size only through setLayoutParams.
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) view.getLayoutParams());
                FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(p);

                int tmpW = (int) (p.width * scaleFactor);
                int tmpH = (int) (p.height * scaleFactor);

                LogUtil.logError("WorkBgView", "-------------------------SCALE-----begin------------------------------");
                LogUtil.logInfo("WorkBgView", " scale p.w = " + p.width + " p.h = " + p.height
                        + " tmpW = " + tmpW
                        + " tmpH = " + tmpH + " factor = " + scaleFactor);
                // The limits are half widths. For the artwork, the maximum is half of bgSize and
                // the minimum half of its laid-out width. For the stamp, the maximum is half the
                // container width and the minimum a tenth of the container plus the handle width.
                // With a 1000 px container and 40 px handles, that is 500 and 140.
                float maxW = bgSize / 2.0f; // 最大半宽
                float minW = picFrameWidth / 2f;
                if (mode == 8) {
                    int maxW1 = bgContainer.getMeasuredWidth();
                    maxW = maxW1 / 2;
                    minW = maxW1 / 10 + signetView.getOperateWidth();
                }
                int left = p.leftMargin;
                int right = p.rightMargin;
                int bottom = p.bottomMargin;
                int top = p.topMargin;

                float transX = view.getTranslationX();
                float transY = view.getTranslationY();
                float newW = minW;
                float newH = tmpH;
                // For the stamp, its center is found in this view's coordinates. When growing, its
                // width is capped at twice the distance to the nearest container edge. In a 1000
                // px container at offset 0, a center at (700, 300) is 300 px from both nearest
                // edges, which gives 600, then capped at maxW.
                if (mode == 8) {
                    int offsetXi = getMeasuredWidth() / 2 - bgContainer.getMeasuredWidth() / 2;
                    int offsetYi = getMeasuredHeight() / 2 - bgContainer.getMeasuredHeight() / 2;
                    int translationX = (int) signetView.getTranslationX();
                    int translationY = (int) signetView.getTranslationY();
                    int signetParentLeft = signetView.getLeft() + translationX + offsetXi;
                    int signetParentRight = signetView.getRight() + translationX + offsetXi;
                    int signetParentTop = signetView.getTop() + translationY + offsetYi;
                    int signetParentBottom = signetView.getBottom() + translationY + offsetYi;
                    int iCenterX = (signetParentLeft + (signetParentRight - signetParentLeft) / 2);
                    int iCenterY = (signetParentTop + (signetParentBottom - signetParentTop) / 2);
                    int picContainerWidth = bgContainer.getMeasuredWidth() / 2;
                    int rightBoundX = offsetXi + picContainerWidth;
                    int rightBoundY = offsetYi + picContainerWidth;
                    if (scaleFactor > 1) {
                        // 放大时不能超出容器边界，也不能超过最大半宽
                        float clampedW;
                        if (iCenterX > rightBoundX) {
                            if (iCenterY > rightBoundY) {
                                int tallerTop = Math.min((rightBoundX + picContainerWidth - (iCenterX)), (rightBoundY + picContainerWidth - (iCenterY))) * 2;
                                clampedW = tmpW <= tallerTop ? tmpW : tallerTop;
                            } else {
                                int tallerTop = Math.min((rightBoundX + picContainerWidth - (iCenterX)), (-rightBoundY + picContainerWidth + iCenterY)) * 2;
                                clampedW = tmpW <= tallerTop ? tmpW : tallerTop;
                            }
                        } else {
                            if (iCenterY > rightBoundY) {
                                int tallerTop = Math.min((iCenterX - rightBoundX + picContainerWidth), (rightBoundY + picContainerWidth - iCenterY)) * 2;
                                clampedW = tmpW <= tallerTop ? tmpW : tallerTop;
                            } else {
                                int tallerTop = Math.min((iCenterX - rightBoundX + picContainerWidth), (-rightBoundY + picContainerWidth + iCenterY)) * 2;
                                clampedW = tmpW <= tallerTop ? tmpW : tallerTop;
                            }
                        }
                        newW = clampedW > maxW ? maxW : clampedW;
                        newH = newW;
                    } else {
                        // When shrinking, the stamp follows the pinch down to minW and no further.
                        newW = tmpW;
                        newH = newW;
                        newW = newW < minW ? minW : newW;
                        newH = newW;
                    }
                    pp.width = (int) newW;
                    pp.height = (int) newH;
                    view.setLayoutParams(pp);

                } else {
                    // The artwork's center offset is leftMargin - rightMargin plus its
                    // translation, and its edge reach is that offset plus half the new size. With
                    // leftMargin 100, transX 50 and a new width of 600, xEdge is 150 + 300 = 450,
                    // which is within a maxW of 500.
                    float tempTransX = ((right * -1) + (left) + transX);
                    float xEdge = Math.abs(tempTransX) + tmpW / 2.0f;
                    float tempTransY = ((bottom * -1) + top + transY);
                    float yEdge = Math.abs(tempTransY) + tmpH / 2.0f;
                    LogUtil.logInfo("WorkBgView", "onScale: >>>>>  xEdge " + xEdge + " xM = " + tempTransX + " yEdge = " + yEdge + " ym = " + tempTransY
                            + " maxHalfW = " + maxW + " tranX = " + transX + " tranY = " + transY);
                    if (scaleFactor > 1) {
                        // Enlarge
                        LogUtil.logInfo("WorkBgView", "放大操作");
                        if (xEdge >= maxW) {
                            LogUtil.logDebug("WorkBgView", "onScale:  横向超了");
                            if (yEdge >= maxW) {
                                LogUtil.logDebug("WorkBgView", "onScale:  横向超了  竖向也超");
                                // When both axes would cross the limit, the code computes one size
                                // that fits the width limit and one that fits the height limit,
                                // each keeping the aspect, and applies the smaller pair.
                                newW = (maxW - Math.abs(tempTransX)) * 2;
                                float heightByW = newW / aspect;
                                newH = (maxW - Math.abs(tempTransY)) * 2;
                                float widthByH = newH * aspect;
                                if (newW < widthByH) {
                                    newH = heightByW;
                                } else {
                                    newW = widthByH;
                                }
                            } else {
                                // 竖向没超，以横向为界限进行计算
                                newW = (maxW - Math.abs(tempTransX)) * 2;
                                newH = newW / aspect;
                            }
                        } else {
                            LogUtil.logDebug("WorkBgView", "onScale:  竖向超了");
                            if (yEdge >= maxW) {
                                newH = (maxW - Math.abs(tempTransY)) * 2;
                                newW = newH * aspect;
                            } else {
                                newW = tmpW;
                            }
                        }
                    } else {
                        LogUtil.logInfo("WorkBgView", "缩小操作");
                        // Below the minimum, newW keeps its starting value minW and newH becomes
                        // half the laid-out height, so the artwork stops at half its laid-out
                        // size.
                        if (tmpW < minW) {
                            if (mode == 8) {
                                newH = minW;
                            } else {
                                newH = picFrameHeight / 2.0f;
                            }
                        } else {
                            newW = tmpW;
                        }
                    }

                    LogUtil.logDebug("WorkBgView", "onScale xEdge = " + xEdge
                            + " yEdge = " + yEdge
                            + " lm = " + left
                            + " rm = " + right
                            + " tm = " + top
                            + " bm = " + bottom
                            + " newW = " + newW
                            + " newH = " + newH);
                    LogUtil.logInfo("WorkBgView", "onScale [                                    ]");
                    LogUtil.logVerbose("WorkBgView", "onScale  mPicFrameWidth = " + picFrameWidth
                            + " mPicFrameHeight = " + picFrameHeight
                            + " tmpH = " + tmpH
                            + " tmpW = " + tmpW
                            + " factor = " + scaleFactor
                            + " tranX = " + transX
                            + " trannY = " + transY
                    );

                    LogUtil.logError("WorkBgView", "-----------------------------end------------------------------");
                    // A size that rounds to 0 becomes 1 px, so the view always keeps a positive
                    // size.
                    pp.width = (int) newW == 0 ? 1 : (int) newW;
                    pp.height = (int) newH == 0 ? 1 : (int) newH;
                    view.setLayoutParams(pp);
                    // 同步容器大小以保证绘制和命中测试一致
                    if (view instanceof FrameCombineView) {
                        ((FrameCombineView) view).setContainerSize(pp.width, pp.height);
                    }
                }
                return true;
            }
        });


        // ===== Signet scale button =====
        signetScaleIv.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The button toggles the zoom: it zooms in from the normal state and resets from
                // the zoomed state (workState 2).
                if (workState == 2) {
                    resetBgScale();
                } else {
                    float fitRatio = getFitRatio();
                    zoomToSignet();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The beauty status icon works as the switch for toggleBeauty.
        beautyStatusIv.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                toggleBeauty();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Animated version of applyScene. It folds the artwork's current margins and translation into
     * one start offset, clears every transform, works out the target size and offset from the
     * scene box, stores the targets as origin margins for later pinch scaling, and runs
     * layoutAnimator from 0 to 1.
     */
    public void applySceneLayout(CropScene scene) {
        int x = scene.xCoordinate;
        int y = scene.yCoordinate;
        int w = scene.width;
        int h = scene.height;

        int bgW = bgSize;
        LogUtil.logDebug("WorkBgView", "[**************************begin**************************]");
        // 获取布局参数
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) workView.getLayoutParams();
        int defaultW = w;
        int defaultH = h;
        float defaultWH = (defaultW * 1.0f) / defaultH;
        float workWH = (frameBmpWidth * 1.0f) / frameBmpHeight;

        // Same aspect fit as applyScene: a box that is relatively wider than the artwork is fitted
        // by height, otherwise by width.
        if (defaultWH > workWH) {
            // 以高为基准
            defaultH = h;
            defaultW = (int) (workWH * defaultH);
        } else {
            // 以w为基准
            defaultW = w;
            defaultH = (int) (defaultW / workWH);
        }

        LogUtil.logDebug("WorkBgView", "moveWorkPosition mWorkImgW = "
                + frameBmpWidth
                + " mWorkImgH = " + frameBmpHeight
                + " defaultW = " + w
                + " defaultH = " + h

                + " bgW = " + bgW
                + " x = " + x
                + " y = " + y
                + " defalutWH = " + defaultWH
                + " workWH = " + workWH);

        // The current size is captured before any change, so the animation starts from what is on
        // screen.
        origWidth = layoutParams.width;
        origHeight = layoutParams.height;
        int leftMargin = layoutParams.leftMargin;
        int rightMargin = layoutParams.rightMargin;
        int topMargin = layoutParams.topMargin;
        int bottomMargin = layoutParams.bottomMargin;
        int transX = (int) workView.getTranslationX();
        int transY = (int) workView.getTranslationY();

        // 把当前的外边距和平移合并成左/右、上/下边距
        int startW;
        int startH;

        int startIW;
        int startIH;
        // Margins and translation are merged into two magnitudes per axis, one for the positive
        // side and one for the negative side. With leftMargin 0, rightMargin 80 and transX 30, the
        // net is -50. With leftMargin 60 and transX -100, startW is -40, which becomes startIW 40,
        // also a leftward offset.
        if (transX > 0) {
            if (leftMargin == 0) {
                startIW = rightMargin - transX;
                if (startIW > 0) {
                    startW = 0;
                } else {
                    startW = Math.abs(startIW);
                    startIW = 0;
                }
            } else {
                startW = leftMargin + transX;
                startIW = 0;
            }
        } else if (leftMargin == 0) {
            startIW = rightMargin - transX;
            startW = 0;
        } else {
            startW = leftMargin + transX;
            if (startW <= 0) {
                startIW = Math.abs(startW);
                startW = 0;
            } else {
                startIW = 0;
            }
        }

        if (transY > 0) {
            if (topMargin == 0) {
                startIH = bottomMargin - transY;
                if (startIH > 0) {
                    startH = 0;
                } else {
                    startH = Math.abs(startIH);
                    startIH = 0;
                }
            } else {
                startH = transY + topMargin;
                startIH = 0;
            }
        } else if (topMargin == 0) {
            startIH = bottomMargin - transY;
            startH = 0;
        } else {
            startH = transY + topMargin;
            if (startH <= 0) {
                startIH = Math.abs(startH);
                startH = 0;
            } else {
                startIH = 0;
            }
        }

        startLeftMargin = (startW);
        startRightMargin = (startIW);
        startTopMargin = (startH);
        startBottomMargin = (startIH);

        // The final start offset is stored as a signed left and top margin with zero right and
        // bottom. In the examples above, startLeftMargin becomes -50 or -40.
        startLeftMargin = startW - startIW;
        startRightMargin = 0;
        startTopMargin = startH - startIH;
        startBottomMargin = 0;

        // The start layout is applied now, with transforms zeroed, so the first animation frame
        // matches the current on-screen position without a jump.
        layoutParams.leftMargin = startLeftMargin;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = startTopMargin;
        layoutParams.bottomMargin = 0;

        workView.setScaleX(1);
        workView.setScaleY(1);
        workView.setTranslationX(0);
        workView.setTranslationY(0);

        workView.setLayoutParams(layoutParams);
        bgImageView.setScaleX(1);
        bgImageView.setScaleY(1);
        bgImageView.setTranslationX(0);
        bgImageView.setTranslationY(0);

        // The stamp's pinch-scaled margins and scale are undone too, because the background scale
        // is being reset here.
        normalizeSignetMargins();

        // 根据比例计算目标宽高
        float ratio = bgSize * 1.0f / 2000;

        int newWidth = (int) (defaultW * ratio);
        int newHeight = (int) (defaultH * ratio);

        // picFrameWidth/Height also take the target size, so the pinch limits match the new
        // layout.
        this.targetWidth = newWidth;
        this.targetHeight = newHeight;
        this.picFrameWidth = newWidth;
        this.picFrameHeight = newHeight;

        LogUtil.logError("WorkBgView", "moveWorkPosition ratio = "
                + ratio
                + " params.width  = "
                + targetWidth
                + " params.height = "
                + targetHeight
                + " workH =    "
                + defaultH
                + " workW = " + defaultW

        );

        // Offset of the scene block center from the center of the 2000x2000 background
        int pX = x - 1000 + w / 2;
        int pY = y + h / 2 - 1000;
        int translateX = bgW * pX / 2000;
        int translateY = pY * bgW / 2000;

        // The target offset is split by sign in the same way as applyScene: positive values go to
        // left or top, negative values to right or bottom as magnitudes.
        if (translateX > 0) {
            this.targetLeftMargin = Math.abs(translateX);
            this.targetRightMargin = 0;
        } else {
            this.targetLeftMargin = 0;
            this.targetRightMargin = Math.abs(translateX);
        }
        LogUtil.logVerbose("WorkBgView", "moveWorkPosition translateX = " + translateX
                + " translateY = " + translateY
        );
        if (translateY < 0) {
            this.targetTopMargin = 0;
            this.targetBottomMargin = Math.abs(translateY);
        } else {
            this.targetTopMargin = Math.abs(translateY);
            this.targetBottomMargin = 0;
        }


        // Signed target offsets that applyAnimationFraction interpolates toward from the start
        // margins.
        marginDiffX = targetLeftMargin - targetRightMargin;
        marginDiffY = targetTopMargin - targetBottomMargin;

        // The target margins become the artwork's origin margins, which the background pinch
        // multiplies by its scale.
        workView.setOriginLeftMargin(targetLeftMargin);
        workView.setOriginRightMargin(targetRightMargin);
        workView.setOriginTopMargin(targetTopMargin);
        workView.setOriginBottomMargin(targetBottomMargin);
        LogUtil.logDebug("WorkBgView", "[-------------------end------------------------------]");

        // The animator is created on first use. Later, a run still in progress is ended at its
        // final frame before the next run starts from 0.
        if (layoutAnimator == null) {
            layoutAnimator = ObjectAnimator.ofFloat(0f, 1f);
            layoutAnimator.addUpdateListener(animatorUpdateListener);
            layoutAnimator.setDuration(400);
        } else {
            layoutAnimator.end();
        }
        layoutAnimator.start();
    }

    public void resetBgTransform() {
        bgImageView.setScaleX(1f);
        bgImageView.setScaleY(1f);
        bgImageView.setTranslationX(0f);
        bgImageView.setTranslationY(0f);
    }

    /**
     * Undoes the margin scaling of a background pinch by dividing the margins by the current
     * scale: at scale 2 a leftMargin of 300 becomes 150. It then clears the scale and restores the
     * translation, keeping the stored drag offset in scene mode and zeroing it otherwise.
     */
    public void normalizeWorkMargins() {
        float x = workView.getScaleX();
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) workView.getLayoutParams();
        float startW = (p.leftMargin / x);
        float endW = (p.rightMargin / x);
        float startH = (p.topMargin / x);
        float endH = (p.bottomMargin / x);

        p.leftMargin = ((int) startW);
        p.rightMargin = ((int) endW);
        p.topMargin = ((int) startH);
        p.bottomMargin = (int) endH;
        workView.setLayoutParams(p);

        if (cropType != 6) {
            workView.setTranslationY(0);
            workView.setTranslationX(0);
        } else {
            workView.setTranslationY(workView.getTransY());
            workView.setTranslationX(workView.getTransX());
        }
        workView.setScaleX(1f);
        workView.setScaleY(1f);
    }

    /**
     * Same undo for the stamp: the margins are divided by its scale, the scale is reset to 1, and
     * its stored drag offset is restored as its translation.
     */
    public void normalizeSignetMargins() {
        if (signetView != null) {
            float x = signetView.getScaleX();
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) signetView.getLayoutParams();
            float lm = p.leftMargin / x;
            float rm = p.rightMargin / x;
            float tm = p.topMargin / x;
            float bm = p.bottomMargin / x;
            p.leftMargin = ((int) lm);
            p.rightMargin = ((int) rm);
            p.topMargin = ((int) tm);
            p.bottomMargin = (int) bm;
            signetView.setLayoutParams(p);

            signetView.setScaleX(1f);
            signetView.setScaleY(1f);
            signetView.setTranslationX(signetView.getTransX());
            signetView.setTranslationY(signetView.getTransY());
        }
    }

    /**
     * Undoes the container zoom, clears the zoom state and frameScale, restores the zoom-in icon
     * and re-evaluates whether the zoom button should show. The first time a zoom is reset, a hint
     * toast appears, and a persisted flag in the cache keeps it from showing again.
     */
    public void resetBgScale() {
        signetScaleIv.setImageResource(R.mipmap.zoom_on);

        bgContainer.setScaleX(1.0f);
        bgContainer.setScaleY(1.0f);
        bgContainer.setTranslationX(0);
        bgContainer.setTranslationY(0);

        workState = 1;
        offsetX = 0;
        offsetY = 0;
        frameScale = 0;
        updateSignetButtonVisibility();

        if (!CacheManager.getInstance().getBoolean("mmkv_signet_zoom_toast_showed", false)) {
            CacheManager.getInstance().putBoolean("mmkv_signet_zoom_toast_showed", true);
            ToastUtils.showToast(getContext(), "可以单指拖动，双指缩放哦~");
        }
    }

    /**
     * Press regions for the stamp gestures: the four corner handles, the body (5) and the zoom
     * button (6). signetPressType holds one of them, or -1 when no region is pressed.
     */
    private final static int SIGN_LEFT_TOP = 1;
    private final static int SIGN_LEFT_BOTTOM = 2;
    private final static int SIGN_RIGHT_BOTTOM = 3;
    private final static int SIGN_RIGHT_TOP = 4;
    private final static int SIGN_SCALE = 6;
    private final static int SIGN_MIDDLE = 5;
    public int signetPressType = -1;

    /**
     * Sizes the artwork so its longer side is the given percent of bgSize. With bgSize 1000 and
     * 75%, a 1200 x 800 frame becomes 750 x 500 and an 800 x 1200 frame becomes 500 x 750. A
     * square frame takes the height branch and is sized the same. All transforms on the artwork
     * and the background are cleared, but the margins are left as they are.
     */
    public final void applyCropScale(CropScale cropScale2) {
        this.cropScale = cropScale2;

        // The default size is three quarters of bgSize, with the height equal to the width when
        // unset.
        if (this.defaultWidth == 0) {
            defaultWidth = (int) (bgSize * 3 * 1.0f / 4);
        }
        if (this.defaultHeight == 0) {
            this.defaultHeight = defaultWidth;
        }

        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) workView.getLayoutParams();

        float per = cropScale2.scaleValue * 1.0f / 100;
        int newWidth = 0;
        int newHeight = 0;
        float workWH = (frameBmpWidth * 1.0f) / frameBmpHeight;
        if (workWH > 1.0f) {
            // 以宽为基准
            newWidth = (int) (per * bgSize);
            newHeight = (int) (newWidth * frameBmpHeight * 1.0f / frameBmpWidth);
        } else {
            // 以高为基准
            newHeight = (int) (per * bgSize);
            newWidth = (int) (frameBmpWidth * newHeight * 1.0f / frameBmpHeight);
        }

        if (lastMode == 6) {
            workView.setTranslationX(0);
            workView.setTranslationY(0);
        }
        // Translations and scales are cleared so the new size is not combined with an earlier drag
        // or pinch.
        p.width = newWidth;
        p.height = newHeight;
        workView.setTranslationX(0);
        workView.setTranslationY(0);
        workView.setScaleX(1);
        workView.setScaleY(1);
        bgImageView.setTranslationX(0);
        bgImageView.setTranslationY(0);
        bgImageView.setScaleX(1);
        bgImageView.setScaleY(1);

        workView.setLayoutParams(p);
        // 同步容器大小以保证绘制和命中测试一致
        workView.setContainerSize(p.width, p.height);

    }

    /** 按当前缩放比例计算作品尺寸并居中 */
    public void initWorkSizeCentered() {
        // Like applyCropScale, but it also centers the artwork by zeroing its margins and origin
        // margins, and it clears the background and stamp scaling. cropScale gets the 75% default
        // when it is null.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) workView.getLayoutParams();
        if (this.cropScale == null) {
            this.cropScale = new CropScale(75);
        }
        CropScale scale = this.cropScale;
        float per;
        if (scale != null) {
            per = scale.scaleValue * 1.0f / 100;
        } else {
            per = 0;
        }
        if ((frameBmpWidth * 1.0f) / frameBmpHeight > 1.0f) {
            // 以宽为基准
            p.width = (int) (per * bgSize);
            p.height = (int) (p.width * frameBmpHeight * 1.0f / frameBmpWidth);
        } else {
            // 以高为基准
            int newHeight = (int) (per * bgSize);
            p.width = (int) (frameBmpWidth * newHeight * 1.0f / frameBmpHeight);
            p.height = newHeight;
        }
        LogUtil.logVerbose("WorkBgView", "initWorkIvSizeAndPositionCenter: mWorkImgH = " + frameBmpHeight
                + " mWorkImgW = " + frameBmpWidth
                + " p.w = " + p.width
                + " p.h = " + p.height);
        p.leftMargin = 0;
        p.rightMargin = 0;
        p.topMargin = 0;
        p.bottomMargin = 0;
        // Zero origin margins keep the artwork centered when a later background pinch scales the
        // margins.
        workView.setOriginLeftMargin(0);
        workView.setOriginRightMargin(0);
        workView.setOriginTopMargin(0);
        workView.setOriginBottomMargin(0);
        // The margins are already zero at this point, so this call matters for its transform
        // reset: scale goes to 1 and the translation to 0, or to the stored drag offset in scene
        // mode.
        normalizeWorkMargins();
        workView.setLayoutParams(p);
        workView.setContainerSize(p.width, p.height);
        // requestLayout makes sure the new size is laid out even if the params object is the same
        // instance the view already had.
        workView.requestLayout();
        resetBgTransform();
        normalizeSignetMargins();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int h = MeasureSpec.getSize(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        LogUtil.logDebug("WorkBgView", "WorkWithBgViewNew ^>>^>^>>^>>^>^>>^>^>   " + "onMeasure + parentH = " + w + " parentW = " + h);
        // Zero sizes come from passes made before the view has real dimensions. They are skipped
        // so bgSize never becomes 0.
        if (w == 0 || h == 0) {
            return;
        } else {
            // The background is a square of the shorter side: in a 1080 x 1500 view, bgSize is
            // 1080.
            if (h > w) {
                bgSize = w;
            } else {
                bgSize = h;
            }

            LayoutParams p = (LayoutParams) bgImageView.getLayoutParams();
            p.width = bgSize;
            p.height = bgSize;

            bgWidth = bgSize;
            bgHeight = bgSize;

            bgImageView.setLayoutParams(p);

            // 过渡图层减 2 像素
            p = (LayoutParams) bgOverlayView.getLayoutParams();
            p.width = bgWidth - 2;
            p.height = bgHeight - 2;
            bgOverlayView.setLayoutParams(p);

            // 遮盖
            p = (LayoutParams) lightOverlay.getLayoutParams();
            p.width = bgWidth - 2;
            p.height = bgHeight - 2;
            lightOverlay.setLayoutParams(p);

            // The container gets the same square size, which makes its width usable as its height
            // in the coordinate conversions elsewhere.
            LayoutParams params = (LayoutParams) bgContainer.getLayoutParams();
            params.width = params.height = bgSize;
            bgContainer.setLayoutParams(params);

            // 如果有待处理的相框，在布局稳定后应用
            if (pendingFrame != null) {
                // Posting lets the current measure pass finish, so getMeasuredWidth is non-zero
                // when applyFrame runs again. pendingFrame is checked again because another
                // applyFrame call may have cleared it in the meantime.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        workView.onSizeUpdated(bgSize, bgSize);
                        if (pendingFrame != null) {
                            applyFrame(pendingFrame, true);
                        }
                    }
                });
            }
        }
    }


    /**
     * True in modes 2, 3, 4 and 7. onTouchEvent recomputes it on every event.
     */
    public boolean useBgGesture;
    /**
     * Set by the host with setCanMove and setCanScale. Together they decide whether the drag/tap
     * detector, the pinch detector, both or neither receive events outside the background modes.
     */
    public boolean canMove = false;
    public GestureDetector bgGestureDetector;
    public GestureDetector signetGestureDetector;



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture mode is refreshed on each event, so a mode change takes effect at once, even
        // in the middle of a gesture.
        updateGestureMode();


        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // A new gesture clears the pinch flags, so a new single-finger drag works again.
            case MotionEvent.ACTION_DOWN:
                touchMoved = false;
                hasFrameModeScaled = false;
                break;
            // In mode 8, a lift more than 5 px away from the press refreshes the zoom button. If
            // the stamp is now outside the artwork and the view is not zoomed, the button is
            // hidden.
            case MotionEvent.ACTION_UP:
                float moveX = event.getX() - downX;
                float moveY = event.getY() - downY;
                if (mode == 8) {
                    if (Math.abs(moveX) > 5 || Math.abs(moveY) > 5) {
                        if (isSignetInFrame()) {
                            updateSignetButtonVisibility();
                        } else if (workState == 1) {
                            hideSignetButton();
                        }
                    }
                }
                break;
        }

        // In the background modes both detectors see every event. Both branches forward to the
        // pinch detector, because ScaleGestureDetector needs the whole event stream to track
        // pointers.
        if (useBgGesture) {
            int pointerCount = event.getPointerCount();
            bgGestureDetector.onTouchEvent(event);
            if (pointerCount >= 2) {
                bgScaleDetector.onTouchEvent(event);
            } else {
                bgScaleDetector.onTouchEvent(event);
            }
        } else {
            if (canMove) {
                if (canScale) {
                    signetGestureDetector.onTouchEvent(event);
                    workScaleDetector.onTouchEvent(event);
                } else {
                    signetGestureDetector.onTouchEvent(event);
                }
            } else {
                if (canScale) {
                    workScaleDetector.onTouchEvent(event);
                } else {
                    // Returning false for ACTION_DOWN tells Android this view does not handle the
                    // gesture, so it receives no further events of it.
                    return false;
                }
            }
        }

        return true;
    }

    public boolean canScale = false;

    public Matrix bgTransMatrix;
    public float[] bgMatrixValues;

    public ScaleGestureDetector bgScaleDetector;

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setCanScale(boolean mCanScale) {
        this.canScale = mCanScale;
    }

    public void setCardColor(int index, CropColor color) {
        workView.setFrameColor(index, color);
    }

    /**
     * Switches to card paper mode (7), applies the paper and resets the gesture matrices. It then
     * re-places the artwork: in the scene box for crop type 6, where the background transform is
     * reset only if it is zoomed, or centered otherwise.
     */
    public void setCardPaper(CropCardPaper cardPaper) {
        lastMode = mode;
        setMode(7);
        hideSignetAssist();
        workView.setCardPaper(cardPaper);
        initMatrices();
        if (cropType == 6) {
            applyScene(currentScene);
            if (bgImageView.getScaleX() > 1) {
                resetBgTransform();
            }
            normalizeSignetMargins();
        } else {
            initWorkSizeCentered();
        }
    }

    public void setCardWidth(int progress) {
        workView.setCardPaperWidth(progress);
    }

    /**
     * Both branches wrap the same dismissAnimator in a new set. With a single animator, play and
     * playTogether behave the same.
     */
    public void prepareSwitchAnimator() {
        if (bgBmp != null) {
            LogUtil.logDebug("WorkBgView", "prepareAnim: mBgBmp != null");
            switchAnimatorSet = new AnimatorSet();
            switchAnimatorSet.playTogether(dismissAnimator);
        } else {
            LogUtil.logDebug("WorkBgView", "prepareAnim: mBgBmp == null");
            switchAnimatorSet = new AnimatorSet();
            switchAnimatorSet.play(dismissAnimator);
        }
    }

    /**
     * A 700 ms countdown from 100 to 0 that cross-fades the background. The image view fades out
     * its old bitmap (alpha value/100) while the overlay, loaded with the new bgBmp at start,
     * fades in (alpha 1 - value/100). At 40 the alphas are 0.4 and 0.6. At the end the image view
     * takes the new bitmap at full opacity.
     */
    public void initDismissAnimator() {
        dismissAnimator = ValueAnimator.ofInt(100, 0);
        dismissAnimator.setDuration(700);
        dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                bgImageView.setAlpha(value / 100f);
                bgOverlayView.setAlpha(1 - value / 100f);
                LogUtil.logVerbose("anim_bg", "onAnimationUpdate: dismissAnim value = " + value);
            }
        });
        dismissAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                bgOverlayView.setAlpha(1.0f);
                bgOverlayView.setImageBitmap(bgBmp);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bgOverlayView.setImageBitmap(bgBmp);
                bgImageView.setImageBitmap(bgBmp);
                // 恢复透明度
                bgImageView.setAlpha(1f);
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
     * Switches to color mode (3): it records the choice, finishes any scene animation, prepares
     * the fade and centers the artwork. A colored 2000 x 2000 bitmap is then built, or the default
     * background when the color is icon only, and it becomes both bgBmp and altBgBmp.
     */
    public void setColorModeBg(CropColor color) {
        lastMode = mode;
        setMode(3);
        wallOrColorSelected = mode;
        cropType = mode;
        currentColor = color;
        hideSignetAssist();
        cancelLayoutAnimation();
        prepareSwitchAnimator();
        workView.setVisibility(View.VISIBLE);
        initMatrices();

        initWorkSizeCentered();
        if (color.iconOnly) {
            bgBmp = getWhiteBg();
        } else {
            Drawable mBackground = CropColor.createDrawable(color);
            bgBmp = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bgBmp);
            mBackground.setBounds(0, 0, 2000, 2000); // 设置Drawable的边界框
            mBackground.draw(canvas); // 绘制Drawable到Canvas
            altBgBmp = bgBmp;
        }
        altBgBmp = bgBmp;
        // The fade is cancelled first so a fade still running from a previous change restarts from
        // its beginning with the new bitmap.
        cancelSwitchAnimation();
        startBgAnimation();


    }

    /**
     * The size percentage is applied only outside scene mode, because there the scene box decides
     * the size.
     */
    public void setCurrentCropData(CropSettings crop) {
        setLight(crop.scale);
        if (cropType != 6) {
            setScale(crop.cropScale.scaleValue);
        }
        workView.setCurrentCropdata(crop);
    }

    public void setLight(float progress) {
        this.light = progress;
        lightOverlay.setAlpha(progress / 100);
    }

    /** 进入图章模式 */
    public void enterSignetMode() {
        // Enters stamp mode (8) and resets the drag matrix. If a background pinch is active, the
        // artwork and stamp margins are normalized and the background transform reset. When the
        // zoom state is 2, checkSignetFit runs again, which can zoom in again.
        setMode(8);
        matrixValues = new float[9];
        workMatrix.setScale(1f, 1f);
        if (bgImageView.getScaleX() > 1) {
            normalizeWorkMargins();
            resetBgTransform();
            normalizeSignetMargins();
        }
        if (signetView != null) {
            if (workState == 2) {
                checkSignetFit();
            }
            updateSignetButtonVisibility();
        }
    }

    /**
     * 更新数据的时候，容器不是缩放的
     */
    public void setBitmap(String path, CropFrame frame, CropAreaData cropAreaData) {
        LogUtil.logDebug("WorkBgView", "setBitmap: " + (path == null));
        // The mode from two changes back is kept, because lastMode is overwritten here. The
        // artwork is animated only when it was 0.
        int lastLastMode = lastMode;
        lastMode = mode;
        setMode(2);
        sourcePath = path;

        hideSignetAssist();
        cancelLayoutAnimation();
        cancelBgAnimation();

        // Coming from mode 0 there is no background yet, so the alternate bitmap, or a new white
        // one, is installed without a fade. Glide loads it into the image view asynchronously.
        if (lastMode == 0) {
            // 从空的切换到新位置
            if (altBgBmp == null) {
                altBgBmp = getWhiteBg();
            }
            bgBmp = altBgBmp;
            Glide.with(getContext()).asBitmap().load(altBgBmp).into(bgImageView);
        }
        workView.setVisibility(View.VISIBLE);
        workView.setSourceBmp(sourcePath);
        workView.setCropMode(cropAreaData);
        initFrame(frame, lastLastMode == 0);
    }

    /**
     * The gesture matrices are reset before the frame is applied, so the artwork is placed with no
     * leftover pan or pinch.
     */
    public void initFrame(CropFrame frame, boolean isAnim) {
        initMatrices();
        applyFrame(frame, isAnim);
    }

    public void setRefactAlpha(float progress) {
        workView.setRefactAlpha(progress);
    }

    /**
     * @param progress 缩放比例（百分比）
     */
    public void setScale(float progress) {
        // Running animations are finished first so their last frames cannot overwrite the new
        // size. progress is truncated to a whole percent.
        cancelLayoutAnimation();
        cancelBgAnimation();
        CropScale cropScale = new CropScale();
        cropScale.scaleValue = (int) progress;
        applyCropScale(cropScale);
    }

    /**
     * Switches to scene mode (6) and makes the scene the crop type. Loading is usually posted so
     * it runs after the current layout work, with a fade. When returning from stamp mode to the
     * same scene, it loads at once without a fade. TextUtils.equals treats two null names as
     * equal.
     */
    public void setSceneModeBg(CropScene scene) {
        CropScene lastScene = this.currentScene;
        this.currentScene = scene;
        setMode(6);
        int lastCropType = cropType;
        cropType = mode;
        workView.setVisibility(View.VISIBLE);
        initMatrices();
        if (lastMode != 8) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadScene(scene, true);
                }
            });

        } else {
            // 从图章模式回到同一场景时不重新播放切换动画
            if (lastCropType == 6 && TextUtils.equals(lastScene.name, currentScene.name)) {
                loadScene(scene, false);
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadScene(scene, true);
                    }
                });
            }
        }

    }


    public void setShadowAlpha(float progress) {
        workView.setShadowAlpha(progress);
    }

    /**
     * Installs new stamp data. It keeps the previous stamp's label unless that label is empty or
     * one of the two default labels checked here, in which case the label is cleared. Mode 8 is
     * set before adding so the button check sees stamp mode.
     */
    public void setSignet(CropSignet signet) {


        // 记录原始签名
        String label = "";
        if (currentSign != null) {
            label = currentSign.getLabel();
        }

        currentSign = signet;

        if (!TextUtils.isEmpty(label) && !TextUtils.equals(label, "ArtCam") && !TextUtils.equals(label, "相框")) {
            currentSign.setLabel(label);
        } else {
            currentSign.setLabel("");
        }

        setMode(8);

        addOrUpdateSignet();

    }

    /**
     * Switches to wall mode (4) and centers the artwork. The wall bitmap comes from its color
     * drawable, from the white default when it is marked selected, from an asset under wall/ for
     * local walls, or from a file path. BitmapFactory returns null when it cannot decode, and
     * bgBmp then becomes null.
     */
    public void setWalleModeBg(CropWall wallPager) {
        lastMode = mode;

        setMode(4);

        wallOrColorSelected = mode;
        cropType = mode;
        currentWall = wallPager;

        hideSignetAssist();

        cancelLayoutAnimation();
        prepareSwitchAnimator();
        workView.setVisibility(View.VISIBLE);
        initMatrices();

        initWorkSizeCentered();

        try {
            if (wallPager.background != null) {
                bgBmp = drawableToBitmap(wallPager.background);
                altBgBmp = getWhiteBg();
            } else if (wallPager.selected) {
                // 白色背景
                altBgBmp = getWhiteBg();
                bgBmp = altBgBmp;
            } else if (wallPager.sourceType == SourceType.LOCAL) {
                String path = "wall" + File.separator + wallPager.imagePath;
                try (InputStream in = getContext().getAssets().open(path)) {
                    bgBmp = BitmapFactory.decodeStream(in);
                }
            } else {
                bgBmp = BitmapFactory.decodeFile(wallPager.imagePath);
            }
            // Whatever branch ran, the alternate bitmap ends up as the same object as bgBmp,
            // replacing the white bitmap set in the first branch.
            altBgBmp = bgBmp;

        } catch (IOException e) {
        }
        cancelSwitchAnimation();
        startBgAnimation();

    }

    /**
     * Decodes the scene image from assets or a file and animates the artwork into the scene box.
     * The background fade runs only when isAnim is true. If the asset cannot be opened, the
     * IOException skips both the layout and the fade.
     */
    public void loadScene(CropScene scene, boolean isAnim) {
        try {
            this.matrixValues = new float[9];
            workMatrix.setScale(1f, 1f);

            prepareSwitchAnimator();
            if (scene.sourceType == SourceType.LOCAL) {
                String path = "scene" + File.separator + scene.imagePath;
                try (InputStream in = getContext().getAssets().open(path)) {
                    bgBmp = BitmapFactory.decodeStream(in);
                }
            } else {
                bgBmp = BitmapFactory.decodeFile(scene.imagePath);
            }
            // The layout animation always runs, and only the background fade depends on isAnim.
            applySceneLayout(scene);
            if (isAnim) {
                cancelSwitchAnimation();
                startBgAnimation();
            }
        } catch (IOException e) {
        }

    }

    public void cancelSwitchAnimation() {
        if (switchAnimatorSet != null) {
            switchAnimatorSet.cancel();
        }
    }

    /**
     * Relies on prepareSwitchAnimator having built switchAnimatorSet. Every shown caller prepares
     * it earlier in the same flow.
     */
    public void startBgAnimation() {
        switchAnimatorSet.start();
    }

    /**
     * Records the outgoing mode and applies the stamp UI rules. Mode 8 re-evaluates the zoom
     * button. Any other mode hides the handles and the button and undoes the container zoom.
     */
    private void setMode(int mode1) {
        lastMode = mode;
        mode = mode1;

        if (mode1 == 8) {
            updateSignetButtonVisibility();
        } else {
            hideSignetAssist();
            hideSignetButton();
            // resetBgScale sets workState to 1, and the next line puts it back to 2, so a later
            // enterSignetMode still sees 2 and runs checkSignetFit, which can zoom in again.
            if (workState == 2) {
                resetBgScale();
                workState = 2;
            }
        }
    }

    public AnimatorSet switchAnimatorSet;


    // ===== Signet drag / rotate / scale =====

    /** 拖动右下角操作区：旋转并缩放图章 */
    public final boolean scrollAndScaleSignet(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Bottom-right handle drag: it rotates the stamp by the change in the finger's angle
        // around the stamp center and resizes the square so its corner follows the finger. It
        // works only with one pointer and with the handles visible, and it always returns true.
        if (e1 != null && e2 != null) {
            if (signetView == null) {
                return true;
            }
            if (!signetView.getAssistVisiable()) {
                return true;
            }
            if (e2.getPointerCount() == 1 && e1.getPointerCount() == 1) {
                int xdiff = getMeasuredWidth() / 2 - bgContainer.getMeasuredWidth() / 2;
                int ydiff = getMeasuredHeight() / 2 - bgContainer.getMeasuredHeight() / 2;
                int transX = (int) signetView.getTranslationX();
                int transY = (int) signetView.getTranslationY();
                int left = signetView.getLeft() + transX + xdiff;
                int right = signetView.getRight() + transX + xdiff;
                int top = signetView.getTop() + transY + ydiff;
                int bottom = signetView.getBottom() + transY + ydiff;
                float x = e2.getX();
                float y = e2.getY();
                // The center in this view's coordinates comes from the stamp's bounds plus its
                // translation, shifted by the container centering offset.
                float centerX = (right - left) / 2 + left;
                float centerY = top + (bottom - top) / 2;
                int bgScrollX = 0;
                // When zoomed, the center is mapped through the container scale about this view's
                // center and moved by the container's translation, as in onDown.
                if (frameScale > 0) {
                    bgScrollX = (int) bgContainer.getTranslationX();
                    int bgScrollY = (int) bgContainer.getTranslationY();
                    float ccx = getMeasuredWidth() / 2;
                    float ccy = getMeasuredHeight() / 2;
                    centerX = bgScrollX + (ccx - (ccx - centerX) * (frameScale + 1));
                    centerY = bgScrollY + (ccy - (ccy - centerY) * (frameScale + 1));
                }
                float halfWidth = right / 2 - left / 2;
                float halfDiagonal = (float) Math.sqrt(halfWidth * halfWidth * 2);
                float distance = (float) Math.hypot(x - centerX, y - centerY);
                // scale above 1 means the finger is beyond the corner's unscaled distance, so the
                // stamp is growing. Below 1 it is shrinking, and this picks which bound to apply.
                float scale = distance / halfDiagonal;
                LogUtil.logDebug("WorkBgView", "scrollAndScaleSignet   -----------------begin----------------------");
                // 本次触点与上次触点相对中心的夹角（度）
                float angle = (float) ((float) (Math.atan2(y - centerY, x - centerX)
                        - Math.atan2(lastTouchY - centerY, lastTouchX - centerX)) * 180.0F / Math.PI);
                LogUtil.logVerbose("WorkBgView", "angle 1 " + angle
                        + " mLastX = " + lastTouchX
                        + " mLastY = " + lastTouchY
                        + " centerX = " + centerX
                        + " centerY = " + centerY
                        + " [ scale ] = " + scale);
                // Angle changes above 30 degrees are dropped and only the reference point is
                // updated. This absorbs the jump of about 360 degrees when atan2 wraps past 180.
                if (Math.abs(angle) > 30) {
                    lastTouchX = x;
                    lastTouchY = y;
                    return true;
                }
                float rotation = signetView.getRotation();
                // Side of the square whose half diagonal equals the finger distance: sqrt(d * d /
                // 2) * 2. A distance of 141.4 gives a side of 200.
                int newSize = (int) (Math.sqrt(distance * distance / 2.0f) * 2.0);
                lastTouchX = x;
                lastTouchY = y;
                RectF containerRect = new RectF(xdiff, ydiff,
                        bgContainer.getMeasuredWidth() + xdiff, bgContainer.getMeasuredWidth() + ydiff);
                if (frameScale > 0) {
                    Matrix matrix = new Matrix();
                    matrix.setScale(frameScale + 1, frameScale + 1, containerRect.centerX(), containerRect.centerY());
                    matrix.mapRect(containerRect);
                    containerRect.offset(bgScrollX, bgScrollX);
                }
                LogUtil.logVerbose("WorkBgView", "angle 2 " + angle);
                signetView.setRotation(angle + rotation);
                // The size is kept between a tenth of the container plus the handle width and half
                // the container. With 1000 px and 40 px handles, that is 140 to 500, and each
                // bound is applied only in the direction of the current change.
                int containerWidth = bgContainer.getMeasuredWidth();
                int maxSize = containerWidth / 2;
                int minSize = containerWidth / 10 + signetView.getOperateWidth();
                if (scale < 1) {
                    if (newSize < minSize) {
                        newSize = minSize;
                    }
                } else if (newSize > maxSize) {
                    newSize = maxSize;
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) signetView.getLayoutParams();
                layoutParams.width = newSize;
                layoutParams.height = newSize;
                signetView.setLayoutParams(layoutParams);
                LogUtil.logError("WorkBgView", "angle 2 new width = " + layoutParams.width + " heigh = " + layoutParams.height);
                LogUtil.logDebug("WorkBgView", "scrollAndScaleSignet   -----------------end----------------------");
            }
        }
        return true;
    }

    /** 单指拖动作品（图章模式下拖动图章），不超出背景范围 */
    public final boolean scrollWorkView(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Single-finger drag of the stamp in mode 8, or of the artwork otherwise, limited so the
        // view's edges stay within half of bgSize from the container center. The clamped
        // translation is also stored on the view, so later normalization and pinch scaling can
        // restore it.
        if (e1 != null && e2 != null) {
            if (e2.getPointerCount() == 1 && e1.getPointerCount() == 1) {
                if (signetView == null && mode == 8) {
                    return true;
                }
                // A single step over 50 px on both axes is skipped, which ignores sudden jumps in
                // the touch stream.
                if (Math.abs(distanceX) > 50 && Math.abs(distanceY) > 50) {
                    return true;
                }
                // The step is added to the accumulated drag translation. This matrix is shared by
                // both drag targets, and enterSignetMode and loadScene clear it.
                workMatrix.postTranslate(-distanceX, -distanceY);
                workMatrix.getValues(matrixValues);
                float transX = matrixValues[2];
                float transY = matrixValues[5];
                LogUtil.logInfo("WorkBgView", "----------------------onScroll-----begin------------------------------------------");
                View view;
                if (mode == 8) {
                    view = signetView;
                } else {
                    view = workView;
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                LogUtil.logVerbose("WorkBgView", "onScroll: transX =" + transX
                        + " tranY = " + transY
                        + " lm= " + layoutParams.leftMargin
                        + " rm = " + layoutParams.rightMargin
                        + " tm = " + layoutParams.topMargin
                        + " bm = " + layoutParams.bottomMargin
                        + " maxW =  " + bgSize
                        + " IvTranX = " + view.getTranslationX()
                        + " IvTranY = " + view.getTranslationY());
                LogUtil.logDebug("WorkBgView", "onScroll: Iv mw = " + view.getMeasuredWidth()
                        + " Iv mh = " + view.getMeasuredHeight()
                        + " Iv w = " + view.getWidth()
                        + " Iv h = " + view.getHeight()
                        + " distanceX = " + distanceX
                        + " distanceY = " + distanceY);
                // Only the edge facing the direction of motion is checked. With bgSize 1000, a
                // half width of 100, leftMargin 300 and transX 150, the right edge reaches 550, 50
                // past 500, so transX goes back to 100.
                float halfW = view.getMeasuredWidth() / 2.0f;
                float totalXSkew;
                if (distanceX < 0) {
                    totalXSkew = layoutParams.leftMargin + layoutParams.rightMargin * -1 + transX;
                    float rightEdge = halfW + totalXSkew;
                    if (rightEdge > bgSize / 2.0f) {
                        transX -= rightEdge - bgSize / 2.0f;
                    }
                } else {
                    totalXSkew = layoutParams.leftMargin + layoutParams.rightMargin * -1 + transX;
                    float leftEdge = totalXSkew - halfW;
                    if (Math.abs(leftEdge) > bgSize / 2.0f) {
                        transX += Math.abs(leftEdge) - bgSize / 2.0f;
                    }
                }
                float halfH = view.getMeasuredHeight() / 2.0f;
                float totalYSkew;
                // Vertical clamp, done the same way: moving down checks the bottom edge and moving
                // up checks the top edge against half of bgSize.
                if (distanceY < 0) {
                    totalYSkew = layoutParams.topMargin + layoutParams.bottomMargin * -1 + transY;
                    float bottomEdge = Math.abs(totalYSkew) + halfH;
                    if (bottomEdge > bgSize / 2.0f) {
                        transY -= -bgSize / 2.0f + Math.abs(totalYSkew) + halfH;
                    }
                } else {
                    totalYSkew = layoutParams.topMargin + layoutParams.bottomMargin * -1 + transY;
                    float topEdge = totalYSkew - halfH;
                    if (Math.abs(topEdge) > bgSize / 2.0f) {
                        transY += -bgSize / 2.0f + Math.abs(topEdge);
                    }
                }
                // The clamped value is written back to the matrix, so the next step starts from
                // the edge instead of piling up past it.
                workMatrix.setTranslate(transX, transY);
                LogUtil.logInfo("WorkBgView", "onScroll: transX = " + transX
                        + " transY = " + transY
                        + " totalXSkew = " + totalXSkew
                        + " totalYSkew = " + totalYSkew);
                view.setTranslationX(transX);
                view.setTranslationY(transY);
                if (view instanceof SignetImageView) {
                    SignetImageView signet = (SignetImageView) view;
                    signet.setTransX(transX);
                    signet.setTransY(transY);
                } else if (view instanceof FrameCombineView) {
                    FrameCombineView frame = (FrameCombineView) view;
                    frame.setTransX(transX);
                    frame.setTransY(transY);
                }
                return true;
            }
            return false;
        }
        return true;
    }

    // ===== Signet Add/Update =====

    public boolean isSignetInFrame() {
        // Tests whether the stamp overlaps the artwork after removing its shadow strip. The shadow
        // widths are in frame bitmap pixels and are scaled to view pixels: a 40 px shadow on a
        // 1000 px bitmap shown 500 px wide is 20 px. The artwork rectangle is shrunk by that
        // amount on every side.
        if (signetView == null) return false;

        int[] frameScreenLoc = new int[2];
        workView.getLocationOnScreen(frameScreenLoc);

        int poShadowStartX = workView.getFrameBmpWidth();
        int poShadowStartY = workView.getFrameBmpHeight();
        int poShadowWidth = workView.getRightShadowWidth();
        int poShadowHeith = workView.getBottomShadowHeigh();

        int poShadowStartXReal = workView.getMeasuredWidth() * poShadowWidth / poShadowStartX;
        int poShadowStartYReal = workView.getMeasuredHeight() * poShadowHeith / poShadowStartY;

        // 容器相对本视图的偏移
        int xdiff = getMeasuredWidth() / 2 - bgContainer.getMeasuredWidth() / 2;
        int ydiff = getMeasuredHeight() / 2 - bgContainer.getMeasuredHeight() / 2;

        int poTranX = (int) workView.getTranslationX();
        int poTranY = (int) workView.getTranslationY();

        int poSignInMeaLeft = workView.getLeft() + poTranX + xdiff;
        int poSignInMeaRight = workView.getRight() + poTranX + xdiff;
        int poSignInMeaTop = workView.getTop() + poTranY + ydiff;
        int poSignInMeaBottom = workView.getBottom() + poTranY + ydiff;

        // Half sizes are built from halved edges, so the rectangle below is centered on the
        // artwork's center.
        int offsetWidth = (poSignInMeaRight / 2 - poSignInMeaLeft / 2);
        int offsetHeigh = (poSignInMeaBottom / 2 - poSignInMeaTop / 2);

        float cx = poSignInMeaLeft + (poSignInMeaRight - poSignInMeaLeft) / 2.0f;
        float cy = poSignInMeaTop + (poSignInMeaBottom - poSignInMeaTop) / 2.0f;

        RectF workViewRect = new RectF(cx - offsetWidth,
                cy - offsetHeigh,
                cx + offsetWidth,
                cy + offsetHeigh);

        // 去掉阴影后的作品区域
        RectF shadowRect = new RectF(workViewRect.left + poShadowStartXReal,
                workViewRect.top + poShadowStartYReal,
                workViewRect.right - poShadowStartXReal,
                workViewRect.bottom - poShadowStartYReal
        );

        // 计算签名在屏幕上的位置
        int signCtrX = (int) signetView.getTranslationX();
        int signCtrY = (int) signetView.getTranslationY();

        int signInMeaLeft = signetView.getLeft() + signCtrX + xdiff;
        int signInMeaRight = signetView.getRight() + signCtrX + xdiff;
        int signInMeaTop = signetView.getTop() + signCtrY + ydiff;

        // The stamp is square, so its width gives both half extents and the vertical center is
        // measured from its top.
        int offsetMeaWidth = (signInMeaRight - signInMeaLeft);
        int offsetSignCx = offsetMeaWidth / 2;
        int offsetSignCy = offsetSignCx;
        float newSignCx = signInMeaLeft + offsetSignCx;
        float newSignCy = signInMeaTop + offsetSignCx;

        RectF signetViewRect = new RectF(newSignCx - offsetSignCx,
                newSignCy - offsetSignCy,
                newSignCx + offsetSignCx,
                newSignCy + offsetSignCy);

        // The stamp rectangle is pulled in by half the handle width on the left, top and right and
        // pushed out by the same amount at the bottom, so the test uses the stamp body rather than
        // its handle margins.
        int signHalfOperWidth = signetView.getOperateWidth() / 2;

        // 图章Rect左、上、右三边向内收缩操作区宽度的一半，下边向外扩展同样距离
        RectF signetIntersectRect = new RectF(signetViewRect.left + signHalfOperWidth,
                signetViewRect.top + signHalfOperWidth,
                signetViewRect.right - signHalfOperWidth,
                signetViewRect.bottom + signHalfOperWidth);

        // RectF.intersect returns true for a non-empty overlap. It changes shadowRect in place,
        // which is a local rectangle.
        return shadowRect.intersect(signetIntersectRect);
    }



    /**
     * Creates the stamp view on first use: 200 x 200 px, centered in the container, and placed at
     * the artwork's bottom-right inside the card paper, shadow and frame edge. A check is then
     * posted for after layout. If the stamp already exists, only its data is replaced and its
     * handle visibility is kept.
     */
    public void addOrUpdateSignet() {
        if (currentSign == null) return;

        if (signetView == null) {
            // 首次创建图章 ImageView
            signetView = new SignetImageView(getContext());

            // 添加图章时需要重置容器缩放
            if (bgContainer.getScaleX() > 1) {
                // The placement below uses unscaled container coordinates, so a zoomed container
                // is first reset to scale 1.
                bgContainer.setScaleX(1f);
                bgContainer.setScaleY(1f);
            }

            FrameLayout.LayoutParams signetParamsTemp = null;
            // A newly created view has no parent, so this branch always starts with 200 x 200
            // params.
            if (signetView.getParent() == null) {
                // 新增父布局，样式需要设置
                signetParamsTemp = new FrameLayout.LayoutParams(200, 200);
            } else {
                signetParamsTemp = (FrameLayout.LayoutParams) signetView.getLayoutParams();
            }
            // With center gravity, the margins set below are offsets from the container center.
            signetParamsTemp.gravity = Gravity.CENTER;

            int poTranXStart = workView.getRight();
            int poTranYStart = workView.getBottom();
            int frameEdgeWidth = workView.getFrameEdgeWidth();
            int poShadowStartX = workView.getFrameBmpWidth();
            int poShadowStartY = workView.getFrameBmpHeight();
            int poShadowWidth = workView.getRightShadowWidth();
            int poShadowHeith = workView.getBottomShadowHeigh();
            int poOriginalWidth = workView.getCardPaperWidth();
            int poOriginalHeith = workView.getCardPaperHeigh();

            int tx = (int) workView.getTranslationX();
            int ty = (int) workView.getTranslationY();

            LogUtil.logDebug("WorkBgView", "addSignView frameViewR = " + poTranXStart
                    + " frameViewB = " + poTranYStart
            );

            // Insets in bitmap pixels (card paper, shadow and frame edge) are turned into view
            // pixels by the measured-to-bitmap ratio. With a measured height of 500, a bitmap
            // height of 1000 and insets of 60, 30 and 10, the stamp's bottom reference sits 50 px
            // above the artwork's bottom, plus the artwork's translation.
            float workWidth = workView.getMeasuredWidth();
            float edgeWidth = frameEdgeWidth * 1.0f;
            // 图章放在作品右下角（卡纸、阴影和边框以内）
            int poShadowY = poTranYStart - (int) (workView.getMeasuredHeight() * (poOriginalHeith + poShadowHeith + edgeWidth) / poShadowStartY)
                    + ty;

            // A centered child's right edge equals the container center plus half its width plus
            // its leftMargin. Subtracting this sum and adding half the handle width puts the stamp
            // body's right and bottom edges on the reference point, with the handles extending
            // past it.
            int bcw = bgContainer.getWidth() / 2 + signetParamsTemp.width / 2;
            int bch = bgContainer.getHeight() / 2 + signetParamsTemp.height / 2;

            int halfOpW = signetView.getOperateWidth() / 2;

            int poShadowX = poTranXStart - (int) (workWidth * (poOriginalWidth + poShadowWidth + edgeWidth) / poShadowStartX)
                    + tx;

            int xx = poShadowX - bcw + halfOpW;
            int yy = poShadowY - bch + halfOpW;

            signetParamsTemp.leftMargin = xx;
            signetParamsTemp.topMargin = yy;

            // Only the left and top origin margins are set. getSignetInfo and the pinch scaling
            // read them back.
            signetView.setOriginLeftMargin(xx);
            signetView.setOriginTopMargin(signetParamsTemp.topMargin);

            LogUtil.logDebug("WorkBgView", "addSignView leftMargin = " + signetParamsTemp.leftMargin
                    + " params.topMargin = " + signetParamsTemp.topMargin
            );

            if (signetView.getParent() == null) {
                bgContainer.addView(signetView, signetParamsTemp);
            } else {
                signetView.setLayoutParams(signetParamsTemp);
            }

            // 添加图章到 bgContainer 后需要等待布局稳定再检测
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The button is updated first, then checkSignetFit, which may zoom the
                    // container when the artwork is small and the stamp overlaps it.
                    updateSignetButtonVisibility();
                    checkSignetFit();
                }
            });
            // A new stamp starts with its handles showing, so the user can move or resize it right
            // away.
            signetView.setCropSign(currentSign);
            signetView.setDrawAssist(true);
        } else {
            // 已有图章，更新其数据
            signetView.setCropSign(currentSign);
            signetView.setDrawAssist(signetView.getAssistVisiable());
        }
    }

    /**
     * Applies only in scene mode. When the artwork's longer side covers less than 70% of the
     * container and the stamp overlaps it, the container zooms in and a zoom guide is requested
     * 500 ms later. Otherwise workState becomes 1, and the container scale is left unchanged.
     */
    public final void checkSignetFit() {
        if (cropType != 6) return;

        if (getFitRatio() < 0.7f && isSignetInFrame()) {
            // 作品在场景中过小，自动放大到 70%
            zoomToSignet();
            // 延迟 500ms 后显示图文提示
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() instanceof PhotoComposeActivity) {
                        ((PhotoComposeActivity) getContext()).showZoomGuide();
                    }
                }
            }, 500);
        } else {
            workState = 1;
        }
    }

    /**
     * Replaces the stamp data the same way setSignet does, keeping a custom label, but it neither
     * changes mode nor creates a view. It expects signetView to exist already and refreshes it in
     * place.
     */
    public void updateSignetSign(CropSignet signet) {
        // 记录原始签名
        String label = "";
        if (currentSign != null) {
            label = currentSign.getLabel();
        }

        currentSign = signet;

        if (!TextUtils.isEmpty(label) && !TextUtils.equals(label, "ArtCam") && !TextUtils.equals(label, "相框")) {
            currentSign.setLabel(label);
        } else {
            currentSign.setLabel("");
        }

        signetView.setCropSign(currentSign);
        signetView.refresh();
    }
}
