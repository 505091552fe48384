/*
 * Builds one page view per image URL when the adapter is constructed and serves those same view
 * objects to a ViewPager, so the page count is the number of views made, not the number of URLs.
 * populateViews inflates each page, starts a Glide load into its image and sets a click handler
 * that passes that page's URL to the registered listener. instantiateItem and destroyItem only
 * attach and detach the cached views.
 */
package app.carousel.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.widget.RotationImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    public List<String> urls;
    public List<View> pageViews = new ArrayList<>();
    public Context context;
    public OnPagerClickListener pagerClickListener;

    public interface OnPagerClickListener {
        void onPagerClick(String url);
    }

    public BannerPagerAdapter(Context context,  List<String> urls) {
        this.urls = urls;
        this.context = context;
        populateViews();
    }

    @Override
    public int getCount() {
        // Can be smaller than urls.size(), because populateViews can stop early.
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own view, because instantiateItem returns the view it added.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Adds the cached view for this position; a view can have only one parent, so destroyItem
        // must have removed it before it is added again.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    public void setOnPagerClickedListener(OnPagerClickListener listener) {
        this.pagerClickListener = listener;
    }

    public final void populateViews(){
        for (String url: urls) {
            // Ends the whole loop, not just this URL, at the first empty URL or once the Activity
            // is destroyed; e.g. urls [a, "", b] give one page. The cast needs context to be an
            // Activity.
            if(TextUtils.isEmpty(url) || ((Activity)context).isDestroyed()) {
                break;
            }
            View view = View.inflate(this.context,  R.layout.carousel_list_pager_item, null);
            RotationImageView imageView = view.findViewById(R.id.pager_image);
            Glide.with(context.getApplicationContext()).load(url).into(imageView);
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The listener is read at click time, so one set after construction still gets
                    // clicks.
                    if(BannerPagerAdapter.this.pagerClickListener != null) {
                        BannerPagerAdapter.this.pagerClickListener.onPagerClick(url);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });
            pageViews.add(view);
        }
    }
}
