/*
 * Binds one media entry to a grid cell. The holder stores itself as the tag on both the frame and
 * the root view, which lets the adapter resolve clicks. Items with media type 1 load straight
 * through Glide. Other types request a thumbnail from ThumbnailLoader and apply it only if the
 * image view still carries the same request key when the callback arrives. That check keeps a late
 * result from a recycled cell from overwriting newer content.
 */
package app.media.holder;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravel.arframe.android.selector.Media.MediaInfo;

import com.bumptech.glide.Glide;
import com.welravel.arframe.android.R;
import app.imaging.ScreenUtils;
import app.media.picker.ThumbnailLoader;

import java.util.List;

public class MediaHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public ImageView selectIcon;
    public ThumbnailLoader loader;
    public final FrameLayout frame;

    public MediaHolder(View itemView, ThumbnailLoader loader, List<MediaInfo> selectedList) {
        super(itemView);

        int outPadding = ScreenUtils.dpToPx(itemView.getContext(), 8);
        int screenWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels;

        this.loader = loader;

        image = itemView.findViewById(R.id.iv_image);
        frame = itemView.findViewById(R.id.frame);
        selectIcon = itemView.findViewById(R.id.iv_delete);

        // The adapter casts these tags back to a ViewHolder to find the clicked row's position.
        frame.setTag(this);
        itemView.setTag(this);
    }

    public FrameLayout getFrame() {
        return frame;
    }

    public void bind(MediaInfo media, boolean isRecycler) {
        // The isRecycler flag is not used, and binding always does a full media load.
        bindMedia(media);
    }

    public void bindMedia(MediaInfo media) {
        // A null entry leaves the cell's previous image and icon as they were.
        if (media == null) {
            return;
        }

        selectIcon.setVisibility(View.VISIBLE);

        // The key is stored before the asynchronous load starts, so that the callback can compare
        // it with the entry currently shown.
        image.setTag(R.id.image_request, ThumbnailLoader.getRequestKey(media.mediaType, media.id));
        int mediaType = media.mediaType;
        if (mediaType == 1) {
            String img;
            // From API level 29, items are loaded through their content URI. Earlier levels read
            // the file path directly.
            if (Build.VERSION.SDK_INT >= 29) {
                img = media.uri;
            } else {
                img = "file://" + media.path;
            }

            Glide.with(image).load(img).into(image);
        } else {
            loader.loadThumbnail(mediaType, media.id, 0, new ThumbnailLoader.Callback() {
                @Override
                public void onThumbnailLoaded(int taskId, Bitmap image) {
                    // A thumbnail is shown only when the id it arrives with equals the key now
                    // tagged on the image view. Otherwise the cell has been rebound to other media
                    // since the request began.
                    if (taskId == (int) MediaHolder.this.image.getTag(R.id.image_request)) {
                        Glide.with(MediaHolder.this.image).load(image).into(MediaHolder.this.image);
                    }
                }
            });
        }
    }

}
