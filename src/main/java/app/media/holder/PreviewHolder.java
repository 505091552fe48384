/*
 * Binds one MediaFolder row in a folder list, showing its title, entry-count badge, selection mark
 * and cover thumbnail. The cover is loaded from a file path when the folder has a display name.
 * Otherwise the row shows a gray placeholder and asks ThumbnailLoader for a bitmap. The key of the
 * last bound folder is kept in the holder, so that an asynchronous result is shown only while that
 * folder is still bound to the row.
 */
package app.media.holder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welravel.arframe.android.R;
import app.imaging.ScreenUtils;
import app.media.picker.MediaFolder;
import app.media.picker.ThumbnailLoader;

public class PreviewHolder extends RecyclerView.ViewHolder {
    public ImageView thumb;
    public TextView title;
    public TextView badge;
    public ThumbnailLoader loader;
    public View selectMark;
    private int boundKey;

    public PreviewHolder(View itemView, ThumbnailLoader loader) {
        super(itemView);
        thumb = itemView.findViewById(R.id.preview_image);
        title = itemView.findViewById(R.id.preview_title);
        badge = itemView.findViewById(R.id.preview_badge);
        selectMark = itemView.findViewById(R.id.preview_selected);

        this.loader = loader;

        int thumbSize = ScreenUtils.dpToPx(itemView.getContext(), 8);
        itemView.setTag(this);
    }

    public void bind(final MediaFolder folder, boolean showDivider) {
        // A folder id of -1 marks the combined all-media entry. It takes its label from a string
        // resource instead of a path.
        String folderName = folder.folderId == -1 ? title.getResources().getString(R.string.all_media) : folder.folderPath;

        // This key is overwritten at each bind, so callbacks from earlier binds of this recycled
        // row stop matching.
        boundKey = ThumbnailLoader.getRequestKey(folder.imageCount, folder.folderId);

        // The mark's visibility follows the flag that the adapter sets to false on the last row.
        selectMark.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        title.setText(folderName);

        int count;
        count = folder.totalCount;
        // The badge shows the folder's entry count (the picker lists images, so videoCount would
        // always read 0); on the first row the adapter overwrites it afterwards.
        badge.setText(String.valueOf(count));

        if (folder.displayName != null) {
            // The display name is treated as a local file path for the cover image.
            String fileUrl = "file://" + folder.displayName;
            if (thumb != null) {
                Glide.with(thumb).load(fileUrl).into(thumb);
            }
        } else {
            // The gray fill covers the previous folder's cover until the requested thumbnail
            // arrives.
            thumb.setImageDrawable(new ColorDrawable(Color.GRAY));
            loader.loadThumbnail(folder.imageCount, folder.folderId, folder.totalCount, new ThumbnailLoader.Callback() {
                @Override
                public void onThumbnailLoaded(int token, Bitmap image) {
                    // The result is applied only when its token equals the key of the folder
                    // currently bound to this row.
                    if (token == boundKey) {
                        Glide.with(thumb.getContext()).load(image).into(thumb);
                    }
                }
            });
        }
    }

    /**
     * Overwrites the count written by bind. The adapter calls this on row 0 after binding it.
     */
    public void setBadge(int count) {
        badge.setText(String.valueOf(count));
    }
}
