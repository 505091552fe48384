/*
 * Two-button edit menu inflated from a layout, with a pulsing pill-shaped shadow drawn behind the
 * buttons. initView wires both buttons to onClick. onClick records the previous selectedIndex,
 * sets the new one, restores both buttons' normal text and icons, tells the CropItemListener what
 * was selected before, and turns the shadow off through stopTimer. dispatchDraw draws one shadow
 * frame per call while drawShadow is true, and each call advances animFrame, so the pulse only
 * moves as often as the view is redrawn.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welravel.arframe.android.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.imaging.LogUtil;

import java.util.Timer;

public class EditMenuView extends FrameLayout implements View.OnClickListener {

    /**
     * inflate with attachToRoot true returns the root passed in, so contentView is this
     * EditMenuView itself, not the layout's top view.
     */
    public View contentView;
    public DrawableTextView leftButton, rightButton;
    public CropItemListener cropItemListener;

    public Timer timer = new Timer(); // 设置定时器

    /**
     * Both buttons get their normal label and icon again; onClick calls this for either button, so
     * neither button keeps a selected look.
     */
    public void resetButtons() {
        leftButton.setText(getResources().getString(R.string.cut));
        rightButton.setText(getResources().getString(R.string.frame));

        leftButton.setDrawable(0,getResources().getDrawable(R.mipmap.icon_cut_normal),0,0);
        rightButton.setDrawable(0,getResources().getDrawable(R.mipmap.icon_frame_normal),0,0);
    }

    public EditMenuView(@NonNull Context context) {
        super(context);
        initView();
    }

    public EditMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Cleared only by stopTimer; once it is false, dispatchDraw stops drawing the shadow and
     * nothing here sets it back.
     */
    public boolean drawShadow = true;
    /**
     * Frame counter for the shadow pulse, cycling through 1 to 60; the call that finds 61 draws
     * nothing and resets it to 1.
     */
    public int animFrame = 1;
    /**
     * Growth per frame as a fraction of the button size, split over both sides: at frame 40, 40 *
     * 0.025 / 4 = 0.25, so each edge moves out a quarter of the button's height or width.
     */
    public float shadowScale = 0.025f;

    public void drawShadowFrame(Canvas canvas) {
        // 新增一个阴影层
        if (animFrame < 61) {
            int left = rightButton.getLeft();
            int top = rightButton.getTop();
            int right = rightButton.getRight();
            int bottom = rightButton.getBottom();
            // The rectangle is rightButton's own bounds shifted right by the measured width of
            // leftButton's parent.
            int width = ((ViewGroup) leftButton.getParent()).getMeasuredWidth();
            left += width;
            right += width;
            GradientDrawable gd1 = new GradientDrawable();
            gd1.setColor(0xff000000);
            // 获取选中控件圆心
            int cenRight = right / 2;
            int cenLeft = left / 2;
            int cenBottom = bottom / 2;
            int cenTop = top / 2;
            // Each edge moves outward by animFrame * shadowScale * size / 4; for a 100-pixel-tall
            // button at frame 20, top and bottom each move 20 * 0.025 * 100 / 4 = 12 pixels.
            int centop = (int) (top - animFrame * shadowScale * (bottom - top) / 4);
            int cenbottom = (int) (bottom + animFrame * shadowScale * (bottom - top) / 4);
            int cenleft = (int) (left - animFrame * shadowScale * (right - left) / 4);
            int cenrigh = (int) (right + animFrame * shadowScale * (right - left) / 4);
            gd1.setBounds(cenleft, centop, cenrigh, cenbottom);
            // A corner radius of half the shadow's height gives it rounded, pill-shaped ends.
            float d1 = cenbottom / 2f - centop / 2f;
            gd1.setCornerRadius(d1);
            // Alpha falls from 153 at frame 1 to 17 at frame 60 (155 - 2.3 * 60 = 17), so the
            // shadow fades as it grows.
            gd1.setAlpha(155 - (int) (2.3 * animFrame));
            gd1.draw(canvas);
            animFrame++;
        } else
            animFrame = 1;
    }

    public void initView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_menu, this, true);
        leftButton = contentView.findViewById(R.id.btn_edit_cut);
        rightButton = contentView.findViewById(R.id.btn_edit_frame);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * The null check lets repeated calls run, since the field is null after the first call.
     */
    public void stopTimer() {
        drawShadow = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
    }

    /**
     * The shadow is drawn before super.dispatchDraw, so the buttons paint over it.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        LogUtil.logVerbose("lhq", "dispatchDraw: ");
        if (drawShadow)
            drawShadowFrame(canvas);
        super.dispatchDraw(canvas);
    }

    public View getLeftView() {
        return leftButton;
    }

    public View getRightView(){
        return rightButton;
    }

    /**
     * 1 stands for the left button and 2 for the right, as onClick sets them; it starts at 1.
     */
    public int selectedIndex = 1;

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_edit_cut) {
            // The old index is kept so the listener learns what was selected before; clicking the
            // button that is already selected still notifies, passing the same index it sets.
            int tmpIndex = selectedIndex;
            selectedIndex = 1;
            resetButtons();
            if (cropItemListener != null)
                cropItemListener.onLeftButtonClicked(tmpIndex);
            // Any button click ends the shadow for good, because drawShadow stays false
            // afterwards.
            stopTimer();
        } else if (id == R.id.btn_edit_frame){
            int tmpIndex = selectedIndex;
            selectedIndex = 2;
            resetButtons();
            if (cropItemListener != null)
                cropItemListener.onRightButtonClicked(tmpIndex);
            stopTimer();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogUtil.logError("lhq", "onLayout: ");
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setCropItemListener(CropItemListener listener) {
        cropItemListener = listener;
    }

    /**
     * preSelected is selectedIndex as it was before the click, 1 or 2.
     */
    public interface CropItemListener {
        void onLeftButtonClicked(int preSelected);
        void onRightButtonClicked(int preSelected);
    }
}
