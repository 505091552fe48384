/*
 * Runs a horizontally scrolling strip of five CropActionView items and reports the chosen crop
 * shape to a MenuClickListener. A tap on an unselected item scrolls the strip, starts the close
 * animation of currentAction, records the tapped item as pendingAction, locks further taps and
 * notifies the listener. When the close finishes, onAnimatorFinished opens the pending item, and
 * when that open finishes, taps are unlocked. The open and close finish callbacks of all five
 * items arrive at this one handler, so it tells them apart by comparing the view against
 * currentAction and pendingAction.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welravel.arframe.android.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CropActionLayout extends HorizontalScrollView implements View.OnClickListener, CropActionView.OnAnimatorFinishedListener, CropActionView.OnAnimatorUpdateListener {

    /**
     * The five items are looked up from the inflated layout in initViews, and bindListeners needs
     * all of them non-null.
     */
    public CropActionView firstAction;
    public CropActionView secondAction;
    public CropActionView thirdAction;
    public CropActionView fourthAction;
    public CropActionView fifthAction;

    /**
     * currentAction is the item the next tap closes; pendingAction is the item to open once that
     * close ends. currentAction starts as firstAction.
     */
    public CropActionView currentAction;
    public CropActionView pendingAction;

    /**
     * Clamped in onMeasure to the container's child count, so the measuring loop never indexes
     * past the last child.
     */
    public int visibleCount = 5;

    /**
     * Cleared when a tap starts a switch and set again only when the pending item's open animation
     * finishes, so taps during the close-then-open sequence are ignored.
     */
    public boolean clickEnabled = true;

    public CropActionLayout(Context context) {
        this(context, null);
    }

    public CropActionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation must come before bindListeners, which dereferences the five item fields.
     */
    public CropActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        bindListeners();
    }

    @Override
    public void onProgressUpdate(CropActionView view) {
        if (view == fifthAction) {
            scrollTo(getWidth() / 2, 0);
        }
    }

    @Override
    public void onAnimatorFinished(CropActionView view) {
        // once the current action has closed, open the pending one
        if (view == currentAction) {
            // This check also matches when the newly opened item finishes, because currentAction
            // already points to it. playOpenAnimation then does nothing, since that item is
            // already selected, and only the assignment takes effect.
            pendingAction.playOpenAnimation();
            currentAction = pendingAction;
        }

        // Matches when the pending item's open animation ends, which completes the switch and
        // unlocks taps.
        if (view == pendingAction) {
            clickEnabled = true;
        }


        if (view == fifthAction) {
            // The end items are scrolled again 30 ms after any open or close animation of theirs
            // ends, once the padding has its final value: the fifth item to half the width, the
            // first back to the start.
            fifthAction.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollTo(getWidth() / 2, 0);
                }
            }, 30);

        }

        if (view == firstAction) {
            firstAction.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollTo(0, 0);
                }
            }, 30);

        }


    }

    /**
     * Registers this layout as the click, open-finish and close-finish listener of all five items,
     * so both kinds of finish route into onAnimatorFinished.
     */
    public final void bindListeners() {
        firstAction.setOnClickListener(this);
        secondAction.setOnClickListener(this);
        thirdAction.setOnClickListener(this);
        fourthAction.setOnClickListener(this);
        fifthAction.setOnClickListener(this);

        firstAction.setOnOpenAnimatorFinishedListener(this);
        secondAction.setOnOpenAnimatorFinishedListener(this);
        thirdAction.setOnOpenAnimatorFinishedListener(this);
        fourthAction.setOnOpenAnimatorFinishedListener(this);
        fifthAction.setOnOpenAnimatorFinishedListener(this);

        firstAction.setOnCloseAnimatorFinishedListener(this);
        secondAction.setOnCloseAnimatorFinishedListener(this);
        thirdAction.setOnCloseAnimatorFinishedListener(this);
        fourthAction.setOnCloseAnimatorFinishedListener(this);
        fifthAction.setOnCloseAnimatorFinishedListener(this);
    }

    public final void initViews(Context context) {
        // Inflates the item strip into this scroll view. onMeasure relies on the first child being
        // a LinearLayout that holds the items.
        View root = LayoutInflater.from(context).inflate(2131492952, this);
        firstAction = (CropActionView) root.findViewById(R.id.action_l);
        secondAction = (CropActionView) root.findViewById(R.id.action_g);
        thirdAction = (CropActionView) root.findViewById(R.id.action_u);
        fourthAction = (CropActionView) root.findViewById(R.id.action_h);
        fifthAction = (CropActionView) root.findViewById(R.id.action_r);

        // The first item starts as the one a tap will close.
        currentAction = firstAction;

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each case follows the same steps. A tap on the already selected item, or any tap while
        // clickEnabled is false, is ignored apart from the analytics call below.
        switch (v.getId()) {

            case R.id.action_l:

                if (!firstAction.getSelected() && clickEnabled) {
                    // If the item's left edge lies past half this view's width, the strip scrolls
                    // to that half; otherwise it scrolls back to the start. For example, with
                    // width 1000 an item at left 620 gives scrollTo(500, 0), and one at 180 gives
                    // scrollTo(0, 0).
                    if (firstAction.getLeft() > this.getWidth() / 2) {
                        scrollTo(this.getWidth() / 2, 0);
                    } else {
                        scrollTo(0, 0);
                    }
                    // Taps are locked before the close starts, so a second tap cannot replace
                    // pendingAction in the middle of the sequence.
                    clickEnabled = false;
                    currentAction.playCloseAnimation();
                    pendingAction = firstAction;
                    // The listener is told at tap time, before any animation has run. The first
                    // item reports onCropCancel, and the others report a shape.
                    if (menuListener != null) {
                        menuListener.onCropCancel();
                    }
                }


                break;

            case R.id.action_g:

                if (!secondAction.getSelected() && clickEnabled) {
                    if (secondAction.getLeft() > this.getWidth() / 2) {
                        scrollTo(this.getWidth() / 2, 0);
                    } else {
                        scrollTo(0, 0);
                    }

                    clickEnabled = false;
                    currentAction.playCloseAnimation();
                    pendingAction = secondAction;
                    if (menuListener != null) {
                        menuListener.onRectangleSelected();
                    }
                }

                break;
            case R.id.action_u:

                if (!thirdAction.getSelected() && clickEnabled) {
                    if (thirdAction.getLeft() > this.getWidth() / 2) {
                        scrollTo(this.getWidth() / 2, 0);
                    } else {
                        scrollTo(0, 0);
                    }

                    clickEnabled = false;
                    currentAction.playCloseAnimation();
                    pendingAction = thirdAction;
                    if (menuListener != null) {
                        menuListener.onCircleSelected();
                    }
                }

                break;
            case R.id.action_h:

                if (!fourthAction.getSelected() && clickEnabled) {

                    if (fourthAction.getLeft() > this.getWidth() / 2) {
                        scrollTo(this.getWidth() / 2, 0);
                    } else {
                        scrollTo(0, 0);
                    }

                    clickEnabled = false;
                    currentAction.playCloseAnimation();
                    pendingAction = fourthAction;
                    if (menuListener != null) {
                        menuListener.onHeartSelected();
                    }
                }

                break;
            case R.id.action_r:

                if (!fifthAction.getSelected() && clickEnabled) {
                    if (fifthAction.getLeft() > this.getWidth() / 2) {
                        scrollTo(this.getWidth() / 2, 0);
                    } else {
                        scrollTo(0, 0);
                    }
                    clickEnabled = false;
                    currentAction.playCloseAnimation();
                    pendingAction = fifthAction;
                    if (menuListener != null) {
                        menuListener.onSectorSelected();
                    }
                }

                break;

            default:
                break;
        }
        // Reports every click to the Sensors Data analytics SDK, whether or not the tap changed
        // the selection.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the default measure, the item container and then the first visibleCount items are
        // measured again with this view's own specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        LinearLayout container = (LinearLayout) this.getChildAt(0);
        measureChild(container, widthMeasureSpec, heightMeasureSpec);

        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);


        int childCount = container.getChildCount();

        // The clamp stays in the field, so a later measure with more children still uses the
        // smaller count.
        if (visibleCount > childCount) {
            visibleCount = childCount;
        }

        for (int i = 0; i < visibleCount; i++) {
            View child = container.getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
        }

    }

    /**
     * Receives the selection events from onClick. It may be null, in which case taps still
     * animate.
     */
    public MenuClickListener menuListener;

    /**
     * One callback per item, first to fifth: correction (no shape), rectangle, circle, heart,
     * sector.
     */
    public interface MenuClickListener {
        void onCropCancel();

        void onRectangleSelected();

        void onCircleSelected();

        void onHeartSelected();

        void onSectorSelected();
    }

    public void setOnMenuClickListener(MenuClickListener listener) {
        menuListener = listener;
    }

    /**
     * Selects by index 0 to 4 through performClick, so the same guards as a real tap apply; any
     * other value does nothing.
     */
    public void setSelected(int action) {
        switch (action) {
            case 0:
                firstAction.performClick();

                break;

            case 1:
                secondAction.performClick();

                break;
            case 2:
                thirdAction.performClick();

                break;
            case 3:
                fourthAction.performClick();

                break;
            case 4:
                fifthAction.performClick();

                break;
        }
    }
}
