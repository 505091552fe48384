// Stand-in for the StfalconImageViewer fork (not served): a full-screen dialog with a pager of
// images and an optional overlay view on top, written from ImageSelectActivity's calls. No zoom,
// no swipe to dismiss, no transitions.
package com.stfalcon.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stfalcon.imageviewer.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StfalconImageViewer<T> {

    private final Builder<T> builder;
    private final Dialog dialog;
    private final ViewPager pager;

    private StfalconImageViewer(Builder<T> builder) {
        this.builder = builder;
        Context context = builder.context;
        dialog = new Dialog(context, builder.hideStatusBar
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_Black_NoTitleBar);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(builder.backgroundColor);
        pager = new ViewPager(context);
        pager.setAdapter(new ImagesAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.overlayView != null) {
            if (builder.overlayView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.overlayView.getParent()).removeView(builder.overlayView);
            }
            root.addView(builder.overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> builder.loader.b());
    }

    private void show() {
        if (!builder.images.isEmpty()) {
            pager.setCurrentItem(Math.max(0, Math.min(builder.startPosition, builder.images.size() - 1)), false);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                builder.loader.d();
            }
        });
        dialog.show();
        builder.loader.a(!builder.images.isEmpty());
    }

    /** The position of the page shown. */
    public int a() {
        return pager.getCurrentItem();
    }

    /** Closes the viewer. */
    public void b() {
        dialog.dismiss();
    }

    private class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return builder.images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            builder.loader.e(imageView, builder.images.get(position));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private final ImageLoader<T> loader;
        private int backgroundColor = Color.BLACK;
        private View overlayView;
        private int startPosition;
        private boolean hideStatusBar = true;

        public Builder(Context context, List<T> images, ImageLoader<T> loader) {
            this.context = context;
            this.images = new ArrayList<>(images);
            this.loader = loader;
        }

        /** Background colour behind the images. */
        public Builder<T> d(int color) {
            backgroundColor = color;
            return this;
        }

        /** Swipe to dismiss; ignored, this stand-in has no swipe gesture. */
        public Builder<T> a(boolean allow) {
            return this;
        }

        /** A view laid over the pager (buttons and such). */
        public Builder<T> f(View view) {
            overlayView = view;
            return this;
        }

        /** The page shown first. */
        public Builder<T> g(int position) {
            startPosition = position;
            return this;
        }

        /** Whether the status bar is hidden while the viewer shows. */
        public Builder<T> e(boolean hide) {
            hideStatusBar = hide;
            return this;
        }

        /** Builds and shows the viewer; animate is ignored by this stand-in. */
        public StfalconImageViewer<T> c(boolean animate) {
            StfalconImageViewer<T> viewer = new StfalconImageViewer<>(this);
            viewer.show();
            return viewer;
        }
    }
}
