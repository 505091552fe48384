/*
 * Popup that shows a fixed layout with a close icon; the constructor inflates the layout and wires
 * the icon, and tapping the icon dismisses the popup.
 */
package app.ui.popup;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.welravel.arframe.android.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SimplePopup extends PopupWindow implements View.OnClickListener{
    public View contentView;
    public DisplayMetrics displayMetrics;
    public ImageView closeButton;
    public Context context;
    public SimplePopup(Context context) {
        super(context);
        this.context=context;
        initViews();
    }
    public void initViews(){
        // Inflated with no parent because a PopupWindow hosts its own content view rather than a
        // layout parent.
        contentView= LayoutInflater.from(context).inflate(R.layout.popup_simple_layout,null,false);
        setContentView(contentView);
        closeButton=contentView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        displayMetrics=context.getResources().getDisplayMetrics();
        int width=displayMetrics.widthPixels;
        int height=displayMetrics.heightPixels;
        setOutsideTouchable(true);
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the close icon is handled; a click on any other view reaches the tracking call
        // alone.
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                break;
        }
        // Tracking runs for every clicked view, after any dismiss.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
