/*
 * Shows CropWall items through BaseCropAdapter, and a remote item must be downloaded before a tap
 * is passed on. onBindViewHolder picks a thumbnail source, with background first, draws badge and
 * download visuals and routes taps to onItemClick. onItemClick either hands the item to
 * dispatchClick or starts uploadWall into the "Wall" folder. dispatchClick runs the base class's
 * onBindItem and selectItem, then notifies itemClickListener; the download callbacks set
 * downloadState, localPath and imagePath on the shared item and redraw.
 */
package app.carousel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import app.net.api.ApiClient;
import app.poster.model.SourceType;

import com.welravel.arframe.android.model.CropWall;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

public class CropWallAdapter extends BaseCropAdapter<CropWall> {

    public CropWallAdapter(Context context, List<CropWall> items) {
        super(context, items);
    }

    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        // The base handling runs first, before the state check decides between download and
        // dispatch.
        super.onItemClick(holder, position);
        CropWall item = items.get(position);
        if (item.sourceType == SourceType.LOCAL){
            dispatchClick(holder, position, item);
        } else {
            // download state: 0 not downloaded, 1 ready, 2 downloading, 3 failed
            switch (item.downloadState){
                case 0:
                case 3:
                    // Setting state 2 before the download starts means taps during the download
                    // match no case and are ignored; e.g. a failed item (3) that is tapped goes to
                    // 2, then to 1 or back to 3.
                    item.downloadState = 2;
                    uploadWall("Wall", item, position);
                    notifyDataSetChanged();
                    break;
                case 1:
                    dispatchClick(holder, position, item);
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CropWall item = items.get(position);
        holder.itemLayout.setTag(position);
        // A non-null background takes priority over every other source, for remote items too, and
        // is loaded without requestOptions.
        if (item.background != null){
            RequestBuilder<Drawable> request = Glide.with(context).asDrawable();
            request.load(item.background);
            request.into(holder.thumbnail);
        } else {
            // An iconOnly local item and any other local item both load index as a bitmap; only
            // remote items load localPath with requestOptions.
            if (item.iconOnly && item.sourceType == SourceType.LOCAL) {
                RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
                request.load(item.index);
                request.into(holder.thumbnail);
            } else {
                if (item.sourceType == SourceType.LOCAL) {
                    RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
                    request.load(item.index);
                    request.into(holder.thumbnail);
                } else {
                    // localPath is set to the download folder by uploadWall on success.
                    RequestBuilder<Drawable> request = Glide.with(holder.itemView.getContext()).load(item.localPath);
                    request.apply(requestOptions);
                    request.into(holder.thumbnail);
                }
            }

        }

        // The badge shows only on remote items with a nonzero size (the new flag).
        if (item.size != 0 && item.sourceType != SourceType.LOCAL) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }


        if (item.sourceType == SourceType.LOCAL){
            holder.loadingView.setVisibility(View.INVISIBLE);
            holder.actionIcon.setVisibility(View.INVISIBLE);
        } else {
            int downloadState = item.downloadState;
            holder.actionIcon.setVisibility(View.VISIBLE);
            // Stops and hides the loading view first so a recycled holder doesn't keep drawing;
            // only state 2 starts it again.
            holder.loadingView.stopDrawing();
            holder.loadingView.setVisibility(View.GONE);
            // download state: 0 not downloaded, 1 ready, 2 downloading, 3 failed
            switch (downloadState) {
                case 0:
                    holder.actionIcon.setImageResource(2131558499);
                    break;
                case 2:
                    holder.actionIcon.setVisibility(View.GONE);
                    holder.loadingView.setVisibility(View.VISIBLE);
                    holder.loadingView.startDrawing();
                    break;
                case 3:
                    holder.actionIcon.setImageResource(2131558500);
                    break;
                case 1:
                    holder.actionIcon.setVisibility(View.GONE);
                    break;
            }
        }

        // The handler keeps the position it was bound with, and onItemClick looks the item up by
        // that index.
        holder.itemLayout.setOnClickListener(v -> {
            onItemClick(holder, position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
    }

    public void dispatchClick(BaseViewHolder holder, int position, CropWall item) {
        // onBindItem and selectItem both run before the listener is called.
        super.onBindItem(holder, position, item);
        selectItem(position);
        if (itemClickListener != null){
            itemClickListener.onItemClick(this, holder, position, item);
        }
    }


    /**
     * Failure sets state 3 so a later tap retries. Success stores the folder as both localPath and
     * imagePath before marking the item ready.
     */
    public void uploadWall(String folder, CropWall item, int position) {
        ApiClient api = ApiClient.getInstance();
        // Failure redraws every item, while success redraws only the row at position.
        api.downloadZip(context, folder, item.remoteUrl, new ApiClient.ZipCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                item.downloadState = 3;
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(final String localFolder, List<String> files) {
                item.localPath = localFolder;
                item.imagePath = localFolder;
                item.downloadState = 1;
                notifyItemChanged(position);
            }
        });

    }

}
