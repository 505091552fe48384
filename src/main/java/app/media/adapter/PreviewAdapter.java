/*
 * Lists MediaFolder rows, each bound through a PreviewHolder. The first row's badge is overwritten
 * with a count that the caller sets separately. A click on any row is turned back into a position
 * through the holder stored in the view's tag, then passed to a single PreviewClickListener. The
 * items list must be supplied through setItems before the list is laid out, because the count and
 * lookups read it directly.
 */
package app.media.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.welravel.arframe.android.R;
import app.media.holder.PreviewHolder;
import app.media.picker.MediaFolder;
import app.media.picker.ThumbnailLoader;

import java.util.List;

public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    public List<MediaFolder> items;
    public ThumbnailLoader loader;
    public PreviewClickListener listener;
    // count shown on the badge of the first item.
    public int headerCount;

    public PreviewAdapter(ThumbnailLoader loader) {
        this.loader = loader;
    }

    @Override
    public int getItemCount() {
        // The count is read straight from items, so a null list is not handled here.
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview, parent, false);
        RecyclerView.ViewHolder holder = new PreviewHolder(view, loader);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PreviewHolder itemHolder = (PreviewHolder) holder;
        // The holder first writes the folder's own count into the badge. Row 0 then overwrites it,
        // so the order of these two steps matters.
        itemHolder.bind(getItem(position), isNotLastItem(position));
        if (position == 0) {
            itemHolder.setBadge(headerCount);
        }
    }

    /**
     * Only the final row returns false. With 5 items, position 4 gives false and positions 0 to 3
     * give true.
     */
    public final boolean isNotLastItem(int position) {
        int count = getItemCount();
        return position != count - 1;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int position = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
        if (listener != null) {
            Log.d("active", "onItemClick");
            // A row that is being removed or is not laid out has no adapter position. Such clicks
            // are recorded but not forwarded.
            if (position == RecyclerView.NO_POSITION) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The listener's result is only logged. The adapter does no refresh of its own after a
            // click.
            boolean canSelected = listener.onPreviewClick(this, position);
            if (!canSelected) {
                Log.d("active", "onItemClick1");
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public MediaFolder getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(PreviewClickListener listener) {
        this.listener = listener;
    }

    public void setHeaderCount(int count) {
        headerCount = count;
        // Only row 0 is rebound, since only it shows this count.
        notifyItemChanged(0);
    }

    public void setItems(List<MediaFolder> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface PreviewClickListener {
        boolean onPreviewClick(PreviewAdapter sender, int position);
    }
}
