/*
 * Horizontally scrolling menu of six FrameActionView tabs, in which one tab is open at a time. A
 * click on an unselected tab is acted on only while switchEnabled allows it. The click scrolls the
 * strip, closes previousTab, records the tab as selectedTab and reports it to the
 * MenuClickListener. The close finish then opens selectedTab, and the open finish sets
 * switchEnabled again, so previousTab and selectedTab are the shared state linking the steps. A
 * touch release while the signet is fully on screen, and the delayed scroll after certain tabs
 * open, report to the SignetShowListener.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welravel.arframe.android.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * <p> 横向滚动的菜单栏（可分别监听单个视图的动画状态）
 *      <p1> 【动画过程分析】
 *      <p2> 1、各个控件的动画是独立的，有自己的一套监听，然后相互合作来修改 FrameActionLayout 的整体状态（滚动位置、可点击量）
 *      <p3> 2、点击控件调用动画流程：
 *      <p4> 2.1  onClick —> playCloseAnimation（播放前一个的关闭动画）
 *      <p5> 2.2 onAnimatorFinished —> 执行 playOpenAnimation（播放下一个打开动画）
 *      <p6> 2.3 onOpenAnimatorUpdate —>如果是 signetView 会有个滚动显示的动作
 *      <p7> 2.4 onAnimatorFinished —> 新控件选中完成，允许再次点击
 * </p>
 */

public class FrameActionLayout extends HorizontalScrollView implements View.OnClickListener, FrameActionView.AnimatorFinishedListener, FrameActionView.OpenAnimatorUpdateListener {

    public FrameActionView firstTab;//日期
    public FrameActionView secondTab;//时间
    public FrameActionView colorTab;//颜色
    public FrameActionView rightmostTab;//高温连击
    public FrameActionView thirdTab;//最长连击
    public FrameActionView signetView;//印记

    /**
     * previousTab starts the next switch by closing. The handoff needs it to be selected, because
     * playCloseAnimation does nothing otherwise and then no close finish arrives to open the new
     * tab.
     */
    public FrameActionView previousTab, selectedTab;

    /**
     * Number of tabs that onMeasure spreads across the visible width; the tabs after these lie
     * beyond the right edge.
     */
    public int visibleItemCount = 5; //可见item个数
    /**
     * False from an accepted click until the new tab's open animation ends; tab clicks in between
     * are ignored.
     */
    public boolean switchEnabled = true;//旧动画是否结束

    public DisplayMetrics metrics;
    public MenuClickListener listener;//点击事件回调
    public SignetShowListener mSignetListener;//印记显示回调

    public interface SignetShowListener {
        /**
         * 印记显示
         */
        void onSignetShown();
    }

    public FrameActionLayout(Context context) {
        this(context, null);
    }

    // 动画结束监听
    @Override
    public void onAnimatorFinished(FrameActionView view) {
        // Close finish of the old tab starts the new tab's open, and previousTab moves on to the
        // new tab right away.
        if (view == previousTab) {//旧动画结束，执行新动画
            selectedTab.playOpenAnimation();
            previousTab = selectedTab;//新view成为旧view
        }
        // On the new tab's open finish, view also equals previousTab, so the block above runs too;
        // playOpenAnimation does nothing then because the tab is already selected.
        if (view == selectedTab) {
            switchEnabled = true;//新动画结束，允许点击
        }
        // The scroll is posted 30 ms later, outside the animation callback. It fires on every
        // open finish of these three tabs.
        if (view == selectedTab && (view == signetView || view == rightmostTab || view == thirdTab)) {
            signetView.postDelayed(() -> {
                scrollTo(getWidth() / 2, 0);
                if (mSignetListener != null) {
                    mSignetListener.onSignetShown();
                }
            }, 30);
        }
        // This runs for any finish of firstTab, open or close, since it does not check
        // selectedTab, so closing firstTab also scrolls back to the start.
        if (view == firstTab) {
            firstTab.postDelayed(() -> scrollTo(0, 0), 30);
        }
    }

    // 动画更新监听
    @Override
    public void onOpenAnimatorUpdate(FrameActionView view) {
        // Keeps the strip at half its width on every open frame; HorizontalScrollView clamps the
        // offset to its scrollable range.
        if (view == signetView || view == rightmostTab){
            scrollTo(getWidth()/2, 0);
        }
    }

    //印记是否完全显示
    public boolean isSignetFullyVisible() {
        // Screen coordinates are compared with the display width: a signet at x 900 and 150 wide
        // ends at 1050, which counts as visible on a 1080-pixel screen.
        int[] location = new int[2];
        signetView.getLocationOnScreen(location);
        int signetViewWidth = signetView.getMeasuredWidth();
        int signetViewRight = location[0] + signetViewWidth;

        return signetViewRight <= metrics.widthPixels;
    }

