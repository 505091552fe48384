/*
 * Feeds a media grid in which adapter position 0 is a fixed header row and each later position
 * shows mediaList at index position minus one. Clicks on the header, on a row's frame, or on a row
 * itself all go to one MediaActionListener. A frame click must be approved through onBeforeSelect
 * before the row is rebound. A click elsewhere on a row is reported as a delete. Lookups by media
 * id return adapter positions, which already include the header offset, so callers can pass them
 * straight to the notify methods.
 */
package app.media.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.arframe.android.selector.Media.MediaInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.welravel.arframe.android.R;
import app.media.holder.MediaHolder;
import app.media.picker.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public ThumbnailLoader thumbLoader;

    public MediaActionListener delegate;
    public final List<MediaInfo> selectedList;
    public List<MediaInfo> mediaList = new ArrayList<>();

    public MediaAdapter(ThumbnailLoader loader, List<MediaInfo> selectedList) {
        this.thumbLoader = loader;
        this.selectedList = selectedList;
    }

    public void setOnItemClickListener(MediaActionListener listener) {
        delegate = listener;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so a null or empty list still yields one row.
        return (mediaList == null ? 0 : mediaList.size()) + 1;
    }

    // Position 0 is the header, media items follow it.
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            // The header is inflated without a parent and gets no click listener on its root view.
            // Its click handling is set on the inner layout during binding.
            View view = View.inflate(parent.getContext(), R.layout.fragment_image_header, null);
            holder = new HeaderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
            holder = new MediaHolder(view, thumbLoader, selectedList);
            // This adapter's onClick resolves the row from the holder that MediaHolder stores in
            // the view's tag.
            holder.itemView.setOnClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ((HeaderHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onHeaderClick();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // With no media, only the header is bound, and nothing past it is touched.
        if (mediaList == null || mediaList.size() == 0) {
            return;
        }
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            MediaHolder imageHolder = (MediaHolder) holder;
            // The adapter position is shifted down by one to skip the header. For example, row 3
            // shows mediaList.get(2).
            imageHolder.bind(getItem(position - 1), false);

            FrameLayout frame = imageHolder.getFrame();
            if (frame != null) {
                frame.setOnClickListener(this);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both the frame and the item view carry the holder as their tag, so either click source
        // maps back to the same adapter position.
        int position = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
        if (delegate != null) {
            if (v.getId() == R.id.frame) {
                // The delegate receives the list index, not the adapter position. A false result
                // leaves the row unchanged.
                boolean selectEnable = delegate.onBeforeSelect(mediaList, position - 1);
                if (!selectEnable) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
            } else {
                // Any click on a row other than its frame counts as a delete. The row is not
                // rebound here, so refreshing it is left to the delegate.
                delegate.onDeleteClick(mediaList, position - 1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
        }

        // This line is reached on an approved frame click, or on any click when no delegate is
        // set. Rebinding the row lets the holder redraw its state.
        notifyItemAt(position);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The position is a list index, not an adapter position. An empty list yields null, but an
     * index beyond a non-empty list is not checked.
     */
    public MediaInfo getItem(int position) {
        if (mediaList.size() > 0) {
            return mediaList.get(position);
        } else {
            return null;
        }
    }

    /**
     * Returns the adapter position of the first item with the given id, or -1 when there is none.
     * An id of 0 is never matched. For example, a match at list index 2 returns 3.
     */
    public int findPosition(int id) {
        if (id == 0) {
            return -1;
        }

        for (int i = 0; i < mediaList.size(); i++) {
            MediaInfo media = mediaList.get(i);
            if (media.id == id) {
                return i + 1;
            }
        }

        return -1;
    }

    /**
     * Rebinds the matching row and returns its adapter position, which may be -1.
     */
    public int selectById(int id) {
        int position = findPosition(id);
        notifyItemAt(position);
        return position;
    }

    public int selectMedia(MediaInfo media) {
        // A null media is looked up as id -1.
        return selectById(media == null ? -1 : media.id);
    }

    public final void notifyItemAt(int position) {
        notifyItemChanged(position);
    }

    public void setMediaList(List<MediaInfo> images) {
        // The delegate hears about emptiness before the full refresh, and a null list counts as
        // empty.
        mediaList = images;
        if (delegate != null) {
            delegate.onEmptyChanged(images == null || images.size() == 0);
        }
        notifyDataSetChanged();
    }

    /**
     * Every position passed to these callbacks is a list index, with the header already removed.
     */
    public interface MediaActionListener {
        void onHeaderClick();

        boolean onBeforeSelect(List<MediaInfo> items, int position);

        void onDeleteClick(List<MediaInfo> items, int position);

        void onEmptyChanged(boolean empty);
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.media_item_header);
            // The holder is tagged on its root view in the same way as the media rows.
            itemView.setTag(this);
        }
    }
}
