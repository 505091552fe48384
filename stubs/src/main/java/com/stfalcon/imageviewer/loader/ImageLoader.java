// Stand-in for the StfalconImageViewer fork (not served): the caller's hooks into the viewer,
// written from ImageSelectActivity's use.
package com.stfalcon.imageviewer.loader;

import android.view.View;
import android.widget.ImageView;

import com.stfalcon.imageviewer.viewer.view.VideoTextureView;

public interface ImageLoader<T> {

    /** The viewer was dismissed. */
    void b();

    /** The viewer is shown; true when it holds at least one item. */
    void a(boolean isExist);

    /** Load item into the page's image view. */
    void e(ImageView view, T item);

    /** The fork's video pages; this stand-in shows every item as an image through e and never calls it. */
    void c(VideoTextureView textureView, View view, T item);

    /** Another page was selected. */
    void d();
}
