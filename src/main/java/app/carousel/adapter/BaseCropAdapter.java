/*
 * Generic RecyclerView adapter that keeps its own copy of a list of DownloadItem subclasses,
 * inflates one shared cell layout for every row and paints the selection look from each item's
 * visible flag. selectItem sets visible on exactly one index and clears it on the rest.
 * onBindViewHolder then reads that flag to animate and raise the chosen cell and to show or hide
 * its borders. Subclasses call super.onBindViewHolder first, then fill in the thumbnail, badge and
 * click handling. They route clicks through onItemClick, and a selection ends in selectItem plus
 * the registered listener.
 */
package app.carousel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.widget.AnimFrameLayout;
import com.welravel.arframe.android.widget.PathAnimatorView;

import app.imaging.ThreadUtils;
import app.poster.model.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCropAdapter<T extends DownloadItem> extends RecyclerView.Adapter<BaseCropAdapter.BaseViewHolder> {
    /**
     * Owned by the adapter: the constructor and setItems copy the given elements into it, so later
     * changes to the caller's list do not show here, while getItems hands out this live list
     * itself.
     */
    public List<T> items = new ArrayList<>();
    public Context context;
    public OnItemClickListener itemClickListener;
    /**
     * In the shown code this only decides whether a selected cell shows its top and bottom
     * borders; it does not stop clicks.
     */
    public boolean clickable=true;
    /**
     * Shared by subclasses for path- or URL-based Glide loads; the same default drawable is used
     * both while loading and on error.
     */
    public RequestOptions requestOptions;
    public BaseCropAdapter(Context ctx, List<T> items){
        this.items.clear();
        this.items.addAll(items);
        context = ctx;

        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.crop_card_paper_view_default_bg)
                .error(R.drawable.crop_card_paper_view_default_bg);
    }

    /**
     * Replaces the whole content and redraws every row; items keep whatever visible flags they
     * arrive with.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    public List<T> getItems() {
        return items;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.crop_base_item, parent, false);
        return new BaseViewHolder(view);
    }

    /**
     * Select the currently clicked item, de-select all other items
     */
    public void selectItem(int position){
        // Example: with 3 items and position 1 the flags become false, true, false; a position
        // outside 0..size-1 (such as -1) clears every flag.
        for (int i = 0; i < items.size(); i++){
            if (position == i){
                items.get(i).visible = true;
            } else {
                items.get(i).visible = false;
            }
            // The refresh is posted inside the loop, so n items queue n full refreshes through
            // ThreadUtils.postToMain; an empty list queues none.
            ThreadUtils.postToMain(()->{
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (items.get(position).visible){
            holder.itemLayout.startAnimation();
            holder.itemLayout.setElevation(5);
            if (clickable) {
                holder.borderBottom.setVisibility(View.VISIBLE);
                holder.borderTop.setVisibility(View.VISIBLE);
            } else {
                holder.borderBottom.setVisibility(View.GONE);
                holder.borderTop.setVisibility(View.GONE);
            }
        } else {
            // Every value is reset explicitly because holders are recycled: a holder that last
            // showed the selected item would otherwise keep elevation 5 and visible borders.
            holder.itemLayout.stopAnimation();
            holder.itemLayout.setScaleY(1);
            holder.itemLayout.setScaleX(1);
            holder.itemLayout.setElevation(0);
            holder.borderBottom.setVisibility(View.GONE);
            holder.borderTop.setVisibility(View.GONE);
        }
    }


    /** Adapter cell click listener */
    public interface OnItemClickListener<T extends DownloadItem> {
        /**
         * Declared generic but stored and invoked raw in the adapter, so the item argument is not
         * type-checked at the call sites.
         */
        void onItemClick(BaseCropAdapter adapter, BaseViewHolder viewHolder, int position, T item);
    }
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView badge;
        public ImageView actionIcon;
        public PathAnimatorView loadingView;
        public AnimFrameLayout itemLayout;
        public ImageView borderTop;
        public ImageView borderBottom;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root view of crop_base_item must itself be an AnimFrameLayout, or this cast
            // throws ClassCastException when the holder is created.
            itemLayout = (AnimFrameLayout) itemView;
            thumbnail = itemView.findViewById(R.id.thumbnail);
            badge = itemView.findViewById(R.id.badge);
            actionIcon = itemView.findViewById(R.id.action_icon);
            loadingView = itemView.findViewById(R.id.loading_view);
            borderTop = itemView.findViewById(R.id.border_top);
            borderBottom = itemView.findViewById(R.id.border_bottom);
        }
    }

    /** Hook called before an item is selected */
    public void onBindItem(BaseViewHolder holder, int position, T item) {}

    /** Handles a click on the cell at the given position */
    public void onItemClick(BaseViewHolder holder,int position) {}
}
