/*
 * Frame picker built on the shared crop adapter. LOCAL frames load their index as a bitmap without
 * placeholders, and remote ones load localPath with the shared options. For non-local items the
 * download state selects between the cloud icon, nothing, the spinner or the refresh icon. A click
 * on a LOCAL or finished frame selects it and informs the listener. A click on an undownloaded or
 * failed frame marks it loading and starts a zip download. On success the download stores the
 * label and hands the returned editable paths to the frame.
 */
package app.carousel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.model.CropFrame;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.poster.model.SourceType;
import app.net.api.ApiClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

public class CropFrameAdapter extends BaseCropAdapter<CropFrame> {

    public CropFrameAdapter(Context context, List<CropFrame> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CropFrame target = items.get(position);

        holder.itemLayout.setTag(position);

        // Both LOCAL branches load index the same way, so icon-only local frames and other local
        // frames look up their thumbnail identically.
        if (target.iconOnly && target.sourceType == SourceType.LOCAL) {
            // Indicate None
            RequestBuilder<Bitmap> bitmapBuilder = Glide.with(context)
                    .asBitmap();
            bitmapBuilder.load(target.index);
            bitmapBuilder.into(holder.thumbnail);
        } else if (target.sourceType == SourceType.LOCAL) {
            RequestBuilder<Bitmap> bitmapBuilder = Glide.with(context)
                    .asBitmap();
            bitmapBuilder.load(target.index);
            bitmapBuilder.into(holder.thumbnail);
        } else {
            RequestBuilder<Drawable> requestBuilder = Glide
                    .with(holder.itemView.getContext())
                    .load(target.localPath);
            requestBuilder.apply(requestOptions);
            requestBuilder.into(holder.thumbnail);
        }

        // The badge is shown only for remote frames whose size is non-zero.
        if (target.size == 0 || target.sourceType == SourceType.LOCAL) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
        }


        if (target.sourceType == SourceType.LOCAL) {
            holder.loadingView.setVisibility(View.INVISIBLE);
            holder.actionIcon.setVisibility(View.INVISIBLE);
        } else {
            int state = target.downloadState;
            holder.actionIcon.setVisibility(View.VISIBLE);
            // The spinner is reset first so a recycled holder shows it only in state 2; a state
            // outside 0 to 3 keeps the action icon visible with its previous image.
            holder.loadingView.stopDrawing();
            holder.loadingView.setVisibility(View.GONE);
            // 0: not downloaded, 1: finished, 2: loading, 3: error
            switch (state) {
                case 0 :
                    holder.actionIcon.setImageResource(R.mipmap.ic_action_cloud_download);
                    break;
                case 1 :
                    holder.actionIcon.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.actionIcon.setImageResource(R.mipmap.ic_action_refresh);
                    break;
                case 2:
                    holder.actionIcon.setVisibility(View.GONE);
                    holder.loadingView.setVisibility(View.VISIBLE);
                    holder.loadingView.startDrawing();
                    break;
            }
        }

        holder.itemLayout.setOnClickListener(v-> {
                    onItemClick(holder, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
        );
    }

    @Override
    public void setItems(List<CropFrame> gradients) {
        this.items.clear();
        this.items.addAll(gradients);
        notifyDataSetChanged();
    }

    /**
     * Unlike the other crop adapters, this one does not call the base onBindItem hook before
     * selecting.
     */
    public void handleItemClick(BaseViewHolder holder, int position, CropFrame item) {
        selectItem(position);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, holder, position, item);
        }
    }

    public void downloadFrame(String resourceType, CropFrame target, int i){
        // Failure sets state 3 so the next click retries. Success sets label, passes editablePaths
        // to selectEdgePaths and sets state 1, but does not select the frame until it is clicked
        // again.
        ApiClient.getInstance().downloadZip(context, resourceType, target.remoteUrl, new ApiClient.ZipCallback() {
            @Override
            public void onFailure(int code, String msg) {
                target.downloadState = 3; // error
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String s, List<String> editablePaths) {
                target.label = s;
                target.selectEdgePaths(editablePaths);

                target.downloadState = 1; // finished

                // Only index i is redrawn, so i must still refer to this frame when the callback
                // runs.
                notifyItemChanged(i);

            }
        });
    }

    @Override
    public int getItemCount() {
        // items is a public field, so the null check keeps the count at 0 if it is ever set to
        // null.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        CropFrame target = items.get(position);

        if (target.sourceType == SourceType.LOCAL) {
            handleItemClick(holder, position, target);
        } else {
            int state = target.downloadState;

            switch (state) {
                case 0: // not downloaded
                case 3: // error
                    // Marked loading before the request and redrawn, so the spinner appears and
                    // repeated clicks hit case 2 and do nothing.
                    target.downloadState = 2; // loading
                    downloadFrame("Frame", target, position);
                    notifyDataSetChanged();
                    break;
                case 1: // finished
                    handleItemClick(holder, position, target);
                    break;
                case 2:
                default:
                    // Do nothing
                    break;

            }
        }
    }
}
