/*
 * Animates up to four round photo bubbles, each a photo drawable inside a ring drawable, that rise
 * from the bottom, drift sideways, grow and shrink, and get a fresh photo when they leave the top.
 * Construction builds the bubbles and draws photos from a random pool. The first onMeasure works
 * out the screen limits and speed from the display metrics and places every bubble. Each onDraw
 * then moves every bubble by one frame and schedules the next redraw until stopped is set. A short
 * tap that starts on a bubble is reported to the registered RippleClickListener.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.activities.MainActivity;

import app.imaging.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public class RippleView extends View {

    public ArrayList<Ripple> ripples;
    public Random random;
    public int leftLimit;
    public int topLimit;
    public int bottomLimit;
    public int maxRippleWidth;
    public int speed;
    public boolean initialized;
    public float speedFactor;
    public DisplayMetrics displayMetrics;
    public int step;
    public int moveStep;
    public int redrawDelay;
    public boolean stopped;

    public ArrayList<Integer> resIds = new ArrayList<Integer>();

    public RippleView(Context context) {
        super(context);

        // getMeasuredHeight() is still 0 before the first measure pass, so bottomLimit starts at
        // -300 here; onMeasure replaces it before any drawing uses it.
        int height = this.getMeasuredHeight();

        ripples = new ArrayList<Ripple>();
        random = new Random();
        bottomLimit = this.getMeasuredHeight() - 300;
        speedFactor = 2.0f;
        // Integer truncation fixes the per-frame vertical step: 5.0 / 2 * 1.3 = 3.25, which
        // truncates to 3 px. moveStep works out as 6.0 / 2 * 1.3 ≈ 3.9, which truncates to 3 px.
        step = (int) ((5.0 / ((float) 2)) * 1.3f);

        moveStep = (int) ((6.0 / ((float) 2)) * 1.3f);

        // The frame delay is 24 / 2 = 12 ms between scheduled redraws.
        redrawDelay = (int) (24.0 / ((float) 2));
        // initRipples reads the photo pool. That pool's field initializer has already run, because
        // Java runs field initializers before the constructor body.
        initRipples();

    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int height = this.getMeasuredHeight();

        ripples = new ArrayList<Ripple>();
        random = new Random();
        bottomLimit = this.getMeasuredHeight() - 300;
        speedFactor = 2.0f;
        step = (int) ((5.0 / ((float) 2)) * 1.3f);

        moveStep = (int) ((6.0 / ((float) 2)) * 1.3f);

        redrawDelay = (int) (24.0 / ((float) 2));
        initRipples();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int height = this.getMeasuredHeight();

        ripples = new ArrayList<Ripple>();
        random = new Random();
        bottomLimit = this.getMeasuredHeight() - 300;
        speedFactor = 2.0f;
        step = (int) ((5.0 / ((float) 2)) * 1.3f);

        moveStep = (int) ((6.0 / ((float) 2)) * 1.3f);

        redrawDelay = (int) (24.0 / ((float) 2));
        initRipples();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Anti-aliasing and bitmap filtering are turned on so the scaled photos and rings draw
        // with smooth edges.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        drawRipples(canvas);

    }

    /**
     * Draws every bubble, and each draw call also advances that bubble's position and size. Unless
     * stopped is set, it then posts the next invalidate, which keeps the animation loop running.
     */
    public void drawRipples(Canvas canvas) {
        for (Ripple ripple : ripples) {
            ripple.draw(canvas);
        }

        if (!stopped) {
            this.postInvalidateDelayed(redrawDelay);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The limits come from the display size, not the view size. On a 1080x1920 display this
        // gives bottomLimit 1620, leftLimit 270, topLimit 640 and maxRippleWidth 670.
        bottomLimit = displayMetrics.heightPixels - 300;
        leftLimit = (int) (displayMetrics.widthPixels / 4.0f);
        topLimit = (int) (displayMetrics.heightPixels / 3.0f);
        maxRippleWidth = displayMetrics.widthPixels * 2 / 3 - 50;

        int a = maxRippleWidth - getRippleWidth(1);
        // Speed is the growth headroom spread over the frames. On a 1080-px-wide view, a = 670 -
        // 180 = 490 and 1620 / 24 = 67. Then 490 / 67 = 7, and 7 / 5 = 1 with integer division.
        speed = a / (bottomLimit / 24) / 5;
        // Initial placement happens only on the first measure pass, so later layouts do not move
        // bubbles that are already animating.
        if (!initialized) {
            for (Ripple ripple : ripples) {

                ripple.calculateInitStatus();
            }

            initialized = true;
        }
    }

    /**
     * Status 1 gives a width of a sixth of the view, 2 a quarter, 3 three fifths, and 4, 5, 6 and
     * any other value a fifth. For a 1080-px view these are 180, 270, 648 and 216.
     */
    public int getRippleWidth(int status) {
        float width;
        if (status == 1) {
            width = this.getMeasuredWidth() / 6f;
        } else if (status == 2) {
            width = this.getMeasuredWidth() / 4f;
        } else if (status == 3) {
            width = 3 * this.getMeasuredWidth() / 5f;
        } else {
            width = this.getMeasuredWidth() / 5f;
        }

        return (int) width;
    }

    public void initRipples() {
        // The four entries only set how many bubbles the loop below creates; it never reads their
        // values.
        resIds.add(R.mipmap.ripple_photo_1);
        resIds.add(R.mipmap.ripple_photo_1);
        resIds.add(R.mipmap.ripple_photo_1);
        resIds.add(R.mipmap.ripple_photo_1);

        // displayMetrics is stored here because onMeasure and Ripple.draw read it later.
        displayMetrics = getResources().getDisplayMetrics();
        loadPhotos();

        if (ripples.size() != 0) {
            ripples.clear();
        }

        for (int i = 0; i < resIds.size(); i++) {
            if (i < 4) {        // max 4 ripple
                // Bubbles get statuses 1 to 4, which pick their starting size and position in
                // calculateInitStatus. Each one takes a distinct photo out of the pool.
                Ripple ripple = new Ripple(i + 1);
                ripple.photo = getRipplePhotoId();
                ripple.photoDrawable = getResources().getDrawable(ripple.photo.resId);

                ripple.ringDrawable = getResources().getDrawable(R.mipmap.ripple_ring);

                ripples.add(ripple);
            }
        }

    }


    /**
     * 用户点击到一个气泡上
     */
    public void handleRelease(MotionEvent event) {
        // The press duration runs from the ACTION_DOWN timestamp to this release.
        long time = System.currentTimeMillis() - downTime;

        if (null == pressedRipple) {
            return;
        }

        float dx = upX - downX;
        float dy = upY - downY;

        // 判断是否模拟用户点击
        if (Math.abs(dx) < 10 && Math.abs(dy) < 10 && time < 200) {
            this.notifyClick();
        }
    }

    /**
     * 通知监听器，点击了一个气泡
     */
    public void notifyClick() {
        if (null != clickListener) {
            // It passes the bubble found at ACTION_DOWN, not one looked up at the release point.
            clickListener.onRippleClick(pressedRipple);
        }
    }

    public interface RippleClickListener {
        void onRippleClick(Ripple ripple);
    }

    public RippleClickListener clickListener;

    public void setRipplClickListener(RippleClickListener listener) {
        this.clickListener = listener;
    }

    public float downY, downX;
    public float upY, upX;
    public long downTime;
    public Ripple pressedRipple;

    /**
     * A value of 1 means a press is being tracked as a possible bubble click; -1 means the current
     * gesture is ignored.
     */
    public int touchState = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Activity需要先处理此次触摸时不响应气泡点击
        if (getContext() instanceof MainActivity && ((MainActivity) getContext()).closeRippleTipIfShowing()) {
            // When MainActivity reports it closed a tip, the touch is consumed by that instead and
            // never reaches the bubbles.
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                pressedRipple = null;

                downX = event.getX();
                downY = event.getY();

                // Presses within the top 300 px are never treated as bubble taps.
                if (downY < 300) {
                    touchState = -1;
                }
                lastX = downX;
                lastY = downY;
                downTime = System.currentTimeMillis();
                pressedRipple = findRippleAt(event);
                if (null == pressedRipple) {
                    // Returning false for ACTION_DOWN means Android stops delivering the rest of
                    // this gesture to the view.
                    touchState = -1;
                }
                break;

            case MotionEvent.ACTION_UP:     // 抬起
                upX = event.getX();
                upY = event.getY();

                if (touchState == 1) {
                    this.handleRelease(event);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // lastX/lastY are only set on ACTION_DOWN, so a move resets the release point to
                // the press point until ACTION_UP overwrites it.
                upX = lastX;
                upY = lastY;
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels click tracking; the case then falls through to the
                // shared break.
                touchState = -1;
            case MotionEvent.ACTION_POINTER_UP:

                break;
            default:
                break;
        }

        // Returning true keeps the framework sending the gesture's later events here.
        if (touchState == 1) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * 查找到被点击的气泡
     *
     * @param event 用户点击事件
     * @return 点击到的Ripple 或者null
     */
    public Ripple findRippleAt(MotionEvent event) {
        Ripple ripple = null;

        float x = event.getX();
        float y = event.getY();

        ArrayList<Ripple> candidates = new ArrayList<Ripple>();       // 候选的气泡
        for (Ripple item : ripples) {
            // The hit test uses the photo bounds set during the last frame, not the ring bounds.
            if (item.photoDrawable.getBounds().contains((int) x, (int) y)) {
                candidates.add(item);
            }
        }

        // 如果有最近的两个气泡重叠, 找到距离点击点更近的
        if (candidates.size() > 0) {
            // Only the first two overlapping candidates are compared. For example, centre
            // distances of 40 and 25 px select the second; a tie keeps the first.
            if (candidates.size() > 1) {
                Rect bounds1 = candidates.get(0).photoDrawable.getBounds();
                Rect bounds2 = candidates.get(1).photoDrawable.getBounds();
                float dx1 = bounds1.centerX() - x;
                float dy1 = bounds1.centerY() - y;

                float dx2 = bounds2.centerX() - x;
                float dy2 = bounds2.centerY() - y;

                int dis1 = (int) Math.sqrt(dx1 * dx1 + dy1 * dy1);
                int dis2 = (int) Math.sqrt(dx2 * dx2 + dy2 * dy2);

                if (dis1 > dis2) {
                    ripple = candidates.get(1);
                } else {
                    ripple = candidates.get(0);
                }
            } else {
                ripple = candidates.get(0);
            }
        }
        return ripple;
    }

    // 气泡
    public class Ripple {
        /**
         * Statuses 1 to 4 are starting slots; 5 and 6 are the recycled forms. Status 4 and 6
         * bubbles move in the left band from 0 to leftLimit.
         */
        public int status;
        public float centerY;
        public float centerX;
        public float left;
        public float top;
        public float bottom;
        public float width;
        public Drawable photoDrawable;
        public Drawable ringDrawable;
        /**
         * A sizeFlag of 0 means growing and 1 means at full size or shrinking.
         */
        public int sizeFlag;

        /**
         * Direction 1 moves left and 2 moves right.
         */
        public int direction;

        public RipplePhoto photo;

        public int step;

        public Ripple(int status) {
            this.status = status;
            this.step = RippleView.this.step;
            sizeFlag = 0;
        }

        public void calculateInitStatus() {
            if (status == 1) {
                width = getRippleWidth(status);
                // Random.nextInt(n) returns 0 to n-1 and throws if n is not positive. With
                // leftLimit 270 and width 180, the bound is 341 to 360, so left falls between 270
                // and 629.
                left = random.nextInt((int) ((leftLimit * 2 - width) - random.nextInt(20))) + leftLimit;
                bottom = getMeasuredHeight();
                top = getMeasuredHeight() - width;
                centerY = bottom - width / 2;
                centerX = left + width / 2;
            } else if (status == 2) {
                width = getRippleWidth(status);
                left = random.nextInt((int) ((leftLimit * 2 - width) - random.nextInt(20))) + leftLimit;
                bottom = getMeasuredHeight() - width * 1.8f;
                top = bottom - width;
                centerY = bottom - width / 2;
                centerX = left + width / 2;
            } else if (status == 3) {
                width = getRippleWidth(status);
                // The large status-3 bubble gets a horizontal range three leftLimits wide instead
                // of two. Its bottom sits just below topLimit, so it starts high on the screen.
                left = random.nextInt((int) ((leftLimit * 3 - width) - random.nextInt(20))) + leftLimit;
                bottom = topLimit + width / 3;
                top = bottom - width;
                centerY = bottom - width / 2;
                centerX = left + width / 2;
            } else if (status == 4) {
                width = getRippleWidth(status);
                // Status 4 and 6 bubbles start within the left band and need leftLimit > width;
                // with 270 > 216 on a 1080-px display this holds.
                left = random.nextInt((int) (leftLimit - width));
                bottom = getMeasuredHeight() - width;
                // No centre is set because the status 4/6 branch of draw works from left and
                // bottom directly.
                top = bottom - width;

            } else if (status == 5) {
                width = getRippleWidth(status);
                left = random.nextInt((int) ((leftLimit * 2 - width) - random.nextInt(20))) + leftLimit;
                // Recycled bubbles start partly or fully below the view so they rise back into
                // sight, and they take a new photo from the pool.
                bottom = getMeasuredHeight() + width * 0.5f;
                top = bottom - width;
                centerY = bottom - width / 2;
                centerX = left + width / 2;
                photo = getRipplePhotoId();
                photoDrawable = getContext().getDrawable(photo.resId);
            } else if (status == 6) {
                width = getRippleWidth(status);
                left = random.nextInt((int) (leftLimit - width));
                bottom = getMeasuredHeight() + width;
                top = bottom - width;

                photo = getRipplePhotoId();
                photoDrawable = getContext().getDrawable(photo.resId);
            }

            LogUtil.logInfo("ripple_hq", "caculateInitStatus: width = " + width + " lefet = " + left + " top " + top
                    + " status = " + status + " mMaxRippleWidth = " + getMaxRippleWidth());

            // A bubble starting in the left half drifts right first, and one in the right half
            // drifts left.
            if (left < getMeasuredWidth() / 2) {
                direction = 2;
            } else {
                direction = 1;
            }


            // Bubbles created at or above the maximum width start out shrinking.
            if (width < getMaxRippleWidth()) {
                sizeFlag = 0;
            } else {
                sizeFlag = 1;
            }
        }


        public void draw(Canvas canvas) {

            if (status == 4 || status == 6) {
                // Left-band bubbles grow only up to a third of maxRippleWidth. After that the
                // shrink line multiplies by 0, so their width stays constant.
                if (width < getMaxRippleWidth() / 3.0f && sizeFlag == 0) {
                    // The growth factor rises as the bubble climbs. With bottomLimit 1620, bottom
                    // 1000 and height 1920, r = 620 / 960 ≈ 0.65, so the width grows by 1 * 1.65 *
                    // 0.5 ≈ 0.82 px per frame. Above r = 1.5 the factor is capped.
                    float r = (bottomLimit - bottom) / (displayMetrics.heightPixels / 2.0f);
                    if (r > 1) {
                        if (r > 1.5f) {
                            r = 1.5f;
                        }

                        width = width + speed * (1 + r) * 0.5f;
                    } else {
                        width = width + speed * (1 + r) * 0.5f;
                    }
                } else if (sizeFlag == 1) {
                    width = width - speed / speedFactor * 0f;
                } else {
                    sizeFlag = 1;
                }

                if (direction == 1) {
                    if (left - getMoveStep() < 0) {
                        direction = 2;
                        // Left-band bubbles drift a tenth of moveStep per frame (0.3 px) and
                        // bounce between 0 and leftLimit.
                        left = left + getMoveStep() / 10.0f;
                    } else {
                        left = left - getMoveStep() / 10.0f;
                    }
                } else {
                    if (left + getMoveStep() + width > leftLimit) {
                        direction = 1;
                        left = left - getMoveStep() / 10.0f;
                    } else {
                        left = left + getMoveStep() / 10.0f;
                    }
                }

                // Left-band bubbles rise at half the normal step, 1.5 px per frame.
                bottom = bottom - step / 2.0f;
                ringDrawable.setBounds((int) left, (int) (bottom - width), (int) (left + width), (int) bottom);

                // width / √2 is the side of the square that fits inside the ring's circle, less a
                // tenth as margin. For width 200: 141.4 - 20 = 121.4, which truncates to 121, and
                // lr = 79 / 2 = 39.5, so the photo is inset 39.5 px on each side.
                double scale = (int) (width / Math.sqrt(2) - width / 10);
                float lr = (int) (width - scale) / 2.0f;
                photoDrawable.setBounds((int) (left + lr), (int) (bottom - width + lr), (int) (left + width - lr),
                        (int) (bottom - lr));

                photoDrawable.draw(canvas);
                ringDrawable.draw(canvas);
            } else {
                if (width < getMaxRippleWidth() && sizeFlag == 0) {
                    float r = (bottomLimit - bottom) / (displayMetrics.heightPixels / 2.0f);
                    if (r > 1) {
                        if (r > 1.5f) {
                            r = 1.5f;
                        }

                        // With speedFactor 2 the divisor is 1, so these bubbles grow by speed * (1
                        // + r) per frame and later shrink by speed per frame.
                        width = width + speed * (1 + r) / (speedFactor * 0.5f);
                    } else {
                        width = width + speed * (1 + r) / (speedFactor * 0.5f);
                    }
                } else if (sizeFlag == 1) {
                    width = width - speed / (speedFactor * 0.5f);
                } else {
                    sizeFlag = 1;
                }


                if (direction == 1) {
                    if (sizeFlag == 0) {
                        // While growing, the left edge bounces off leftLimit; once shrinking, it
                        // may travel to 0. The right edge always bounces at four leftLimits, which
                        // is the display width.
                        if (centerX - width / 2 - getMoveStep() < getLeftLimit()) {
                            direction = 2;
                            centerX = centerX + getMoveStep();
                        } else {
                            centerX = centerX - getMoveStep();
                        }
                    } else if (centerX - width / 2 - getMoveStep() < 0) {
                        direction = 2;
                        centerX = centerX + getMoveStep();
                    } else {
                        centerX = centerX - getMoveStep();
                    }


                } else {
                    if (centerX + getMoveStep() + width / 2 > getLeftLimit() * 4) {
                        direction = 1;
                        centerX = centerX - getMoveStep();
                    } else {
                        centerX = centerX + getMoveStep();
                    }
                }

                // The centre moves and left/bottom are rebuilt from it, so the size change stays
                // centred on the bubble.
                centerY = centerY - step;
                left = centerX - width / 2;
                bottom = centerY + width / 2;
                ringDrawable.setBounds((int) left, (int) (bottom - width), (int) (left + width), (int) bottom);

                double scale = (int) (width / Math.sqrt(2) - width / 10);
                float lr = (int) (width - scale) / 2.0f;

                photoDrawable.setBounds((int) (left + lr), (int) (bottom - width + lr), (int) (left + width - lr),
                        (int) (bottom - lr));

                photoDrawable.draw(canvas);
                ringDrawable.draw(canvas);
            }


            // Once the ring's bottom edge passes the top, the bubble is recycled as status 6 in
            // the left band or status 5 otherwise. Its photo goes back to the pool before a new
            // one is drawn, so the same photo can come back.
            if (bottom <= 0) {
                if (status == 4 || status == 6) {
                    status = 6;
                } else {
                    status = 5;
                }
                photoPool.add(photo);
                calculateInitStatus();
            }
        }
    }


    public void loadPhotos() {
        // The pool is cleared only when it holds more than 13 entries. A pool holding 1 to 13
        // keeps them, and 13 more are appended, so a photo can appear twice.
        if (photoPool.size() > 13) {
            photoPool.clear();
        }

        for (int i = 0; i < 13; i++) {
            RipplePhoto photo = new RipplePhoto();
            // getIdentifier looks up the mipmap by name, ripple_photo_1 to ripple_photo_13, and
            // yields 0 if no such resource exists.
            photo.resId = getResources().getIdentifier("ripple_photo_" + (i + 1), "mipmap", getContext()
                    .getPackageName());
            int biZhangResId = getResources().getIdentifier("ripple_share_" + (i + 1), "mipmap", getContext()
                    .getPackageName());
            photoPool.add(photo);
        }
    }

    public LinkedList<RipplePhoto> photoPool = new LinkedList<RipplePhoto>();

    /**
     * 获取照片的drawableid
     */
    public RipplePhoto getRipplePhotoId() {
        // A removed photo cannot be handed out again until it is added back. When the pool is
        // empty, it is refilled with all 13 photos.
        int size = photoPool.size();
        if (size == 0) {
            loadPhotos();
            size = photoPool.size();
        }

        int index = random.nextInt(size);
        RipplePhoto id = photoPool.get(index);

        photoPool.remove(index);
        return id;
    }

    /**
     * Holds the drawable resource id of one bubble photo.
     */
    public static class RipplePhoto {
        public int resId;

    }

    /**
     * Set only on ACTION_DOWN; ACTION_MOVE copies these values into upX/upY.
     */
    public float lastX;
    public float lastY;


    private int getLeftLimit() {
        return leftLimit;
    }

    private int getMaxRippleWidth() {
        return maxRippleWidth;
    }

    private int getMoveStep() {
        return moveStep;
    }

}
