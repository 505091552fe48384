/*
 * Scene picker built on the shared crop adapter. LOCAL scenes load their index as a bitmap, and
 * remote scenes load localPath with the shared placeholder options. For remote scenes,
 * downloadState drives the action icon and the spinner. A click on a LOCAL or finished scene
 * selects it and informs the listener. A click on a scene in state 0 or 3 sets it to loading and
 * starts downloadScene, and a click in any other state is ignored.
 */
package app.carousel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.model.CropScene;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.poster.model.SourceType;
import app.net.api.ApiClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

public class CropSceneAdapter extends BaseCropAdapter<CropScene> {

    public CropSceneAdapter(Context context, List<CropScene> items) {
        super(context, items);

    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CropScene target = items.get(position);

        holder.itemLayout.setTag(position);

        // The position-0 branch loads exactly as the general LOCAL branch does, so the first local
        // scene gets no different thumbnail.
        if (position == 0 && target.sourceType == SourceType.LOCAL) {
            RequestBuilder<Bitmap> bitmapBuilder = Glide.with(context)
                    .asBitmap();
            bitmapBuilder.load(target.index);
            bitmapBuilder.into(holder.thumbnail);
        }  else if (target.sourceType == SourceType.LOCAL) {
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

        // Badge only for non-local items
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
            // The spinner is reset first so a recycled holder only shows it in state 2; an unknown
            // state keeps the action icon visible with its previous image.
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

        // The listener is replaced on each bind and uses the position captured then.
        holder.itemLayout.setOnClickListener(v-> {
                    onItemClick(holder, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
        );
    }

    /**
     * Runs the empty base hook, then selectItem, then the listener, so the listener sees the
     * updated visible flags.
     */
    public void handleItemClick(BaseViewHolder holder, int position, CropScene item) {
        super.onBindItem(holder, position, item);
        selectItem(position);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, holder, position, item);
        }
    }

    /**
     * Failure sets the error state for a retry. Success copies the returned string into label and
     * imagePath and refreshes index i, which must still point at this scene.
     */
    public void downloadScene(String resourceType, CropScene target, int i){
        ApiClient.getInstance().downloadZip(context, resourceType, target.remoteUrl, new ApiClient.ZipCallback() {
            @Override
            public void onFailure(int code, String msg) {
                target.downloadState = 3; // error
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String s, List<String> editablePaths) {
                target.label = s;
                target.imagePath = s;
                // A successful download leaves the scene unselected; a later click in state 1
                // selects it.
                target.downloadState = 1; // finished

                notifyItemChanged(i);

            }
        });
    }

    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        super.onItemClick(holder, position);

        CropScene target = items.get(position);

        if (target.sourceType == SourceType.LOCAL) {
            handleItemClick(holder, position, target);
        } else {
            int state = target.downloadState;

            switch (state) {
                case 0: // not downloaded
                case 3: // error
                    // Setting loading before the request, then redrawing, shows the spinner and
                    // makes repeated clicks fall into case 2.
                    target.downloadState = 2; // loading
                    downloadScene("Scene", target, position);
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