    public boolean touchReleased = false;

    //手指抬起且印记完全显示时回调
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index bits; pointer-down and pointer-up events of extra
        // fingers match neither case.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchReleased = false;
                break;
            case MotionEvent.ACTION_UP:
                // Every release with the signet fully on screen calls the listener, so it can fire
                // many times.
                touchReleased = true;
                if (touchReleased) {
                    if (isSignetFullyVisible()){
                        if (mSignetListener!=null) {
                            mSignetListener.onSignetShown();
                        }
                    }
                }
                break;
        }
        // The event always goes on to the scroll view, so dragging and flinging keep working.
        return super.onTouchEvent(ev);
    }

    //初始化子View监听
    public final void registerListeners() {
        // Requires initViews to have run. This layout receives clicks, open finishes and close
        // finishes from all six tabs.
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        colorTab.setOnClickListener(this);
        rightmostTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        signetView.setOnClickListener(this);

        firstTab.setOnOpenAnimatorFinishedListener(this);
        secondTab.setOnOpenAnimatorFinishedListener(this);
        colorTab.setOnOpenAnimatorFinishedListener(this);
        rightmostTab.setOnOpenAnimatorFinishedListener(this);
        thirdTab.setOnOpenAnimatorFinishedListener(this);
        signetView.setOnOpenAnimatorFinishedListener(this);

        firstTab.setOnCloseAnimatorFinishedListener(this);
        secondTab.setOnCloseAnimatorFinishedListener(this);
        colorTab.setOnCloseAnimatorFinishedListener(this);
        rightmostTab.setOnCloseAnimatorFinishedListener(this);
        thirdTab.setOnCloseAnimatorFinishedListener(this);
        signetView.setOnCloseAnimatorFinishedListener(this);

        // Only signetView is registered here for open-animation frames.
        signetView.setOnOpenAnimatorUpdateListener(this);
    }

    //获取印记
    public FrameActionView getSignetView() {
        return signetView;
    }

    //初始化子View
    public final void initViews(Context context) {
        // Inflating with this as root attaches the layout, so getChildAt(0), used by onMeasure and
        // setSelected, is the layout's top view.
        View contentView =
                LayoutInflater.from(context).inflate(R.layout.frame_actionview, this);

        firstTab = contentView.findViewById(R.id.fav_date);
        secondTab = contentView.findViewById(R.id.fav_time);
        colorTab = contentView.findViewById(R.id.fav_colour);
        rightmostTab = contentView.findViewById(R.id.fav_consecutive_hightmoment);
        thirdTab = contentView.findViewById(R.id.fav_longest_consecutive);
        signetView = contentView.findViewById(R.id.fav_signet);
        // The first switch therefore closes firstTab.
        previousTab = firstTab;

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // The screen width from these metrics is what isSignetFullyVisible compares against.
        metrics = getResources().getDisplayMetrics();
    }

    public FrameActionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must run before registerListeners, which uses the tab fields it fills.
        initViews(context);
        registerListeners();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each case scrolls by where the tab sits: a left edge past half the width scrolls to half
        // the width, otherwise to 0; in a 1080-pixel view a tab at left 600 scrolls to 540.
        int mWidth = getWidth();
        switch (v.getId()) {
            //第一个控件
            case R.id.fav_date:
                // Clicks on the selected tab, or during a switch, only reach the tracking call at
                // the end.
                if (!firstTab.getSelected() && switchEnabled) {//控件没有选中 且 动画允许点击
                    if (firstTab.getLeft() > mWidth / 2) {
                        scrollTo(mWidth / 2, 0);
                    } else {
                        scrollTo(0, 0);
                    }
                    switchEnabled = false;//不允许新动画添加
                    // Starting the close before setting selectedTab works because the close ends
                    // only after its 200 ms run, by which time selectedTab holds the new tab.
                    previousTab.playCloseAnimation();//隐藏旧的控件
                    selectedTab = firstTab;//新控件
                    if (listener != null) {
                        listener.onFirstSelected();
                    }
                }
                break;
            //第二个控件
            case R.id.fav_time:
                if (!secondTab.getSelected() && switchEnabled) {
                    if (secondTab.getLeft() > mWidth / 2) {
                        scrollTo(mWidth / 2, 0);
                    } else {
                        scrollTo(0, 0);
                    }
                    switchEnabled = false;//不允许新动画添加
                    previousTab.playCloseAnimation();//隐藏旧的控件
                    selectedTab = secondTab;
                    if (listener != null) {
                        listener.onSecondSelected();
                    }
                }
                break;
            case R.id.fav_colour:
                if (!colorTab.getSelected() && switchEnabled) {
                    if (colorTab.getLeft() > mWidth / 2) {
                        scrollTo(mWidth / 2, 0);
                    } else {
                        scrollTo(0, 0);
                    }
                    switchEnabled = false;//不允许新动画添加
                    previousTab.playCloseAnimation();//隐藏旧的控件
                    selectedTab = colorTab;
                    if (listener != null) {
                        listener.onColorSelected();
                    }
                }
                break;
            case R.id.fav_consecutive_hightmoment:
                if (!rightmostTab.getSelected() && switchEnabled) {
                    // This tab uses a lower threshold and scrolls to the full width: at 1080 wide,
                    // a left edge past 432 scrolls to 1080, which the scroll view clamps to its
                    // end.
                    if (rightmostTab.getLeft() > mWidth / 2.5) {
                        scrollTo(mWidth, 0);
                    } else {
                        scrollTo(0, 0);
                    }
                    switchEnabled = false;//不允许新动画添加
                    previousTab.playCloseAnimation();//隐藏旧的控件
                    selectedTab = rightmostTab;
                    if (listener != null) {
                        listener.onRightmostSelected();
                    }
                }
                break;
            case R.id.fav_longest_consecutive:
                if (!thirdTab.getSelected() && switchEnabled) {
                    if (thirdTab.getLeft() > mWidth / 2) {
                        scrollTo(mWidth / 2, 0);
                    } else {
                        scrollTo(0, 0);
                    }
                    switchEnabled = false;//不允许新动画添加
                    previousTab.playCloseAnimation();//隐藏旧的控件
                    selectedTab = thirdTab;
                    if (listener != null) {
                        listener.onThirdSelected();
                    }
                }
                break;
            //印记点击
            case R.id.fav_signet:
                if (!signetView.getSelected() && switchEnabled) {
                    if (signetView.getLeft() > mWidth / 2) {
                        // The signet scrolls to the width divided by 1.2, which is 900 for a
                        // 1080-pixel view.
                        scrollTo((int) (mWidth / 1.2), 0);
                    } else {
                        scrollTo(0, 0);
                    }
                    switchEnabled = false;//不允许新动画添加
                    previousTab.playCloseAnimation();//隐藏旧的控件
                    selectedTab = signetView;
                    if (listener != null){
                        listener.onSignetSelected();
                    }
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal measure, the gaps are set so that the first visibleItemCount children
        // fill the width exactly.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measure the Linearlayout
        LinearLayout parent = (LinearLayout) getChildAt(0);
        measureChild(parent, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        //计算左右Margin，以便他们均分
        int itemCount = parent.getChildCount();
        // The field itself is lowered, so the clamp lasts across later measures.
        if (visibleItemCount > itemCount)
            visibleItemCount = itemCount;
        int childWidth = 0;
        for (int i = 0; i < visibleItemCount; i++) {
            View child = parent.getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            childWidth += child.getMeasuredWidth();
        }
        // Gap = leftover width / (visibleItemCount - 1): width 1080 with five children of 120
        // gives (1080 - 600) / 4 = 120. It needs at least two visible items, and it turns negative
        // when the children are wider than the view.
        int leftMargin = (width - childWidth) / (visibleItemCount - 1);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Every child after the first gets the same left margin, including those past
            // visibleItemCount, which continue off screen with the same spacing.
            if (i > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                params.leftMargin = leftMargin;
                child.setLayoutParams(params);
            }
        }
    }

    public void setOnMenuClickListener(MenuClickListener listener) {
        this.listener = listener;
    }

    public void setOncSignetShowListner(SignetShowListener mSignetListener) {
        this.mSignetListener = mSignetListener;
    }

    public interface MenuClickListener {
        void onFirstSelected();

        void onSecondSelected();

        void onColorSelected();

        void onRightmostSelected();

        void onThirdSelected();

        void onSignetSelected();
    }

    /**
     * 设置默认显示
     * @param index 显示角标
     */
    public void setSelected(int index){
        // index counts the strip's children in layout order, and out-of-range values are ignored.
        // performClick goes through onClick, so the selected and switchEnabled checks and the
        // listener callback apply as for a tap.
        ViewGroup root = (ViewGroup) getChildAt(0);
        if (index >= 0 && index < root.getChildCount()){
            FrameActionView item  = (FrameActionView)root.getChildAt(index);
            item.performClick();
        }
    }
}
