package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welravel.arframe.android.R;

import app.poster.model.AdjustmentBean;
import app.poster.model.SourceType;
import app.poster.model.PosterData;
import app.imaging.StampRenderer;
import app.guide.GuideImages;

/**
 * A square frame that shows a poster bitmap with the user's work image laid over one slot of the
 * poster. The work image can be dragged and pinch-scaled, and a dashed outline of the slot shows
 * while the user is touching.
 */
public class PosterView extends FrameLayout {
    public Handler handler = new Handler();
    public View rootView;
    public ImageView posterImageView;
    public ImageView coverImageView;
    public RotationImageView rotationImageView;

    public Matrix matrix;
    public float[] matrixValues;

    public Bitmap posterBitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    public String posterPath;
    public PosterData posterData;
    public DisplayMetrics displayMetrics;
    public boolean showOutline = false;
    public int maxX = 0;
    public int minX = 0;
    public int minY = 0;
    public int maxY = 0;
    public boolean scaling = false;
    public Paint outlinePaint;

    public float viewWidth = 0;
    public float viewHeight = 0;

    public float fitWidth = 0;
    public float fitHeight = 0;

    public PosterOutline outline;
    public int rotation = 0;
    public int padding = 4;
    public boolean skipFadeIn = false;

    public String workPath;

    public PosterView(@NonNull Context context) {
        super(context);
        init();
    }

