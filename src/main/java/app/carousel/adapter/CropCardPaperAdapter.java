/*
 * Card-paper picker built on the shared crop adapter. Binding picks the thumbnail source from the
 * item: LOCAL items load cardId as a bitmap, paperType 1 loads localPath, a first color entry of
 * -1 shows a rainbow frame, and other items draw their color. For non-local items the download
 * state drives the action icon and the spinner. A click on a LOCAL or finished item selects it and
 * tells the listener. A click on an undownloaded or failed item starts a zip download and marks it
 * loading, and a click on an item that is already loading is ignored.
 */
package app.carousel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.model.CropCardPaper;
import com.welravel.arframe.android.model.CropColor;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.poster.model.SourceType;
import app.net.api.ApiClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

public class CropCardPaperAdapter extends BaseCropAdapter<CropCardPaper> {

    public CropCardPaperAdapter(Context ctx, List<CropCardPaper> items) {
        super(ctx, items);

    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CropCardPaper target = items.get(position);
        // The tag records the bind-time position on the cell's root layout.
        holder.itemLayout.setTag(position);

        // paper
        if (target.sourceType == SourceType.LOCAL) {
            // LOCAL papers skip requestOptions, so they get no placeholder or error drawable.
            RequestBuilder<Bitmap> bitmapBuilder = Glide.with(context)
                    .asBitmap();
            bitmapBuilder.load(target.cardId);
            bitmapBuilder.into(holder.thumbnail);
        } else  if (target.paperType == 1) {
            // 1. Load the paper image from its path
            RequestBuilder<Drawable> requestBuilder = Glide
                    .with(holder.itemView.getContext())
                    .load(target.localPath);
            requestBuilder.apply(requestOptions);
            requestBuilder.into(holder.thumbnail);

        }else if (target.color.colors[0] == -1) {
            Drawable drawable = context.getDrawable(R.drawable.frame_rainbow);
            Drawable rainbowGradientDrawable =  drawable;

            RequestBuilder<Drawable> requestBuilder = Glide
                    .with(holder.itemView.getContext())
                    .load(rainbowGradientDrawable);
            requestBuilder.apply(requestOptions);

            requestBuilder.into(holder.thumbnail);

        } else {
            RequestBuilder<Drawable> requestBuilder = Glide
                    .with(holder.itemView.getContext())
                    .load(CropColor.createDrawable(target.color));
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
                // The spinner is stopped and hidden first so a recycled holder shows it only in
                // state 2. Any state outside 0 to 3 leaves the action icon visible with whatever
                // image it last had.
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



        // Set on every bind with the position captured at that moment.
        holder.itemLayout.setOnClickListener(v-> {
            onItemClick(holder, position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Calls the empty base hook, marks this row as the only selected one and then informs the
     * listener, in that order.
     */
    public void handleItemClick(BaseViewHolder holder, int position, CropCardPaper item) {
        super.onBindItem(holder, position, item);
        selectItem(position);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, holder, position, item);
        }
    }

    public void downloadCard(String resourceType, CropCardPaper target, int i){
        // Example: a click in state 0 sets 2 and starts this request. Failure sets 3, so the next
        // click retries. Success stores the returned string as both label and cardContent and sets
        // 1, but does not select the card; a later click does.
        ApiClient.getInstance().downloadZip(context, resourceType, target.remoteUrl, new ApiClient.ZipCallback() {
            @Override
            public void onFailure(int code, String msg) {
                target.downloadState = 3; // error
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String s, List<String> editablePaths) {
                target.label = s;
                target.cardContent = s;

                target.downloadState = 1; // finished

                // Only index i is refreshed, so if the list was replaced meanwhile a different row
                // may be redrawn while the updated card stays stale.
                notifyItemChanged(i);

            }
        });
    }

    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        super.onItemClick(holder, position);

        CropCardPaper target = items.get(position);
        if (target.sourceType == SourceType.LOCAL) {
            handleItemClick(holder, position, target);
        } else {
            int state = target.downloadState;

            switch (state) {
                case 0: // not downloaded
                case 3: // error
                    // The state is set to loading before the request starts and the list is
                    // redrawn, so the spinner shows and further clicks fall into case 2 and are
                    // ignored until the callback runs.
                    target.downloadState = 2; // loading
                                downloadCard("CardPaper", target, position);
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
