/*
 * Shows poster thumbnails in a RecyclerView, where a local item is usable at once and a remote
 * item must be downloaded before a tap is passed on. onBindViewHolder draws selection, badge and
 * download visuals from each PosterData and routes taps to handleItemClick. handleItemClick either
 * forwards the tap to the OnItemClickListener or starts uploadItem, whose callbacks update
 * downloadState and refresh the list. The adapter keeps its own list, but the PosterData objects
 * are shared with the caller, so checked and downloadState change on the caller's objects as well.
 */
package app.carousel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.imaging.ThreadUtils;
import app.net.api.ApiClient;
import app.poster.model.PosterData;
import app.poster.model.SourceType;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.widget.AnimFrameLayout;
import com.welravel.arframe.android.widget.PathAnimatorView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class CropItemAdapter extends RecyclerView.Adapter<CropItemAdapter.ViewHolder> {
    /**
     * The constructor and setItems copy references into this list, so changes to the caller's list
     * show up only after setItems.
     */
    public List<PosterData> items = new ArrayList<>();
    public OnItemClickListener itemClickListener;
    public Context context;
    /**
     * Placeholder and error image, applied only to remote thumbnails.
     */
    public RequestOptions requestOptions;
    /**
     * Only decides whether checked items show the overlay and check mark; checked items animate
     * either way.
     */
    public boolean selectionMode = false;

    public CropItemAdapter(Context context, List<PosterData> items) {
        this.items.clear();
        this.items.addAll(items);
        this.context = context;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder);
    }

    @NonNull
    @Override
    public CropItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_list_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Checked items animate and are raised. Unchecked ones stop, and scale and elevation go
        // back to 1 and 0, because a recycled holder can still carry the look of a checked item.
        if (items.get(position).checked) {
            holder.root.startAnimation();
            holder.root.setElevation(5f);

            if(selectionMode) {
                holder.overlayIcon.setVisibility(View.VISIBLE);
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                holder.overlayIcon.setVisibility(View.GONE);
                holder.checkMark.setVisibility(View.GONE);
            }
        } else {
            holder.root.stopAnimation();
            holder.root.setScaleY(1f);
            holder.root.setScaleX(1f);
            holder.root.setElevation(0f);
            holder.overlayIcon.setVisibility(View.GONE);
            holder.checkMark.setVisibility(View.GONE);
        }


        PosterData item = items.get(position);
        holder.root.setTag(position);

        if (position == 0 && item.fromType == SourceType.LOCAL){
            RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
            request.load(item.localThumbnailId);
            request.into(holder.image);
        } else {
            // Local items load a bitmap from localThumbnailId without placeholder options; remote
            // items load thumbnailUrl with requestOptions.
            if (item.fromType == SourceType.LOCAL){
                RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
                request.load(item.localThumbnailId);
                request.into(holder.image);
            } else {
                RequestBuilder<Drawable> request = Glide.with(holder.itemView.getContext()).load(item.thumbnailUrl);
                request.apply(requestOptions);
                request.into(holder.image);
            }
        }

        // The badge needs both a nonzero newFlag and a non-local source.
        if (item.newFlag != 0 && item.fromType != SourceType.LOCAL) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }


        if (item.fromType == SourceType.LOCAL){
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.actionIcon.setVisibility(View.INVISIBLE);
        } else {
            int downloadState = item.downloadState;
            holder.actionIcon.setVisibility(View.VISIBLE);
            // Stops and hides the progress view before the switch so a recycled holder doesn't
            // keep drawing; only state 2 starts it again.
            holder.progressView.stopDrawing();
            holder.progressView.setVisibility(View.GONE);
            // download state: 0 not downloaded, 1 ready, 2 downloading, 3 failed
            switch (downloadState) {
                case 0:
                    holder.actionIcon.setImageResource(2131558499);
                    break;
                case 2:
                    holder.actionIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.startDrawing();
                    break;
                case 3:
                    holder.actionIcon.setImageResource(2131558500);
                    break;
                case 1:
                    holder.actionIcon.setVisibility(View.GONE);
                    break;
            }
        }

        // The handler keeps the position it was bound with, and handleItemClick looks the item up
        // by that index.
        holder.root.setOnClickListener(v -> {
            handleItemClick(holder, position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
    }

    public void setItems(List<PosterData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    public void dispatchItemClick(ViewHolder holder, int position, PosterData item){
        if (itemClickListener != null){
            itemClickListener.onItemClick(this, holder, position, item);
        }
    }

    /**
     * Starts an asynchronous zip download of item.sourceUrl into folder. Failure sets state 3 and
     * redraws every item, so the next tap retries; success stores the folder in localPath, sets
     * state 1 and redraws only position.
     */
    public void uploadItem(String folder, PosterData item, int position) {
        ApiClient api = ApiClient.getInstance();
        api.downloadZip(context, folder, item.sourceUrl, new ApiClient.ZipCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                item.downloadState = 3;
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(final String localFolder, List<String> files) {
                item.localPath = localFolder;
                item.downloadState = 1;
                notifyItemChanged(position);

            }
        });

    }

    public List<PosterData> getItems() {
        return items;
    }


    /**
     * Local items always go to the listener. For a remote item, state 0 or 3 becomes 2 before the
     * download starts, so taps during the download fall through the switch and are ignored. E.g. a
     * failed item (3) that is tapped goes to 2, then to 1 or back to 3. Only state 1 reaches the
     * listener.
     */
    public void handleItemClick(ViewHolder holder, int position){
        PosterData item = items.get(position);
        if (item.fromType == SourceType.LOCAL) {
            dispatchItemClick(holder, position, item);
        } else {
            // download state: 0 not downloaded, 1 ready, 2 downloading, 3 failed
            switch (item.downloadState){
                case 0:
                case 3:
                    item.downloadState = 2;
                    uploadItem(item.getFolderName(), item, position);
                    notifyDataSetChanged();
                    break;
                case 1:
                    dispatchItemClick(holder, position, item);
                    break;
            }
        }
    }

    /**
     * Sets checked on the item at selectedPosition and clears it on all others; a value out of
     * range clears every item. The redraw is posted to the main thread rather than run in place.
     */
    public void setSelectedPosition(int selectedPosition) {
        for (int i = 0; i < this.items.size(); i++){
            if (selectedPosition == i){
                this.items.get(i).checked = true;
            } else {
                this.items.get(i).checked = false;
            }
            ThreadUtils.postToMain(() -> notifyDataSetChanged());
        }


    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public AnimFrameLayout root;
        public ImageView image;
        public ImageView badge;
        public ImageView actionIcon;
        public PathAnimatorView progressView;
        public ImageView checkMark;
        public ImageView overlayIcon;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout's root must be an AnimFrameLayout, or this cast fails.
            root = (AnimFrameLayout) itemView;
            image = itemView.findViewById(R.id.thumbnail);
            badge = itemView.findViewById(R.id.badge);
            actionIcon = itemView.findViewById(R.id.action_icon);
            progressView = itemView.findViewById(R.id.progress_view);
            checkMark = itemView.findViewById(R.id.check_mark);
            overlayIcon = itemView.findViewById(R.id.overlay);

        }
    }

    public interface OnItemClickListener {
        void onItemClick( CropItemAdapter adapter, ViewHolder holder, int position, PosterData item);

    }
}