    public PosterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to this view's onTouchEvent, so the child image views
        // never get touches directly.
        return true;
    }

    public PosterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_poster_view, this, true);
        posterImageView = rootView.findViewById(R.id.iv_poster);
        coverImageView = rootView.findViewById(R.id.iv_poster_cover);
        rotationImageView = rootView.findViewById(R.id.iv_poster_rotation);

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setPathEffect(new DashPathEffect(new float[]{12, 4}, 0));
        outlinePaint.setColor(Color.parseColor("#FF0FFAF4"));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3.0f);

        displayMetrics = getResources().getDisplayMetrics();

        matrix = new Matrix();
        matrix.setScale(1, 1);
        matrixValues = new float[9];
    }

    /**
     * Runs a 500 ms alpha fade. Fill-after keeps the final alpha. A fade-in makes the view VISIBLE
     * when it starts, and a fade-out sets it GONE when it ends.
     */
    public final void fadeImage(final boolean fadeIn, final ImageView view) {
        Animation animation;
        if (fadeIn) {
            animation = new AlphaAnimation(0, 1);
        } else {
            animation = new AlphaAnimation(1, 0);
        }
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (fadeIn) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!fadeIn) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * If a poster is already shown, it is copied to the cover view and faded out while the new
     * poster fades in. On the first load there is nothing to cross-fade, so the fade-in is skipped
     * too.
     */
    public void setPosterPath(PosterData data) {
        if (posterBitmap != null) {
            skipFadeIn = false;
            coverImageView.setImageBitmap(posterBitmap);
            coverImageView.setVisibility(VISIBLE);
            fadeImage(false, coverImageView);
        } else {
            skipFadeIn = true;
        }

        loadPoster(data);
    }

    public void setWorkPath(String path) {
        workPath = path;
        rotationImageView.setImageURI(Uri.parse(path));
    }

    /**
     * The offset is added to the stored center, and layoutPoster clamps the result to the drag
     * limits.
     */
    public void moveBy(float dx, float dy) {
        layoutPoster(centerX + dx, centerY + dy, rotationImageView.getWidth(), rotationImageView.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                event.findPointerIndex(activePointerId);
                // Raw screen coordinates are used, so the drag deltas do not depend on where this
                // view sits.
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();

                // Cancels a pending hide so the outline stays up during the touch. ACTION_UP
                // schedules the hide again for 3 s later.
                handler.removeCallbacks(hideOutlineTask);
                showOutline = true;
                break;

            case MotionEvent.ACTION_UP:
                scaling = false;
                handler.postDelayed(hideOutlineTask, 3000);
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                event.getPointerId(1);
                int pointerIndex = event.findPointerIndex(activePointerId);
                event.getX(pointerIndex);
                event.getY(pointerIndex);
                break;
            }

            case MotionEvent.ACTION_MOVE:
                // Only drag with a single finger while no scale gesture is running.
                if (event.getPointerCount() == 1 && !scaling) {
                    event.findPointerIndex(activePointerId);
                    float x = event.getRawX();
                    float y = event.getRawY();

                    moveBy(x - lastTouchX, y - lastTouchY);

                    lastTouchX = x;
                    lastTouchY = y;
                } else {
                    // Moves with several fingers, or any move while a scale is running, go to the
                    // scale detector. The detector only ever receives MOVE events from here.
                    mScaleDetector.onTouchEvent(event);
                }
                break;
        }
        // Redraws so dispatchDraw shows or hides the outline to match showOutline.
        invalidate();
        return true;
    }

    public Runnable hideOutlineTask = new Runnable() {
        @Override
        public void run() {
            showOutline = false;
            invalidate();
        }
    };

    // Measures the view as a square using the smaller of the two sizes.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int minSize = w > h ? h : w;
        minSize = MeasureSpec.makeMeasureSpec(minSize, MeasureSpec.EXACTLY);
        super.onMeasure(minSize, minSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The outline needs a measured size. If the task posted by loadPoster ran too early, the
        // outline is built on the first draw after measuring, and the work image is loaded with
        // it.
        if (outline == null) {
            computeOutline();
            loadWorkImage();
        }

        if (outline == null || posterBitmap == null || !showOutline || outline.path == null || outline.bounds == null)
            return;

        outlinePaint.setColor(Color.parseColor("#FF0FFAF4"));
        canvas.drawPath(outline.path, outlinePaint);
    }

    public int centerX;
    public int centerY;

    public GuideImages getCombineData() {
        GuideImages data = new GuideImages();
        data.background = posterBitmap;

        Bitmap pic = ((BitmapDrawable) rotationImageView.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Converts from view pixels to the 2000-unit poster space. With a 1000 px image view and a
        // 300 px overlay, the overlay becomes 600 units wide, and a center of 500 becomes a
        // location of 1000.
        pic = Bitmap.createScaledBitmap(pic, (int) (viewWidth * 2000 / posterImageView.getMeasuredWidth()), (int) (viewHeight * 2000 / posterImageView.getMeasuredHeight()), true);
        // On screen the colour adjustment exists only as a layer paint, so it is baked into the
        // exported bitmap here.
        pic = StampRenderer.adjustBitmap(pic, StampRenderer.copyAdjust(posterData.adjustment));
        // Turned as the photo is on screen; overlayCentered keeps its middle at the location.
        pic = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), matrix, true);

        data.overlay = pic;

        data.location[0] = (int) (1.0f * centerX * 2000 / posterImageView.getMeasuredWidth());
        data.location[1] = (int) (1.0f * centerY * 2000 / posterImageView.getMeasuredHeight());

        return data;
    }

    /**
     * Only one axis is stretched: mode 1 scales the width, mode 2 the height, and any other mode
     * keeps the bitmap size.
     */
    public int[] getNewWH() {
        int[] result = new int[2];

        int newWidth = bitmapWidth;
        int newHeight = bitmapHeight;

        if (fitMode > 0 && fitMode == 1) {
            newWidth = (int) (bitmapWidth * scale);
        } else if (fitMode > 0 && fitMode == 2) {
            newHeight = (int) (bitmapHeight * scale);
        }

        result[0] = newWidth;
        result[1] = newHeight;
        return result;
    }

    public int fitMode;
    public float scale;

    /**
     * Does nothing until computeOutline has set outline.bounds, which needs a measured view and
     * posterData with at least one position entry. Each loadPoster calls it again, and so does
     * dispatchDraw while there is no outline.
     */
    public final void loadWorkImage() {
        if (outline == null || outline.bounds == null) {
            return;
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        int minSize = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;

        Bitmap pic = BitmapFactory.decodeFile(workPath);
        PosterData.PosterPosition pp = posterData.positionDetails.get(0);

        // The image is stretched before fitting, so the aspect ratio used below is the ratio of
        // the stretched image.
        pic = scaleBitmap(pic, pp.userPicZipStyle, pp.userPicZipRate);

        float maxWidth = outline.bounds.width();
        float maxHeight = outline.bounds.height();

        float aspectRatio = 1.0f * pic.getWidth() / pic.getHeight();

        float fittedWidth;
        float fittedHeight;
        // Cover-fit: the image is grown until it covers the slot bounds plus padding. For 400x300
        // bounds and a 2:1 image, the first pass gives 404x202. The height is still below 300, so
        // the second check gives 600x304.
        if (aspectRatio > 1) {
            fittedWidth = maxWidth + padding;
            fittedHeight = fittedWidth / aspectRatio;
        } else {
            fittedHeight = maxHeight + padding;
            fittedWidth = maxHeight * aspectRatio;
        }

        if (fittedWidth < maxWidth) {
            fittedWidth = maxWidth + padding;
            fittedHeight = fittedWidth / aspectRatio;
        } else if (fittedHeight < maxHeight) {
            fittedHeight = maxHeight + padding;
            fittedWidth = maxHeight * aspectRatio;
        }


        fitWidth = fittedWidth;
        fitHeight = fittedHeight;

        // Resets the pinch scale for the new image, because onScale reads the accumulated scale
        // back from the matrix.
        matrix = new Matrix();
        matrix.setScale(1, 1);
        matrixValues = new float[9];

        rotationImageView.setScaleX(1);
        rotationImageView.setScaleY(1);

        setRotationBitmap((int) fittedWidth, (int) fittedHeight, pic);
        // Must run after fitWidth and fitHeight are set, because the drag limits are derived from
        // them.
        setViewSize((int) fittedWidth, (int) fittedHeight);

        layoutPoster(centerX, centerY, fittedWidth, fittedHeight);

        // The adjustment is copied into a new bean and applied through a software layer paint. The
        // bitmap pixels are not changed.
        if (posterData.adjustment != null) {
            AdjustmentBean adjust = new AdjustmentBean();
            adjust.brightness = posterData.adjustment.brightness;
            adjust.colorTemperature = posterData.adjustment.colorTemperature;
            adjust.contrastHue = posterData.adjustment.contrastHue;
            adjust.contrastRatio = posterData.adjustment.contrastRatio;
            adjust.saturation = posterData.adjustment.saturation;
            adjust.sharpening = posterData.adjustment.sharpening;

            Paint paint = StampRenderer.createAdjustPaint(adjust);

            rotationImageView.setLayerType(LAYER_TYPE_SOFTWARE, paint);
            rotationImageView.invalidate();
        }
        // The stored angle is negated before it is applied to the view.
        rotation = -pp.userPicRotateAngle;
        rotationImageView.setRotation(rotation);
        rotationImageView.setVisibility(VISIBLE);
    }

    /**
     * Mode 1 scales only the width and mode 2 only the height. For example, 1000x800 with mode 1
     * and scale 0.5 becomes 500x800. Other modes return pic unchanged.
     */
    public final Bitmap scaleBitmap(Bitmap pic, int fitMode, float scale) {
        if (fitMode == 1) {
            int newWidth = (int) (pic.getWidth() * scale);
            pic = Bitmap.createScaledBitmap(pic, newWidth, pic.getHeight(), true);
        } else if (fitMode == 2) {
            int newHeight = (int) (pic.getHeight() * scale);
            pic = Bitmap.createScaledBitmap(pic, pic.getWidth(), newHeight, true);
        }
        return pic;
    }

    public final void setRotationBitmap(int width, int height, Bitmap pic) {
        if (pic == null) {
            // With no bitmap given, the view's current drawable is rescaled, so that drawable must
            // be a BitmapDrawable.
            pic = ((BitmapDrawable) rotationImageView.getDrawable()).getBitmap();
        }

        pic = Bitmap.createScaledBitmap(pic, width, height, true);

        rotationImageView.setImageBitmap(pic);
    }


    public final void loadPoster(PosterData poster) {
        posterData = poster;
        posterPath = poster.localPath;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Remote posters decode at half width and half height, while resource thumbnails decode at
        // full size. bitmapWidth and bitmapHeight hold the decoded size.
        options.inSampleSize = 2;

        if (poster.fromType == SourceType.REMOTE) {
            posterBitmap = BitmapFactory.decodeFile(posterPath, options);
        } else {
            posterBitmap = BitmapFactory.decodeResource(getResources(), poster.localThumbnailId);
        }

        // If decoding fails, the previous bitmap, size and image stay in place.
        if (posterBitmap != null) {
            bitmapWidth = posterBitmap.getWidth();
            bitmapHeight = posterBitmap.getHeight();

            posterImageView.setImageBitmap(posterBitmap);
        }


        if (!skipFadeIn) {
            fadeImage(true, posterImageView);
        }

        // Posted so the outline is computed after layout has had a chance to size the view.
        // computeOutline returns early while the size is zero, and dispatchDraw tries again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                computeOutline();
                loadWorkImage();

                requestLayout();
            }
        });

    }

    public float lastTouchX;
    public float lastTouchY;

    // The active pointer is the one currently moving our object.
    public int activePointerId;


    public final void setViewSize(int w, int h) {
        // Limits are recomputed only when the width changes. With bounds left 100 and width 400,
        // and fitWidth = w = 604, the limits are minX -504 and maxX 500.
        if (w != viewWidth) {
            viewWidth = w;
            viewHeight = h;

            int diffHalfWidth = (int) ((fitWidth - viewWidth) / 2);
            int diffHalfHeight = (int) ((fitHeight - viewHeight) / 2);

            minX = (int) (outline.bounds.left - fitWidth + diffHalfWidth);
            maxX = minX + w + outline.bounds.width();

            minY = (int) (outline.bounds.top - fitHeight + diffHalfHeight);
            maxY = minY + h + outline.bounds.height();
        }
    }

    public ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            //  关键代码 控制了缩放尺寸变化。ScaleFactor > 1放大，ScaleFactor < 1缩小
            float ScaleFactor = detector.getScaleFactor();
            scaling = true;

            // Don't let the object get too small or too large.


            matrix.postScale(ScaleFactor, ScaleFactor);
            matrix.getValues(matrixValues);
            float scaleX = matrixValues[Matrix.MSCALE_X];

            // The shown scale is kept within 0.25 to 4 times the fit size. The matrix keeps the
            // unclamped value.
            if (scaleX > 4) {
                scaleX = 4;
            } else if (scaleX < 0.25f) {
                scaleX = 0.25f;
            }


            rotationImageView.setScaleX(scaleX);
            rotationImageView.setScaleY(scaleX);

            // The drag limits follow the scaled size.
            int newWidth = (int) (fitWidth * scaleX);
            int newHeight = (int) (fitHeight * scaleX);
            setViewSize(newWidth, newHeight);

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    });

    /**
     * Returns while the view is unmeasured. Once measured, an outline object always exists, even
     * if missing data leaves its path and bounds null, so dispatchDraw stops retrying.
     */
    public final void computeOutline() {

        int viewHeight = getMeasuredHeight();
        int viewWidth = getMeasuredWidth();

        if (viewHeight == 0 || viewWidth == 0) {
            return;
        }

        outline = new PosterOutline();


        if (posterData == null) {
            return;
        }
        if (posterData.positionDetails == null || posterData.positionDetails.size() == 0) {
            return;
        }

        PosterData.PosterPosition pp = posterData.positionDetails.get(0);

        // Corner coordinates are given in a 2000-unit space relative to the view width.
        Point topLeft = outline.topLeft = new Point();
        // Y also scales by the width, which matches the height only because onMeasure makes the
        // view square. For example, with a 1000 px view, 500 units map to 250 px.
        topLeft.x = (int) (1.0f * pp.leftUpXCoordinate * viewWidth / 2000);
        topLeft.y = (int) (1.0f * pp.leftUpYCoordinate * viewWidth / 2000);

        Point topRight = outline.topRight = new Point();
        topRight.x = (int) (1.0f * pp.leftDownXCoordinate * viewWidth / 2000);
        topRight.y = (int) (1.0f * pp.leftDownYCoordinate * viewWidth / 2000);

        Point bottomRight = outline.bottomRight = new Point();
        bottomRight.x = (int) (1.0f * pp.rightUpXCoordinate * viewWidth / 2000);
        bottomRight.y = (int) (1.0f * pp.rightUpYCoordinate * viewWidth / 2000);

        Point bottomLeft = outline.bottomLeft = new Point();
        bottomLeft.x = (int) (1.0f * pp.rightDownXCoordinate * viewWidth / 2000);
        bottomLeft.y = (int) (1.0f * pp.rightDownYCoordinate * viewWidth / 2000);

        outline.path = new Path();

        outline.path.reset();
        outline.path.moveTo(topLeft.x, topLeft.y);
        outline.path.lineTo(bottomRight.x, bottomRight.y);
        outline.path.lineTo(bottomLeft.x, bottomLeft.y);
        outline.path.lineTo(topRight.x, topRight.y);
        outline.path.lineTo(topLeft.x, topLeft.y);

        // Axis-aligned box around the corners. Halving is integer, so an odd size loses a pixel:
        // px 101 and maxRight 300 give centerX 200 and bounds 101..299.
        int px = topRight.x < topLeft.x ? topRight.x : topLeft.x;
        int py = topLeft.y < bottomRight.y ? topLeft.y : bottomRight.y;

        int maxRight = bottomRight.x > bottomLeft.x ? bottomRight.x : bottomLeft.x;
        int maxBottom = topRight.y > bottomLeft.y ? topRight.y : bottomLeft.y;

        int width = maxRight - px;
        int height = maxBottom - py;

        centerX = width / 2 + px;
        centerY = height / 2 + py;

        outline.bounds = new Rect();
        outline.bounds.left = centerX - width / 2;
        outline.bounds.right = centerX + width / 2;

        outline.bounds.top = centerY - height / 2;
        outline.bounds.bottom = centerY + height / 2;

        fitMode = pp.userPicZipStyle;
        scale = pp.userPicZipRate;

        int[] newWH = getNewWH();
        int newWidth = newWH[0];
        int newHeight = newWH[1];
    }

    /**
     * Clamps the image's top-left corner to the drag limits. On a clamped axis the stored center
     * keeps its old value, so dragging stops at the edge. The right margin is measured from the
     * display width, and the bottom margin from this view's height.
     */
    public final void layoutPoster(float cx, float cy, float width, float height) {
        int displayWidth = displayMetrics.widthPixels;

        boolean fixedX = false;
        boolean fixedY = false;

        int left = (int) (cx - width / 2);
        if (left < minX) {
            fixedX = true;
            left = minX;
        }
        if (left > maxX) {
            fixedX = true;
            left = maxX;
        }

        int top = (int) (cy - height / 2);
        if (top < minY) {
            fixedY = true;
            top = minY;
        }
        if (top > maxY) {
            fixedY = true;
            top = maxY;
        }

        if (!fixedX) {
            centerX = (int) cx;
        }
        if (!fixedY) {
            centerY = (int) cy;
        }

        int right = (int) (displayWidth - left - width);
        int bottom = (int) (getMeasuredHeight() - top - height);

        MarginLayoutParams layoutParams = (MarginLayoutParams) rotationImageView.getLayoutParams();

        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;

        rotationImageView.setLayoutParams(layoutParams);
    }

    public static class PosterOutline {
        public Point topLeft;
        public Point topRight;
        public Point bottomRight;
        public Point bottomLeft;
        public Rect bounds;
        public Path path;
    }

}
