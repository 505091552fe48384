/*
 * Base for fragments that inflate a layout chosen by the subclass and report lifecycle events.
 * onCreateView inflates getLayoutId into rootView, onViewCreated logs and then calls initViews,
 * and the visibility callbacks (hidden change, resume, ViewPager visible hint) each call the
 * superclass first and then pass the event to the Sensors Analytics auto-track helper.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.imaging.LogUtil;

public abstract class BaseFragment extends Fragment {
    public View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing container with attachToRoot false lets the layout params resolve against the
        // parent, while the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        LogUtil.logInfo("dev", "onCreateView " + this.getClass().getSimpleName());
        return rootView;
    }

    public abstract void initViews();

    public abstract int getLayoutId();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.logInfo("dev", "onDestroyView " + this.getClass().getSimpleName());
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.logInfo("dev", "onViewCreated " + this.getClass().getSimpleName());

        // Runs after onCreateView has stored rootView, so subclasses can look up child views
        // there; it also runs before the analytics helper sees the view.
        initViews();

        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }   // end onViewCreated

    /**
     * fragment显示和隐藏
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    /**
     * fragment页面显示的时候
     */
    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    /**
     * ViewPager里fragment的setUserVisibleHint方法
     */
    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }


}
