/*
 * Shows a stack of image cards in 3D. A drag down flips the front card away about its bottom edge
 * to reveal the next item. A drag up flips a hidden card above the stack back in to show the
 * previous item. Eight ImageViews are recycled. After measuring, the last child is that hidden top
 * card, the one before it is the front, and the rest shrink behind it. A GestureDetector drives
 * the rotation live, and on release one of three ValueAnimators finishes or undoes the move before
 * views are rotated between the ends of the child list. A CardListener binds string items into
 * views.
 */
package com.welravel.arframe.android.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget is its own gesture, animation-frame and animation-end listener, and tells the three
 * animators apart by identity.
 */
public class Card3DWidget extends FrameLayout implements GestureDetector.OnGestureListener, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    /**
     * Both sizes come from the measured width (80% of it), so a 1000 px wide view gets 800 x 800
     * cards.
     */
    public int cardWidth;
    public int cardHeight;
    public int viewWidth;
    /**
     * viewHeight is the drag distance of a full flip: a drag or animated value of -viewHeight maps
     * to -120 degrees.
     */
    public int viewHeight;

    // 卡片堆叠参数
    public List<Float> stackScales;
    /**
     * Rest scale and Y translation of each stacked child, by child index, filled by stackCards;
     * drags and animations start from these and add or subtract a fraction of one slot step.
     */
    public List<Float> stackTranslations;
    /**
     * Child index of the front card, child count minus two, so 6 with eight children; lower
     * indices form the stack behind it.
     */
    public int visibleCount;

    /**
     * Y distance between adjacent stack slots, 8% of cardHeight, the same step stackCards uses for
     * stackTranslations.
     */
    public float stackOffset;
    public GestureDetector gestureDetector;

    /**
     * Running sum of distanceY for the current touch; positive when the finger has moved up
     * overall since the down event, negative when it has moved down.
     */
    public float scrollOffset;
    /**
     * Set when a gesture's first movement is upward, which makes the whole gesture a swipe back to
     * the previous card.
     */
    public boolean isScrolling;
    // 抬起手指后是否滑动到下一张或者是否返回上一张
    public boolean swipingNext;
    public boolean swipingBack;
    /**
     * Cleared once a gesture starts downward, so turning upward later in the same gesture cannot
     * switch it to a swipe back.
     */
    public boolean scrollAllowed;

    public Camera camera;
    public Matrix matrix;
    public List<String> cardData;
    public int currentIndex;
    /**
     * Data index bound to child 0, the backmost card; setData leaves it at 6 with eight children,
     * and it moves together with currentIndex.
     */
    public int endIndex;
    public CardListener listener;

    public ImageView frontView;
    public ImageView topView;

    // 滑动动画
    public ValueAnimator swipeNextAnimator;
    public ValueAnimator swipeBackAnimator;
    public ValueAnimator dismissAnimator;

    public boolean touchEnabled = true;
    /**
     * Item taken out of cardData only when the dismiss animation ends.
     */
    public String pendingItem;

    /**
     * Adds items and fills back-of-stack children that were still blank. Child visibleCount - i -
     * 1 holds data position currentIndex + i + 1, so with visibleCount 6 and currentIndex 2, child
     * 5 gets item 3 and child 0 gets item 8. A child counts as blank while its alpha is 0; walking
     * backwards from just behind the front, the loop stops at the first visible child. Child 0
     * stays transparent even when bound, because it is the slot that fades in during a forward
     * swipe.
     */
    public void appendData(List<String> data) {
        cardData.addAll(data);
        for (int i = 0; i < visibleCount; i++) {
            int ind = visibleCount - i - 1;
            int d = currentIndex + i + 1;
            View v = getChildAt(ind);
            if ((d >= cardData.size()) || (d < 0)) {
                continue;
            }
            if (v.getAlpha() == 0f) {
                if (ind == 0) {
                    v.setAlpha(0F);
                } else {
                    v.setAlpha(1.0F);
                }
                if (listener != null) {
                    ImageView iv = (ImageView) v;
                    listener.onBindCard(iv, cardData.get(d), d);
                }
            } else {
                return;
            }
        }

    }

    /**
     * degree = value / viewHeight * 120, so -viewHeight gives -120 degrees and -viewHeight/2 gives
     * -60; isBack flips the sign. The pre- and post-translation move the pivot to the middle of
     * the card's bottom edge, so the card hinges on that edge. The result goes into the view's
     * animation matrix, leaving its scale and translation properties to the stacking code.
     */
    public void applyCardRotation(int value, View v, boolean isBack) {
        float degree = value / (viewHeight * 1.0F) * 120;
        if (isBack) degree = -degree;
        camera.save();
        camera.setLocation(0, 0, -60); // 将相机向远离 canvas 的方向移动，类似增加视距
        camera.rotateX(degree);
        camera.getMatrix(matrix);
        matrix.preTranslate(-(cardWidth / 2), -cardHeight);
        matrix.postTranslate(cardWidth / 2, cardHeight);
        camera.restore();
        v.setAnimationMatrix(matrix);
    }

    /**
     * Each animator runs 250 ms over a range set just before it starts. Child clipping is off so
     * rotated and scaled cards can draw outside their own rectangles.
     */
    public final void initState(Context context) {
        gestureDetector = new GestureDetector(context, this);
        camera = new Camera();
        matrix = new Matrix();
        setClipChildren(false);
        swipeNextAnimator = ValueAnimator.ofInt(0, 1);
        swipeNextAnimator.setDuration(250L);
        swipeNextAnimator.addUpdateListener(this);
        swipeNextAnimator.addListener(this);

        dismissAnimator = ValueAnimator.ofInt(0, 1);
        dismissAnimator.setDuration(250L);
        dismissAnimator.addUpdateListener(this);
        dismissAnimator.addListener(this);

        swipeBackAnimator = ValueAnimator.ofInt(0, 1);
        swipeBackAnimator.setDuration(250L);
        swipeBackAnimator.addUpdateListener(this);
        swipeBackAnimator.addListener(this);
        stackScales = new ArrayList<>();
        stackTranslations = new ArrayList<>();
        cardData = new ArrayList<>();
    }

    /**
     * The pool size: stackCards derives visibleCount from the child count and hides child 0 only
     * when there are at least eight children.
     */
    public final void addCardViews(Context context) {
        for (int i = 0; i < 8; i++) {
            ImageView v = new ImageView(context);
            v.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(v);
        }
    }

    /**
     * Child i is placed cc-2-i slots back, scaled down 0.08 and moved up 8% of cardHeight per
     * slot. With eight children the front (child 6) sits at scale 1 and Y 0, and child 0 at scale
     * 0.52 and Y -0.48 x cardHeight, kept transparent. The last child becomes topView, pre-rotated
     * to -120 degrees and hidden, ready to flip in for a swipe back.
     */
    public final void stackCards() {
        int cc = getChildCount();
        for (int i = 0; i < cc - 1; i++) {
            View v = getChildAt(i);
            float offset = cc - 2 - i;
            float scale = 1.0F - offset * 0.08F;
            v.setScaleX(scale);
            v.setScaleY(scale);
            stackScales.add(i, scale);

            float translation = -cardHeight * 0.08F * offset;
            v.setTranslationY(translation);
            stackTranslations.add(i, translation);
        }

        if (getChildCount() >= 8) {
            View v = getChildAt(0);
            v.setAlpha(0.0F);
        }
        topView = (ImageView) getChildAt(cc - 1);
        applyCardRotation(-viewHeight, topView, false);
        topView.setAlpha(0.0F);
        cc -= 2;
        this.visibleCount = cc;
        frontView = (ImageView) getChildAt(cc);
    }

    /**
     * Every child gets the same centered box; a 1000 x 1600 view with 800 px cards gives margins
     * of 100 left and 400 top.
     */
    public final void layoutCards() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams layoutParams = new LayoutParams(cardWidth, cardHeight);
            layoutParams.leftMargin = (viewWidth - cardWidth) / 2;
            layoutParams.topMargin = (viewHeight - cardHeight) / 2;
            child.setLayoutParams(layoutParams);
        }
    }

    /**
     * Plays the forward-swipe flip with the front card hidden from the first frame. The item
     * leaves cardData only when the animation ends, so the views move while it is still in the
     * data. Null or empty items are ignored.
     */
    public void dismissCard(String item) {
        if (TextUtils.isEmpty(item)) return;
        this.pendingItem = item;
        dismissAnimator.setIntValues(0, -viewHeight);
        dismissAnimator.start();
    }


    public void onAnimationCancel(Animator animation) {

    }

    /**
     * Recycles views after an animation. For dismiss and committed forward swipes, the hidden
     * topView moves to index 0, shifting every other child up one: the old front, now rotated away
     * and transparent at index 7, becomes topView, and child 6 becomes the new front. Swipes
     * released under the threshold only return the cards to rest.
     */
    public void onAnimationEnd(Animator animation) {
        if (animation == dismissAnimator) {
            removeView(this.topView);
            // Clears the flip rotation before the view is reused at the back.
            this.topView.setAnimationMatrix(new Matrix());
            this.topView.setAlpha(0F);
            addView(this.topView, 0);
            Log.e("sample_dev", "onAnimationEnd: mDataFoucedPosition:" + currentIndex + " mDataEndPosition:" + endIndex);
            // cardData.remove drops the first equal string. When that is the front item, later
            // items shift down one, so currentIndex already names the next item and endIndex the
            // one to load at the back.
            if (!TextUtils.isEmpty(pendingItem)) {
                cardData.remove(pendingItem);
                pendingItem = null;
            }
            if (endIndex < cardData.size()) {
                if (listener != null) {
                    listener.onBindCard(topView, cardData.get(endIndex), endIndex);
                }
            }
            this.topView = frontView;
            this.frontView = (ImageView) getChildAt(visibleCount);
            if (listener != null) {
                listener.onCardShown(frontView, currentIndex);
            }
        }
        // Same recycling as dismiss, plus both indices advance: front 3 and back 9 become front 4
        // and back 10, and item 10 is bound into the recycled view.
        if (animation == this.swipeNextAnimator && swipingNext) {
            removeView(topView);
            topView.setAnimationMatrix(new Matrix());
            topView.setAlpha(0F);
            addView(topView, 0);
            currentIndex++;
            endIndex++;
            if (endIndex < cardData.size()) {
                if (listener != null) {
                    listener.onBindCard(topView, cardData.get(endIndex), endIndex);
                }
            }

            topView = frontView;
            frontView = (ImageView) getChildAt(visibleCount);
            if (listener != null && currentIndex < cardData.size()) {
                listener.onCardShown(frontView, currentIndex);
            }
        }
        // Reverse recycling: the flipped-in topView is now flat and becomes the front. Child 0 is
        // reset to the hidden, pre-rotated top pose and moved to the end, shifting the others down
        // one so the old topView lands at index visibleCount. Both indices step back.
        if (animation == this.swipeBackAnimator && swipingBack) {
            // 如果是第一张,就不响应了
            if (currentIndex <= 0) {
                return;
            }
            frontView = topView;
            topView = (ImageView) getChildAt(0);
            removeViewAt(0);
            topView.setScaleX(1.0F);
            topView.setScaleY(1.0F);
            topView.setTranslationY(0.0F);
            topView.setAlpha(0.0F);
            applyCardRotation(-viewHeight, topView, false);
            addView(topView);
            currentIndex--;
            endIndex--;
            if (listener != null) {
                this.listener.onCardShown(frontView, currentIndex);
            }
        }
    }

    public void onAnimationRepeat(Animator animation) {

    }

    public void onAnimationStart(Animator animation) {

    }

    /**
     * Each branch repeats the matching drag math from onScroll with the animated value in place of
     * scrollOffset, so a release continues from where the finger stopped.
     */
    public void onAnimationUpdate(ValueAnimator animation) {
        int animatedValue = (Integer) animation.getAnimatedValue();
        if (animation == dismissAnimator) {
            applyCardRotation(animatedValue, this.frontView, false);
            this.frontView.setAlpha(0.0F);
            for (int i = 0; i < this.visibleCount; i++) {
                View card = getChildAt(i);
                if (card == null) return;
                float scale = (this.stackScales.get(i)).floatValue();
                float translation = (this.stackTranslations.get(i)).floatValue();
                // fraction runs 0 to 1 as the value goes 0 to -viewHeight. Adding fraction x 0.08
                // to the scale and fraction x stackOffset to Y moves each card exactly one slot
                // forward; child 5 goes from 0.92 and -0.08 x cardHeight to 1 and 0.
                float fraction = -animatedValue / (this.viewHeight * 1.0F);
                scale += fraction * 0.08F;
                card.setScaleX(scale);
                card.setScaleY(scale);
                card.setTranslationY(translation + stackOffset * fraction);
                // Child 0 fades in as it rises into the first visible slot.
                if (i == 0) {
                    card.setAlpha(fraction);
                }
                // Count of back slots with no item behind them: with visibleCount 6, four items
                // and currentIndex 0 it is 6 - 3 = 3, so children 0 to 2 stay transparent; zero or
                // less hides none.
                int startIndex = visibleCount - (cardData.size() - currentIndex - 1);
                if (i < startIndex) {
                    card.setAlpha(0.0F);
                }
            }
        }
        if (animation == this.swipeNextAnimator) {
            applyCardRotation(animatedValue, this.frontView, false);
            float alpha = 1.0F - animatedValue / (-viewHeight * 1.0F);
            this.frontView.setAlpha(alpha);
            for (int i = 0; i < this.visibleCount; i++) {
                View card = getChildAt(i);
                if (card == null) return;
                float scale = (this.stackScales.get(i)).floatValue();
                float translation = (this.stackTranslations.get(i)).floatValue();
                float fraction = -animatedValue / (this.viewHeight * 1.0F);
                scale += fraction * 0.08F;
                card.setScaleX(scale);
                card.setScaleY(scale);
                card.setTranslationY(translation + stackOffset * fraction);
                if (i == 0) {
                    card.setAlpha(fraction);
                }
                int startIndex = visibleCount - (cardData.size() - currentIndex - 1);
                if (i < startIndex) {
                    card.setAlpha(0.0F);
                }
            }
        }

        // The value runs toward viewHeight. The top card turns from -120 degrees to flat while
        // fading in, and every child up to and including the front shrinks back one slot. Child 1
        // fades out because after recycling it becomes the hidden backmost slot.
        if (animation == this.swipeBackAnimator) {
            applyCardRotation(this.viewHeight - animatedValue, this.topView, true);
            float alpha = animatedValue / (this.viewHeight * 1.0F);
            this.topView.setAlpha(alpha);
            for (int i = 0; i <= this.visibleCount; i++) {
                View card = getChildAt(i);
                if (card == null) return;
                float scale = (this.stackScales.get(i)).floatValue();
                float translation = (this.stackTranslations.get(i)).floatValue();
                float fraction = animatedValue / (this.viewHeight * 1.0F);
                scale -= fraction * 0.08F;
                card.setScaleX(scale);
                card.setScaleY(scale);
                card.setTranslationY(translation - stackOffset * fraction);
                if (i == 0) {
                    card.setAlpha(0F);
                }
                if (i == 1) {
                    card.setAlpha(1.0F - alpha);
                }
                int startIndex = visibleCount - (cardData.size() - currentIndex - 1);
                if (i < startIndex) {
                    card.setAlpha(0.0F);
                }
            }
        }
    }

    /**
     * Resets the per-gesture state; the result becomes what onTouchEvent returns for the down
     * event, and only a true there keeps the later moves coming.
     */
    public boolean onDown(MotionEvent e) {
        scrollOffset = 0f;
        isScrolling = false;
        scrollAllowed = true;
        return touchEnabled;
    }

    /**
     * Runs on every measure pass; frontView, topView and visibleCount are first assigned here
     * through stackCards.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        cardWidth = (int) (viewWidth * 0.8f);
        cardHeight = (int) (viewWidth * 0.8f);
        stackOffset = cardHeight * 0.08F;
        layoutCards();
        stackCards();
    }

    public void onLongPress(MotionEvent e) {

    }

    /**
     * distanceY is the previous Y minus the current Y, so scrollOffset grows as the finger moves
     * up. The first branch catches the first upward move while scrollAllowed is still set; any
     * other first move lands in the forward branch, which clears scrollAllowed.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrollOffset += distanceY;
        if (!isScrolling && scrollAllowed && scrollOffset > 0f) {
            isScrolling = true;
            // At the first card the back gesture is latched but moves nothing.
            if (currentIndex <= 0) {
                return true;
            }
            applyCardRotation((int) (viewHeight - scrollOffset), topView, true);
            float alpha = scrollOffset / viewHeight;
            topView.setAlpha(alpha);
            // The previous item is bound into topView before the card starts to appear.
            if (listener != null && currentIndex - 1 >= 0) {
                listener.onBindCard(topView, cardData.get(currentIndex - 1), currentIndex - 1);
            }
            return true;
        }

        if (isScrolling) {
            if (currentIndex <= 0) {
                return true;
            }
            // Clamped at 0 so dragging back past the start cannot turn the top card beyond its
            // hidden -120 degree pose.
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            // At scrollOffset = viewHeight/2 the top card is at -60 degrees and half opaque, and
            // each stacked card is halfway to the slot behind it.
            applyCardRotation((int) (viewHeight - scrollOffset), topView, true);
            float alpha = scrollOffset / (viewHeight * 1.0F);
            topView.setAlpha(alpha);
            for (int i = 0; i <= this.visibleCount; i++) {
                View card = getChildAt(i);
                if (card == null) return true;
                float scale = (this.stackScales.get(i)).floatValue();
                float translation = (this.stackTranslations.get(i)).floatValue();
                float fraction = scrollOffset / (viewHeight * 1.0F);
                scale -= fraction * 0.08F;
                card.setScaleX(scale);
                card.setScaleY(scale);
                card.setTranslationY(translation - stackOffset * fraction);
                if (i == 0) {
                    card.setAlpha(0F);
                }
                if (i == 1) {
                    card.setAlpha(1 - alpha);
                }
                int startIndex = visibleCount - (cardData.size() - currentIndex - 1);
                if (i < startIndex) {
                    card.setAlpha(0.0F);
                }
            }
        } else {
            scrollAllowed = false;
            // The last item has no next card to reveal.
            if (currentIndex >= cardData.size() - 1) {
                return true;
            }
            // Clamped at 0 so an upward turn after a downward start cannot tilt the front card the
            // other way.
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
            applyCardRotation((int) scrollOffset, frontView, false);
            float alpha = 1.0F - scrollOffset / (-viewHeight * 1.0F);
            frontView.setAlpha(alpha);
            for (int i = 0; i < visibleCount; i++) {
                View card = getChildAt(i);
                if (card == null) return true;
                float scale = stackScales.get(i);
                float translation = stackTranslations.get(i);
                float fraction = -scrollOffset / (viewHeight * 1.0F);
                scale += fraction * 0.08F;
                card.setScaleX(scale);
                card.setScaleY(scale);
                card.setTranslationY(translation + stackOffset * fraction);
                if (i == 0) {
                    card.setAlpha(fraction);
                }
                int startIndex = visibleCount - (cardData.size() - currentIndex - 1);
                if (i < startIndex) {
                    card.setAlpha(0.0F);
                }
            }
        }
        return true;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        if (listener != null) {
            return listener.onCardTapped(this.frontView, currentIndex);
        }
        return false;
    }

    /**
     * Input is refused while disabled, with no data, or while any animator runs, so a new gesture
     * cannot move views an animation is still placing.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (cardData == null || cardData.size() <= 0) {
            return false;
        }
        if (swipeNextAnimator != null && swipeNextAnimator.isRunning()) {
            return false;
        }
        if (swipeBackAnimator != null && swipeBackAnimator.isRunning()) {
            return false;
        }
        if (dismissAnimator != null && dismissAnimator.isRunning()) {
            return false;
        }
        // OnGestureListener has no callback for the end of a drag, so release is handled here; a
        // release with no movement falls through to the detector, letting taps reach
        // onSingleTapUp.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && scrollOffset != 0) {
            if (isScrolling) {
                if (swipeBackAnimator.isRunning()) {
                    return false;
                }
                swipeBackAnimator.cancel();
                if (currentIndex <= 0) {
                    return false;
                }
                // More than a fifth of the height commits. With viewHeight 1000, releasing at 250
                // animates on to 1000, while 150 animates back to 0. Starting from the release
                // offset avoids a jump.
                if (scrollOffset > (viewHeight / 5)) {
                    swipingBack = true;
                    swipeBackAnimator.setIntValues((int) scrollOffset, viewHeight);
                } else {
                    swipingBack = false;
                    swipeBackAnimator.setIntValues((int) scrollOffset, 0);
                }
                swipeBackAnimator.start();
            } else {
                if (swipeNextAnimator.isRunning()) {
                    return false;
                }
                swipeNextAnimator.cancel();
                if (currentIndex >= cardData.size() - 1) {
                    return false;
                }
                // Same rule downward: the offset must pass -viewHeight/5 to flip the front card
                // away.
                if (-scrollOffset > (viewHeight / 5)) {
                    swipingNext = true;
                    swipeNextAnimator.setIntValues((int) scrollOffset, -viewHeight);
                } else {
                    swipingNext = false;
                    swipeNextAnimator.setIntValues((int) scrollOffset, 0);
                }
                swipeNextAnimator.start();
            }
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Flings are consumed with no effect; only the release offset decides the outcome.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Null or empty data changes nothing. Otherwise items 0, 1, 2... go into children 6, 5, 4...
     * (front first), skipping slots past the data's end. endIndex ends at 6 with eight children
     * even when fewer items exist.
     */
    public void setData(List<String> data) {
        if (data == null || data.size() <= 0) return;
        this.cardData.clear();
        this.cardData.addAll(data);
        for (int i = 0; i < data.size(); i++) {

        }
        currentIndex = 0;
        int cc = getChildCount();
        for (int i = 0; i < cc; i++) {
            int ind = cc - 2 - i;
            if (ind < 0) break;
            ImageView v = (ImageView) getChildAt(ind);
            this.endIndex = i;
            if (i >= cardData.size()) {
                continue;
            }
            if (listener != null) {
                listener.onBindCard(v, cardData.get(i), i);
            }
        }
        if (listener != null) {
            listener.onCardShown(this.frontView, currentIndex);
        }
    }

    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    public void setTouchable(boolean able) {
        this.touchEnabled = able;
    }

    public Card3DWidget(Context context) {
        this(context, null);
    }

    public Card3DWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are added before state is created; all sizing and stacking waits for onMeasure.
     */
    public Card3DWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addCardViews(context);
        initState(context);
    }

    /**
     * onBindCard can be called many times on the same pooled view with different items;
     * onCardTapped's result decides whether the tap counts as consumed.
     */
    public interface CardListener {
        void onBindCard(ImageView imageView, String item, int position);

        void onCardShown(ImageView imageView, int position);

        boolean onCardTapped(ImageView imageView, int position);
    }
}
