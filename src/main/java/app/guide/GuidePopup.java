/*
 * Shows a full-screen popup whose content is an inflated layout with a custom guide view and an
 * animation view, set up from the mode, anchor view and label given to the constructor. The
 * constructor runs initWindow before initContentView, and because both set outside touchability,
 * the later true value is the one in effect. A touch interceptor dismisses the popup on every
 * touch. When an ACTION_DOWN lands inside the guide view's on-screen bounds, it first calls the
 * registered GuideClickListener, if any. Clicks on the content view, or on the guide view in mode
 * 1, only reach an analytics tracking helper.
 */
package app.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.airbnb.lottie.LottieAnimationView;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.widget.CustomGuideView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * a full-screen PopupWindow that shows a guide view for an anchor view
 */
public class GuidePopup extends PopupWindow implements View.OnClickListener {
    public View contentView;
    public View anchorView;
    public CustomGuideView guideView;
    public LottieAnimationView animationView;
    public GuideClickListener clickListener;
    //the popupwindow context
    public Context context;

    public int mode;
    public String label;

    /**
     * constructor of Guide Popup
     *
     * @param context      :the context
     * @param mode         :guide mode, 1 hides the animation
     * @param anchorView   :the view to guide
     * @param guideContent :the guide text
     */
    public GuidePopup(Context context, int mode, View anchorView, String guideContent) {
        super(context);
        this.setAnimationStyle(R.style.GuidePopupAnimation);
        this.context = context;
        this.context.getResources().getDisplayMetrics();
        this.mode = mode;
        this.anchorView = anchorView;
        this.label = guideContent;
        initWindow();
        initContentView();
    }

    /**
     * initialize the popwindow
     */
    public final void initWindow() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setOutsideTouchable(false);

        // Any touch dismisses the popup. The listener is notified only on ACTION_DOWN when the
        // touch falls within the pw_guide_paint view.
        this.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Using the guide view's id when the raw touch point lies inside it lets the
                // pw_guide_paint case fire whichever view received the event; otherwise the
                // intercepted view's own id decides.
                switch (isInGuideView(event) ? guideView.getId() : v.getId()) {
                    case R.id.pw_guide_paint:
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (clickListener != null) {
                                clickListener.onGuideClicked();
                            }
                        }
                }
                // Dismissal happens for every touch, inside or outside the guide view, and
                // returning false leaves the event unconsumed for normal dispatch.
                GuidePopup.this.dismiss();
                return false;
            }
        });
        this.setBackgroundDrawable(null);
    }

    public final void initContentView() {
        contentView = View.inflate(context, R.layout.guide_pop, null);
        guideView = (CustomGuideView) contentView.findViewById(R.id.pw_guide_paint);
        animationView = (LottieAnimationView) contentView.findViewById(R.id.guide_animation_lav);
        // Mode 1 hides the animation and also routes guide view clicks to onClick, while any other
        // mode shows the animation.
        if (mode == 1) {
            animationView.setVisibility(View.GONE);
            guideView.setOnClickListener(this);
        } else {
            animationView.setVisibility(View.VISIBLE);
        }
        guideView.setTarget(mode, anchorView, label);
        this.setContentView(contentView);
        this.setOutsideTouchable(true);
        contentView.setOnClickListener(this);
    }

    public void showAt(View view) {
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        v.getId();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface GuideClickListener {
        void onGuideClicked();
    }

    /**
     * Compares raw screen coordinates with the guide view's on-screen rectangle, inclusive at left
     * and top and exclusive at right and bottom; with loc (0,100) and height 500, y=600 falls
     * outside.
     */
    private boolean isInGuideView(MotionEvent event) {
        int[] loc = new int[2];
        guideView.getLocationOnScreen(loc);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= loc[0] && x < loc[0] + guideView.getWidth()
                && y >= loc[1] && y < loc[1] + guideView.getHeight();
    }

}
