/*
 * Animates four photo bubbles that rise from the bottom of the view, grow until they reach
 * rippleWidth, then shrink, while drifting left and right between limits; a quick tap on a bubble
 * goes to a RippleClickListener. The frame loop feeds itself: each onDraw moves and draws every
 * RippleItem, then schedules the next redraw after redrawDelay, until pauseRipple ends the chain
 * and resumeRipple starts it again. Photos come from pendingPhotos, a queue that rebuildQueue
 * fills from loadedPhotos, thirteen bundled defaults and one special photo. activePhotos records
 * what is on screen, so the queue puts those photos last. startLoading runs loadTask on a
 * two-thread pool, which reads the repository, decodes images off the UI thread and posts the
 * queue rebuild back through msgHandler.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.activities.MainActivity;

import app.imaging.LogUtil;
import app.poster.model.GroupCatalog;
import app.ripple.media.RippleRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RippleViewNew extends View {
    /**
     * Reference line, in px, for the growth rate in RippleItem.draw; onMeasure sets it to screen
     * height minus 300.
     */
    public int maxY;
    /**
     * 1 while the current gesture began with one finger on a bubble below the top 300 px, -1
     * otherwise; events are consumed only while it is 1.
     */
    public int touchState;
    public float downX, downY, upX, upY;
    public float prevX, prevY;
    public DisplayMetrics displayMetrics;
    public int quarterWidth, halfWidth, halfHeight;
    public boolean sizeInitialized;
    public ArrayList<RippleItem> items;
    public Random random;
    public RippleItem pressedItem;

    public int rippleWidth;
    /**
     * Base size change per frame in px, worked out in onMeasure; it is 0 until then.
     */
    public int rowStep;
    public int ringStep;//上升的速度
    public float speedFactor;
    public int moveStep;
    public int redrawDelay;
    public boolean paused = false;
    public RippleClickListener listener;
    /**
     * new Handler() binds to the Looper of the thread that runs the constructor, so runnables
     * posted from loadTask run on that thread.
     */
    public Handler msgHandler;
    /**
     * The last entry list passed to loadPhotos, kept only so loadTask can tell whether the
     * repository result changed.
     */
    public List<GroupCatalog.GroupEntry> photoInfos;
    public ExecutorService executor;
    public long downTime;
    public Runnable loadTask;


    public interface RippleClickListener {
        void onRippleClick(RippleItem item);
    }

    public RippleViewNew(Context context) {
        super(context);
        initView();
    }

    public RippleViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RippleViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    void initView() {
        sizeInitialized = false;
        items = new ArrayList<RippleItem>();
        random = new Random();
        // Before the first measure pass the measured height is still 0, so maxY starts at -300
        // until onMeasure replaces it.
        int height = getMeasuredHeight();
        maxY = height - 300;

        rowStep = 0;

        speedFactor = 2;
        // Both values divide by speedFactor: with 2, ringStep is (int)(2.5 × 1.3) = 3 px per frame
        // and redrawDelay is 24 / 2 = 12 ms.
        ringStep = (int) (5 / speedFactor * 1.3f);
        moveStep = 1;
        redrawDelay = (int) (24 / speedFactor);

        msgHandler = new Handler();
        photoInfos = new ArrayList<GroupCatalog.GroupEntry>();
        executor = Executors.newFixedThreadPool(2);

        loadTask = new Runnable() {
            @Override
            public void run() {
                List<GroupCatalog.GroupEntry> list = RippleRepository.getInstance().getWorks();
                if (list != null && list.size() > 0) {
                    // The list counts as unchanged when its size and first id match the previous
                    // list; in that case nothing is decoded again.
                    if (photoInfos.size() > 0 && TextUtils.equals(photoInfos.get(0).id, list.get(0).id) && photoInfos.size() == list.size()) {
                        //没有变化，不刷新
                    } else {
                        loadPhotos(list);
                    }
                } else {
                    // An empty result only matters if photos were shown before; loadedPhotos is
                    // then cleared on the UI thread, and the queue falls back to the bundled
                    // defaults.
                    if (photoInfos.size() <= 0) {
                        return;
                    }
                    photoInfos.clear();
                    msgHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadedPhotos.clear();
                            rebuildQueue();
                        }
                    });
                }
            }
        };

        initItems();
    }

    /**
     * Refills the queue when it has run dry, then removes and returns its head.
     */
    public RipplePhoto getRipplePhotoId() {
        if (pendingPhotos.size() == 0) {
            rebuildQueue();
        }
        RipplePhoto p = pendingPhotos.get(0);
        pendingPhotos.remove(0);
        return p;
    }

    public LinkedList<RipplePhoto> pendingPhotos = new LinkedList<RipplePhoto>();

    /**
     * Hits are tested against each item's image bounds, not its shadow. When several images
     * contain the point, only the first two in items order are compared; the one whose center is
     * nearer the touch wins, and the first wins a tie once the distances are truncated to int.
     * Returns null when no image contains the point.
     */
    public RippleItem findPressedItem(MotionEvent event) {
        List<RippleItem> pressedItems = new ArrayList<RippleItem>();
        float x = event.getX();
        float y = event.getY();
        for (Iterator<RippleItem> iter = items.iterator(); iter.hasNext(); ) {
            RippleItem item = (RippleItem) iter.next();
            if (item.image.getBounds().contains((int) x, (int) y)) {
                pressedItems.add(item);
            }
        }
        if (pressedItems.size() > 0) {
            RippleItem top;

            if (pressedItems.size() <= 1) {
                top = pressedItems.get(0);
            } else {
                Rect r1 = pressedItems.get(0).image.getBounds();
                Rect r2 = pressedItems.get(1).image.getBounds();
                float dir1 = (r1.centerX() - x) * (r1.centerX() - x) + (r1.centerY() - y) * (r1.centerY() - y);
                float dir2 = (r2.centerX() - x) * (r2.centerX() - x) + (r2.centerY() - y) * (r2.centerY() - y);
                if ((int) Math.sqrt(dir1) > (int) Math.sqrt(dir2)) {
                    top = pressedItems.get(1);
                } else {
                    top = pressedItems.get(0);
                }
            }
            return top;
        } else {
            return null;
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas, so the
        // growing photos stay smooth when scaled.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(0);
        drawItems(canvas);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // quarterWidth, maxY and rippleWidth come from the screen size, halfWidth from the
        // measured size; of the two halfHeight assignments the measured one wins.
        quarterWidth = (int) ((float) (displayMetrics.widthPixels) / 4.0f);
        halfWidth = (int) ((float) (getMeasuredWidth()) / 2.0f);
        halfHeight = (int) ((float) (displayMetrics.heightPixels) / 2.0f);
        halfHeight = (int) ((float) (getMeasuredHeight()) / 2.0f);
        maxY = displayMetrics.heightPixels - 300;
        // Example for a 1080×1920 screen: rippleWidth = 720 - 50 = 670 px.
        rippleWidth = displayMetrics.widthPixels * 2 / 3 - 50;

        // Integer math; with that screen and a view 1080 px wide: (670 - 180) / (1620 / 24) / 5 =
        // 490 / 67 / 5 = 7 / 5 = 1 px.
        rowStep = (rippleWidth - getItemSize(1)) / (maxY / 24) / 5;
        // Start positions are set only on the first measure; later passes update the values draw
        // reads but leave the bubbles where they are.
        if (!sizeInitialized) {
            Iterator<RippleItem> iter = items.iterator();
            while (iter.hasNext()) {
                RippleItem item = (RippleItem) iter.next();
                item.layout();
            }

            sizeInitialized = true;
        }

    }

    /**
     * Index 1 (RIGHT) and every index without a case, FLOW1 and FLOW2 included, get one sixth of
     * the measured width; 2 (LEFT) gets 45%, 3 (CENTER) 60% and 4 (POSTCARD) a fifth.
     */
    public int getItemSize(int index) {
        float size;
        switch (index) {
            case 1:
                size = (float) getMeasuredWidth() / 6.0f;
                break;
            case 2:
                size = (float) getMeasuredWidth() * 0.45f;
                break;
            case 3:
                size = (float) getMeasuredWidth() * 0.6f;
                break;
            case 4:
                size = (float) getMeasuredWidth() / 5.0f;
                break;
            default:
                size = (float) getMeasuredWidth() / 6.0f;
                break;
        }


        return (int) size;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the ripple tip is shown, a touch only hides it and is not consumed.
        if (getContext() instanceof MainActivity && ((MainActivity) getContext()).closeRippleTipIfShowing()) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                pressedItem = null;
                downX = event.getX();
                downY = event.getY();
                // A press in the top 300 px never counts as a bubble press, even if pressedItem is
                // found.
                if (downY < 300) touchState = -1;
                prevX = downX;
                prevY = downY;
                downTime = System.currentTimeMillis();
                pressedItem = findPressedItem(event);
                if (pressedItem == null)
                    touchState = -1;
                break;
            // A second finger cancels the click for the rest of the gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchState = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // prevX and prevY are set only on ACTION_DOWN, so each move puts the up point back
                // at the down point.
                upX = prevX;
                upY = prevY;
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                if (touchState == 1)
                    checkClick(event);
                break;
        }
        // When this returns false on ACTION_DOWN, the framework stops sending the rest of that
        // gesture to this view.
        return touchState == 1;
    }

    /**
     * Replaces specialPhotos with one bundled photo, so repeated rebuilds never stack copies.
     */
    public void addSpecialPhoto() {
        RipplePhoto photo = new RipplePhoto();
        photo.type = RipplePhoto.TYPE_RES;
        photo.resId = R.mipmap.enter_ripple_bottom;
        photo.shareResId = R.mipmap.ripple_wish_share;
        photo.sizeTag = "xxs";
        specialPhotos.clear();
        specialPhotos.add(photo);
    }

    public ArrayList<RipplePhoto> specialPhotos = new ArrayList<RipplePhoto>();
    public ArrayList<Integer> resourceIds = new ArrayList<Integer>();
    public final LinkedList<RipplePhoto> defaultPhotos = new LinkedList<RipplePhoto>();
    public LinkedList<RipplePhoto> loadedPhotos = new LinkedList<RipplePhoto>();
    /**
     * Photos now assigned to a bubble, keyed by hashCode(); RipplePhoto inherits that from Object,
     * so each key stands for one instance.
     */
    public HashMap<Integer, RipplePhoto> activePhotos = new HashMap<Integer, RipplePhoto>();

    /**
     * After a rebuild the queue holds the loaded photos not on screen, then the first 13 minus the
     * loaded count of defaults not on screen, then the on-screen photos, with the special photo
     * inserted at index 3. Example: 5 loaded and none active gives 5 loaded, 8 defaults and the
     * special one fourth, 14 entries in all. Anything still queued before the rebuild is
     * discarded.
     */
    public void rebuildQueue() {
        // Defaults are built only once, looked up by the names ripple_photo_N and ripple_share_N
        // for N from 1 to 13; getIdentifier returns 0 for a name it cannot find.
        if (defaultPhotos.size() != 13) {
            defaultPhotos.clear();
            for (int i = 0; i < 13; i++) {
                RipplePhoto photo = new RipplePhoto();
                photo.type = RipplePhoto.TYPE_RES;
                photo.resId = getResources().getIdentifier("ripple_photo_" + (i + 1), "mipmap", getContext().getPackageName());
                photo.shareResId = getResources().getIdentifier("ripple_share_" + (i + 1), "mipmap", getContext().getPackageName());
                defaultPhotos.add(photo);
            }
        }
        addSpecialPhoto();

        pendingPhotos.clear();
        final int s1 = loadedPhotos.size();
        for (RipplePhoto p : loadedPhotos) {
            if (!activePhotos.containsKey(p.hashCode())) {
                pendingPhotos.add(p);
            }
        }
        // When 13 or more photos are loaded, the bound is at most 0 and no default is queued.
        for (int i = 0; i < 13 - s1; i++) {
            RipplePhoto p = defaultPhotos.get(i);

            if (!activePhotos.containsKey(p.hashCode())) {
                pendingPhotos.add(p);
            }
        }
        // Photos already on screen go last, so they come round again as late as possible.
        pendingPhotos.addAll(activePhotos.values());
        pendingPhotos.add(3, specialPhotos.get(0));
    }

    /**
     * resourceIds only sets the count: four entries give four items with indexes 1 to 4 (RIGHT,
     * LEFT, CENTER, POSTCARD). Each takes the next queued photo and is entered in activePhotos
     * before its drawables load; positions follow later in onMeasure.
     */
    public void initItems() {
        ArrayList<Integer> list = resourceIds;
        list.add(R.mipmap.ripple_bottles);
        list.add(R.mipmap.ripple_bottles);
        list.add(R.mipmap.ripple_bottles);
        list.add(R.mipmap.ripple_bottles);
        displayMetrics = getResources().getDisplayMetrics();
        rebuildQueue();
        if (!items.isEmpty()) {
            items.clear();
        }
        for (int i = 0; i < resourceIds.size(); i++) {
            if (i < 4) {
                RippleItem item = new RippleItem(i + 1);
                item.photo = getRipplePhotoId();
                activePhotos.put(item.photo.hashCode(), item.photo);
                item.loadDrawables();
                items.add(item);
            }
        }
    }

    public void setRipplClickListener(RippleClickListener rippleClickListener) {
        listener = rippleClickListener;
    }

    /**
     * The press must move less than 10 px on both axes and last under 200 ms.
     */
    public void checkClick(MotionEvent event) {
        // The duration runs from downTime, set on ACTION_DOWN, to the lift. For example, a 6 px
        // drift over 150 ms is a click, while 12 px or 250 ms is not.
        long clickDur = System.currentTimeMillis() - downTime;
        if (pressedItem == null) return;
        float dirX = upX - downX;
        float dirY = upY - downY;
        if (Math.abs(dirX) < 10 && Math.abs(dirY) < 10 && clickDur < 200) {
            notifyClick();
        }


    }


    public void notifyClick() {
        if (listener != null) {
            listener.onRippleClick(pressedItem);
        }
    }

    /**
     * Each frame posts the next one; once paused is set, the frame being drawn is the last.
     */
    public void drawItems(Canvas canvas) {
        Iterator<RippleItem> iter = items.iterator();
        while (iter.hasNext()) {
            RippleItem item = (RippleItem) iter.next();
            item.draw(canvas);
        }
        if (!paused)
            postInvalidateDelayed(redrawDelay);
    }

    public void pauseRipple() {
        LogUtil.logDebug("ripple_hq", "pauseRipple");
        paused = true;
    }

    /**
     * Guarded by paused, so a call while the loop runs posts no extra redraw.
     */
    public void resumeRipple() {
        if (paused == true) {
            paused = false;
            postInvalidate();
        }

    }

    /**
     * onDetachedFromWindow shuts the pool down, so a later call builds a fresh one first.
     */
    public void startLoading() {
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(2);
        }
        executor.execute(loadTask);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        executor.shutdown();
    }

    /**
     * One bubble: left, top, bottom, centerX and size are its geometry in px; direction 1 moves it
     * left and 2 right; fading 0 means growing and 1 shrinking. draw moves it one step per frame
     * and, once it leaves the top, relabels it FLOW1 or FLOW2 and lays it out again with a new
     * photo.
     */
    public class RippleItem {
        public Drawable image;
        public Drawable shadow;
        public float left, top, bottom;
        public float centerX;
        public float size;
        public int direction;
        public int index, speed;
        public int fading;
        public RipplePhoto photo;

        public RippleItem(int ind_) {
            index = ind_;
            // The rise speed is fixed at creation from ringStep, which is 3 px per frame with
            // speedFactor 2.
            speed = ringStep;
            fading = 0;
        }

        public void layout() {
            // Each index has its own start position, with random offsets varying the horizontal
            // start. Only FLOW1 and FLOW2 take a new photo here, because the four start indexes
            // got theirs in initItems.
            if (index == RippleItem.POSTCARD) {
                size = getItemSize(index);
                left = size + (float) random.nextInt((int) ((float) size * 0.1f));
                bottom = (float) getMeasuredHeight() - 1.0f * size;
                top = bottom - size / 2.0f;
                centerX = left + size / 2.0f;
                direction = 2;
            } else if (index == RippleItem.LEFT) {
                size = getItemSize(index);
                // The left edge is quarterWidth plus a random value below 2·quarterWidth − size −
                // a random 0 to 19.
                left = quarterWidth + random.nextInt((int) ((float) quarterWidth * 2.0f - size - (float) random.nextInt(20)));
                bottom = (float) halfHeight - 0.4f * size;
                top = bottom - size / 2.0f;
                centerX = left + size / 2.0f;
                direction = 2;
            } else if (index == RippleItem.CENTER) {
                size = getItemSize(index);
                left = quarterWidth + random.nextInt((int) ((float) quarterWidth * 3.0f - size - (float) random.nextInt(20)));
                bottom = (float) halfHeight + 0.9f * size;
                top = bottom - size / 2.0f;
                centerX = left + size / 2.0f;
                direction = 1;
            } else if (index == RippleItem.RIGHT) {
                size = getItemSize(index);
                left = halfWidth + random.nextInt((int) ((float) size * 0.2f));
                bottom = (float) getMeasuredHeight() + size;
                top = bottom - size / 2.0f;
                centerX = left + size / 2.0f;
                direction = 2;
            } else if (index == RippleItem.FLOW1) {
                size = getItemSize(index);
                left = halfWidth - size + random.nextInt((int) ((float) size / 2.0f));
                bottom = (float) getMeasuredHeight() - 0.3f * size;
                top = bottom - size / 2.0f;
                centerX = left + size / 2.0f;
                photo = getRipplePhotoId();
                activePhotos.put(photo.hashCode(), photo);
                loadDrawables();
                direction = 2;
            } else if (index == RippleItem.FLOW2) {
                size = getItemSize(index);
                left = random.nextInt((int) ((float) size / 2.0f));
                bottom = (float) getMeasuredHeight() - 0.3f * size;
                top = bottom - size / 2.0f;
                centerX = left + size / 2.0f;
                photo = getRipplePhotoId();
                activePhotos.put(photo.hashCode(), photo);
                loadDrawables();
                direction = 2;

            }
            // An item laid out at or above rippleWidth starts out shrinking.
            if (size < rippleWidth) {
                fading = 0;
            } else {
                fading = 1;
            }

        }

        public void draw(Canvas canvas) {
            // With r = (maxY - bottom) / half the screen height, the gain per frame is rowStep ×
            // (r + 1) / (speedFactor × 0.5), with r capped at 1.5 once it passes 1. Higher bubbles
            // have a smaller bottom, a larger r, and so grow faster. Example: rowStep 1,
            // speedFactor 2, r = 0.5 gives 1.5 px; the cap limits the gain to 2.5 px.
            if (size < rippleWidth && fading == 0) {
                if ((maxY - bottom) / (displayMetrics.heightPixels / 2.0f) > 1.0f) {

                    size += rowStep * (((maxY - bottom) / (displayMetrics.heightPixels / 2.0f) > 1.5f ? 1.5f : (maxY - bottom) / (displayMetrics.heightPixels / 2.0f)) + 1.0f) / (speedFactor * 0.5f);

                } else {
                    size += rowStep * ((maxY - bottom) / (displayMetrics.heightPixels / 2.0f) + 1.0f) / (speedFactor * 0.5f);
                }
            } else if (fading == 1) {
                size -= rowStep / (speedFactor * 0.5f);
            } else {
                fading = 1;

            }

            // At the left limit the bubble turns and steps right instead. While growing, even
            // indexes turn at x = 0 and odd ones at 0.3 × the measured height; a shrinking bubble
            // turns at 0.
            if (direction == 1) {
                if (fading == 0) {
                    boolean ix = (index % 2) == 0;
                    int minX = (ix ? 0 : (int) (getMeasuredHeight() * 0.3f));
                    if (centerX - size / 2.0f - moveStep < minX) {
                        direction = 2;
                        centerX += moveStep;
                    } else {
                        centerX -= moveStep;
                    }

                } else {
                    if (centerX - size / 2.0f - moveStep < 0.0f) {
                        direction = 2;
                        centerX += moveStep;
                    } else {
                        centerX -= moveStep;

                    }
                }

            } else {
                // Moving right, even indexes turn at 70% of the measured width and odd ones at the
                // full width.
                boolean ix = (index % 2) == 0;
                int maxX = ix ? (int) (getMeasuredWidth() * 0.7f) : getMeasuredWidth();
                if (centerX + moveStep + size / 2.0f > maxX) { //rightlimit
                    direction = 1;
                    centerX -= moveStep;
                } else {
                    centerX += moveStep;
                }
            }


            // top rises by speed each frame; left and bottom follow from centerX and size, so
            // bottom sits half a size below top while the shadow spans a full size above bottom.
            top -= speed;
            left = centerX - size / 2.0f;
            bottom = top + size / 2.0f;

            shadow.setBounds((int) left, (int) (bottom - size), (int) (left + size), (int) bottom);

            // The photo is inset inside the shadow by diff, split evenly between the two sides.
            // Example, size 180: 180/√2 − 18 = 109.28 → 109, so diff = 71; every photo type this
            // file creates is scaled by 1.15, giving (int) 81.65 = 81 and a photo square of 99 px.
            int diff = (int) (size - ((int) (size / Math.sqrt(2) - size / 10.0f)));
            float m = 1.15f;
            if (photo.type == RipplePhoto.TYPE_SDCARD || photo.type == RipplePhoto.TYPE_RES) {
                diff = (int) (diff * m);
            }
            Rect r = new Rect((int) (left + diff / 2.0f), (int) (bottom - size + diff / 2.0f), (int) (left + size - diff / 2.0f), (int) (bottom - diff / 2.0f));

            if (photo.type == RipplePhoto.TYPE_SDCARD) {
                image.setBounds(r);
            } else {
                image.setBounds(r);
            }
            image.draw(canvas);
            // The shadow is drawn after the photo, so it lies on top.
            shadow.draw(canvas);

            // Once the bottom passes the top edge, the photo leaves activePhotos and the item is
            // laid out again. FLOW1 (5) is odd and FLOW2 (6) even, so the item keeps its parity
            // and with it the same side limits.
            if (bottom <= 0.0f) {
                int ind;
                if ((index % 2) == 0) {
                    ind = RippleItem.FLOW2;
                } else {
                    ind = RippleItem.FLOW1;
                }
                activePhotos.remove(photo.hashCode());
                this.index = ind;
                layout();
            }

        }

        public static final int POSTCARD = 4;
        public static final int LEFT = 2;
        public static final int CENTER = 3;
        public static final int RIGHT = 1;
        public static final int FLOW1 = 5;
        public static final int FLOW2 = 6;

        public RipplePhoto getPhoto() {
            return photo;
        }

        /**
         * SDCARD photos reuse their decoded drawable and bundled ones load resId; the shadow
         * resource is loaded again on every call.
         */
        public void loadDrawables() {
            if (this.photo.type == RipplePhoto.TYPE_SDCARD) {
                this.image = photo.drawable;
            } else {
                this.image = getResources().getDrawable(photo.resId);
            }

            this.shadow = getResources().getDrawable(R.mipmap.ripple_shadow);

        }


    }

    /**
     * type chooses the image source: TYPE_RES reads resId, TYPE_SDCARD reads drawable decoded from
     * path, and width and height hold that bitmap's size.
     */
    public static class RipplePhoto {
        public static final int TYPE_RES = 1;
        public static final int TYPE_SDCARD = 2;

        public int type;

        public int resId;
        public int shareResId;

        public String path;

        public int width, height;

        public Drawable drawable;

        public String sizeTag;
    }

    /**
     * Runs on the loader thread. Each entry's title is decoded as a file path at reduced
     * resolution (inSampleSize 3), and entries that fail to decode are dropped. photoInfos still
     * records the full list, so loadTask will not decode the same list again. Results reach the UI
     * thread through msgHandler, which swaps loadedPhotos and rebuilds the queue; if nothing
     * decodes, the previous photos stay.
     */
    public void loadPhotos(List<GroupCatalog.GroupEntry> photos) {
        final List<RipplePhoto> list = new ArrayList<RipplePhoto>();
        if (photos != null && photos.size() > 0) {
            for (GroupCatalog.GroupEntry e : photos) {
                RipplePhoto photo = new RipplePhoto();
                Bitmap bitmap;
                String uri = e.title;
                photo.type = RipplePhoto.TYPE_SDCARD;
                photo.path = uri;
                String tag = e.id;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 3;
                bitmap = BitmapFactory.decodeFile(e.title, options);
                if (bitmap != null) {
                    photo.width = bitmap.getWidth();
                    photo.height = bitmap.getHeight();
                    photo.drawable = new BitmapDrawable((getContext()).getApplicationContext().getResources(), bitmap);
                    list.add(photo);
                }

            }
        }
        photoInfos.clear();
        photoInfos.addAll(photos);


        if (list.size() > 0) {
            msgHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadedPhotos.clear();
                    loadedPhotos.addAll(list);
                    rebuildQueue();

                }
            });
        }

    }
}
