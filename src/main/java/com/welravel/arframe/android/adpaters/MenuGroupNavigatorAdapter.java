/*
 * Supplies tab titles and a dot indicator to a MagicIndicator CommonNavigator from a list of
 * SelectableItem names. setItems copies a list in and notifies the navigator, which builds its
 * views through getCount, getTitleView and getIndicator, while onTitleViewAdded sets each title's
 * margin. Taps are reported through an optional OnTitleClickListener, and titles switch between
 * grey and black once a swipe passes half way.
 */
package com.welravel.arframe.android.adpaters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.poster.model.SelectableItem;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class MenuGroupNavigatorAdapter<T extends SelectableItem> extends CommonNavigatorAdapter {

    /**
     * Null until the first setItems; getCount reports 0 while it is.
     */
    public List<T> items;
    public OnTitleClickListener titleClickListener;

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(UIUtil.dip2px(context, 4));
        indicator.setLineWidth(UIUtil.dip2px(context, 4));
        indicator.setRoundRadius(UIUtil.dip2px(context, 2));
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setColors(Color.BLACK);
        return indicator;

    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        ColorFlipPagerTitleView colorFlipPagerTitleView = new ColorFlipPagerTitleView(context);
        colorFlipPagerTitleView.setText(items.get(index).name);
        colorFlipPagerTitleView.setNormalColor(Color.GRAY);
        colorFlipPagerTitleView.setSelectedColor(Color.BLACK);
        colorFlipPagerTitleView.setTag(index);
        colorFlipPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        colorFlipPagerTitleView.setOnClickListener(v -> {
            int index1 = (int) v.getTag();
            // Skips reporting for an index that no longer exists after setItems shrank the list;
            // the tracking call still runs.
            if (index1 >= 0 && index1 < items.size()){
                if (titleClickListener != null){
                    titleClickListener.onTitleClick(v, index1);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return colorFlipPagerTitleView;
    }

    /**
     * Centres the row of titles. The first title gets half the leftover width as its left margin,
     * and every other title gets the fixed gap UIUtil.dip2px(context, 40). For example, with rSpace 1080,
     * padding 150, titles totalling 300 and three titles with gaps of 100: space =
     * 1080-150-300-200 = 430, so the first margin is 215.
     */
    @Override
    public void onTitleViewAdded(Context context, View view, int position) {
        int count = getCount();
        float totalWidth = 0;
        for (int i = 0; i < count; i++){
            // Each name is measured with the paint of the view being added, which fits all titles
            // because each is set to 14 sp.
            totalWidth += ((ColorFlipPagerTitleView)view).getPaint().measureText(items.get(i).name);
        }
        float rSpace = UIUtil.getScreenWidth(context);
        float padding = UIUtil.dip2px(context, 25) * 2;
        float space = rSpace - padding - totalWidth - UIUtil.dip2px(context, 40)*(getCount()-1);
        // If names and gaps are wider than the screen, space is clamped so the first margin
        // becomes 0 instead of negative.
        if (space <= 0){
            space = 0;
        }
        // The cast requires the title's layout params to be LinearLayout.LayoutParams.
        if (position == 0){
            ((LinearLayout.LayoutParams)view.getLayoutParams()).leftMargin = (int)(space/2);
        }else {
            ((LinearLayout.LayoutParams)view.getLayoutParams()).leftMargin = UIUtil.dip2px(context, 40);
        }
    }

    /**
     * The colour jumps at the threshold rather than blending; onSelected and onDeselected are
     * empty, so selection alone changes no colour here.
     */
    public class ColorFlipPagerTitleView extends SimplePagerTitleView {

        // 滑动进度越过阈值时在选中色与普通色之间切换
        public float flipThreshold = 0.5f;

        public ColorFlipPagerTitleView(Context context) {
            super(context);
        }

        @Override
        public void onSelected(int index, int totalCount) {

        }

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            // An enterPercent of 0.5 or more switches to mSelectedColor; anything lower keeps mNormalColor.
            if (enterPercent >= flipThreshold) {
                setTextColor(mSelectedColor);
            } else {
                setTextColor(mNormalColor);
            }
        }

        @Override
        public void onDeselected(int index, int totalCount) {

        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            // Mirrors the entering case: a leavePercent of 0.5 or more switches back to mNormalColor.
            if (leavePercent >= flipThreshold) {
                setTextColor(mNormalColor);
            } else {
                setTextColor(mSelectedColor);
            }
        }
    }

    /**
     * One list is reused: each call clears it and copies in the given elements, so the caller's
     * list is not kept; passing null makes addAll throw.
     */
    public void setItems(List<T> items1){
        if (items == null){
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(items1);
        notifyDataSetChanged();
    }

    public interface OnTitleClickListener{
        /**
         * 点击某个标题时执行
         * @param titleView 被点击的标题view
         * @param index 被点击的标题index
         * */
        void onTitleClick(View titleView, int index);
    }

    /**
     * The click lambda reads this field at tap time, so a listener set after titles exist still
     * receives clicks; null stops reporting.
     */
    public void setOnTitleClickListener(OnTitleClickListener titleClickListener){
        this.titleClickListener = titleClickListener;
    }
}
